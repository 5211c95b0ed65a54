/*
 * Asks Android for runtime permissions on behalf of an Activity or an androidx Fragment. It takes
 * integer type codes, turns them into Manifest permission names and requests them through
 * EasyPermissions. checkPermission stores the requested types, builds the rationale text and the
 * labels for the settings dialog, and drops types that are already granted. It then either reports
 * success at once or sends one request for the types that are left. The EasyPermissions callbacks
 * compare the outcome with the stored count, the remaining types and the optional types before
 * they notify QBU_DynamicPermissionCallback. If a denied permission is permanently denied and the
 * callback does not opt out, a dialog offers to open the system settings; each instance keeps the
 * state of its latest checkPermission call.
 */
package com.lanmetro.base.ui.widget.permission;

import static com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionDefineValue.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NotificationHelper;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public class QBU_DynamicPermission implements EasyPermissions.PermissionCallbacks {

    /**
     * Holds whichever host was passed to a constructor, and getAvailableContext resolves it to a
     * Context. It stays null with the no-argument constructor, and every step that needs a context
     * is then skipped.
     */
    private Object mActivityOrFragment = null;
    /**
     * A constructor sets only one of mActivity and mFragment. Requests and permanently-denied
     * checks go through the Activity when it is set, and otherwise through the Fragment.
     */
    private Activity mActivity = null;
    /** not support android.app.Fragment **/
    private Fragment mFragment = null;
    /**
     * Receives the final outcome. Every use is null-checked, so a null callback only suppresses
     * notifications, and the settings dialog can still appear.
     */
    private QBU_DynamicPermissionCallback mCallback = null;
    /**
     * This is the same list object the caller passed to checkPermission. hasMultiPermission and
     * onPermissionsDenied remove granted types from it, so the caller's own list changes too.
     */
    private ArrayList<Integer> mPermissionTypes = null;
    /**
     * Assigned at the end of checkPermission and read only by onPermissionsDenied.
     */
    private ArrayList<Integer> mOptionalPermissionTypes = null;
    /**
     * Counts the permission names put into the last request, and TYPE_CONTACTS_WRITE adds two.
     * onPermissionsGranted notifies only when the granted list has exactly this size.
     */
    private int mAskPermissionCount = 0;

    /**
     * Title and message of the go-to-settings dialog. The constructors set defaults from
     * resources, and setCustomDialogTitleMsg may replace them on each check.
     */
    private String mRedirectTitle = "";
    private String mRedirectMsg = "";

    /**
     * Rationale passed to EasyPermissions.requestPermissions; addUserRejectDescription rebuilds it
     * from scratch on every check.
     */
    private String mUserRejectMsg = "";

    /**
     * Button labels for the settings dialog. Each check resets them to the ok and cancel strings
     * unless the caller passes custom labels.
     */
    private String mRedirectPosBtnStr = "";
    private String mRedirectNegBtnStr = "";

    /**
     * Leaves every host field null, so checkPermission never sends a request or calls back. The
     * public hasPermission and hasPermissions that take a Context still work.
     */
    public QBU_DynamicPermission() {

    }

    /**
     * The redirect message is formatted with the app's label, read from the application's labelRes
     * resource.
     */
    public QBU_DynamicPermission(Activity activity, QBU_DynamicPermissionCallback callback) {
        mActivityOrFragment = activity;
        mActivity = activity;
        mCallback = callback;

        Context context = getAvailableContext();
        if (context != null) {
            mRedirectTitle = mActivity.getString(R.string.qbu_permission_denied_direct_to_setting_title);
            mRedirectMsg = String.format(mActivity.getString(R.string.qbu_permission_denied_direct_to_setting_msg), context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
        }
    }

    /**
     * Loads the same defaults as the Activity constructor, but through the Fragment's host
     * Activity. Nothing is loaded if the Fragment has no Activity yet, because getActivity then
     * returns null.
     */
    public QBU_DynamicPermission(Fragment fragment, QBU_DynamicPermissionCallback callback) {
        mActivityOrFragment = fragment;
        mFragment = fragment;
        mCallback = callback;

        Context context = getAvailableContext();
        if (context != null) {
            mRedirectTitle = context.getString(R.string.qbu_permission_denied_direct_to_setting_title);
            mRedirectMsg = String.format(context.getString(R.string.qbu_permission_denied_direct_to_setting_msg), context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
        }
    }

    /**
     * Does nothing here; outcomes are handled in onPermissionsGranted and onPermissionsDenied,
     * which EasyPermissions calls.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        DebugLog.log("onPermissionsGranted: requestCode: " + requestCode + ":" + perms.size());
        // Success is reported only when every requested name came back granted. Example:
        // TYPE_CAMERA plus TYPE_CONTACTS_WRITE sets the count to 3. If only CAMERA is granted,
        // perms has size 1, nothing is sent from here, and the partial result is left to
        // onPermissionsDenied.
        if (mAskPermissionCount == perms.size()) {
            if (mCallback != null) {
                mCallback.onPermissionsGranted();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        DebugLog.log("onPermissionsDenied: requestCode: " + requestCode + ":" + perms.size());
        if (mCallback != null) {
            // Data filtering, remove already authorized data
            if (mPermissionTypes.size() > 0) {
                // Granted types are collected first and removed after the loop, so the index-based
                // loop never has elements shift under it.
                ArrayList<Integer> deleteList = new ArrayList<>();
                for (int i=0; i<mPermissionTypes.size(); i++) {
                    boolean isPermissionGranted = hasPermission(mPermissionTypes.get(i));
                    if (isPermissionGranted) {
                        deleteList.add(mPermissionTypes.get(i));
                    }
                }
                mPermissionTypes.removeAll(deleteList);
            }

            // If each remaining denied type is in the optional list, the request counts as a
            // success and no dialog is shown. Example: remaining [TYPE_PUSH_NOTIFICATION] with
            // optional [TYPE_PUSH_NOTIFICATION] gives hasCount 1, equal to size 1. An empty
            // remaining list also matches, since 0 equals 0.
            if (mOptionalPermissionTypes != null && mOptionalPermissionTypes.size() > 0) {
                int hasCount = 0;
                for (int Optiontype : mOptionalPermissionTypes) {
                    for (int type : mPermissionTypes) {
                        if (Optiontype == type) {
                            hasCount++;
                            break;
                        }
                    }
                }
                if (hasCount == mPermissionTypes.size()) {
                    mCallback.onPermissionsGranted();
                    return;
                }
            }

            mCallback.onPermissionsDenied(mPermissionTypes);

            // If the callback returns true, the settings dialog is skipped after the denial has
            // been reported.
            boolean ignore = mCallback.ignoreDeniedDialog();
            if (ignore) {
                return;
            }
        }

        // The dialog appears only when EasyPermissions finds at least one denied name permanently
        // denied; a plain denial ends after the callback. This part also runs when mCallback is
        // null.
        if (mActivity != null) {
            boolean permanentlyDenied = EasyPermissions.somePermissionPermanentlyDenied(mActivity, perms);
            // User has selected "no more reminders"
            if (permanentlyDenied) {
                showPermanentlyDeniedDialog(perms);
            }
        } else if (mFragment != null) {
            boolean permanentlyDenied = EasyPermissions.somePermissionPermanentlyDenied(mFragment, perms);
            // User has selected "no more reminders"
            if (permanentlyDenied) {
                showPermanentlyDeniedDialog(perms);
            }
        }
    }
    /**
     * Holds the denied names handed to the last settings dialog. The default positive-button
     * listener reads them to choose which settings page to open.
     */
    List<String> mPermanentlyDeniedPerms;
    /**
     * Uses the current title, message, labels and listeners, so the latest checkPermission call
     * decides what the dialog shows and what its buttons do. Any dialog held by QBU_DialogMgr is
     * closed first.
     */
    private void showPermanentlyDeniedDialog(List<String> permanentlyDeniedPerms) {
        mPermanentlyDeniedPerms = permanentlyDeniedPerms;

        QBU_DialogMgr.getInstance().closeDialog();
        // Uses mActivity, or the Fragment's Activity when built from a Fragment.
        QBU_DialogManagerV2.showMessageDialog2(mActivity != null ? mActivity : mFragment.getActivity(), mRedirectTitle, mRedirectMsg,
                false, "", null, mRedirectPosBtnStr, permanentlyDeniedPosBtnClickListener,
                mRedirectNegBtnStr, permanentlyDeniedNegBtnClickListener);
    }
    /**
     * The default positive action opens the app's notification settings through
     * QCL_NotificationHelper if POST_NOTIFICATIONS is the only denied name. Otherwise it opens the
     * app details settings page for this package through a package: URI. Any exception is logged
     * and swallowed, for example ActivityNotFoundException or a null context.
     */
    private DialogInterface.OnClickListener permanentlyDeniedPosBtnClickListener = (dialog, which) -> {
        try {
            if (mPermanentlyDeniedPerms != null && mPermanentlyDeniedPerms.size() == 1 && Objects.equals(mPermanentlyDeniedPerms.get(0), Manifest.permission.POST_NOTIFICATIONS)) {
                Context context = getAvailableContext();
                QCL_NotificationHelper.gotoNotificationSettingPage(context);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", getAvailableContext().getPackageName(), null));
                getAvailableContext().startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    };
    /**
     * The default negative action only closes the dialog. Both listeners are fields so that
     * setCustomDialogTitleMsg can replace them.
     */
    private DialogInterface.OnClickListener permanentlyDeniedNegBtnClickListener = (dialog, which) -> dialog.dismiss();

    /**
     * Each overload fills the arguments it omits with null and ends in the nine-argument
     * checkPermission.
     */
    public void checkPermission(int type) {
        checkPermission(type, null, null, null);
    }

    public void checkPermission(int type, String userRejectDescr, String DirectToSettingTitle, String DirectToSettingMsg) {
        // Wraps the single type in a new mutable list, because later steps remove granted types
        // from it.
        ArrayList<Integer> types = new ArrayList<Integer>() {{
            add(type);
        }};
        checkPermission(types, null, userRejectDescr, DirectToSettingTitle, DirectToSettingMsg);
    }

    public void checkPermission(ArrayList<Integer> types) {
        checkPermission(types, null, null, null, null);
    }

    public void checkPermission(ArrayList<Integer> types, ArrayList<Integer> optionalTypes) {
        checkPermission(types, optionalTypes, null, null, null);
    }

    public void checkPermission(ArrayList<Integer> types, String userRejectDescr, String DirectToSettingTitle, String DirectToSettingMsg) {
        checkPermission(types, null, userRejectDescr, DirectToSettingTitle, DirectToSettingMsg);
    }

    /**
     * optionalTypes: if every still denied type is one of these, the request is treated as granted.
     */
    public void checkPermission(ArrayList<Integer> types, ArrayList<Integer> optionalTypes, String userRejectDescr, String DirectToSettingTitle, String DirectToSettingMsg) {
        checkPermission(types, optionalTypes, userRejectDescr, DirectToSettingTitle, DirectToSettingMsg, null, null, null, null);
    }

    public void checkPermission(ArrayList<Integer> types, ArrayList<Integer> optionalTypes, String userRejectDescr,
                                String DirectToSettingTitle, String DirectToSettingMsg,
                                String redirectPosBtnStr, DialogInterface.OnClickListener posClickLister,
                                String redirectNegBtnStr, DialogInterface.OnClickListener negClickLister) {
        mPermissionTypes = types;
        // Order matters here. The rationale is built while granted types are still in the list,
        // and addUserRejectDescription skips them by itself. Only then does hasMultiPermission
        // strip granted types from the shared list before the request is built.
        addUserRejectDescription(types, userRejectDescr);
        setCustomDialogTitleMsg(DirectToSettingTitle, DirectToSettingMsg, redirectPosBtnStr, posClickLister, redirectNegBtnStr, negClickLister);

        // Reset before counting, so onPermissionsGranted compares against this request only.
        mAskPermissionCount = 0;
        Context context = getAvailableContext();
        // Nothing is requested or reported when there is no context or the list is empty.
        if (context != null && types.size() > 0) {
            // If every type is already granted, success is reported at once, with no system prompt
            // and no EasyPermissions callbacks.
            if (hasMultiPermission(types)) {
                if (mCallback != null) {
                    mCallback.onPermissionsGranted();
                }
            } else {
                List<String> perms = new ArrayList<>();

                // Maps the remaining types to Manifest names and skips codes outside 120 to 250.
                // Example: [TYPE_CAMERA_SCAN_QR_CODE, TYPE_CONTACTS_WRITE] requests CAMERA,
                // READ_CONTACTS and WRITE_CONTACTS, with a count of 3.
                for (Integer type : types) {
                    if (type < 120 || type > 250) continue;
                    switch (type) {
                        case TYPE_CALENDAR:
                            perms.add(Manifest.permission.READ_CALENDAR);
                            mAskPermissionCount++;
                            break;
                        case TYPE_CAMERA:
                        case TYPE_CAMERA_SCAN_QR_CODE:
                            perms.add(Manifest.permission.CAMERA);
                            mAskPermissionCount++;
                            break;
                        case TYPE_LOCATION:
                            perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
                            mAskPermissionCount++;
                            break;
                        case TYPE_MICROPHONE:
                            perms.add(Manifest.permission.RECORD_AUDIO);
                            mAskPermissionCount++;
                            break;
                        case TYPE_STORAGE:
                            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            mAskPermissionCount++;
                            break;
                        case TYPE_CONTACTS_READ:
                            perms.add(Manifest.permission.READ_CONTACTS);
                            mAskPermissionCount ++;
                            break;
                        case TYPE_CONTACTS_WRITE:
                            perms.add(Manifest.permission.READ_CONTACTS);
                            perms.add(Manifest.permission.WRITE_CONTACTS);
                            mAskPermissionCount++;
                            mAskPermissionCount++;
                            break;
                        case TYPE_PHONE:
                            perms.add(Manifest.permission.READ_PHONE_STATE);
                            mAskPermissionCount++;
                            break;
                        case TYPE_SMS:
                            perms.add(Manifest.permission.READ_SMS);
                            mAskPermissionCount++;
                            break;
                        case TYPE_MEDIA_LOCATION:
                            perms.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
                            mAskPermissionCount++;
                            break;
                        case TYPE_PUSH_NOTIFICATION:
                            perms.add(Manifest.permission.POST_NOTIFICATIONS);
                            mAskPermissionCount++;
                            break;
                        case TYPE_SENSORS:
                            perms.add(Manifest.permission.BODY_SENSORS);
                            mAskPermissionCount++;
                            break;
                        case TYPE_MUSIC:
                            perms.add(Manifest.permission.READ_MEDIA_AUDIO);
                            mAskPermissionCount++;
                            break;
                        case TYPE_PHOTOS:
                            perms.add(Manifest.permission.READ_MEDIA_IMAGES);
                            mAskPermissionCount++;
                            break;
                        case TYPE_VIDEOS:
                            perms.add(Manifest.permission.READ_MEDIA_VIDEO);
                            mAskPermissionCount++;
                            break;
                    }
                }

                String[] p = perms.toArray(new String[0]);
                // The Activity is preferred when it is set. EasyPermissions shows mUserRejectMsg
                // as a rationale when the system says one is due, then asks for all the names at
                // once under PERMISSION_REQUEST_CODE.
                if (mActivity != null) {
                    EasyPermissions.requestPermissions(mActivity, mUserRejectMsg, PERMISSION_REQUEST_CODE, p);
                } else if (mFragment != null) {
                    EasyPermissions.requestPermissions(mFragment, mUserRejectMsg, PERMISSION_REQUEST_CODE, p);
                }
            }
        }

        // Stored after the request is sent; only onPermissionsDenied reads it, and the
        // already-granted path above does not.
        mOptionalPermissionTypes = optionalTypes;
    }

    /**
     * Checks against the host's context, which is null when there is no host.
     */
    private boolean hasPermission(int type) {
        Context context = getAvailableContext();
        return hasPermission(context, type);
    }

    /**
     * Returns false for codes outside 120 to 250 and for in-range codes without a case.
     * TYPE_CONTACTS_WRITE needs both contacts permissions, which matches what checkPermission
     * requests for it.
     */
    public boolean hasPermission(Context context, int type) {
        if (type < 120 || type > 250) return false;

        switch (type) {
            case TYPE_CALENDAR:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_CALENDAR))
                    return true;
                break;
            case TYPE_CAMERA:
            case TYPE_CAMERA_SCAN_QR_CODE:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA))
                    return true;
                break;
            case TYPE_CONTACTS_READ:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_CONTACTS))
                    return true;
                break;
            case TYPE_CONTACTS_WRITE:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_CONTACTS)
                        && EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_CONTACTS))
                    return true;
                break;
            case TYPE_PHONE:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE))
                    return true;
                break;
            case TYPE_SMS:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_SMS))
                    return true;
                break;
            case TYPE_LOCATION:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION))
                    return true;
                break;
            case TYPE_MEDIA_LOCATION:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_MEDIA_LOCATION))
                    return true;
                break;
            case TYPE_STORAGE:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    return true;
                break;
            case TYPE_MICROPHONE:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO))
                    return true;
                break;
            case TYPE_PUSH_NOTIFICATION:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS))
                    return true;
                break;
            case TYPE_SENSORS:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.BODY_SENSORS))
                    return true;
                break;
            case TYPE_MUSIC:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_MEDIA_AUDIO))
                    return true;
                break;
            case TYPE_PHOTOS:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_MEDIA_IMAGES))
                    return true;
                break;
            case TYPE_VIDEOS:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_MEDIA_VIDEO))
                    return true;
                break;
        }

        return false;
    }

    /**
     * Every in-range type is checked and all must be granted; an unmapped in-range code returns
     * false, and no valid type also returns false.
     */
    public boolean hasPermissions(Context context, int ... types) {
        boolean checked = false;
        for (int type : types) {
            List<String> perms = new ArrayList<>();

            // Out-of-range codes are skipped instead of failing. Example: (99, TYPE_CAMERA)
            // returns the camera result alone, while (99) or no arguments returns false because
            // checked is never set.
            if (type < 120 || type > 250) continue;

            switch (type) {
                case TYPE_CALENDAR:
                    perms.add(Manifest.permission.READ_CALENDAR);
                    break;
                case TYPE_CAMERA:
                case TYPE_CAMERA_SCAN_QR_CODE:
                    perms.add(Manifest.permission.CAMERA);
                    break;
                case TYPE_CONTACTS_READ:
                    perms.add(Manifest.permission.READ_CONTACTS);
                    break;
                case TYPE_CONTACTS_WRITE:
                    perms.add(Manifest.permission.READ_CONTACTS);
                    perms.add(Manifest.permission.WRITE_CONTACTS);
                    break;
                case TYPE_LOCATION:
                    perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case TYPE_MICROPHONE:
                    perms.add(Manifest.permission.RECORD_AUDIO);
                    break;
                case TYPE_PHONE:
                    perms.add(Manifest.permission.READ_PHONE_STATE);
                    break;
                case TYPE_SENSORS:
                    perms.add(Manifest.permission.BODY_SENSORS);
                    break;
                case TYPE_SMS:
                    perms.add(Manifest.permission.READ_SMS);
                    break;
                case TYPE_STORAGE:
                    perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case TYPE_MEDIA_LOCATION:
                    perms.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
                    break;
                case TYPE_PUSH_NOTIFICATION:
                    perms.add(Manifest.permission.POST_NOTIFICATIONS);
                    break;
                case TYPE_MUSIC:
                    perms.add(Manifest.permission.READ_MEDIA_AUDIO);
                    break;
                case TYPE_PHOTOS:
                    perms.add(Manifest.permission.READ_MEDIA_IMAGES);
                    break;
                case TYPE_VIDEOS:
                    perms.add(Manifest.permission.READ_MEDIA_VIDEO);
                    break;
                default:
                    return false;
            }

            if (perms.size() > 0) {
                String[] p = new String[perms.size()];
                perms.toArray(p);
                if (!EasyPermissions.hasPermissions(context, p)) {
                    return false;
                }
                checked = true;
            }

        }

        return checked;
    }

    /**
     * Returns true only when every type is in range and granted, and in every case removes the
     * granted types from checkTypes. Example: [TYPE_CAMERA granted, TYPE_LOCATION denied] returns
     * false and leaves [TYPE_LOCATION]. An out-of-range code also makes the result false and stays
     * in the list.
     */
    private boolean hasMultiPermission(ArrayList<Integer> checkTypes) {
        boolean haveMulti = true;
        ArrayList<Integer> grantPermissions = new ArrayList<>();
        for (Integer type : checkTypes) {
            if (type >= 120 && type <= 250) {
                boolean isPermissionGranted = hasPermission(type);   // 是否已有權限
                if (isPermissionGranted) {
                    grantPermissions.add(type);
                } else {
                    haveMulti = false;
                }
            } else {
                haveMulti = false;
            }
        }
        // Removed after the loop, because removing from the list inside the for-each would throw
        // ConcurrentModificationException.
        if (grantPermissions.size() > 0) {
            checkTypes.removeAll(grantPermissions);
        }

        return haveMulti;
    }

    /**
     * The parameters shadow the listener fields, hence the use of this. The title is replaced
     * whenever it is non-null, even if empty, but the message only when it is non-empty. Labels
     * fall back to the ok and cancel strings on every call, whereas a listener passed once stays
     * until another non-null listener replaces it.
     */
    private void setCustomDialogTitleMsg(String DirectToSettingTitle, String DirectToSettingMsg,
                                         String redirectPosBtnStr, DialogInterface.OnClickListener permanentlyDeniedPosBtnClickListener,
                                         String redirectNegBtnStr, DialogInterface.OnClickListener permanentlyDeniedNegBtnClickListener) {
        if (DirectToSettingTitle != null) {
            mRedirectTitle = DirectToSettingTitle;
        }
        if (!TextUtils.isEmpty(DirectToSettingMsg)) {
            mRedirectMsg = DirectToSettingMsg;
        }

        if (!TextUtils.isEmpty(redirectPosBtnStr)) {
            mRedirectPosBtnStr = redirectPosBtnStr;
        } else if (getAvailableContext() != null) {
            mRedirectPosBtnStr = getAvailableContext().getString(R.string.ok);
        }
        if (permanentlyDeniedPosBtnClickListener != null) {
            this.permanentlyDeniedPosBtnClickListener = permanentlyDeniedPosBtnClickListener;
        }

        if (!TextUtils.isEmpty(redirectNegBtnStr)) {
            mRedirectNegBtnStr = redirectNegBtnStr;
        } else if (getAvailableContext() != null) {
            mRedirectNegBtnStr = getAvailableContext().getString(R.string.cancel);
        }
        if (permanentlyDeniedNegBtnClickListener != null) {
            this.permanentlyDeniedNegBtnClickListener = permanentlyDeniedNegBtnClickListener;
        }
    }

    /**
     * Rebuilds mUserRejectMsg from the rationale, formatted with the app label, followed by either
     * the caller's description or one line per type not yet granted. Example: with camera and
     * location both missing, the result is the rationale, a blank line, the camera text, a
     * newline, then the location text.
     */
    private void addUserRejectDescription(ArrayList<Integer> types, String description) {
        Context context = getAvailableContext();
        if (context == null) {
            return;
        }
        mUserRejectMsg = String.format(context.getString(R.string.qbu_permission_rationale), context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
        if (description != null && !description.isEmpty()) {
            addUserRejectDescription(-1, description, false);
            return;
        }

        // count==0 marks the first type that is not yet granted. Only that call adds the extra
        // newline that leaves a blank line after the rationale.
        int count = 0;
        for (int i=0; i<types.size(); i++) {
            boolean isPermissionGranted = hasPermission(types.get(i));
            if (!isPermissionGranted) {
                addUserRejectDescription(types.get(i), null, count==0);
                count++;
            }
        }

    }

    /**
     * mUserRejectMsg content.
     */
    private void addUserRejectDescription(int permissionType, String description, boolean showStorage) {
        // A caller's description is appended after a blank line, and no per-type text is added.
        if (description != null && !description.isEmpty()) {
            mUserRejectMsg += "\n\n" + description;
            return;
        }

        Context context = getAvailableContext();

        // Codes outside 120 to 250 add nothing, not even the separating newline.
        if (permissionType < 120 || permissionType > 250) {
            return;
        }

        if (showStorage)
            mUserRejectMsg += "\n";

        // TYPE_CALENDAR, TYPE_SENSORS, TYPE_SMS and TYPE_MEDIA_LOCATION have no case, so they add
        // no descriptive line.
        switch (permissionType) {
            case TYPE_CAMERA:
                mUserRejectMsg += "\n" + context.getString(R.string.qbu_permission_descr_camera);
                break;
            case TYPE_CAMERA_SCAN_QR_CODE:
                mUserRejectMsg += "\n" + context.getString(R.string.qbu_permission_descr_scan_qr_code);
                break;
            case TYPE_CONTACTS_READ:
            case TYPE_CONTACTS_WRITE:
                mUserRejectMsg += "\n" + context.getString(R.string.qbu_permission_descr_contacts);
                break;
            case TYPE_LOCATION:
                mUserRejectMsg += "\n" + context.getString(R.string.qbu_permission_descr_location);
                break;
            case TYPE_MICROPHONE:
                mUserRejectMsg += "\n" + context.getString(R.string.qbu_permission_descr_microphone);
                break;
            case TYPE_PHONE:
                // The phone text is formatted with the label from labelRes, while the notification
                // and media texts use QCL_HelperUtil.getApplicationName instead.
                mUserRejectMsg += "\n" + String.format(context.getString(R.string.qbu_permission_descr_phone), context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
                break;
            case TYPE_STORAGE:
                mUserRejectMsg += "\n" + context.getString(R.string.qbu_permission_descr_storage);
                break;
            case TYPE_PUSH_NOTIFICATION:
                mUserRejectMsg += "\n" + String.format(context.getString(R.string.qbu_permission_descr_notification), QCL_HelperUtil.getApplicationName(context));
                break;
            case TYPE_MUSIC:
                mUserRejectMsg += "\n" + String.format(context.getString(R.string.qbu_permission_descr_music), QCL_HelperUtil.getApplicationName(context));
                break;
            case TYPE_PHOTOS:
                mUserRejectMsg += "\n" + String.format(context.getString(R.string.qbu_permission_descr_photos), QCL_HelperUtil.getApplicationName(context));
                break;
            case TYPE_VIDEOS:
                mUserRejectMsg += "\n" + String.format(context.getString(R.string.qbu_permission_descr_videos), QCL_HelperUtil.getApplicationName(context));
                break;
        }
    }

    /**
     * Returns the Activity itself, or the host Activity of a Fragment. A Fragment that is not
     * attached gives null, and checkPermission and the constructors then skip their work.
     */
    private Context getAvailableContext() {
        if (mActivityOrFragment == null) {
            return null;
        } else {
            if (mActivityOrFragment instanceof Activity) {
                return (Activity) mActivityOrFragment;
            } else if (mActivityOrFragment instanceof Fragment) {
                Fragment fragment = (Fragment) mActivityOrFragment;
                return fragment.getActivity();
            } else if (mActivityOrFragment instanceof android.app.Fragment) {
                android.app.Fragment fragment = (android.app.Fragment) mActivityOrFragment;
                return fragment.getActivity();
            }
        }

        return null;
    }
}
