/*
 * Turns the pane's two buttons into SyncManager requests and handles the answer to both with the
 * same main-thread ResultReceiver. For a NAS mount it builds SyncParameters from the host, port
 * and SSL fields and keeps the mount button disabled until a result arrives. For a cloud mount it
 * gathers every device of every stored cloud ID and lets the user pick one in a list dialog. A
 * zero result code clears the fields and broadcasts the mount to this app only; any other code
 * shows the returned message on the hosting BaseActivity.
 */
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

import android.app.AlertDialog;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.util.Constants;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;

import java.util.ArrayList;

/**
 * Mini drawer "mount" pane of BaseActivity: mounts another NAS, given by its address, as a site of
 * the notes server (SyncManager MOUNT_NAS: IP, port, SSL, user site), then sends the mount
 * broadcast, on which the main screen reloads its sites. A cloud site is one of the signed-in cloud
 * ID's devices (SyncManager MOUNT_CLOUD: its device id, its name); with no cloud ID signed in, the
 * cloud sign-in opens first.
 */
public class MountFragment extends BaseFragment {

    /**
     * The hosting activity, set in onCreateView; used for dialogs, the sync request and the
     * broadcast.
     */
    private Context mContext;
    private EditText hostText;
    private EditText portText;
    private CheckBox sslCheck;
    /**
     * Disabled while a NAS mount request is in flight and re-enabled by mountResult whatever the
     * outcome.
     */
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

        view.findViewById(R.id.mount_cloud_btn).setOnClickListener(v -> mountCloud());
        return view;
    }

    @Override
    public void editToolbar(Toolbar tool) {
        tool.setTitle(R.string.mount);
    }

    private void mountNas() {
        String host = hostText.getText().toString().trim();
        // An empty host only marks the field with an error; no request is sent and the button
        // stays enabled.
        if (TextUtils.isEmpty(host)) {
            hostText.setError(getString(R.string.edit_server_no_host));
            return;
        }
        String port = portText.getText().toString().trim();
        boolean ssl = sslCheck.isChecked();
        SyncParameters parameters = new SyncParameters();
        parameters.setFirstParameter(host);
        // A blank port defaults by the SSL box: blank with SSL gives "443", blank without gives
        // "8080". A typed port is passed unchanged and unchecked.
        parameters.setSecondParameter(TextUtils.isEmpty(port) ? (ssl ? "443" : "8080") : port);
        parameters.setThirdParameter(ssl ? "1" : "0");
        // The fourth parameter is the app's signed-in user name, used as the user site to mount
        // under.
        parameters.setFourthParameter(AppController.getInstance().getUsername());
        mountButton.setEnabled(false);
        SyncManager.sendRequest(mContext, SyncManager.Action.MOUNT_NAS, parameters, mountResult());
    }

    private void mountCloud() {
        final ArrayList<QCL_Server> devices = new ArrayList<>();
        QBW_ServerController servers = new QBW_ServerController(mContext);
        // Every stored cloud ID is scanned, and only servers that carry a device id are offered.
        for (String qid : QCL_CloudUtil.getQidListFromDB(mContext)) {
            for (QCL_Server server : servers.getServerList(qid)) {
                if (!TextUtils.isEmpty(server.getDeviceId())) devices.add(server);
            }
        }
        if (devices.isEmpty()) {
            // After signing in the user has to tap the cloud button again; nothing resumes on its
            // own.
            startActivity(new Intent(mContext, QBW_QidLogin.class));
            return;
        }
        CharSequence[] names = new CharSequence[devices.size()];
        // names[i] is filled from devices[i], so the index "which" picked in the dialog selects
        // the same device below.
        for (int i = 0; i < names.length; i++) names[i] = devices.get(i).getName();
        new AlertDialog.Builder(mContext).setTitle(R.string.mount_cloud).setItems(names, (dialog, which) -> {
            SyncParameters parameters = new SyncParameters();
            parameters.setFirstParameter(devices.get(which).getDeviceId());
            parameters.setSecondParameter(devices.get(which).getName());
            // The cloud path never disables the mount button; it only shares the result handler.
            SyncManager.sendRequest(mContext, SyncManager.Action.MOUNT_CLOUD, parameters, mountResult());
        }).show();
    }

    private ResultReceiver mountResult() {
        // The main looper's handler makes onReceiveResult run on the UI thread, where it can touch
        // the fields and button.
        return new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                mountButton.setEnabled(true);
                // Result code 0 means the mount succeeded; any other code is treated as a failure.
                if (resultCode == 0) {
                    hostText.setText("");
                    portText.setText("");
                    Intent mounted = new Intent(Constants.MOUNT_BROADCAST);
                    // setPackage limits delivery to this app's own receivers.
                    mounted.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(mounted);
                } else if (getActivity() instanceof BaseActivity) {
                    // The failure text is read from "request_return", with the unknown-error
                    // string when that key is absent.
                    FunctionUtils.showMessage(((BaseActivity) getActivity()).getCoordinatorLayout(),
                            resultData.getString("request_return", getString(R.string.unknown_error)));
                }
            }
        };
    }
}
