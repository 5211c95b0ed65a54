/*
 * Asks for SplashActivity's five runtime permissions as one group and calls back into it.
 * initAllPermissionsWithCheck either calls initAllPermissions immediately or asks the system with
 * request code 12. onRequestPermissionsResult routes the answer for that code to the granted or
 * denied handler.
 */
package com.zendavel.mobile.qnotes3.login.naslogin;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
  private static final int REQUEST_INITALLPERMISSIONS = 12;
  private static final String[] PERMISSION_INITALLPERMISSIONS = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE"};

  private SplashActivityPermissionsDispatcher() {
  }

  static void initAllPermissionsWithCheck(SplashActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITALLPERMISSIONS)) {
      target.initAllPermissions();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_INITALLPERMISSIONS, REQUEST_INITALLPERMISSIONS);
    }
  }

  static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITALLPERMISSIONS:
        // The grant path needs every result granted, so a single denial calls onPermissionDenied.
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
