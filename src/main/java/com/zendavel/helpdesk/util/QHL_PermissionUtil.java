/*
 * Requests runtime permissions through the QBU_DynamicPermission attached to a QBU_Toolbar
 * activity and reports the outcome through PermissionCallback. Each check that makes a request
 * installs a new QBU_DynamicPermission on the toolbar. Its grant handler reports true, and its
 * deny handler shows a no-permission toast and reports false. The list of permission codes to
 * request is chosen by Android version. An activity that is not a QBU_Toolbar gets no request and
 * no callback.
 */
package com.zendavel.helpdesk.util;

import android.app.Activity;
import android.widget.Toast;

import com.zendavel.helpdesk.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.util.QCL_AndroidVersion;

import java.util.ArrayList;

public class QHL_PermissionUtil {

    /**
     * On Android 13 (Tiramisu) and later only code 130 is requested; earlier versions request
     * codes 200 and 130 together.
     */
    public static void checkUploadFromCameraPermission(final Activity activity, final PermissionCallback callback)
    {
        if(activity instanceof QBU_Toolbar)
        {
            QBU_Toolbar qbuToolbar = (QBU_Toolbar) activity;
            qbuToolbar.setQbuDynamicPermission(new QBU_DynamicPermission(activity, new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    // callback may be null; the request still runs but its result is dropped.
                    if (callback != null)
                    {
                        callback.getPermissionStatus(true);
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> deniedPermissionList) {
                    // The toast shows on any denial, even when callback is null.
                    Toast.makeText(activity, activity.getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                    if (callback != null)
                    {
                        callback.getPermissionStatus(false);
                    }
                }
            }));

            if(QCL_AndroidVersion.isTiramisuOrLatter()){
                qbuToolbar.getQbuDynamicPermission().checkPermission(new ArrayList<Integer>() {
                    {
                        add(130);
                    }
                });
            }else {
                qbuToolbar.getQbuDynamicPermission().checkPermission(new ArrayList<Integer>() {
                    {
                        add(200);
                        add(130);
                    }
                });
            }
        }
    }

    /**
     * From Tiramisu on, this reports granted at once without any request and without touching the
     * toolbar's permission object. Earlier versions request code 200 alone.
     */
    public static void checkOpenSDCardPermission(final Activity activity, final PermissionCallback callback) {
        if (activity instanceof QBU_Toolbar) {
            if(QCL_AndroidVersion.isTiramisuOrLatter()){
                if (callback != null) {
                    callback.getPermissionStatus(true);
                }
            }else {
                QBU_Toolbar qbuToolbar = (QBU_Toolbar) activity;
                qbuToolbar.setQbuDynamicPermission(new QBU_DynamicPermission(activity, new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        if (callback != null) {
                            callback.getPermissionStatus(true);
                        }
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissionList) {
                        Toast.makeText(activity, activity.getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.getPermissionStatus(false);
                        }
                    }
                }));

                qbuToolbar.getQbuDynamicPermission().checkPermission(new ArrayList<Integer>() {
                    {
                        add(200);
                    }
                }, null, null, null);
            }
        }
    }

    /**
     * Receives true on grant and false on denial. It is never called for activities that are not
     * QBU_Toolbar.
     */
    public interface PermissionCallback {
        void getPermissionStatus(boolean isAllow);
    }
}
