/*
 * A server row that binds its child views lazily. The first text or edit-button setter calls init,
 * which looks up the children and attaches the click and long-click listeners. Each gesture sends
 * a pooled Message whose arg1 is the public position field to whichever handler is registered, and
 * with no handler nothing is sent. setImageResource and setCloudIconImage do not call init, so one
 * of the initialising setters must run first. ServerListAdapter does this by calling setServerName
 * before the icon setters.
 */
package com.zendavel.mobile.qnotes3.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;
import com.lanmetro.base.ui.widget.listener.QBU_OnSingleClickListener;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class ServerListItem extends RelativeLayout {
	private TextView mTextViewServerName;
	private TextView mTextViewHostIp;
	private TextView mTextViewUserName;
	private TextView mTextViewQid;
	private ImageView mServerMoreEdit;
	private RelativeLayout mRelativeLayoutServerMoreEdit;
	private Handler mClickItemNotifyHandler;
	private Handler mServerMoreEditNotifyHandler;
	private Handler mLongClickItemNotifyHandler;
	public  int position;
	private QCL_Server mServerData;
	private ImageView mIconView;
	private ImageView mCloudIconView;

	public ServerListItem(Context context) {
		super(context);
	}

	public ServerListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ServerListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Finds the children by id and wires the listeners. The listener fields are assigned during
	 * construction, so they already exist by the time this runs. The edit button gets its listener
	 * only if the layout contains it.
	 */
	private void init() {
		mTextViewServerName = (TextView) findViewById(R.id.textview_servername);
		mTextViewHostIp = (TextView) findViewById(R.id.textview_hostip);
		mTextViewUserName = (TextView) findViewById(R.id.textview_username);
		mTextViewQid = (TextView) findViewById(R.id.textview_qid);
		mServerMoreEdit = (ImageView) findViewById(R.id.button_ServerMoreEdit);
		if(mServerMoreEdit!=null)mServerMoreEdit.setOnClickListener(new QBU_OnSingleClickListener(serverMoreEditEvent));
		setOnClickListener(new QBU_OnSingleClickListener(onClickEvent));
		setOnLongClickListener(onLongClickEvent);
		mIconView=(ImageView) findViewById(R.id.img_serverlogin_server);
		mCloudIconView=(ImageView) findViewById(R.id.img_cloud_icon);
	}

	public void setServerName(String servername) {
		if (mTextViewServerName == null) {
			init();
		}
		mTextViewServerName.setText(servername);
	}

	public void setServerHostIP(String serverhostip) {
		if (mTextViewHostIp == null) {
			init();
		}
		mTextViewHostIp.setText(serverhostip);
	}

	public void setServerUsername(String serverusername) {
		if (mTextViewUserName == null) {
			init();
		}
		mTextViewUserName.setText(serverusername);
	}

	public void setServerQid(String qid) {
		if (mTextViewQid == null) {
			init();
		}

		// A null or empty QID hides the field with GONE, so it takes no space. Otherwise the field
		// is shown with the text.
		if(qid == null || qid.isEmpty()){
			mTextViewQid.setVisibility(GONE);
		}else {
			mTextViewQid.setVisibility(VISIBLE);
			mTextViewQid.setText(qid);
		}
	}

	public void setServerData(QCL_Server serverData) {
		mServerData = serverData;
	}

	public void showEditButton(boolean show) {
		if (mServerMoreEdit == null) {
			init();
		}
		// Hiding uses INVISIBLE, so the button keeps its space and the row layout does not shift
		// between modes.
		if (show) {
			mServerMoreEdit.setVisibility(VISIBLE);
		} else {
			mServerMoreEdit.setVisibility(INVISIBLE);
		}
	}

	public QCL_Server getServerData() {
		return mServerData;
	}

	public void setServerMoreEditNotifyHandler(Handler serverMoreEditNotifyHandler) {
		mServerMoreEditNotifyHandler = serverMoreEditNotifyHandler;
	}

	public void setClickItemNotifyHandler(Handler clickHandler) {
		mClickItemNotifyHandler = clickHandler;
	}
	
	public void setLongClickItemNotifyHandler(Handler longClickHandler) {
		mLongClickItemNotifyHandler = longClickHandler;
	}

	/**
	 * Each listener reports position in arg1 and leaves what at 0. Handlers tell gestures apart
	 * only by which handler received the message.
	 */
	private View.OnClickListener serverMoreEditEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mServerMoreEditNotifyHandler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					msg.arg1 = position;
					mServerMoreEditNotifyHandler.sendMessage(msg);
				}

			}
		}
	};

	private View.OnClickListener onClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mClickItemNotifyHandler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					msg.arg1 = position;
					mClickItemNotifyHandler.sendMessage(msg);
				}

			}
		}
	};
	private View.OnLongClickListener onLongClickEvent = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Returns true only when a message was sent, which consumes the long press. Otherwise
			// it returns false so normal click handling can continue.
			if (mLongClickItemNotifyHandler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					msg.arg1 = position;
					mLongClickItemNotifyHandler.sendMessage(msg);
					return true;
				}
			}
			return false;
		}
	};
	
	public void setImageResource(int resid){
		mIconView.setImageResource(resid);
	}

    /**
     * A positive resource id shows the icon with that image. 0 or a negative id hides it with
     * GONE.
     */
    public void  setCloudIconImage(int  redId){
		if(redId>0) {
			mCloudIconView.setVisibility(View.VISIBLE);
			mCloudIconView.setImageResource(redId);
		}
		else{
			mCloudIconView.setVisibility(View.GONE);
		}
	}
}
