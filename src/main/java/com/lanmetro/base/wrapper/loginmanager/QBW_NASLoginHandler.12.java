package com.lanmetro.base.wrapper.loginmanager;
import android.view.View;
import android.widget.AdapterView;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;

public class QBW_NASLoginHandler {

    private QBW_LoginStatusListener mLoginStatusListener;

    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    private String mSelectVolumeNo = "";

    private QCL_Server mSelServer = null;
    private String hostFullName = "";

    public interface doSelectConnectType {
        void connect();
    }

    /**
     * Connects through the given DDNS address; login priority and the connect item both use 7, so
     * the two stay in step.
     */
    private class doConnectDDNS implements doSelectConnectType {

        String mConnectIP;
        LoginServerStatusListener listener;

        public doConnectDDNS(LoginServerStatusListener listener, String mConnectIP) {
            this.mConnectIP = mConnectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            // Priority is rewritten only when the server asks to remember it, so the next login
            // starts with this path.
            if (mSelServer.isRememberLoginFirstPriority()) {
                mSelServer.setLoginFirstPriority(7);
            }
            QCL_IPInfoItem item;
            if (mSelServer.isUseAutoPort()) {
                // With auto port the item is built directly from the server's stored port;
                // otherwise QCL_LoginUtil derives it from hostFullName.
                item = new QCL_IPInfoItem(mConnectIP, mSelServer.getPort(), -1, 7, 2, true, false);
            } else {
                item = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, mConnectIP, true, 7, false);
            }
            NASLogin(listener, mSelServer, item);
        }
    }

    /**
     * Same steps as the DDNS path, but every priority and item value is 2 instead of 7.
     */
    private class doConnectExternal implements doSelectConnectType {

        String connectIP;
        LoginServerStatusListener listener;

        public doConnectExternal(LoginServerStatusListener listener, String connectIP) {
            this.connectIP = connectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority()) {
                mSelServer.setLoginFirstPriority(2);
            }
            QCL_IPInfoItem item;
            if (mSelServer.isUseAutoPort()) {
                item = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 2, 2, true, false);
            } else {
                item = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 2, false);
            }
            NASLogin(listener, mSelServer, item);
        }
    }

    /**
     * Same steps again with value 3; keep the setLoginFirstPriority argument and the item value
     * equal when changing either.
     */
    private class doConnectmyqnapcloud implements doSelectConnectType {

        String connectIP;
        LoginServerStatusListener listener;

        public doConnectmyqnapcloud(LoginServerStatusListener listener, String connectIP) {
            this.connectIP = connectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority()) {
                mSelServer.setLoginFirstPriority(3);
            }
            QCL_IPInfoItem item;
            if (mSelServer.isUseAutoPort()) {
                item = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 3, 2, true, false);
            } else {
                item = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 3, false);
            }
            NASLogin(listener, mSelServer, item);
        }
    }

    class ListViewVolumeListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is checked against the volume list size, so a row past the list
            // clears the selection rather than throwing.
            if (position < mCommandResultController.getVolumeInfoArrayList().size()) {
                mSelectVolumeNo = ((QCL_VolumeInfo) mCommandResultController.getVolumeInfoArrayList().get(position)).getVolumeNumber();
            } else {
                // position past the volume list: no volume selected
                mSelectVolumeNo = "";
            }
            // Installation runs on every click, including when no volume was selected.
            installStation(0, false, false, mLoginStatusListener);
        }

    }

    /**
     * Passes an empty connect item and leaves the stored login priority unchanged, unlike the
     * other paths.
     */
    private class doAutoConnect implements doSelectConnectType
    {
        LoginServerStatusListener listener;

        public doAutoConnect(LoginServerStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void connect() {
            NASLogin(listener, mSelServer, new QCL_IPInfoItem());
        }
    }

}
