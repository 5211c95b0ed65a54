/*
 * Gates SplashActivity's startup on five runtime permissions. The check either calls
 * initAllPermissions at once or asks the system for the permissions. The activity's permission
 * result, passed back here, then leads to initAllPermissions or onPermissionDenied.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
    /**
     * The same code is sent with the request and matched in onRequestPermissionsResult, so results
     * carrying any other code are ignored.
     */
    private static final int REQUEST_INITALLPERMISSIONS = 12;

    private static final String[] PERMISSION_INITALLPERMISSIONS = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE};

    private SplashActivityPermissionsDispatcher() {
    }


    static void initAllPermissionsWithCheck(SplashActivity target) {
        // One missing permission is enough to ask again for all five.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITALLPERMISSIONS)) {
            target.initAllPermissions();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INITALLPERMISSIONS, REQUEST_INITALLPERMISSIONS);
        }
    }

    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITALLPERMISSIONS:
                // Startup continues only if every permission in this result was granted; one
                // refusal goes to onPermissionDenied.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initAllPermissions();
                } else {
                    target.onPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
