/*
 * Wraps BaseActivity's two camera actions in runtime permission checks. Each action runs at once
 * when its permissions are already held; otherwise the system request is made under its own
 * request code. onRequestPermissionsResult runs the action only if every permission in that
 * request was granted. The SDK33 path asks for the camera alone, while the other also asks for
 * external storage write.
 */
package com.zendavel.mobile.qnotes3.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BaseActivityPermissionsDispatcher {
    private BaseActivityPermissionsDispatcher() {
    }

    private static final int REQUEST_OPENCAMERASDK33 = 1;

    private static final String[] PERMISSION_OPENCAMERASDK33 = new String[] {"android.permission.CAMERA"};

    static void openCameraSdk33WithPermissionCheck(BaseActivity target) {

        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERASDK33)) {
            target.openCameraSdk33();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERASDK33, REQUEST_OPENCAMERASDK33);

        }
    }

    private static final int REQUEST_OPENCAMERA = 0;

    private static final String[] PERMISSION_OPENCAMERA = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static void openCameraWithPermissionCheck(BaseActivity target) {

        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }
    }

    /**
     * The activity must forward its permission results here. An unknown code, an empty result
     * array or any denied permission does nothing.
     */
    static void onRequestPermissionsResult(BaseActivity target, int requestCode, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_OPENCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                }
                break;

            case REQUEST_OPENCAMERASDK33:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCameraSdk33();
                }
                break;
            default:
                break;
        }
    }
}
