/*
 * Gates startDownloadService behind the storage write permission for MultiMediaViewPagerActivity.
 * The check method either runs the action at once or asks the system for the permission under
 * request code 1. The activity must forward its permission result to onRequestPermissionsResult,
 * which runs the action only when every permission was granted.
 */
package com.zendavel.mobile.qnotes3.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class MultiMediaViewPagerActivityPermissionsDispatcher {

    private static final String[] PERMISSION_STARTDOWNLOADSERVICE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_STARTDOWNLOADSERVICE = 1;

    private MultiMediaViewPagerActivityPermissionsDispatcher() {
    }

    static void startDownloadServiceWithCheck(MultiMediaViewPagerActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTDOWNLOADSERVICE)) {
            target.startDownloadService();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTDOWNLOADSERVICE, REQUEST_STARTDOWNLOADSERVICE);
        }
    }

    static void onRequestPermissionsResult(MultiMediaViewPagerActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTDOWNLOADSERVICE:
                // A denial, or any other request code, does nothing, so the download is not
                // started.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startDownloadService();
                }
                break;
            default:
                break;
        }
    }
}
