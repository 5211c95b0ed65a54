/*
 * Stores per-server copy/move, upload and download policies in a local database table keyed by a
 * server's unique ID, behind a single shared instance. Each database call opens its own
 * QCL_QfileServerExtraInfoDatabaseManager and closes it before returning, and the database methods
 * are synchronized on the one instance so their reads and writes do not interleave. Reads go
 * through getServerExtraInfo, which falls back to defaults when no row exists, and writes go
 * through insertExtraInfo, which inserts or updates the row. The insert*Policy methods combine the
 * two as read-modify-write, so changing one policy keeps the others.
 */
package com.zendavel.mobile.qnotes3.login.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendavel.mobile.qnotes3.login.common.component.ServerExtraInfo;
import com.lanmetro.common.library.database.QCL_QfileServerExtraInfoDatabaseManager;

public class ServerExtraInfoController {
    private static ServerExtraInfoController sInstance = null;
    /**
     * Set by the first getInstance call only; later calls with another Context still receive the
     * instance holding this one.
     */
    private Context context = null;

    synchronized public static ServerExtraInfoController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ServerExtraInfoController(context);
        }
        return sInstance;
    }

    private ServerExtraInfoController(Context context) {
        this.context = context;
    }

    /**
     * Seeds a row with copy/move policy 999 and whatever upload and download values a new
     * ServerExtraInfo holds. Since insertExtraInfo updates an existing row, calling this for a
     * known server resets its stored policies.
     */
    synchronized public void addOldServerDefaultInfo(String serverUniqueID) {
        if (serverUniqueID == null) {
            return;
        }
        QCL_QfileServerExtraInfoDatabaseManager dbManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        ServerExtraInfo serverExtarInfo = new ServerExtraInfo();
        serverExtarInfo.setServerUniqueId(serverUniqueID);
        serverExtarInfo.setCopymovePolicy(999);
        insertExtraInfo(serverUniqueID, serverExtarInfo);
    }

    /**
     * Writes the same defaults as addOldServerDefaultInfo.
     */
    synchronized public void addNewServerDefaultInfo(String serverUniqueID, boolean insertOnTop) {
        if (serverUniqueID == null) {
            return;
        }
        QCL_QfileServerExtraInfoDatabaseManager dbManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        ServerExtraInfo serverExtarInfo = new ServerExtraInfo();
        serverExtarInfo.setServerUniqueId(serverUniqueID);
        serverExtarInfo.setCopymovePolicy(999);
        insertExtraInfo(serverUniqueID, serverExtarInfo);
    }

    /**
     * Returns a new ServerExtraInfo with no fields read from the row when at least one row
     * matches, and null when none does or the query throws, so the result serves only as an
     * existence test.
     */
    synchronized public ServerExtraInfo checkServerExtraInfoExist(String providerUniqueID) {
        if (providerUniqueID == null) {
            return null;
        }

        ServerExtraInfo serverExtraInfo = null;
        QCL_QfileServerExtraInfoDatabaseManager dbManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);

        Cursor cursor = null;
        try {
            cursor = dbManager.query(providerUniqueID);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    serverExtraInfo = new ServerExtraInfo();
                } while (cursor.moveToNext());
            }
        } catch (Exception exc) {
            com.lanmetro.debugtools.DebugLog.log(exc);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.close();
        }
        return serverExtraInfo;
    }

    /**
     * Never returns null. For a matching row each policy column is read, with 999 for a missing
     * copy/move column and 0 for a missing upload or download column; if several rows match, the
     * last row's values win. With no row, getInitInfo's defaults are returned.
     */
    synchronized public ServerExtraInfo getServerExtraInfo(String providerUniqueID) {
        ServerExtraInfo serverExtraInfo = new ServerExtraInfo();
        if (providerUniqueID == null) {
            return serverExtraInfo;
        }

        serverExtraInfo.setServerUniqueId(providerUniqueID);

        int copymovePolicy;
        int uploadPolicy;
        int downloadPolicy;
        Cursor cursor = null;
        QCL_QfileServerExtraInfoDatabaseManager dbManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        try {
            cursor = dbManager.query(providerUniqueID);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor.getColumnIndex("copymove_policy") != -1) {
                        copymovePolicy = cursor.getInt(cursor.getColumnIndex("copymove_policy"));
                    } else {
                        copymovePolicy = 999;
                    }
                    com.lanmetro.debugtools.DebugLog.log("0921 getServerExtraInfo >>>> copymovePolicy:" + copymovePolicy);
                    serverExtraInfo.setCopymovePolicy(copymovePolicy);

                    if (cursor.getColumnIndex("upload_policy") != -1) {
                        uploadPolicy = cursor.getInt(cursor.getColumnIndex("upload_policy"));
                    } else {
                        uploadPolicy = 0;
                    }
                    serverExtraInfo.setUploadPolicy(uploadPolicy);

                    if (cursor.getColumnIndex("download_policy") != -1) {
                        downloadPolicy = cursor.getInt(cursor.getColumnIndex("download_policy"));
                    } else {
                        downloadPolicy = 0;
                    }
                    serverExtraInfo.setDownloadPolicy(downloadPolicy);
                } while (cursor.moveToNext());
            } else {
                serverExtraInfo = getInitInfo(providerUniqueID);
            }
        } catch (Exception e) {
            com.lanmetro.debugtools.DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.close();
        }
        return serverExtraInfo;
    }

    /**
     * Default record with only the id and copy/move policy 999 set; it needs no lock because it
     * touches neither the database nor shared state.
     */
    public ServerExtraInfo getInitInfo(String providerUniqueID) {
        ServerExtraInfo serverExtraInfo = new ServerExtraInfo();
        if (providerUniqueID == null) {
            return serverExtraInfo;
        }
        serverExtraInfo.setServerUniqueId(providerUniqueID);
        serverExtraInfo.setCopymovePolicy(999);
        return serverExtraInfo;
    }

    /**
     * Returns false only for a null id or a thrown exception, so true does not mean a row was
     * actually removed.
     */
    synchronized public boolean deleteExtraInfo(String providerUniqueID) {
        if (providerUniqueID == null) {
            return false;
        }
        QCL_QfileServerExtraInfoDatabaseManager dbManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        try {
            dbManager.delete(providerUniqueID);
            dbManager.close();
        } catch (Exception e) {
            com.lanmetro.debugtools.DebugLog.log(e);
            return false;
        } finally {
            dbManager.close();
        }
        return true;
    }

    /**
     * Loading the current record first keeps the stored upload and download policies. Calling the
     * synchronized getServerExtraInfo from here is allowed because Java monitors are reentrant.
     * Returns true for any non-empty id, whatever insertExtraInfo returns.
     */
    synchronized public boolean insertCopymovePolicy(String serverUniqueID, int policy) {
        if (serverUniqueID != null && !serverUniqueID.isEmpty()) {
            try {
                ServerExtraInfo info = this.getServerExtraInfo(serverUniqueID);
                info.setCopymovePolicy(policy);
                insertExtraInfo(serverUniqueID, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Same read-modify-write as insertCopymovePolicy, changing only the upload policy.
     */
    synchronized public boolean insertUploadPolicy(String serverUniqueID, int policy) {
        if (serverUniqueID != null && !serverUniqueID.isEmpty()) {
            try {
                ServerExtraInfo info = this.getServerExtraInfo(serverUniqueID);
                info.setUploadPolicy(policy);
                insertExtraInfo(serverUniqueID, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Same read-modify-write as insertCopymovePolicy, changing only the download policy.
     */
    synchronized public boolean insertDownloadPolicy(String serverUniqueID, int policy) {
        if (serverUniqueID != null && !serverUniqueID.isEmpty()) {
            try {
                ServerExtraInfo info = this.getServerExtraInfo(serverUniqueID);
                info.setDownloadPolicy(policy);
                insertExtraInfo(serverUniqueID, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Upsert keyed by unique_id: getCount chooses between insert and update, and all three policy
     * columns are written each time. The caller's object must therefore carry every value; for
     * example, insertUploadPolicy("A", 2) writes A's stored copy/move and download values along
     * with upload 2.
     */
    synchronized public boolean insertExtraInfo(String serverUniqueID, ServerExtraInfo extraInfo) {
        if (serverUniqueID == null || serverUniqueID.isEmpty() || extraInfo == null) {
            return false;
        }
        ContentValues values;
        QCL_QfileServerExtraInfoDatabaseManager dbManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        try {
            values = new ContentValues();
            values.put("unique_id", serverUniqueID);
            values.put("copymove_policy", extraInfo.getCopymovePolicy());
            values.put("upload_policy", extraInfo.getUploadPolicy());
            values.put("download_policy", extraInfo.getDownloadPolicy());
            int count = dbManager.getCount(serverUniqueID);
            com.lanmetro.debugtools.DebugLog.log("0921 count:" + count);
            if (count == 0) {
                dbManager.insert(values);
            } else {
                dbManager.update(values, serverUniqueID);
            }
        } catch (Exception e) {
            com.lanmetro.debugtools.DebugLog.log(e);
            return false;
        } finally {
            dbManager.close();
        }
        return true;
    }
}
