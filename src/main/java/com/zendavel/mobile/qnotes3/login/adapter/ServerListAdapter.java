/*
 * Turns a snapshot of server records into list rows of ServerListItem views, filling in name,
 * host, username, a model icon tinted with the current icon style colour, and a cloud ownership
 * badge. The mode chosen through setMode decides whether rows show an edit button and receive the
 * long-click and more-edit handlers. The click handler is passed to every row. All handlers are
 * only forwarded, so they must be set before the list draws.
 */
package com.zendavel.mobile.qnotes3.login.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.login.uicomponent.ServerListItem;
import com.zendavel.mobile.qnotes3.util.GlideApp;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {

    /**
     * Holds its own copy of the server references passed in, so later changes to the caller's list
     * do not reach this adapter.
     */
    private ArrayList<QCL_Server> arrayListServerData = new ArrayList<QCL_Server>();
    private Context context;
    private Handler mClickItemNotifyHandler;
    private Handler mLongClickItemNotifyHandler;
    private Handler mServerMoreEditNotifyHandler;

    /**
     * Starts in MODE_EDIT. setMode takes MODE_EDIT or MODE_NORMAL and is read on each getView, so
     * a change shows on the next redraw.
     */
    private int mMode=MODE_EDIT;
    private LayoutInflater mInflater;

    private String iconColor;
    private int useColor;

    public static final int MODE_EDIT=1;
    public static final int MODE_NORMAL=0;

    public ServerListAdapter(Context context, ArrayList<QCL_Server> serverData){
        super();
        this.context = context;
        for(int i= 0; i<serverData.size(); i++)
            this.arrayListServerData.add(serverData.get(i));
        mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setMode(int val){
        this.mMode = val;
    }

    public void setServerMoreEditNotifyHandler(Handler handler){
        mServerMoreEditNotifyHandler=handler;
    }

    public void setClickItemNotifyHandler(Handler handler){
        mClickItemNotifyHandler=handler;
    }

    public void setLongClickItemNotifyHandler(Handler handler){
        mLongClickItemNotifyHandler=handler;
    }

    @Override
    public int getCount() {
        return arrayListServerData.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayListServerData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        ServerListItem myView=null;
        // A position at or beyond the list size skips binding and returns null.
        if(arrayListServerData.size() > mPosition){
            QCL_Server server = arrayListServerData.get(mPosition);
            if (convertView== null){
                myView = (ServerListItem) mInflater.inflate(R.layout.hd_widget_server_item, null,false);
            }else{
                myView = (ServerListItem)convertView;
            }
            // Every field is rewritten on each bind because a recycled convertView still holds the
            // previous row's server.
            myView.mPosition=mPosition;
            myView.setServerData(server);
            myView.setServerName(server.getName());
            myView.setServerHostIP(QCL_BoxServerUtil.transferHostNameToIP(server.getHost()));
            myView.setServerUsername(server.getUsername());
            myView.setClickItemNotifyHandler(mClickItemNotifyHandler);

            // Only edit mode shows the edit button and attaches the long-click and more-edit
            // handlers. The plain click handler is attached in both modes.
            if(mMode==MODE_EDIT){
                myView.showEditButton(true);
                myView.setLongClickItemNotifyHandler(mLongClickItemNotifyHandler);
                myView.setServerMoreEditNotifyHandler(mServerMoreEditNotifyHandler);
            }else{
                myView.showEditButton(false);
            }

            try {
                // check device icon exists or not, if not show default icon
                final IconPath path = QnapDeviceIcon.getPath(server.getDisplayModelName().toLowerCase());
                if (path != null && !TextUtils.isEmpty(path.path)) {
                    GlideApp.with(context)
                            .as(BitmapDrawable.class)
                            .load(new DeviceIconModelNameWrapper(server.getDisplayModelName().toLowerCase(), null))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(myView.mIconView);
                } else {
                    myView.mIconView.setImageResource(R.drawable.ic_nas_0b_t1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Get color from the current device icon style
            if(iconColor==null){
                // While iconColor is null, the style colour is read and parsed on every bind, and
                // a null or unparsable string falls back to black. For example, "#FF0000" gives
                // 0xFFFF0000.
                String colorString = QnapDeviceIcon.getCurrentStyleColorString();
                if (colorString != null) {
                    try {
                        useColor = Color.parseColor(colorString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        useColor=Color.BLACK;
                    }
                }else {
                    useColor=Color.BLACK;
                }
            }else {
                // This branch re-parses only when the style string differs from the cached
                // iconColor, so an unchanged colour keeps the earlier useColor.
                String checkColor = QnapDeviceIcon.getCurrentStyleColorString();
                if (iconColor.equals(checkColor) == false) {
                    iconColor = checkColor;
                    try {
                        useColor = Color.parseColor(iconColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                        useColor=Color.BLACK;
                    }
                }
            }
            // The filter is set on the ImageView itself, so it also tints an image Glide delivers
            // after this call.
            myView.mIconView.setColorFilter(useColor);

            //cloud device ownership icon
            if(server.getCloudDeviceBelongType()==-1){
                myView.setCloudIconImage(0);
            }else if(server.getCloudDeviceBelongType()==0){
                myView.setCloudIconImage(R.drawable.qbu_cloud_mine_nas);
            }else if(server.getCloudDeviceBelongType()==1){
                myView.setCloudIconImage(R.drawable.qbu_cloud_share_nas);
            }else if(server.getCloudDeviceBelongType()==4){
                myView.setCloudIconImage(R.drawable.qbu_cloud_org);
            }
        }


        return myView;
    }
}
