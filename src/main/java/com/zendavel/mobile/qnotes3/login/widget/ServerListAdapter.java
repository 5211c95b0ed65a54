package com.zendavel.mobile.qnotes3.login.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavel.mobile.qnotes3.R;
import com.lanmetro.base.wrapper.utility.QBW_ServerDisplayHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

/**
 * A ListView adapter for saved servers. It copies the given list at construction, so later changes
 * to the caller's list do not appear. getView builds a fresh ServerListItem for each position and
 * fills it with name, host address, user, QID, model icon and cloud-ownership icon. Mode (edit by
 * default) decides whether the row shows its edit button and receives the long-click and edit
 * handlers. All handlers and the mode must be set before rows are built, since they are read only
 * inside getView.
 */
public class ServerListAdapter extends BaseAdapter {
	public static final int MODE_NORMAL = 0;
	public static final int MODE_EDIT	= 1;

	private ArrayList<QCL_Server> arrayListServerData	= new ArrayList<QCL_Server>();
	private Context context;
	private Handler mServerMoreEditNotifyHandler;
	private Handler mClickItemNotifyHandler;
	private Handler mLongClickItemNotifyHandler;

	/**
	 * Starts in edit mode, so rows show the edit button until setMode(MODE_NORMAL) is called.
	 */
	private int mMode = MODE_EDIT;

	public ServerListAdapter(Context context,ArrayList<QCL_Server> arrayServerData) {
		this.context = context;
		for(int i=0; i<arrayServerData.size(); i++){
			arrayListServerData.add(arrayServerData.get(i));
		}
	}
	
	public void setMode(int mode){
		mMode = mode;
	}
	public void setServerMoreEditNotifyHandler(Handler serverMoreEditNotifyHandler){
		mServerMoreEditNotifyHandler = serverMoreEditNotifyHandler;
	}
	public void setClickItemNotifyHandler(Handler clickItemNotifyHandler) {
		mClickItemNotifyHandler = clickItemNotifyHandler;
	}
	public void setLongClickItemNotifyHandler(Handler longClickItemNotifyHandler) {
		mLongClickItemNotifyHandler = longClickItemNotifyHandler;
	}
	public int getCount() {
		return arrayListServerData.size();		
	}

	public Object getItem(int index) {
		return arrayListServerData.get(index);
	}

	public long getItemId(int rowId) {
		return rowId;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		
		QCL_Server serverData = arrayListServerData.get(position);
		ServerListItem mServerListItem = null;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new row on each call, so each row takes the mode and handlers current at that
		// moment. The layout root must be a ServerListItem.
		mServerListItem = (ServerListItem) inflater.inflate(R.layout.hd_serverlist_item, null, false);
		
		mServerListItem.position = position;
		
		mServerListItem.setServerData(serverData);
		mServerListItem.setServerName(serverData.getName());
		// The host is passed through transferHostNameToIP before display.
		mServerListItem.setServerHostIP(QCL_BoxServerUtil.transferHostNameToIP(serverData.getHost()));
		mServerListItem.setServerUsername(serverData.getUsername());
		mServerListItem.setServerQid(serverData.getQid());
		mServerListItem.setClickItemNotifyHandler(mClickItemNotifyHandler);
        	        
		// In normal mode the long-click and edit handlers stay unset on the row. Its long-click
		// listener then returns false and sends nothing.
		if(mMode == MODE_EDIT){
			mServerListItem.showEditButton(true);
			mServerListItem.setLongClickItemNotifyHandler(mLongClickItemNotifyHandler);
			mServerListItem.setServerMoreEditNotifyHandler(mServerMoreEditNotifyHandler);				
		}else{
			mServerListItem.showEditButton(false);
		}
		
		int iconResourceId = QBW_ServerDisplayHelper.getImageIdFromModelName(serverData.getModelName());
		if(iconResourceId == R.drawable.qbu_ic_nas_unknown){
			iconResourceId = QBW_ServerDisplayHelper.getImageIdFromModelName(serverData.getDisplayModelName());
		}
		mServerListItem.setImageResource(iconResourceId);
		// -1 hides the cloud icon, 0 shows the owned-device icon and 1 shows the shared-device
		// icon. Any other value leaves the icon as the layout inflated it.
		if(serverData.getCloudDeviceBelongType()== -1){
			mServerListItem.setCloudIconImage(0);
		}else if(serverData.getCloudDeviceBelongType()== 0){
			mServerListItem.setCloudIconImage(R.drawable.qbu_cloud_mine_nas);
		}else if(serverData.getCloudDeviceBelongType()== 1){
			mServerListItem.setCloudIconImage(R.drawable.qbu_cloud_share_nas);
		}
		
		return mServerListItem;
	}
}
