/*
 * Keeps the locally stored cloud devices, account info and credentials for each QID in step with
 * the cloud service. refreshCloudDevice goes through every QID in the database. For each one it
 * fetches the own, shared and organization device lists through the vlink controller, stamps each
 * device with that QID's tokens and rewrites that QID's stored rows. When a fetch fails it posts a
 * dialog to the UI thread. updateAllQIDInfo reloads account details for one stored QID or for all
 * of them, moves device and server rows from the old email key to the returned QID, rewrites the
 * QID info table and credentials, and then downloads avatars into the cache. getCloudDeviceInfo
 * turns a device-list row into a CloudDeviceInfo, and both list readers build on it.
 */
package com.lanmetro.base.wrapper.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;

import com.zendavel.cloud.QnapCloud;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_CloudDeviceListDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.login.QCL_QidInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Every member is static and the class has no fields, so each call works only from its parameters
 * and the database.
 */
public class QBW_QidHelper {
    /**
     * Passes a null filter, true for isShowAlertDialog and true for needSync to the full overload.
     */
    public static void refreshCloudDevice(final QBW_QidController qidController, VlinkController1_1 vlinkController, final Activity activity, QBW_QidTokenExpireCallback mTokenExpireCallback) {
        refreshCloudDevice(null, qidController, vlinkController, activity, true, mTokenExpireCallback, true);
    }

    /**
     * Same as the overload above, except that the caller chooses isShowAlertDialog.
     */
    public static void refreshCloudDevice(final QBW_QidController qidController, VlinkController1_1 vlinkController, final Activity activity, boolean isShowAlertDialog, QBW_QidTokenExpireCallback mTokenExpireCallback) {
        refreshCloudDevice(null, qidController, vlinkController, activity, isShowAlertDialog, mTokenExpireCallback, true);
    }

    /**
     * Network fetches run on the calling thread, while dialogs are posted with runOnUiThread, so
     * this can be called from a worker thread. filterQid only narrows the updateAllQIDInfo step;
     * the device loop still covers every QID that getQidListFromDB returns. Only
     * Resources.NotFoundException is caught, so any other runtime exception reaches the caller.
     */
    public static void refreshCloudDevice(String filterQid, final QBW_QidController qidController, VlinkController1_1 vlinkController, final Activity activity, boolean isShowAlertDialog, QBW_QidTokenExpireCallback mTokenExpireCallback, boolean needSync) {
        try {
            // A null controller is logged, and the method returns before any database read or
            // network call.
            if (vlinkController == null) {
                DebugLog.log("vlinkcontroller should not be null");
                return;
            }
            // The account info refresh runs synchronously, and only when the controller reports
            // fetch version 2 or higher. It finishes before the QID list below is read.
            if (vlinkController.getmFetchQidInfoVerion() >= 2) {
                updateAllQIDInfo(activity, filterQid);
            }
            final ArrayList<String> tmpQidSet = qidController.getQidListFromDB();
            // A null or empty QID list ends the call with no fetch and no dialog.
            if (tmpQidSet == null || tmpQidSet.size() == 0) {
                return;
            }
            String accessToken;
            String refreshToken;

            // One buffer is reused for every QID. It is cleared at the start of each QID, so each
            // write holds only that QID's devices.
            ArrayList<CloudDeviceInfo> tmpCloudDeviceList = new ArrayList<CloudDeviceInfo>();
            for (int i = 0; i < tmpQidSet.size(); i++) {
                DebugLog.log("refreshCloudDevice() qid: " + tmpQidSet.get(i));
                // A QID with no stored token row is skipped without fetching or showing a dialog.
                ContentValues tokenValue = qidController.getQidInfoFromDB((String) tmpQidSet.get(i));
                if (tokenValue != null) {
                    accessToken = tokenValue.getAsString("access_token");
                    refreshToken = tokenValue.getAsString("refresh_token");
                    DebugLog.log("refreshCloudDevice() qid: " + tmpQidSet.get(i));
                    tmpCloudDeviceList.clear();
                    // The cloud info carries only the QID for the fetches below; the other two
                    // constructor arguments are empty strings.
                    QCL_CloudInfo mCloudInfo = new QCL_CloudInfo("", tmpQidSet.get(i), "");
                    boolean isMySuccess = false;
                    boolean isSharedSuccess = false;
                    // This starting true is overwritten by the organization fetch before it is
                    // ever read.
                    boolean isOrganizationSuccess = true;
                    // Each fetch fills a list kept inside the controller. That list is read and
                    // stamped right after its own fetch, before the next fetch can replace
                    // controller state. Devices are changed in place with the QID and its tokens,
                    // then added to the buffer.
                    isMySuccess = vlinkController.fetchMyDeviceList(mCloudInfo);
                    if (isMySuccess) {
                        for (int m = 0; m < vlinkController.getMyDeviceList().size(); m++) {
                            ((CloudDeviceInfo) vlinkController.getMyDeviceList().get(m)).setQid((String) tmpQidSet.get(i));
                            ((CloudDeviceInfo) vlinkController.getMyDeviceList().get(m)).setAccessToken(accessToken);
                            ((CloudDeviceInfo) vlinkController.getMyDeviceList().get(m)).setRefreshToken(refreshToken);
                            tmpCloudDeviceList.add((CloudDeviceInfo) vlinkController.getMyDeviceList().get(m));
                        }
                    }
                    // Shared devices are stamped and collected the same way as the QID's own
                    // devices.
                    isSharedSuccess = vlinkController.fetchSharedDeviceList(mCloudInfo);
                    if (isSharedSuccess) {
                        for (int m = 0; m < vlinkController.getSharedToMeDeviceList().size(); m++) {
                            ((CloudDeviceInfo) vlinkController.getSharedToMeDeviceList().get(m)).setQid((String) tmpQidSet.get(i));
                            ((CloudDeviceInfo) vlinkController.getSharedToMeDeviceList().get(m)).setAccessToken(accessToken);
                            ((CloudDeviceInfo) vlinkController.getSharedToMeDeviceList().get(m)).setRefreshToken(refreshToken);
                            tmpCloudDeviceList.add((CloudDeviceInfo) vlinkController.getSharedToMeDeviceList().get(m));
                        }
                    }
                    // Organization devices are handled the same way. Their success counts toward
                    // the database write but not toward the dialogs below.
                    isOrganizationSuccess = vlinkController.fetchOrganizationDeviceList(mCloudInfo);
                    if (isOrganizationSuccess) {
                        for (int m = 0; m < vlinkController.getOrganizationDeviceList().size(); m++) {
                            ((CloudDeviceInfo) vlinkController.getOrganizationDeviceList().get(m)).setQid((String) tmpQidSet.get(i));
                            ((CloudDeviceInfo) vlinkController.getOrganizationDeviceList().get(m)).setAccessToken(accessToken);
                            ((CloudDeviceInfo) vlinkController.getOrganizationDeviceList().get(m)).setRefreshToken(refreshToken);
                            tmpCloudDeviceList.add((CloudDeviceInfo) vlinkController.getOrganizationDeviceList().get(m));
                        }
                    }
                    // One successful fetch is enough to replace the stored rows by deleting and
                    // then writing. For example, if the own list succeeds with 2 devices while the
                    // shared and organization fetches fail, that QID is left with exactly those 2
                    // rows.
                    if (isMySuccess || isSharedSuccess || isOrganizationSuccess) {
                        qidController.deleteCloudDeviceListFromDB(tmpQidSet.get(i));
                        qidController.writeCloudDeviceIntoDB(tmpQidSet.get(i), accessToken, refreshToken, tmpCloudDeviceList);
                        // The same list is passed to the server controller. The expiry dialog
                        // later passes null for this QID.
                        qidController.updateSimilarCloudDeviceToServer(tmpQidSet.get(i), tmpCloudDeviceList);


                    }
                    // Dialogs depend only on the own and shared fetches. A failure of only the
                    // organization fetch shows nothing. Each failing QID posts its own dialog, so
                    // several failing QIDs stack several dialogs.
                    if (isMySuccess == false || isSharedSuccess == false) {
                        // Only these two error codes lead to the expired-token dialog; any other
                        // code leads to the generic server-error dialog.
                        if ((vlinkController.getErrorCode() == 1013001)
                                || (vlinkController.getErrorCode() == 9000001)) {
                            // The message is formatted on the calling thread by inserting the
                            // QID's nickname into the string resource. A missing resource here is
                            // the exception the outer catch handles.
                            final String expiredMessage = String.format(activity.getResources().getString(R.string.qid_expired_message), QCL_CloudUtil.getNickInfo(activity, (String) tmpQidSet.get(i)));

                            // The loop index keeps changing, so the QID is copied into a final
                            // local for the anonymous listeners.
                            final String qid = (String) tmpQidSet.get(i);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Both buttons first drop the QID's stored devices and clear
                                    // the server controller's copy. Yes then asks the callback to
                                    // sign in with this QID again, and No asks it to remove the
                                    // QID. A null callback skips that last step.
                                    showTokenExpireAlarm(activity, activity.getResources().getString(R.string.qid_expired), expiredMessage, qid, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    qidController.deleteCloudDeviceListFromDB(qid);
                                                    qidController.updateSimilarCloudDeviceToServer(qid, null);
                                                    if (mTokenExpireCallback != null) {
                                                        mTokenExpireCallback.onQidSignIn(qid);
                                                    }
                                                }
                                            }
                                            , new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    qidController.deleteCloudDeviceListFromDB(qid);
                                                    qidController.updateSimilarCloudDeviceToServer(qid, null);
                                                    if (mTokenExpireCallback != null) {
                                                        mTokenExpireCallback.onRemoveQid();
                                                    }

                                                }
                                            });

                                }
                            });
                        } else {
                            // The generic failure dialog needs no QID, so only the activity is
                            // captured.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    showGetCloudServerFailedDlg(activity);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            // Missing string resources are printed, and the rest of the QID loop is skipped.
            e.printStackTrace();
        }
    }

    /**
     * A single-button notice that can't be dismissed by touching outside it; the confirm button
     * only dismisses it.
     */
    public static void showGetCloudListFailedDlg(Context context) {
        AlertDialog alertDlg = new AlertDialog.Builder(context).setTitle(R.string.qid_get_cloud_list_failed).setMessage(R.string.qid_get_cloud_list_failed_message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();
    }

    /**
     * Same pattern as the list-failure dialog, but any exception from building or showing it is
     * printed instead of thrown.
     */
    public static void showGetCloudServerFailedDlg(Context context) {
        try {
            AlertDialog alertDlg = new AlertDialog.Builder(context).setTitle(R.string.qid_signin_failed_server_error).setMessage(R.string.qid_signin_failed_server_error_message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            alertDlg.setCanceledOnTouchOutside(false);
            alertDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each button dismisses the dialog first and then forwards the click to the listener it was
     * given. Either listener may be null. Touching outside does not cancel, so the user must pick
     * one of the two.
     */
    private static void showTokenExpireAlarm(Context context, String title, String message, final String qid, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener) {
        AlertDialog alertDlg = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(dialog, which);
                }
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negativeBtnClickListener != null) {
                    negativeBtnClickListener.onClick(dialog, which);
                }
            }
        }).create();
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();
    }

    /**
     * Reads the cursor's current row without moving the cursor, so the caller must position it
     * first. Each column is read only when the projection contains it, which leaves absent fields
     * at their CloudDeviceInfo defaults. An exception partway is logged, and the partly filled
     * object is still returned.
     */
    public static CloudDeviceInfo getCloudDeviceInfo(Cursor cursor) {
        CloudDeviceInfo mCloudDeviceInfo = new CloudDeviceInfo();
        try {
            if (cursor.getColumnIndex("qid") != -1) {
                mCloudDeviceInfo.setQid(cursor.getString(cursor.getColumnIndex("qid")));
            }
            if (cursor.getColumnIndex("access_token") != -1) {
                mCloudDeviceInfo.setAccessToken(cursor.getString(cursor.getColumnIndex("access_token")));
            }
            if (cursor.getColumnIndex("refresh_token") != -1) {
                mCloudDeviceInfo.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
            }
            if (cursor.getColumnIndex("model_name") != -1) {
                mCloudDeviceInfo.setModelName(cursor.getString(cursor.getColumnIndex("model_name")));
            }
            if (cursor.getColumnIndex("display_model_name") != -1) {
                mCloudDeviceInfo.setDisplayModelName(cursor.getString(cursor.getColumnIndex("display_model_name")));
            }
            if (cursor.getColumnIndex("device_name") != -1) {
                mCloudDeviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
            }
            if (cursor.getColumnIndex("device_id") != -1) {
                mCloudDeviceInfo.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
            }
            if (cursor.getColumnIndex("mac0") != -1) {
                mCloudDeviceInfo.setMac0(cursor.getString(cursor.getColumnIndex("mac0")));
            }
            if (cursor.getColumnIndex("myqnapcloud") != -1) {
                mCloudDeviceInfo.setMyQNAPcloudAddress(cursor.getString(cursor.getColumnIndex("myqnapcloud")));
            }
            if (cursor.getColumnIndex("belongtype") != -1) {
                // belongtype is the only column read as an int; every other column is read as a
                // string.
                mCloudDeviceInfo.setBelongType(cursor.getInt(cursor.getColumnIndex("belongtype")));
            }
        } catch (Exception e) {
            DebugLog.log((Exception) e);
        }
        return mCloudDeviceInfo;
    }

    /**
     * Returns null when the query gives no cursor and an empty list when the table has no rows.
     * Otherwise it returns one object per row, in cursor order.
     */
    public static ArrayList<CloudDeviceInfo> getDeviceListFromDB(Context context) {
        ArrayList<CloudDeviceInfo> mCloudDeviceList = null;
        QCL_CloudDeviceListDatabaseManager mCloudListDBManager = new QCL_CloudDeviceListDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        Cursor cursor = mCloudListDBManager.query();
        if (cursor != null) {
            mCloudDeviceList = new ArrayList<CloudDeviceInfo>();
            try {
                // The do-while runs only after moveToFirst succeeds, and it ends once moveToNext
                // passes the last row.
                if (cursor.moveToFirst()) {
                    do {
                        CloudDeviceInfo mDeviceInfo = getCloudDeviceInfo(cursor);

                        mCloudDeviceList.add(mDeviceInfo);

                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
            } catch (Exception e) {
                DebugLog.log((Exception) e);
            } finally {
                // The cursor is closed even after an exception, and the list keeps the rows read
                // before it.
                cursor.close();
            }
        }
        mCloudListDBManager.close();
        return mCloudDeviceList;
    }

    /**
     * Every device is written with the same qid and tokens passed in, each keyed to updateByMac0
     * by its own mac0. A null or empty qid only logs. A failure partway is printed, leaving the
     * rows before it updated.
     */
    public static void updateCloudDeviceIntoDB(Context context, String qid, String mAccessToken, String mRefreshToken, ArrayList<CloudDeviceInfo> cloudDeviceList) {
        if (qid == null || qid.equals("")) {
            DebugLog.log("qid is null or empty");
        } else {
            try {
                QCL_CloudDeviceListDatabaseManager mCloudListDBManager = new QCL_CloudDeviceListDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
                for (int j = 0; j < cloudDeviceList.size(); j++) {
                    ContentValues values = new ContentValues();
                    values.put("qid", qid);
                    values.put("access_token", mAccessToken);
                    values.put("refresh_token", mRefreshToken);
                    values.put("model_name", ((CloudDeviceInfo) cloudDeviceList.get(j)).getModelName());
                    values.put("display_model_name", ((CloudDeviceInfo) cloudDeviceList.get(j)).getDisplayModelName());
                    values.put("device_name", ((CloudDeviceInfo) cloudDeviceList.get(j)).getDeviceName());
                    values.put("device_id", ((CloudDeviceInfo) cloudDeviceList.get(j)).getDeviceId());
                    values.put("mac0", ((CloudDeviceInfo) cloudDeviceList.get(j)).getMac0());
                    values.put("myqnapcloud", ((CloudDeviceInfo) cloudDeviceList.get(j)).getMyQNAPcloudAddress());
                    // getBelongType is boxed to an Integer to fit the ContentValues put overload.
                    values.put("belongtype", Integer.valueOf(((CloudDeviceInfo) cloudDeviceList.get(j)).getBelongType()));
                    mCloudListDBManager.updateByMac0(values, ((CloudDeviceInfo) cloudDeviceList.get(j)).getMac0());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Unlike getDeviceListFromDB, this never returns null. A null cursor or no matching rows gives
     * an empty list.
     */
    public static ArrayList<CloudDeviceInfo> getCloudDeviceByQid(Context context, String sQid) {
        ArrayList<CloudDeviceInfo> mCloudDeviceList = new ArrayList<>();
        QCL_CloudDeviceListDatabaseManager mCloudListDBManager = new QCL_CloudDeviceListDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        Cursor cursor = mCloudListDBManager.query(sQid);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        CloudDeviceInfo mDeviceInfo = getCloudDeviceInfo(cursor);
                        mCloudDeviceList.add(mDeviceInfo);

                        // Advances, then the loop condition checks isAfterLast, so each row is
                        // read exactly once.
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
            } catch (Exception e) {
                DebugLog.log((Exception) e);
            } finally {
                cursor.close();
            }
        }
        mCloudListDBManager.close();
        return mCloudDeviceList;
    }



    /**
     * 此thread將會非同步更新QIDInfo
     */
    public static void updateAllQIDInfoByThread(final Context context) {
        // A null context starts nothing. The try covers only creating and starting the thread,
        // because updateAllQIDInfo catches its own exceptions inside run. No thread handle is
        // returned, so callers cannot wait for it to finish.
        if (context != null) {
            try {
                Thread tmpQidInfoThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null filter makes updateAllQIDInfo refresh every stored QID.
                        updateAllQIDInfo(context, null);

                    }
                });
                tmpQidInfoThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 此method將會重新取得QID的資料並更新到DB
     *
     * @param context QIDHelper的context
     * @param filterQid 需要update的QID, 如果filterQid為null或空字串則會update DB內全部的QID
     */
    public static void updateAllQIDInfo(Context context, String filterQid) {
        // All network calls and database writes run on the caller's thread; refreshCloudDevice
        // calls this directly, not through the thread wrapper.
        try {
            if (context == null) {
                return;
            }

            // Without a network connection it returns before touching the database, so the stored
            // info stays unchanged.
            if (!QCL_NetworkCheck.isNetworkAvailable(context)) {
                DebugLog.log("0730 updateAllQIDInfo no network");
                return;
            }

            // isUpdateAll is true exactly when filterQid is non-empty, and it then selects the
            // single-QID path. For example, filterQid "abc" queries only "abc" and rewrites just
            // that entry, while null or "" reads and rewrites all rows.
            final boolean isUpdateAll;
            if (filterQid == null || filterQid.isEmpty()) {
                isUpdateAll = false;
            } else {
                isUpdateAll = true;
            }

            final QCL_QidInfoDatabaseManager qidInfoManager = new QCL_QidInfoDatabaseManager(context,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
            Cursor cursor;
            if (isUpdateAll) {
                cursor = qidInfoManager.query(filterQid);
            } else {
                cursor = qidInfoManager.query();
            }


            final ArrayList<QCL_QidInfo> qidInfoList = new ArrayList<>();
            if (cursor != null) {
                // The result of moveToFirst is not checked; the getCount test guards the empty
                // case.
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        String qid = cursor.getString(cursor.getColumnIndex("qid"));
                        String accessToken = cursor.getString(cursor.getColumnIndex("access_token"));
                        String refreshToken = cursor.getString(cursor.getColumnIndex("refresh_token"));

                        String qidEmail = "";
                        // Each optional column falls back to "" when the table has no such column.
                        if (cursor.getColumnIndex("qid_email") != -1) {
                            qidEmail = cursor.getString(cursor.getColumnIndex("qid_email"));
                        }

                        String qidPhone = "";
                        if (cursor.getColumnIndex("qid_phone") != -1) {
                            qidPhone = cursor.getString(cursor.getColumnIndex("qid_phone"));
                        }

                        String qidDisplayName = "";
                        if (cursor.getColumnIndex("qid_display_name") != -1) {
                            qidDisplayName = cursor.getString(cursor.getColumnIndex("qid_display_name"));

                        }

                        String qidUserId = "";
                        if (cursor.getColumnIndex("qid_user_id") != -1) {
                            qidUserId = cursor.getString(cursor.getColumnIndex("qid_user_id"));
                        }

                        String qidSite = "";
                        if (cursor.getColumnIndex("qid_site") != -1) {
                            qidSite = cursor.getString(cursor.getColumnIndex("qid_site"));
                        }


                        QCL_QidInfo qidInfo = new QCL_QidInfo();
                        qidInfo.setQid(qid);
                        qidInfo.setAccessToken(accessToken);
                        qidInfo.setRefreshToken(refreshToken);
                        qidInfo.setQidEmail(qidEmail);
                        qidInfo.setQidPhone(qidPhone);
                        qidInfo.setQidDisplayName(qidDisplayName);
                        qidInfo.setQidUserId(qidUserId);
                        // setQidSide is the setter that holds the site value.
                        qidInfo.setQidSide(qidSite);

                        qidInfoList.add(qidInfo);

                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }

                // The cursor is closed after every row has been copied into qidInfoList.
                cursor.close();
            }


            final ArrayList<QCL_QidInfo> newQidInfoList = new ArrayList<>();
            if (qidInfoList != null && qidInfoList.size() != 0) {
                // One controller is reused for all QIDs. Each fetchQidMeInfo overwrites its
                // getters, so they are read right after the fetch.
                VlinkController1_1 vlinkController1_1 = new VlinkController1_1(context.getApplicationContext());
                for (int i = 0; i < qidInfoList.size(); i++) {
                    QCL_QidInfo qidInfo = qidInfoList.get(i);
                    String qid = qidInfo.getQid();

                    // 有取到才繼續進行，否則先用舊的資料寫入
                    if (vlinkController1_1.fetchQidMeInfo(qid, "")) {
                        // Tokens are read again through QCL_CloudUtil instead of taken from the
                        // cursor row.
                        String accessToken = QCL_CloudUtil.getAccessToken(context, qid, "");
                        String refreshToken = QCL_CloudUtil.getRefreshToken(context, qid);

                        // The returned QID may differ from the stored one. emailNew is the key
                        // used to find device and server rows stored under the email.
                        String qidNew = vlinkController1_1.getQid();
                        String emailNew = vlinkController1_1.getQIDEmail();


                        QCL_QidInfo newQidInfo = new QCL_QidInfo();
                        newQidInfo.setQid(qidNew);
                        newQidInfo.setAccessToken(accessToken);
                        newQidInfo.setRefreshToken(refreshToken);
                        // Email and phone are stored as the list forms.
                        // converStringToDataArrayList parses the email string back into a list
                        // further down.
                        newQidInfo.setQidEmail(vlinkController1_1.getQIDEmailList());
                        newQidInfo.setQidPhone(vlinkController1_1.getQIDPhoneList());
                        newQidInfo.setQidDisplayName(vlinkController1_1.getQIDDisplayName());
                        newQidInfo.setQidUserId(vlinkController1_1.getQIDUserId());
                        newQidInfo.setQidSide(vlinkController1_1.getQIDSite());
                        newQidInfoList.add(newQidInfo);

                        // QCL_CloudDeviceListDatabaseManager 也要更新
                        DebugLog.log("update QCL_CloudDeviceListDatabaseManager");
                        if (emailNew != null && !emailNew.isEmpty()) {
                            ArrayList<CloudDeviceInfo> cloudList = getDeviceListFromDB(context);
                            boolean isNeedUpdate = false;
                            ArrayList<CloudDeviceInfo> movedList = new ArrayList<>();
                            if (cloudList != null && cloudList.size() > 0) {
                                for (int k = 0; k < cloudList.size(); k++) {
                                    if (cloudList.get(k).getQid().equalsIgnoreCase(emailNew)) {
                                        cloudList.get(k).setQid(qidNew);
                                        movedList.add(cloudList.get(k));
                                        isNeedUpdate = true;
                                    }
                                }

                                if (isNeedUpdate) {
                                    // Only the moved rows are written, under qidNew. The tokens
                                    // are those read just above.
                                    updateCloudDeviceIntoDB(context, qidNew, accessToken, refreshToken, movedList);
                                }
                            }
                        }


                        // QBW_ServerController 也要更新
                        QBW_ServerController serverController = new QBW_ServerController(context);
                        DebugLog.log("0806 update QBW_ServerController emailNew:" + emailNew);
                        // This runs even when emailNew is null or empty; which servers match is
                        // decided by getServerList. Each matched server is given qidNew and
                        // written back without changing the list order.
                        ArrayList<QCL_Server> serverList = serverController.getServerList(emailNew, true);
                        if (serverList != null && serverList.size() > 0) {
                            DebugLog.log("0806 update QBW_ServerController size:" + serverList.size());
                            for (QCL_Server server : serverList) {
                                server.setQid(qidNew);
                                serverController.updateServerNoChangeOrderToDB(server.getUniqueID(), server);
                            }
                        } else {
                            DebugLog.log("update QBW_ServerController size = 0");
                        }

                    } else {

                        // If the fetch fails, the entry keeps the fields read from the cursor, and
                        // only the tokens are read again.
                        String accessToken = QCL_CloudUtil.getAccessToken(context, qid, "");
                        String refreshToken = QCL_CloudUtil.getRefreshToken(context, qid);

                        QCL_QidInfo newQidInfo = new QCL_QidInfo();
                        newQidInfo.setQid(qidInfo.getQid());
                        newQidInfo.setAccessToken(accessToken);
                        newQidInfo.setRefreshToken(refreshToken);
                        newQidInfo.setQidEmail(qidInfo.getQidEmail());
                        newQidInfo.setQidPhone(qidInfo.getQidPhone());
                        newQidInfo.setQidDisplayName(qidInfo.getQidDisplayName());
                        newQidInfo.setQidUserId(qidInfo.getQidUserId());
                        newQidInfo.setQidSide(qidInfo.getQidSide());
                        newQidInfoList.add(newQidInfo);
                    }

                }

                // Both branches add one entry per stored row, so this list is the same size as
                // qidInfoList.
                if (newQidInfoList.size() > 0) {
                    DebugLog.log("update newQidInfoList size:" + newQidInfoList.size());
                    if (isUpdateAll) {
                        QCL_QidInfo newQidInfo = newQidInfoList.get(0);
                        ArrayList<String> emailList =
                                QCL_CloudUtil.converStringToDataArrayList(newQidInfo.getQidEmail());
                        if (emailList != null && emailList.size() > 0) {
                            qidInfoManager.delete(emailList.get(0));
                        }

                        QCL_CloudUtil.updateQidInfoIntoDB(context,
                                newQidInfo.getQid(),
                                newQidInfo.getAccessToken(),
                                newQidInfo.getRefreshToken(),
                                newQidInfo.getQidDisplayName(),
                                newQidInfo.getQidPhone(),
                                newQidInfo.getQidEmail(),
                                newQidInfo.getQidUserId(),
                                newQidInfo.getQidSide(),
                                false);

                        // The credential model is updated under the same QID key that the table
                        // row uses.
                        QnapCloud.Companion.getCredentialModel(context).setCloudCredential(newQidInfo.getQid(), new QnapCloud.Credential(newQidInfo.getQid(), newQidInfo.getAccessToken(), newQidInfo.getRefreshToken()));

                    } else {
                        // The table is cleared before the rewrite, so a QID whose key changed
                        // leaves no row under its old key.
                        qidInfoManager.deleteAll();

                        for (int i = 0; i < newQidInfoList.size(); i++) {
                            QCL_QidInfo newQidInfo = newQidInfoList.get(i);
                            QCL_CloudUtil.updateQidInfoIntoDB(context,
                                    newQidInfo.getQid(),
                                    newQidInfo.getAccessToken(),
                                    newQidInfo.getRefreshToken(),
                                    newQidInfo.getQidDisplayName(),
                                    newQidInfo.getQidPhone(),
                                    newQidInfo.getQidEmail(),
                                    newQidInfo.getQidUserId(),
                                    newQidInfo.getQidSide());

                            QnapCloud.Companion.getCredentialModel(context).setCloudCredential(newQidInfo.getQid(), new QnapCloud.Credential(newQidInfo.getQid(), newQidInfo.getAccessToken(), newQidInfo.getRefreshToken()));
                        }
                    }


                    // Avatars are fetched for every entry written above. Each file is named by the
                    // SHA-256 hex of the QID, so each QID always maps to the same cache path.
                    for (int i = 0; i < newQidInfoList.size(); i++) {
                        QCL_QidInfo updateQidInfo = newQidInfoList.get(i);
                        //取得qid avatar link
                        String urlStr = QCL_CloudUtil.getQIDAvatarLink(context, updateQidInfo.getQid());
                        String strParentDir = QCL_StorageHelper.getCacheDirectory(context).getPath();
                        String strKey = QCL_HashUtil.computeSha256HexString(updateQidInfo.getQid());

                        QCL_File targetFile = new QCL_File(context, strParentDir, strKey);
                        QCL_HelperUtil.getFileFromServer(context, targetFile, urlStr, true);
                        DebugLog.log("update download finish:" + updateQidInfo.getQidDisplayName());
                    }

                } else {
                    DebugLog.log("update newQidInfoList size = 0");
                }
            } else {
                // With no stored rows it returns before the final log line.
                return;
            }
        } catch (Exception e) {
            // An exception stops all remaining steps and is printed. The done log below still
            // runs, but early returns skip it.
            e.printStackTrace();
        }
        DebugLog.log("update done!!!!");
    }
}
