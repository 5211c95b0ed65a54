/*
 * Sets up the base NAS search screen by naming the pages it opens: QID login, server editing and
 * about, with no region-setting page. Choosing a server opens EditServer under request code 0. A
 * QGenie server first gets a dialog that sets a guest or admin login before the same screen opens.
 * onActivityResult finishes this screen after a successful result, and onStart keeps the server
 * list in step with device-icon data changes.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.login.common.SystemConfig;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.base.wrapper.searchnas.QBW_SearchNas;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

public class SearchNasActivity extends QBW_SearchNas{

    @Override
    protected int getServerStateBackground() {
        return 0;
    }

    @Override
    protected Class<?> getQidLoginPageClass() {
        return QBW_QidLogin.class;
    }


    @Override
    protected Class<?> getServerEditPageClass(){
        return EditServer.class;
    }

    @Override
    protected Class<?> getRegionSettingPageClass() {
        // Returns null, so no region-setting page class is given to the base screen.
        return null;
    }

    @Override
    protected Class<?> getAboutPageClass() {
        return AboutCommActivity.class;
    }

    @Override
    protected void goToEditNASPage(QCL_Server qclServer){
        if (qclServer != null && qclServer.isQGenie()){
            showQGenieLoginAccountDialog(qclServer);
        }else{
            // Request code 0 ties this launch to the first branch of onActivityResult.
            startActivityForResult(EditServer.createIntent(this, qclServer, true, 0), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 0){
            if(resultCode == RESULT_OK) {
                // Passes the success on to this screen's own caller before closing.
                setResult(RESULT_OK);
                finish();
            }
        }else if(requestCode == 10){
            if(resultCode != 0 && resultCode == RESULT_OK) {
                SystemConfig.UPDATE_SERVERLIST = true;
                finish();
            }
        }
    }

    @Override
    protected int getBottomBottonStateBackground() {
        return 0;
    }

    @Override
    protected boolean isNeedQidLogin() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback's thread is not assumed, so the adapter refresh is posted to the main
        // looper, because list adapters must be changed on the UI thread.
        QnapDeviceIcon.observeDataChange(this, new IDeviceIcon.DataChangeCallback() {
            @Override
            public void onDeviceIconDataChanged() {
                DebugLog.log("DeviceIcon DB changed!!");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mServerListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Both buttons change the guest flag on the same server object before passing it to
     * EditServer. The positive button means guest and the negative means admin. Both use request
     * code 0, so the result is handled like a normal edit.
     */
    private void showQGenieLoginAccountDialog(final QCL_Server serverSelected){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.please_select_login_account);
        dialogBuilder.setPositiveButton(R.string.guest, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                serverSelected.setIsGuestLogin(true);
                Intent nextPageIntent = EditServer.createIntent(SearchNasActivity.this, serverSelected, true, 0);
                startActivityForResult(nextPageIntent, 0);
            }
        });
        dialogBuilder.setNegativeButton(R.string.admin, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                serverSelected.setIsGuestLogin(false);
                Intent nextPageIntent = EditServer.createIntent(SearchNasActivity.this, serverSelected, true, 0);
                startActivityForResult(nextPageIntent, 0);
            }
        });
        dialogBuilder.show();
    }
}
