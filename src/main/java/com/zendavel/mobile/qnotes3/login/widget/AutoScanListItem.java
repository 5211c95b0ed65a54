/*
 * A list row view showing a server's name and host address; a tap posts a Message whose arg1 is
 * the row's position to a handler the caller supplies. Child views are looked up lazily on the
 * first setServerName or setServerHost call, which also attaches the click listener, so
 * setImageResource relies on one of these having run first.
 */
package com.zendavel.mobile.qnotes3.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;

public class AutoScanListItem extends LinearLayout {
	private ImageView iconView;
	private TextView  tv_name_autoscan ;
	private TextView  tv_hostip;
	private Handler mClickItemNotifyHandler;
	private int position;
	private View previousTouchItemView;
	public AutoScanListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Runs lazily rather than in the constructor, because children inflated from XML are not yet
	 * attached when the constructor runs.
	 */
	private void init() {
		
		tv_name_autoscan = (TextView) findViewById(R.id.tv_name_autoscan);
		tv_hostip =  (TextView) findViewById(R.id.tv_hostip);
		iconView = (ImageView) findViewById(R.id.iv_icon_autoscan);
		setOnClickListener(onClickEvent);
	}

	/**
	 * Stored position becomes arg1 of every later click message.
	 */
	public void setPosition(int position){
		this.position = position;
	}
	
	public void setServerName(String servername) {
		if (tv_name_autoscan == null) {
			init();
		}
		tv_name_autoscan.setText(servername);		
	}
	
	public void setServerHost(String serverhostip) {
		
		if (tv_hostip == null) {
			init();
		}
		tv_hostip.setText(serverhostip);		
	}
	
	public void setClickItemNotifyHandler(Handler clickHandler) {
		mClickItemNotifyHandler = clickHandler;
	}

	
	/**
	 * Does nothing without a handler; the message's what field stays 0, so receivers distinguish
	 * rows only by arg1.
	 */
	private View.OnClickListener onClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mClickItemNotifyHandler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					msg.arg1 = AutoScanListItem.this.position;
					mClickItemNotifyHandler.sendMessage(msg);
				}
			}
		}
	};
	
	public void setImageResource(int resid){
		iconView.setImageResource(resid);
	}
}
