/*
 * Stores and looks up cloud-account records (access and refresh tokens, display name, email,
 * phone, user id, sign-in site) in a local SQLite table through QCL_QidInfoDatabaseManager, and
 * clears matching rows from the cloud device-list table. Most readers resolve one identifier
 * through getQidInfoFromDB, which tries it as a user id, then as a qid, then as an email, and
 * returns the first row found. Each helper opens its own database manager and closes it before
 * returning. Multi-valued email and phone fields are kept as comma-joined strings and split back
 * with converStringToDataArrayList. Failures are printed and turned into "", null, 0 or an empty
 * list rather than thrown.
 */
package com.lanmetro.common.library.login;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanmetro.common.library.database.QCL_CloudDeviceListDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_HashUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provide login account information include qid,user name,email etc
 */
public class QCL_CloudUtil {

    /**
     * Path template filled with a user id by String.format; the "m" variant is the one
     * getQIDAvatarLink uses.
     */
    private static final String AVATAR_MSIZE = "/avatar/%s/m";
    private static final String AVATAR_SSIZE = "/avatar/%s/s";

    /**
     * Name of the private SharedPreferences file that holds only the public access token.
     */
    public static final String CLOUD_PREFERENCES_NAME = "QNAP_CLOUD_PROPERTY";
    public static final String CLOUD_PREFERENCE_PUBLIC_ACCESS_TOKEN = "cloud_public_access_token";


    /**
     * Sign-in hosts picked by getQIDLoginDomain from two choices: production or alpha site, and
     * whether the region is China.
     */
    public static final String QID_LOGIN_PRODUCTION_SITE = "account.zendavel.com";
    public static final String QID_LOGIN_PRODUCTION_SITE_CHINA = "account.zendavel.com.cn";
    public static final String QID_LOGIN_ALPHA_SITE = "alpha-account.zendavel.com";
    public static final String QID_LOGIN_ALPHA_SITE_CHINA = "alpha-account.zendavel.com.cn";


    /**
     * Stores the token under CLOUD_PREFERENCE_PUBLIC_ACCESS_TOKEN; a null context makes this a
     * no-op, and a null token removes the key, as putString with null does in SharedPreferences.
     */
    public static void setPublicAccessToken(Context context, String token) {

        if (context != null) {
            try {
                SharedPreferences preference = context.getSharedPreferences(CLOUD_PREFERENCES_NAME, Context.MODE_PRIVATE);
                // commit() writes synchronously, so a getPublicAccessToken call right after this
                // sees the new value.
                preference.edit().putString(CLOUD_PREFERENCE_PUBLIC_ACCESS_TOKEN, token).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" for a null context, a missing key or any exception, so callers never get null.
     */
    public static String getPublicAccessToken(Context context) {

        if (context == null) {
            return "";
        }
        try {
            SharedPreferences preference = context.getSharedPreferences(CLOUD_PREFERENCES_NAME, Context.MODE_PRIVATE);
            return preference.getString(CLOUD_PREFERENCE_PUBLIC_ACCESS_TOKEN, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Removes device-list rows tied to one account under every key it may have been stored by: the
     * identifier itself, the first stored email, and the stored user id. Null or empty identifiers
     * are ignored.
     */
    public static void deleteCloudDeviceListFromDB(Context context, String qid) {
        if ((qid == null) || qid.equals("")) {
            return;
        }

        try {
            // The account lookup below runs while this manager is open; it opens and closes its
            // own QCL_QidInfoDatabaseManager.
            QCL_CloudDeviceListDatabaseManager cloudDeviceListDatabaseManager = new QCL_CloudDeviceListDatabaseManager(context,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context),
                    null,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
            //clear by QID
            cloudDeviceListDatabaseManager.delete(qid);

            //clear by Email address and user id
            ContentValues qidInfo = getQidInfoFromDB(context,qid);
            // With no account row only the delete by the raw identifier has run; the email and
            // user-id deletes need a stored record.
            if (qidInfo != null) {
                ArrayList<String> listEmail = converStringToDataArrayList(qidInfo.getAsString("qid_email"));
                if ((listEmail != null) && listEmail.size() > 0) {
                    cloudDeviceListDatabaseManager.delete(listEmail.get(0));
                }

                String userId = qidInfo.getAsString("qid_user_id");
                if ((userId != null) && !userId.isEmpty()) {
                    cloudDeviceListDatabaseManager.delete(userId);
                }
            }

            cloudDeviceListDatabaseManager.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateQidInfoIntoDB(Context context, String qid, String accessToken, String refreshToken) {
        updateQidInfoIntoDB(context, qid, accessToken, refreshToken, null, null, (((qid == null) || qid.isEmpty() || !qid.contains("@")) ? null : qid), null,null);
    }

    /**
     * Same as the full form with bNewLogin set to true.
     */
    public static void updateQidInfoIntoDB(Context context, String qid, String accessToken, String refreshToken, String displayName, String phone, String email, String userId, String site) {
        updateQidInfoIntoDB(context, qid, accessToken, refreshToken, displayName, phone, email, userId, site,true);

    }
    /**
     * Builds the column map; access_token and refresh_token are always put, even when null, while
     * the optional fields are added only when non-null so an update leaves their stored values in
     * place.
     */
    public static void updateQidInfoIntoDB(Context context, String qid, String accessToken, String refreshToken, String displayName, String phone, String email, String userId, String site, boolean bNewLogin) {
        ContentValues qidValues = new ContentValues();
        qidValues.put("access_token",accessToken);
        qidValues.put("refresh_token",refreshToken);
        if (displayName != null) {
            qidValues.put("qid_display_name", displayName);
        }

        if (email != null) {
            qidValues.put("qid_email", email);
        }
        if (phone != null) {
            qidValues.put("qid_phone", phone);
        }
        if (userId != null) {
            qidValues.put("qid_user_id", userId);
        }
        if(site!=null){
            qidValues.put("qid_site",site);
        }

        updateQidInfoIntoDB(context, qid, qidValues, bNewLogin);
    }

    /**
     * Upserts one account row keyed by the identifier. A null or empty identifier is ignored, and
     * any exception, including a null values map, is printed and swallowed.
     */
    public static void updateQidInfoIntoDB(Context context, String qid, ContentValues values ,boolean bNewLogin){
        if (qid == null || qid.isEmpty()) {
            return;
        }

        try {
            QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(context,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context),
                    null,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
            // Writes the identifier into the caller's map, so the same ContentValues object also
            // carries "qid" after this returns.
            values.put("qid",qid);

            // The identifier is checked both as a user id and as a qid, so a row first saved under
            // one key is found again when the caller passes the other.
            int countByUserId = qidInfoDatabaseManager.getCountByUserId(qid);
            int count = qidInfoDatabaseManager.getCount(qid);
            // Inserts only when neither lookup matches; for example, a new email login with no row
            // under that qid or user id.
            if ((countByUserId == 0) && (count == 0)) {
                qidInfoDatabaseManager.insert(values);
            } else {
                // A user-id match takes precedence, so when both counts are non-zero the row is
                // updated by user id.
                if (countByUserId > 0) {
                    qidInfoDatabaseManager.updateByUserId(values, qid, bNewLogin);
                } else {
                    qidInfoDatabaseManager.update(values, qid, bNewLogin);
                }
            }
            qidInfoDatabaseManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first row whose email matches and copies its eight account columns into a new map.
     * Returns null when no row matches or a read fails. The cursor and the manager are closed in
     * the finally block on every path.
     */
    public static ContentValues getQidInfoByEmailFromDB(Context context, String email) {
        Cursor qidInfoByEmail = null;
        ContentValues values = new ContentValues();
        QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(context,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context),
                null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        try {
            qidInfoByEmail = qidInfoDatabaseManager.queryByEmail(email);
            // moveToFirst is false for an empty cursor, which gives the null result; when several
            // rows match, only the first is read.
            if ((qidInfoByEmail != null) && qidInfoByEmail.moveToFirst()) {
                values.put("access_token", qidInfoByEmail.getString(qidInfoByEmail.getColumnIndex("access_token")));
                values.put("refresh_token", qidInfoByEmail.getString(qidInfoByEmail.getColumnIndex("refresh_token")));
                values.put("qid", qidInfoByEmail.getString(qidInfoByEmail.getColumnIndex("qid")));
                values.put("qid_email", qidInfoByEmail.getString(qidInfoByEmail.getColumnIndex("qid_email")));
                values.put("qid_phone", qidInfoByEmail.getString(qidInfoByEmail.getColumnIndex("qid_phone")));
                values.put("qid_display_name", qidInfoByEmail.getString(qidInfoByEmail.getColumnIndex("qid_display_name")));
                values.put("qid_user_id", qidInfoByEmail.getString(qidInfoByEmail.getColumnIndex("qid_user_id")));
                values.put("qid_site",qidInfoByEmail.getString(qidInfoByEmail.getColumnIndex("qid_site")));
                return values;
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (qidInfoByEmail!=null){
                qidInfoByEmail.close();
            }
            qidInfoDatabaseManager.close();
        }
    }

    /**
     * Same eight-column copy as the email lookup, but matching on the stored user id. Returns null
     * when nothing matches or on error, and closes the cursor and manager in finally.
     */
    public static ContentValues getQidInfoByUserIDFromDB(Context context, String userId) {
        Cursor qidInfoByUserId = null;
        ContentValues values = new ContentValues();
        QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(context,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context),
                null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        try {
            qidInfoByUserId = qidInfoDatabaseManager.queryByUserId(userId);
            if ((qidInfoByUserId != null) && qidInfoByUserId.moveToFirst()) {
                values.put("access_token", qidInfoByUserId.getString(qidInfoByUserId.getColumnIndex("access_token")));
                values.put("refresh_token", qidInfoByUserId.getString(qidInfoByUserId.getColumnIndex("refresh_token")));
                values.put("qid", qidInfoByUserId.getString(qidInfoByUserId.getColumnIndex("qid")));
                values.put("qid_email", qidInfoByUserId.getString(qidInfoByUserId.getColumnIndex("qid_email")));
                values.put("qid_phone", qidInfoByUserId.getString(qidInfoByUserId.getColumnIndex("qid_phone")));
                values.put("qid_display_name", qidInfoByUserId.getString(qidInfoByUserId.getColumnIndex("qid_display_name")));
                values.put("qid_user_id", qidInfoByUserId.getString(qidInfoByUserId.getColumnIndex("qid_user_id")));
                values.put("qid_site",qidInfoByUserId.getString(qidInfoByUserId.getColumnIndex("qid_site")));
                return values;
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (qidInfoByUserId!=null){
                qidInfoByUserId.close();
            }
            qidInfoDatabaseManager.close();
        }
    }

    /**
     * Resolves any identifier form to one account row by trying user id, then qid, then email.
     * Each attempt opens and closes its own manager, so a miss costs up to three queries. Returns
     * null when all three miss.
     */
    public static ContentValues getQidInfoFromDB(Context context, String qid) {
        ContentValues value = getQidInfoByUserIDFromDB(context, qid);
        if (value != null) {
            return value;
        }
        value = getQidInfoByQidFromDB(context, qid);
        if (value != null) {
            return value;
        }
        value = getQidInfoByEmailFromDB(context, qid);
        if (value != null) {
            return value;
        }
        return null;
    }

    /**
     * Same eight-column copy, matching the qid column. Returns null when nothing matches or on
     * error, and releases resources in finally.
     */
    public static ContentValues getQidInfoByQidFromDB(Context context, String qid) {
        Cursor qidInfoByQid = null;
        ContentValues values = new ContentValues();
        QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(context,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context),
                null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        try {
            qidInfoByQid = qidInfoDatabaseManager.query(qid);
            if ((qidInfoByQid != null) && qidInfoByQid.moveToFirst()) {
                values.put("access_token", qidInfoByQid.getString(qidInfoByQid.getColumnIndex("access_token")));
                values.put("refresh_token", qidInfoByQid.getString(qidInfoByQid.getColumnIndex("refresh_token")));
                values.put("qid", qidInfoByQid.getString(qidInfoByQid.getColumnIndex("qid")));
                values.put("qid_email", qidInfoByQid.getString(qidInfoByQid.getColumnIndex("qid_email")));
                values.put("qid_phone", qidInfoByQid.getString(qidInfoByQid.getColumnIndex("qid_phone")));
                values.put("qid_display_name", qidInfoByQid.getString(qidInfoByQid.getColumnIndex("qid_display_name")));
                values.put("qid_user_id", qidInfoByQid.getString(qidInfoByQid.getColumnIndex("qid_user_id")));
                values.put("qid_site",qidInfoByQid.getString(qidInfoByQid.getColumnIndex("qid_site")));
                return values;
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (qidInfoByQid!=null){
                qidInfoByQid.close();
            }
            qidInfoDatabaseManager.close();
        }
    }

    /**
     * Deletes rows whose qid equals the identifier and rows whose user id equals it. A row matched
     * only through its email is not removed here.
     */
    public static void deleteQidInfoFromDB(Context context, String qid) {
        if (context == null || qid == null || qid.isEmpty()) {
            return;
        }

        try {
            QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(context,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context),
                    null,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
            //clear by qid
            qidInfoDatabaseManager.delete(qid);

            //clear by userId
            qidInfoDatabaseManager.deleteByUserId(qid);
            qidInfoDatabaseManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored access token for the identifier, or the public token when no account row
     * is found for qid but a user id is given. Returns "" for a null context or on error.
     */
    public static String getAccessToken(Context context, String qid, String userId) {
        if (context == null) {
            return "";
        }
        try {
            // A user-id match with a non-empty token wins outright; an empty token there falls
            // through to the general lookup.
            if (qid != null && !qid.isEmpty()) {
                ContentValues cloudAccount = getQidInfoByUserIDFromDB(context, qid);
                if (cloudAccount != null) {
                    String accessToken = cloudAccount.getAsString("access_token");
                    if ((accessToken != null) && !accessToken.isEmpty()) {
                        return accessToken;
                    }
                }
                // This general lookup returns whatever token the row holds, which may be null or
                // empty, without falling back to the public token.
                cloudAccount = getQidInfoFromDB(context, qid);
                if (cloudAccount != null) {
                    return cloudAccount.getAsString("access_token");
                }
            }

            // Reached when qid is null or empty, or when no row matched it; only then does a
            // non-empty userId select the public token.
            if (userId != null && !userId.isEmpty()) {
                //Empty, retrieve the public access token
                return getPublicAccessToken(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * Returns the first entry of the stored comma-joined phone list, or "" when there is no row,
     * no phone, or an error.
     */
    public static String getPhoneInfo(Context context, String qid) {
        if (context == null) {
            return "";
        }
        try {
            if (qid != null && !qid.isEmpty()) {
                ContentValues cloudAccount = getQidInfoFromDB(context, qid);
                if (cloudAccount != null) {
                    ArrayList<String> listPhone = converStringToDataArrayList(cloudAccount.getAsString("qid_phone"));
                    if ((listPhone != null) && listPhone.size() > 0) {
                        return listPhone.get(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return "";
    }

    /**
     * Returns an email for the account: the first stored email if it contains "@", otherwise the
     * identifier itself if it contains "@", otherwise "".
     */
    public static String getEmailInfo(Context context, String qid) {
        if (context == null) {
            return "";
        }
        try {
            if (qid != null && !qid.isEmpty()) {
                ContentValues cloudAccount = getQidInfoFromDB(context, qid);
                if (cloudAccount != null) {
                    ArrayList<String> listEmail = converStringToDataArrayList(cloudAccount.getAsString("qid_email"));
                    if ((listEmail != null) && listEmail.size() > 0) {
                        if (listEmail.get(0).contains("@")) {
                            return listEmail.get(0);
                        }
                    }
                }

                // Also covers accounts with no stored row, where the identifier itself is the
                // email.
                if (qid.contains("@")) {
                    return qid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return "";
    }

    /**
     * Chooses a name to show, in this order: display name, first stored email, first stored phone,
     * then the identifier if it contains "@". Returns "" when none apply.
     */
    public static String getNickInfo(Context context, String qid) {
        if ((context == null) || (qid == null) || qid.isEmpty()) {
            return "";
        }
        try {
            ContentValues cloudAccount = getQidInfoFromDB(context, qid);
            if (cloudAccount != null) {
                String name = cloudAccount.getAsString("qid_display_name");
                if ((name != null) && !name.isEmpty()) {
                    return name;
                }
                // Unlike getEmailInfo, this first entry is returned without an "@" check.
                ArrayList<String> listEmail = converStringToDataArrayList(cloudAccount.getAsString("qid_email"));
                if ((listEmail != null) && listEmail.size() > 0) {
                    return listEmail.get(0);
                }

                ArrayList<String> listPhone = converStringToDataArrayList(cloudAccount.getAsString("qid_phone"));
                if ((listPhone != null) && listPhone.size() > 0) {
                    return listPhone.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached after a caught exception, because the catch does not return.
        if (qid.contains("@")) {
            return qid;
        }
        return "";
    }

    /**
     * Returns the stored user id for any identifier form, or "" when there is no row, the value is
     * empty, or the lookup fails.
     */
    public static String getUserIdByQid(Context context, String qid) {

        if (context == null || qid == null || qid.isEmpty()) {
            return "";
        }

        try {
            ContentValues cloudAccount = getQidInfoFromDB(context,qid);
            if (cloudAccount != null) {
                String userId = cloudAccount.getAsString("qid_user_id");
                if(userId != null && (!userId.isEmpty())){
                    return userId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the stored sign-in site, or the current region in upper case when the row has none.
     * Returns "" when there is no row or on error.
     */
    public static String getSigninSiteByQid(Context context, String qid) {

        if (context == null || qid == null || qid.isEmpty()) {
            return "";
        }

        try {
            ContentValues cloudAccount = getQidInfoFromDB(context,qid);
            if (cloudAccount != null) {
                String site = cloudAccount.getAsString("qid_site");
                // TextUtils.isEmpty treats null and "" alike, so either falls back to the region.
                if(TextUtils.isEmpty(site)){
                    return QCL_RegionUtil.getCurrentRegionUpperCase(context);
                }else{
                    return site;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resolves the account and reads its six fields into local variables; nothing is returned or
     * written.
     */
    public static void printInfo(Context context, String qid) {
        if (context == null || qid == null || qid.isEmpty()) {
            return;
        }

        ContentValues cloudAccount = getQidInfoFromDB(context, qid);
        if (cloudAccount != null) {
            String accessToken = cloudAccount.getAsString("access_token");
            String refreshToken = cloudAccount.getAsString("refresh_token");
            String email = cloudAccount.getAsString("qid_email");
            String phone = cloudAccount.getAsString("qid_phone");
            String name = cloudAccount.getAsString("qid_display_name");
            String userId = cloudAccount.getAsString("qid_user_id");
        }
    }

    /**
     * Mirrors getAccessToken's lookup order for the refresh token, but has no public-token
     * fallback. Returns "" for a null context, a missing row or an error.
     */
    public static String getRefreshToken(Context context, String qid) {
        if (context == null) {
            return "";
        }
        try {
            if (qid != null && !qid.isEmpty()) {
                ContentValues cloudAccount = getQidInfoByUserIDFromDB(context, qid);
                if (cloudAccount != null) {
                    String refreshToken = cloudAccount.getAsString("refresh_token");
                    if ((refreshToken != null) && !refreshToken.isEmpty()) {
                        return refreshToken;
                    }
                }

                // May return null or "" when the matched row holds no refresh token.
                cloudAccount = getQidInfoFromDB(context, qid);
                if (cloudAccount != null) {
                    return cloudAccount.getAsString("refresh_token");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return "";
    }

    /**
     * Collects the qid column of every account row in cursor order. An empty table gives an empty
     * list. On an error, the rows read so far are returned.
     */
    public static ArrayList<String> getQidListFromDB(Context context) {
        Cursor qidAccountCursor = null;
        ArrayList<String> qidAccountList = new ArrayList<String>();
        QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(context,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context),
                null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        try {
            qidAccountCursor = qidInfoDatabaseManager.query();
            // The getCount check is needed before the do-while, since the loop body reads a row
            // before its first end check.
            if (qidAccountCursor != null) {
                qidAccountCursor.moveToFirst();
                if (qidAccountCursor.getCount() > 0) {
                    do {
                        String qid = qidAccountCursor.getString(qidAccountCursor.getColumnIndex("qid"));
                        qidAccountList.add(qid);
                        qidAccountCursor.moveToNext();
                    } while (!qidAccountCursor.isAfterLast());
                }
            }
            return qidAccountList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (qidAccountCursor != null) {
                qidAccountCursor.close();
            }
            qidInfoDatabaseManager.close();
        }

        return qidAccountList;
    }

    /**
     * Same full-table walk as getQidListFromDB, collecting qid_user_id; null entries are kept for
     * rows with no user id.
     */
    public static ArrayList<String> getUserIdListFromDB(Context context) {
        Cursor qidAccountCursor = null;
        ArrayList<String> qidAccountList = new ArrayList<String>();
        QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(context,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context),
                null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        try {
            qidAccountCursor = qidInfoDatabaseManager.query();
            if (qidAccountCursor != null) {
                qidAccountCursor.moveToFirst();
                if (qidAccountCursor.getCount() > 0) {
                    do {
                        String userId = qidAccountCursor.getString(qidAccountCursor.getColumnIndex("qid_user_id"));
                        qidAccountList.add(userId);
                        qidAccountCursor.moveToNext();
                    } while (!qidAccountCursor.isAfterLast());
                }
            }
            return qidAccountList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (qidAccountCursor != null) {
                qidAccountCursor.close();
            }
            qidInfoDatabaseManager.close();
        }

        return qidAccountList;
    }

    /**
     * Same full-table walk, collecting the raw qid_email value, so one entry may hold several
     * comma-joined emails or be null.
     */
    public static ArrayList<String> getEmailListFromDB(Context context) {
        Cursor qidAccountCursor = null;
        ArrayList<String> qidAccountList = new ArrayList<String>();
        QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(context,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context),
                null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        try {
            qidAccountCursor = qidInfoDatabaseManager.query();
            if (qidAccountCursor != null) {
                qidAccountCursor.moveToFirst();
                if (qidAccountCursor.getCount() > 0) {
                    do {
                        String email = qidAccountCursor.getString(qidAccountCursor.getColumnIndex("qid_email"));
                        qidAccountList.add(email);
                        qidAccountCursor.moveToNext();
                    } while (!qidAccountCursor.isAfterLast());
                }
            }
            return qidAccountList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (qidAccountCursor != null) {
                qidAccountCursor.close();
            }
            qidInfoDatabaseManager.close();
        }

        return qidAccountList;
    }

    /**
     * Counts all rows in the cloud device-list table; returns 0 on any failure.
     */
    public static int getCloudDeviceListCount(Context context) {
        try {
            QCL_CloudDeviceListDatabaseManager cloudDeviceListDatabaseManager = new QCL_CloudDeviceListDatabaseManager(context,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context),
                    null,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
            int count = cloudDeviceListDatabaseManager.getCount();
            cloudDeviceListDatabaseManager.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Case-insensitive equality that returns false when either side is null or empty, so two
     * accounts that both lack a value never compare equal on it.
     */
    public static boolean compareString(String str1, String str2) {
        if ((str1 == null || str1.isEmpty()) || (str2 == null || str2.isEmpty())) {
            return false;
        }

        try {
            if (str1.equalsIgnoreCase(str2)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tells whether two identifiers, in any of the lookup forms, resolve to the same account. Each
     * identifier is first resolved to its row.
     */
    public static boolean compareTwoQidInfo(Context context, String first, String second) {
        if (context == null || first == null || first.isEmpty() || second == null || second.isEmpty()) {
            return false;
        }
        ContentValues firstValues = getQidInfoFromDB(context, first);
        ContentValues secondValues = getQidInfoFromDB(context, second);
        // Rows match on qid or, failing that, on user id, both ignoring case; for example an email
        // login and a user-id login stored as separate rows but sharing user id "u1" compare true.
        // A missing row on either side gives false.
        if (firstValues != null && secondValues != null) {
            if (compareString(firstValues.getAsString("qid"),
                    secondValues.getAsString("qid"))) {
                return true;
            } else if (compareString(firstValues.getAsString("qid_user_id"),
                    secondValues.getAsString("qid_user_id"))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Joins entries for storage: null or empty gives "", one entry is returned as is, and two or
     * more get a comma after each, so ["a","b"] becomes "a,b,".
     */
    public static String converDataListToString(ArrayList<String> data) {
        String result = "";
        if ((data == null) || (data.size() == 0)) {
            return result;
        }
        if (data.size() == 1) {
            return data.get(0);
        }
        // The trailing comma still splits back to ["a","b"], because String.split drops trailing
        // empty strings.
        Iterator<String> it = data.iterator();
        while (it.hasNext()) {
            result += it.next() + ",";
        }

        return result;
    }

    /**
     * Splits a stored comma-joined value into entries; null or "" gives an empty list, never null.
     */
    public static ArrayList<String> converStringToDataArrayList(String data) {
        ArrayList<String> result = new ArrayList<String>();
        if ((data == null) || data.isEmpty()) {
            return result;
        }

        // Interior empty entries are kept, so "a,,b" gives ["a","","b"].
        String[] source = data.split(",");
        for (int i = 0; i < source.length; i++) {
            result.add(source[i]);
        }
        // split returns an empty array when the input is only commas, such as ","; the original
        // string is then kept as the single entry.
        if (result.size() == 0) {
            result.add(data);
        }
        return result;
    }


    /**
     * @param isPRDSite Is it login in the product site, False for ALPHA
     */
    public static String getQIDLoginDomain( Context context,final boolean isPRDSite){

       String siteName;
       // With isPRDSite false the alpha hosts are used; the China variant of either is chosen when
       // QCL_RegionUtil reports the device is in China.
       if (isPRDSite){
           siteName = QCL_RegionUtil.isInChina(context)?QID_LOGIN_PRODUCTION_SITE_CHINA:QID_LOGIN_PRODUCTION_SITE;

       }else{
           siteName = QCL_RegionUtil.isInChina(context)?QID_LOGIN_ALPHA_SITE_CHINA:QID_LOGIN_ALPHA_SITE;
       }

       return siteName;

    }

    /**
     * The system property lanmetro.cloud.url (scheme://host:port), when set, takes the place of
     * the scheme, host and port of a cloud URL, so the cloud's requests go to that site instead.
     */
    public static String toCloudSite(String url) {
        // An unset or empty property leaves every URL unchanged.
        String site = System.getProperty("lanmetro.cloud.url", "");
        return site.isEmpty() ? url : url.replaceFirst("^[a-zA-Z]+://[^/?#]*", site);
    }

    /**
     * Builds the medium avatar URL from the account's user id and the production sign-in host for
     * the current region, on port 443.
     */
    public static String getQIDAvatarLink(Context context, String qid) {
        String userUD = getUserIdByQid(context,qid);
        String path = String.format(AVATAR_MSIZE,userUD);
        String regionString = getQIDLoginDomain(context,true);
        // When no user id is stored, getUserIdByQid gives "" and the path becomes "/avatar//m".
        String avatarUrl = "https://"+ regionString + ":443" + path;
        return toCloudSite(avatarUrl);
    }

    /**
     * Locates the cached icon file for an account inside the app cache directory. Returns null if
     * the directory or hash cannot be computed.
     */
    public static QCL_File getQIDIconPath(Context context, String qid) {
        try {
            String cacheDirectory = QCL_StorageHelper.getCacheDirectory(context).getPath();
            // Hashing the identifier gives a fixed-length hex file name, so an identifier holding
            // "@" or "/" never reaches the path directly.
            String name = QCL_HashUtil.computeSha256HexString(qid);
            return new QCL_File(context, cacheDirectory, name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns a contact for the account, in this order: first stored email if it contains "@",
     * first stored phone, then the identifier if it contains "@". Returns "" otherwise or on
     * error.
     */
    public static String getEmailorPhoneInfo(Context context, String qid) {
        if (context == null) {
            return "";
        }
        try {
            if (qid != null && !qid.isEmpty()) {
                ContentValues cloudAccount = getQidInfoFromDB(context, qid);
                if (cloudAccount != null) {
                    ArrayList<String> listEmail = converStringToDataArrayList(cloudAccount.getAsString("qid_email"));
                    if ((listEmail != null) && listEmail.size() > 0) {
                        // A first email without "@" is skipped here rather than returned, so the
                        // phone is tried next.
                        if (listEmail.get(0).contains("@")) {
                            return listEmail.get(0);
                        }
                    }
                    ArrayList<String> listPhone = converStringToDataArrayList(cloudAccount.getAsString("qid_phone"));
                    if ((listPhone != null) && listPhone.size() > 0) {
                        return listPhone.get(0);
                    }

                }

                if (qid.contains("@")) {
                    return qid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return "";
    }
}
