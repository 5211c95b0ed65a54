package com.zendavel.mobile.qnotes3.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.util.Constants;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;

/**
 * Mini drawer "mount" pane of BaseActivity: mounts another NAS, given by its address, as a site of
 * the notes server (SyncManager MOUNT_NAS: IP, port, SSL, user site), then sends the mount
 * broadcast, on which the main screen reloads its sites. A cloud site is mounted through the cloud
 * sign-in, opened for mounting.
 */
public class MountFragment extends BaseFragment {
    /** The cloud sign-in screen; it mounts the signed-in cloud site when opened with Constants.IS_MOUNT. */
    private static final String CLOUD_SIGN_IN = "com.zendavel.mobile.qnotes3.activity.LoginMyQNAPcloudActivity";

    private Context mContext;
    private EditText hostText;
    private EditText portText;
    private CheckBox sslCheck;
    private Button mountButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_mount, container, false);
        hostText = view.findViewById(R.id.mount_host);
        portText = view.findViewById(R.id.mount_port);
        sslCheck = view.findViewById(R.id.mount_ssl);
        mountButton = view.findViewById(R.id.mount_nas_btn);
        mountButton.setOnClickListener(v -> mountNas());

        Button cloudButton = view.findViewById(R.id.mount_cloud_btn);
        final Intent cloudSignIn = new Intent().setClassName(mContext, CLOUD_SIGN_IN).putExtra(Constants.IS_MOUNT, true);
        // the cloud sign-in is offered where the app holds it
        cloudButton.setVisibility(cloudSignIn.resolveActivity(mContext.getPackageManager()) != null ? View.VISIBLE : View.GONE);
        cloudButton.setOnClickListener(v -> startActivity(cloudSignIn));
        return view;
    }

    @Override
    public void editToolbar(Toolbar tool) {
        tool.setTitle(R.string.mount);
    }

    private void mountNas() {
        String host = hostText.getText().toString().trim();
        if (TextUtils.isEmpty(host)) {
            hostText.setError(getString(R.string.edit_server_no_host));
            return;
        }
        String port = portText.getText().toString().trim();
        boolean ssl = sslCheck.isChecked();
        SyncParameters parameters = new SyncParameters();
        parameters.setFirstParameter(host);
        parameters.setSecondParameter(TextUtils.isEmpty(port) ? (ssl ? "443" : "8080") : port);
        parameters.setThirdParameter(ssl ? "1" : "0");
        parameters.setFourthParameter(AppController.getInstance().getUsername());
        mountButton.setEnabled(false);
        SyncManager.sendRequest(mContext, SyncManager.Action.MOUNT_NAS, parameters, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                mountButton.setEnabled(true);
                if (resultCode == 0) {
                    hostText.setText("");
                    portText.setText("");
                    Intent mounted = new Intent(Constants.MOUNT_BROADCAST);
                    mounted.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(mounted);
                } else if (getActivity() instanceof BaseActivity) {
                    FunctionUtils.showMessage(((BaseActivity) getActivity()).getCoordinatorLayout(),
                            resultData.getString("request_return", getString(R.string.unknown_error)));
                }
            }
        });
    }
}
