/*
 * A ListView adapter that shows servers found by a scan as AutoScanListItem rows, each with a
 * name, host and model icon. It holds the caller's list directly rather than a copy. getView
 * recycles rows and hands each one its position and the click handler set through
 * setClickItemNotifyHandler. Rows bound before a handler change keep the old handler until they
 * are bound again.
 */
package com.zendavel.mobile.qnotes3.login.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavel.mobile.qnotes3.R;
import com.lanmetro.base.wrapper.utility.QBW_ServerDisplayHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class AutoScanAdapter extends BaseAdapter {
	private ArrayList<QCL_Server> serverlist;
	private LayoutInflater mInflater;
	private Context context;
	private Handler mClickItemNotifyHandler;

	public AutoScanAdapter(Context context, ArrayList<QCL_Server> data) {
		this.context = context;
		this.serverlist = data;
		mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AutoScanListItem mAutoScanListItem = null;
		// Returns a null view when the list is missing or the position is past its end.
		if (serverlist == null || serverlist.size() <= position) {
			return mAutoScanListItem;
		}
		if (convertView == null) {
			// The layout's root must be an AutoScanListItem, because the inflated view is cast to
			// that class.
			convertView = mInflater.inflate(R.layout.hd_listview_item_autoscan, null);
			mAutoScanListItem = (AutoScanListItem) convertView;
		} else {
			mAutoScanListItem = (AutoScanListItem) convertView;
		}
		
		if(mAutoScanListItem != null){
			mAutoScanListItem.setPosition(position);
			mAutoScanListItem.setServerName(serverlist.get(position).getName());
			mAutoScanListItem.setServerHost(serverlist.get(position).getHost());
			mAutoScanListItem.setClickItemNotifyHandler(mClickItemNotifyHandler);

			// Tries the model name first. If that maps to the unknown-NAS icon, the display model
			// name gets a second chance.
			int iconResourceId = QBW_ServerDisplayHelper.getImageIdFromModelName(serverlist.get(position).getModelName());
			if(iconResourceId == R.drawable.qbu_ic_nas_unknown){
				iconResourceId = QBW_ServerDisplayHelper.getImageIdFromModelName(serverlist.get(position).getDisplayModelName());
			}
			mAutoScanListItem.setImageResource(iconResourceId);
		}
		
		return mAutoScanListItem;
	}

	@Override
	public int getCount() {
		return serverlist.size();
	}

	@Override
	public Object getItem(int position) {
		return serverlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setClickItemNotifyHandler(Handler clickItemNotifyHandler) {
		mClickItemNotifyHandler = clickItemNotifyHandler;
	}
}
