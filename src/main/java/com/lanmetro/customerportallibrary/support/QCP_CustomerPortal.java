/*
 * Starts the customer portal sign-in flow from whatever account data the device already holds.
 * start first tries the user id and tokens stored by QCP_QIDInfoStroageUtil and, if all three are
 * present, runs QCP_GetQidInfoTask with them. Otherwise it queries the QID account database:
 * several rows open a bottom-sheet chooser, one row goes straight to the task, and no rows open
 * QCP_QidLogin. The setters fill the fields that createIntentWithData turns into intent extras, so
 * they must be called before start. Each task is given that intent and this instance.
 */
package com.lanmetro.customerportallibrary.support;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.qid.QCP_GetQidInfoTask;
import com.lanmetro.customerportallibrary.qid.QCP_QidLogin;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Each string field defaults to "" so createIntentWithData leaves out the extra until a setter
 * gives it a non-empty value.
 */
public class QCP_CustomerPortal {
    private int mPageType;
    private String mFirmware = "";
    private String mNasModel = "";
    private String mNasDisplay = "";
    private String mStationName = "";
    private String mStationVersion = "";
    private String mAppVersion = "";

    private String mSigninUrlSite = "";

    public QCP_CustomerPortal(int pageType) {
        mPageType = pageType;
    }

    public void setFirmware(String firmwareVersion) {
        mFirmware = firmwareVersion;
    }

    public void setNasModel(String model) {
        mNasModel = model;
    }

    public void setNasDisplay(String display) {
        mNasDisplay = display;
    }

    public void setStationName(String stationName) {
        mStationName = stationName;
    }

    public void setStationVersion(String stationVersion) {
        mStationVersion = stationVersion;
    }

    public void setAppVersion(String appVersion){mAppVersion = appVersion;}

    public void setSigninUrlSite(String site) {
        mSigninUrlSite = site;
    }

    public void start(Context context) {
        start(context, null);
    }

    /**
     * A null context returns at once, with no lookup and no UI.
     */
    public void start(Context context, Class<?> customerActivityClass) {
        if (context == null) {
            return;
        }

        String qid_user_id = QCP_QIDInfoStroageUtil.getQCPUserId(context);
        String qid_access_token = QCP_QIDInfoStroageUtil.getQCPAccessToken(context);
        String qid_refresh_token = QCP_QIDInfoStroageUtil.getQCPRefreshToken(context);

        // All three stored values must be non-empty; if any is empty the stored pair is not used
        // and the database decides the path.
        if (!qid_user_id.isEmpty() && !qid_access_token.isEmpty() && !qid_refresh_token.isEmpty()) {
            setGetQidInfoTask(context, qid_user_id, qid_access_token, qid_refresh_token, customerActivityClass);
            return;
        }

        String databaseName = QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context);
        int databaseVersion = QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context);
        Cursor cursor = null;
        try {
            QCL_QidInfoDatabaseManager databaseManager = new QCL_QidInfoDatabaseManager(context, databaseName, null, databaseVersion);
            cursor = databaseManager.query();

            if (cursor != null) {
                // Moving to row 0 lets the single-row branch read that row with getQidInfo without
                // moving the cursor first.
                cursor.moveToFirst();
                int count = cursor.getCount();

                if (count > 1) {
                    // The chooser copies each row into ContentValues before it returns, so closing
                    // the cursor in the finally block does not affect the item click handlers.
                    showChoiceQidDialog(context, cursor, customerActivityClass);

                } else if (count == 1) {
                    startGetQidInfoTask(context, getQidInfo(cursor), customerActivityClass);

                } else {
                    try {
                        // With no saved accounts the page extras are kept and the intent is only
                        // retargeted to the login screen.
                        Intent intent = this.createIntentWithData();

                        this.setQidLoginIntent(context, intent);

                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Closes the cursor on every path, including after the chooser has been built and
            // after a caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The caller passes this only when the count is above one; the do-while reads the current row
     * before checking isAfterLast, so it assumes at least one row.
     */
    protected void showChoiceQidDialog(Context context, Cursor cursor, Class<?> customerActivityClass) {
        if (context == null || cursor == null){
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        LayoutInflater tempLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = tempLayoutInflater.inflate(R.layout.qcp_choice_qid_dialog, null);
        LinearLayout qid_account_list = rootView.findViewById(R.id.manage_qid);
        // Rewinds the cursor so every row is listed even if it was moved before this call.
        cursor.moveToFirst();

        do {
            ContentValues values = this.getQidInfo(cursor);
            // Rows that getQidInfo cannot read are skipped and get no list item.
            if (values != null) {
                View qid_item_view = View.inflate(context, R.layout.qcp_custom_setting_qid_account_item, null);

                TextView qid_account_info = qid_item_view.findViewById(R.id.qid_account_info);
                TextView qid_short_name = qid_item_view.findViewById(R.id.short_nickname);
                ImageView qid_account_image = qid_item_view.findViewById(R.id.accout_img);
                ImageView qid_account_image_area = qid_item_view.findViewById(R.id.accout_img_transparent);
                LinearLayout qid_account_area = qid_item_view.findViewById(R.id.qid_account_area);

                String qid = values.getAsString("qid");
                // The label comes from getNickInfo, and its first character becomes the short text
                // shown when there is no icon.
                String name = getNickInfo(values);
                StringBuffer first_letter_uppercase = new StringBuffer(name);
                if (qid_account_info != null) {
                    qid_account_info.setText(name);
                }

                if (qid_short_name != null) {
                    qid_short_name.setText(String.valueOf(first_letter_uppercase.charAt(0)));
                }

                if (qid_account_image != null) {
                    File icon = QCL_CloudUtil.getQIDIconPath(context, qid);

                    // When a cached icon file exists, the bitmap replaces the letter text and the
                    // overlay view is shown; otherwise the overlay is hidden and the letter stays.
                    if (icon != null && icon.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(icon.getAbsolutePath());
                        qid_account_image.setImageBitmap(bitmap);

                        if (qid_short_name != null) {
                            qid_short_name.setVisibility(View.GONE);
                        }
                        if (qid_account_image_area != null) {
                            qid_account_image_area.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (qid_account_image_area != null) {
                            qid_account_image_area.setVisibility(View.GONE);
                        }
                    }
                }

                if (qid_account_area != null) {
                    // The row's values travel on the view tag, so the click handler never needs
                    // the cursor, which is closed after start returns.
                    qid_account_area.setTag(values);
                    qid_account_area.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view != null && view.getTag() instanceof ContentValues) {
                                startGetQidInfoTask(view.getContext() , (ContentValues) view.getTag(), customerActivityClass);
                            }
                            // The sheet is dismissed after the task for the chosen account has
                            // been started.
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    });
                }

                qid_account_list.addView(qid_item_view);
            }
            cursor.moveToNext();
        } while (!cursor.isAfterLast());

        dialog.setContentView(rootView);
        // Must follow setContentView, because only then does rootView have the bottom-sheet
        // container as its parent.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) rootView.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The peek height is set when the dialog is shown because the root view's height
                // is only known after layout; the sheet then opens at full content height.
                behavior.setPeekHeight(rootView.getHeight());
            }
        });
        dialog.show();
    }

    /**
     * Uses the "qid" column as the identifier, unlike the stored-token path, which passes the
     * stored user id.
     */
    protected void startGetQidInfoTask(Context context, ContentValues values, Class<?> customerActivityClass) {
        String qid = values.getAsString("qid");
        String qid_access_token = values.getAsString("access_token");
        String qid_refresh_token = values.getAsString("refresh_token");

        QCP_GetQidInfoTask task = new QCP_GetQidInfoTask(context, qid, qid_access_token, qid_refresh_token, customerActivityClass);
        task.setLastPageIntent(createIntentWithData());
        task.setCustomerPortal(this);
        task.execute();
    }

    /**
     * Copies the eight account columns of the current row. It returns null for a null or closed
     * cursor, or when any column read throws.
     */
    protected ContentValues getQidInfo(Cursor cursor) {
        ContentValues values = new ContentValues();
        try {
            if (cursor != null && !cursor.isClosed()) {
                values.put("access_token", cursor.getString(cursor.getColumnIndex("access_token")));
                values.put("refresh_token", cursor.getString(cursor.getColumnIndex("refresh_token")));
                values.put("qid", cursor.getString(cursor.getColumnIndex("qid")));
                values.put("qid_email", cursor.getString(cursor.getColumnIndex("qid_email")));
                values.put("qid_phone", cursor.getString(cursor.getColumnIndex("qid_phone")));
                values.put("qid_display_name", cursor.getString(cursor.getColumnIndex("qid_display_name")));
                values.put("qid_user_id", cursor.getString(cursor.getColumnIndex("qid_user_id")));
                values.put("qid_site", cursor.getString(cursor.getColumnIndex("qid_site")));
                return values;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks a label in this order: display name, first parsed email, first parsed phone, qid, then
     * "". For example, an empty display name with an email list yields the list's first entry.
     */
    protected String getNickInfo(ContentValues values) {
        if (values == null) {
            return "";
        }

        try {
            String display_name = values.getAsString("qid_display_name");
            if (display_name != null && !display_name.isEmpty()) {
                return display_name;
            }

            ArrayList<String> emailList = QCL_CloudUtil.converStringToDataArrayList(values.getAsString("qid_email"));
            if (emailList != null && emailList.size() > 0) {
                return emailList.get(0);
            }

            ArrayList<String> phoneList = QCL_CloudUtil.converStringToDataArrayList(values.getAsString("qid_phone"));
            if (phoneList != null && phoneList.size() > 0) {
                return phoneList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when parsing the email or phone lists throws, so a bad list still falls
        // back to the qid.
        String qid = values.getAsString("qid");
        if (qid != null) {
            return qid;
        }

        return "";
    }

    /**
     * The page type is always added, while each string extra is added only when non-null and
     * non-empty; for example, setNasModel("") leaves key_nas_model out. The intent has no target,
     * so callers set one.
     */
    public Intent createIntentWithData() {
        Intent intent = new Intent();
        intent.putExtra("key_page_type", mPageType);
        if (mFirmware != null && !mFirmware.isEmpty()) {
            intent.putExtra("key_firmware_version", mFirmware);
        }
        if (mNasModel != null && !mNasModel.isEmpty()) {
            intent.putExtra("key_nas_model", mNasModel);
        }
        if (mNasDisplay != null && !mNasDisplay.isEmpty()) {
            intent.putExtra("key_nas_display", mNasDisplay);
        }
        if (mStationName != null && !mStationName.isEmpty()) {
            intent.putExtra("key_station_name", mStationName);
        }
        if (mStationVersion != null && !mStationVersion.isEmpty()) {
            intent.putExtra("key_station_version", mStationVersion);
        }
        if (mSigninUrlSite != null && !mSigninUrlSite.isEmpty()) {
            intent.putExtra("key_QidSigninUrlSite", mSigninUrlSite);
        }
        if (mAppVersion != null && !mAppVersion.isEmpty()) {
            intent.putExtra("key_app_version", mAppVersion);
        }

        return intent;
    }

    /**
     * Builds a fresh intent on each call, so the task sees the setter values as they are at that
     * moment.
     */
    public void setGetQidInfoTask(Context context, String qid_user_id, String qid_access_token, String qid_refresh_token, Class<?> customerActivityClass) {

        QCP_GetQidInfoTask task = new QCP_GetQidInfoTask(
                context,
                qid_user_id,
                qid_access_token,
                qid_refresh_token,
                customerActivityClass
        );
        task.setLastPageIntent(createIntentWithData());
        task.setCustomerPortal(this);
        task.execute();
    }

    /**
     * Only sets the target activity, so extras already on the intent are kept.
     */
    public void setQidLoginIntent(Context context, Intent intent) {
        intent.setClass(context, QCP_QidLogin.class);
    }
}
