package com.lanmetro.base.ui.widget.permission;

import java.util.ArrayList;

/**
 * Result of a QBU_DynamicPermission request.
 */
public interface QBU_DynamicPermissionCallback {
    void onPermissionsGranted();

    void onPermissionsDenied(ArrayList<Integer> deniedPermissionList);

    /** True skips the dialog that leads to the app's settings after a denial. */
    default boolean ignoreDeniedDialog() {
        // False by default, so implementations that do not override this get the dialog.
        return false;
    }
}
