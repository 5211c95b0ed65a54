/*
 * Runs GetShareDataActivity.startNotesService only with external storage write permission. It runs
 * directly when the permission is held; otherwise it runs after a system request under code 2, but
 * only if the result forwarded through onRequestPermissionsResult grants every requested
 * permission. Any other request code or a denial does nothing.
 */
package com.zendavel.mobile.qnotes3.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class GetShareDataActivityPermissionsDispatcher {
    private GetShareDataActivityPermissionsDispatcher() {
    }

    private static final int REQUEST_STARTNOTESSERVICE = 2;

    private static final String[] PERMISSION_STARTNOTESSERVICE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void startNotesServiceWithPermissionCheck(GetShareDataActivity target) {

        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTNOTESSERVICE)) {
            target.startNotesService();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTNOTESSERVICE, REQUEST_STARTNOTESSERVICE);

        }
    }

    static void onRequestPermissionsResult(GetShareDataActivity target, int requestCode, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_STARTNOTESSERVICE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startNotesService();
                }
                break;
            default:
                break;
        }
    }
}
