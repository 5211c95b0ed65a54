package com.lanmetro.base.wrapper.loginmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class QBW_NASLoginHandler {
    private static int buildOemType = 1;
    private AlertDialog mLoginDialog = null;
    private Thread mLoginThread = null;
    private QBW_CommandResultController mCommandResultController=new QBW_CommandResultController();
    private Context mContext=null;
    private QCL_Server mSelServer=null;
    private QCL_Session mNewSession=null;
    private LoginServerStatusListener mNASLoginHandlerListener=new LoginServerStatusListener();
    private QBW_LoginStatusListener mLoginListener=null;
    private HashMap<Integer, doSelectConnectType> mSelectMap=new HashMap<Integer, doSelectConnectType>();

    private class doConnectHost implements  doSelectConnectType {
        String mConnectIP;
        LoginServerStatusListener listener;
        public doConnectHost(LoginServerStatusListener listener,String connectIP)
        {
            mConnectIP=connectIP;
            this.listener=listener;
        }
        @Override
        public void connect() {
            if(mSelServer.isRememberLoginFirstPriority())
            {
                mSelServer.setLoginFirstPriority(0);
            }
            NASLogin(listener, mSelServer, null);
        }
    }
    private class doConnectTUTK implements  doSelectConnectType {
        LoginServerStatusListener listener;

        public doConnectTUTK(LoginServerStatusListener listener) {
            this.listener = listener;
        }
        @Override
        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority()) {
                mSelServer.setLoginFirstPriority(4);
            }
            QCL_IPInfoItem tempConnectAddr = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1,
                    4, 3, true,false);
            NASLogin(listener, mSelServer, tempConnectAddr);
            mLoginTryTutkOnly = false;
        }
    }

    class ListViewLoginMethodsOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(position<mSelectMap.size())
            {
                if(mSelServer.getDoRememberPassword().equals("0")||mSelServer.getUsername().isEmpty())
                    showEditUserPsDlg(mSelectMap.get(position));
                else
                {
                    DebugLog.log("mSelectMap.get(position).connect()");
                    mSelectMap.get(position).connect();
                }
            }
        }
    }
    public synchronized void NASLogin(QBW_LoginStatusListener listener, QCL_Server selServer, QCL_IPInfoItem selAddr)
    {
        mLoginListener=listener;
        NASLogin(mNASLoginHandlerListener,selServer,selAddr);
    }

    public static class Builder {

        private Context context;
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        boolean supportRedirect = false;
        public Builder(Context context) {
            this.context=context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI) {
            this.authAPI = authAPI;
            return this;
        }

        public Builder setOemType(int buildOemType) {
            this.buildOemType = buildOemType;
            return this;
        }

        public Builder setLaunchBehavior(int launchFrom) {
            this.launchFrom = launchFrom;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect) {
            this.supportRedirect = supportRedirect;
            return this;
        }

        /**
         * Creates the login handler from this builder's settings.
         *
         * @return QBW_NASLoginHandler
         */
        public QBW_NASLoginHandler create() {
            return new QBW_NASLoginHandler(this);
        }
    }

    private void checkNotSupportNASModel()
    {
        String host = mNewSession.getServer().getLastConnectAddr().equals("")?mSelServer.getHost():mNewSession.getServer().getLastConnectAddr();
        String port = mNewSession.getServer().getLastConnectPort().equals("")?mSelServer.getPort():mNewSession.getServer().getLastConnectPort();
        String username = mNewSession.getServer().getUsername().equals("")?mSelServer.getUsername():mNewSession.getServer().getUsername();
        String password = mNewSession.getServer().getPassword().equals("")?mSelServer.getPassword():mNewSession.getServer().getPassword();
        boolean must_ssl = mNewSession.getServer().getSSL().equals("0")?false:true;
        String protocol = mNewSession.getServer().getSSL().equals("0")?"http://":"https://";

        if(TextUtils.isEmpty(mNewSession.getServer().getPlatform()))
        {
            String result = doGet(String.format(protocol+host+":"+port+"/cgi-bin/authLogin.cgi?user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1",username,new String(Base64.encode(password.getBytes(),Base64.NO_WRAP))), must_ssl);
            QCL_CommonFunctions cf = new QCL_CommonFunctions(result);
            String platform = cf.getTagValue("platform");
            String modelName = cf.getTagValue("modelName");
            QCL_Server tmpServer = mNewSession.getServer();
            tmpServer.setPlatform(platform);
            tmpServer.setModelName(modelName);
            mNewSession.setServer(tmpServer);
        }
        if(!TextUtils.isEmpty(mNewSession.getServer().getPlatform()))
        {
            long time1 = System.currentTimeMillis();
            InputStream is= mContext.getResources().openRawResource(R.raw.support_nas_model);
            String tmpStringBuilder = "";
            try {
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                String text = new String(buffer);
                tmpStringBuilder = tmpStringBuilder.concat(text);
            } catch (IOException e) {
                e.printStackTrace();
            }
            long time2 = System.currentTimeMillis();
            DebugLog.log("[checkNotSupportNASModel] read raw file time: "+(time2-time1)+"ms");
            long time3 = System.currentTimeMillis();
            if(!tmpStringBuilder.equals(""))
            {
                QCL_CommonFunctions xml_parsing = new QCL_CommonFunctions(tmpStringBuilder);
                Document doc = xml_parsing.getDoc();
                NodeList list = doc.getElementsByTagName("item");
                List<String> model_list = new ArrayList<String>();
                outsideloop:
                for(int i=0;i<list.getLength();i++)
                {
                    if(list.item(i).getChildNodes().item(1).getFirstChild().getTextContent().equals("Notes Station 3"))
                    {
                        NodeList child_list = list.item(i).getChildNodes();
                        for(int j=0;j<child_list.getLength();j++)
                        {
                            if(child_list.item(j).getNodeName().equals("platform") && child_list.item(j).getChildNodes().item(1).getTextContent().equals(mNewSession.getServer().getPlatform()))
                            {
                                model_list.addAll(Arrays.asList(child_list.item(j).getChildNodes().item(3).getTextContent().split(",")));
                            }
                        }
                        break outsideloop;
                    }
                }
                if(model_list.contains(mNewSession.getServer().getModelName())||
                        mNewSession.getServer().getModelName().startsWith("QB")||
                        mNewSession.getServer().isQGenie()||
                        mNewSession.getServer().getModelName().equals("QGenie"))
                {
                    mCommandResultController.setErrorCode(131);
                }
                long time4 = System.currentTimeMillis();
                DebugLog.log("[checkNotSupportNASModel] API parsing time: "+(time4-time3)+"ms");
            }
            else
            {
                mCommandResultController.setErrorCode(132);
            }
        }
    }

    private String getAppNameByPackageName()
    {

        if(mContext!=null)
        {
            String appPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

            if(appPackageName.equalsIgnoreCase("com.zendavel.qfile"))
                return mContext.getResources().getString(R.string.qfile);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qfilehd"))
                return mContext.getResources().getString(R.string.qfilehd);
            else if(appPackageName.equalsIgnoreCase("com.fujitsu.nasexplorer"))
                return mContext.getResources().getString(R.string.qfile_fuijitsu);
            else if(appPackageName.equalsIgnoreCase("com.mynasapp.genericqfile"))
                return mContext.getResources().getString(R.string.qfile_generic);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
                return mContext.getResources().getString(R.string.qmusic);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qphoto"))
                return mContext.getResources().getString(R.string.qphoto);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qmanager"))
                return mContext.getResources().getString(R.string.qmanager);
            else if(appPackageName.equalsIgnoreCase("com.fujitsu.fujitsumanager"))
                return mContext.getResources().getString(R.string.qmanager_fuijitsu);
            else if(appPackageName.equalsIgnoreCase("com.mynasapp.genericqmanager"))
                return mContext.getResources().getString(R.string.qmanager_generic);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qremote"))
                return mContext.getResources().getString(R.string.qremote);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qphotohd"))
                return mContext.getResources().getString(R.string.qphotohd);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qvideo"))
                return mContext.getResources().getString(R.string.qvideo);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qsync"))
                return mContext.getResources().getString(R.string.qsync);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qmail"))
                return mContext.getResources().getString(R.string.qmailclient);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.com.qgetpro"))
                return mContext.getResources().getString(R.string.qget);
        }
        return "";
    }
    private String getStationNameByPackageName()
    {
        if(mContext!=null)
        {
            String appPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

            if(appPackageName.equalsIgnoreCase("com.zendavel.qfile"))
                return mContext.getResources().getString(R.string.file_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qfilehd"))
                return mContext.getResources().getString(R.string.file_station);
            else if(appPackageName.equalsIgnoreCase("com.fujitsu.nasexplorer"))
                return mContext.getResources().getString(R.string.file_station);
            else if(appPackageName.equalsIgnoreCase("com.mynasapp.genericqfile"))
                return mContext.getResources().getString(R.string.file_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
                return mContext.getResources().getString(R.string.music_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qphoto"))
                return mContext.getResources().getString(R.string.photo_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qphotohd"))
                return mContext.getResources().getString(R.string.photo_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qsync"))
                return mContext.getResources().getString(R.string.qsync_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qmail"))
                return mContext.getResources().getString(R.string.qmail_agent);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qvideo"))
                return mContext.getResources().getString(R.string.video_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.com.qgetpro"))
                return mContext.getResources().getString(R.string.download_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qvrproclient"))
                return mContext.getResources().getString(R.string.qvr_pro);
        }
        return "station";
    }
    private void createConnectionDialog()
    {
        if(mCommandResultController!=null)
            mCommandResultController.cancel();

        if(mLoginThread!=null)
            mLoginThread.interrupt();

        if(mLoginDialog!=null&&mLoginDialog.isShowing())
        {
            mLoginDialog.dismiss();
            mLoginDialog=null;
        }
        View pkgView = View.inflate(mContext, R.layout.qbu_login_method_dialog, null);
        final ListView listView=(ListView)pkgView.findViewById(R.id.listView_LoginMethod);
        listView.setOnItemClickListener(new ListViewLoginMethodsOnItemClickListener());
        final CheckBox checkBox=(CheckBox)pkgView.findViewById(R.id.checkBox_LoginPriority);
        checkBox.setChecked(mSelServer.isRememberLoginFirstPriority());
        pkgView.findViewById(R.id.LoginPriority).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled=!checkBox.isChecked();
                checkBox.setChecked(enabled);
                mSelServer.setRememberLoginFirstPriority(enabled);
            }
        });
        List<Map<String,Object>> listItems= new ArrayList<Map<String,Object>>();
        int i=0;
        if(!mSelServer.hasDuplicateHostInfo())
        {
            Map<String,Object> hostItem = new HashMap<String,Object>();
            hostItem.put("login_method", mContext.getResources().getString(R.string.by_host));
            hostItem.put("host_name", mSelServer.getHost());
            listItems.add(hostItem);
            mSelectMap.put(i, new doConnectHost(mNASLoginHandlerListener, mSelServer.getHost()));
            i++;
        }

        Iterator<Entry<String, String>> iterLan=mSelServer.getLocalIP().entrySet().iterator();
        while (iterLan.hasNext()) {
            Map<String,Object> lanIPitem = new HashMap<String,Object>();
            Entry<String, String> entry=iterLan.next();
            lanIPitem.put("login_method", mContext.getResources().getString(R.string.by_lan_ip));
            lanIPitem.put("host_name", entry.getValue());
            listItems.add(lanIPitem);
            mSelectMap.put(i, new doConnectLanIP(mNASLoginHandlerListener, entry.getValue()));
            i++;
        }
        if(buildOemType == 1)
        {
            String serverX = QCL_QNAPCommonResource.getDeviceNameFromServer(mSelServer);
            if (!TextUtils.isEmpty(serverX)) {
                Map<String, Object> wanIPItem = new HashMap<String, Object>();
                wanIPItem.put("login_method", mContext.getResources().getString(R.string.by_cloudlink));
                wanIPItem.put("host_name", serverX);
                listItems.add(wanIPItem);
                mSelectMap.put(i, new doConnectTUTK(mNASLoginHandlerListener));
                i++;
            }
        }

        Iterator<String> iterDDNS=mSelServer.getDdnsList().iterator();
        while (iterDDNS.hasNext()) {
            Map<String,Object> ddnsItem = new HashMap<String,Object>();
            String ddnsURL=iterDDNS.next();
            ddnsItem.put("login_method", mContext.getResources().getString(R.string.by_ddns));
            ddnsItem.put("host_name", ddnsURL);
            listItems.add(ddnsItem);
            mSelectMap.put(i, new doConnectDDNS(mNASLoginHandlerListener, ddnsURL));
            i++;
        }
        if(!mSelServer.getExternalIP().isEmpty())
        {
            Map<String, Object> wanIPItem = new HashMap<String, Object>();
            wanIPItem.put("login_method", mContext.getResources().getString(R.string.by_wan_ip));
            wanIPItem.put("host_name", mSelServer.getExternalIP());
            listItems.add(wanIPItem);
            mSelectMap.put(i, new doConnectExternal(mNASLoginHandlerListener, mSelServer.getExternalIP()));
        }
        final Button btCancel = (Button) pkgView.findViewById(R.id. button_Cancel);
        btCancel.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) {
                progressDialogHandler.sendEmptyMessage(2);
                if (mNewSession != null) {
                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                }
				mNASLoginHandlerListener.loginFinished(52, mNewSession, mCommandResultController);
			}
		});
        SimpleAdapter loginAdapter=new SimpleAdapter(mContext,listItems, R.layout.qbu_listview_item_login_method, new String[]{"login_method","host_name"}, new int[]{R.id.textView_MethodDescriptor,R.id.textView_HostNameInfo});
        listView.setAdapter(loginAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mLoginDialog=new AlertDialog.Builder(mContext).setView(pkgView).create();
        mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				QBW_ServerController controller = new QBW_ServerController(mContext);
				controller.updateServer(mSelServer.getUniqueID(), mSelServer);
			}
		});

        mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent e) {
                if ((e.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    stopUDPthread();
                    if (mCommandResultController != null) {
                        mCommandResultController.cancel();
                    }
                    if (mLoginThread != null) {
                        mLoginThread.interrupt();
                    }

                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                        mLoginDialog = null;
                    }

                    if (mNewSession != null) {
                        QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                    }
                    mNASLoginHandlerListener.loginFinished(52, mNewSession, mCommandResultController);
                    return true;
                }
                return false;
            }
        });

        mLoginDialog.show();

    }
}
