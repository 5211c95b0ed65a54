/*
 * Integer codes that QBU_DynamicPermission maps to Android runtime permissions. Only codes from
 * 120 to 250 are accepted, and PERMISSION_REQUEST_CODE is passed to every EasyPermissions request.
 */
package com.lanmetro.base.ui.widget.permission;

public class QBU_DynamicPermissionDefineValue {

    public static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * The lowest accepted code. The permission class ignores anything below 120 or above
     * TYPE_VIDEOS (250), so a new type has to stay inside that range.
     */
    public static final int TYPE_CALENDAR = 120;

    public static final int TYPE_CAMERA = 130;

    public static final int TYPE_CAMERA_SCAN_QR_CODE = 131;

    public static final int TYPE_CONTACTS_READ = 140;

    public static final int TYPE_CONTACTS_WRITE = 141;

    public static final int TYPE_LOCATION = 150;

    public static final int TYPE_MICROPHONE = 160;

    public static final int TYPE_PHONE = 170;

    public static final int TYPE_SENSORS = 180;

    public static final int TYPE_SMS = 190;

    public static final int TYPE_STORAGE = 200;

    /** read media_location */
    public static final int TYPE_MEDIA_LOCATION = 210;

    public static final int TYPE_PUSH_NOTIFICATION = 220;

    /** read music data */
    public static final int TYPE_MUSIC = 230;

    /** read photo data */
    public static final int TYPE_PHOTOS = 240;
    /** read video data */
    public static final int TYPE_VIDEOS = 250;
}
