/*
 * Runs the camera, audio recording and location actions of NoteEditorFragment only once their
 * runtime permissions are held. Each XWithPermissionCheck method calls the action at once if every
 * permission in its array is granted. If any is missing, it asks the fragment to request the whole
 * array under a request code of its own. onRequestPermissionsResult maps that code back to the
 * same action and calls it only when all results are granted; on a denial or an unknown code
 * nothing happens.
 */
package com.zendavel.mobile.qnotes3.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class NoteEditorFragmentPermissionsDispatcher {
  /**
   * Request codes 5 to 9 are all different, so the switch in onRequestPermissionsResult can tell
   * which action to resume.
   */
  private static final  int REQUEST_REQUESTLOCATION = 7;

  private static final String[] PERMISSION_REQUESTLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

  private static final  int REQUEST_OPENCAMERASDK33 = 6;

  /**
   * Unlike PERMISSION_OPENCAMERA this set leaves out WRITE_EXTERNAL_STORAGE and asks only for
   * camera and fine location.
   */
  private static final String[] PERMISSION_OPENCAMERASDK33 = new String[]{"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION"};

  private static final  int REQUEST_OPENCAMERA = 5;

  private static final String[] PERMISSION_OPENCAMERA = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};

  private static final  int REQUEST_STARTRECORDINGSDK33 = 9;

  /**
   * Swaps WRITE_EXTERNAL_STORAGE from the older recording set for READ_MEDIA_AUDIO; audio and fine
   * location are needed either way.
   */
  private static final String[] PERMISSION_STARTRECORDINGSDK33 = new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_AUDIO", "android.permission.ACCESS_FINE_LOCATION"};

  private static final  int REQUEST_STARTRECORDING = 8;

  private static final String[] PERMISSION_STARTRECORDING = new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};

  /**
   * Static helpers only, so no instances are made.
   */
  private NoteEditorFragmentPermissionsDispatcher() {
  }

  static void requestLocationWithPermissionCheck(@NonNull NoteEditorFragment target) {
    // All listed permissions must already be granted; if even one is missing, the full array is
    // requested again rather than just the missing ones.
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_REQUESTLOCATION)) {
      target.requestLocation();
    } else {
      // The request goes through the fragment, so the answer comes back to the fragment's
      // onRequestPermissionsResult, which must pass it on to this class.
      target.requestPermissions(PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION);
    }
  }

  static void openCameraSdk33WithPermissionCheck(@NonNull NoteEditorFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_OPENCAMERASDK33)) {
      target.openCameraSdk33();
    } else {
      target.requestPermissions(PERMISSION_OPENCAMERASDK33, REQUEST_OPENCAMERASDK33);
    }
  }

  static void openCameraWithPermissionCheck(@NonNull NoteEditorFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_OPENCAMERA)) {
      target.openCamera();
    } else {
      target.requestPermissions(PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }
  }

  static void startRecordingSdk33WithPermissionCheck(@NonNull NoteEditorFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTRECORDINGSDK33)) {
      target.startRecordingSdk33();
    } else {
      target.requestPermissions(PERMISSION_STARTRECORDINGSDK33, REQUEST_STARTRECORDINGSDK33);
    }
  }

  static void startRecordingWithPermissionCheck(@NonNull NoteEditorFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTRECORDING)) {
      target.startRecording();
    } else {
      target.requestPermissions(PERMISSION_STARTRECORDING, REQUEST_STARTRECORDING);
    }
  }

  /**
   * Only the grant results are checked, not which permissions they belong to. The action runs only
   * if every entry is granted, so a partial grant (for example camera yes, location no) runs
   * nothing.
   */
  static void onRequestPermissionsResult(@NonNull NoteEditorFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTLOCATION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.requestLocation();
      }
      break;
      case REQUEST_OPENCAMERASDK33:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.openCameraSdk33();
      }
      break;
      case REQUEST_OPENCAMERA:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.openCamera();
      }
      break;
      case REQUEST_STARTRECORDINGSDK33:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startRecordingSdk33();
      }
      break;
      case REQUEST_STARTRECORDING:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startRecording();
      }
      break;
      // Codes this class did not issue are ignored.
      default:
      break;
    }
  }
}
