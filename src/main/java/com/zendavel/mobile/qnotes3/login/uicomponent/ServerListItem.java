/*
 * A RelativeLayout row that shows one server's name, host, user name, an optional qid line and a
 * cloud icon, and reports taps through Android Handlers. Child views are found lazily: each text
 * setter and showEditButton calls init while its own view field is still null, and init binds
 * every child and registers the listeners. Row clicks, long clicks and taps on the edit control
 * each send a Message whose arg1 is mPosition to the handler registered for that event. The owner
 * must therefore set mPosition and the handlers before the user can interact.
 */
package com.zendavel.mobile.qnotes3.login.uicomponent;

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

/**
 * No view references exist until init runs, and init can only find children that are already
 * attached, for example after the item's layout has been inflated.
 */
public class ServerListItem extends RelativeLayout
{
    private TextView mTextViewServerName;
    private TextView mTextViewHostIp;
    private TextView mTextViewUserName;
    private TextView mTextViewQid;
    private ImageView mCloudIconView;
    private View mServerMoreEdit;
    public ImageView mIconView;
    private Handler mServerMoreEditNotifyHandler;
    private Handler mClickItemNotifyHandler;
    private Handler mLongClickItemNotifyHandler;
    private QCL_Server mServerData;
    private RelativeLayout mRelativeLayoutServerMoreEdit;
    /**
     * Copied into arg1 of every outgoing Message; it is public and no method here sets it, so the
     * owner must update it whenever the row shows another position.
     */
    public int  mPosition;

    public ServerListItem(Context context)
    {
        super(context);
    }

    public ServerListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ServerListItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up each child by id; the edit button and its container are optional and get the
     * listener only if present. Running it again re-finds the views and replaces the listeners,
     * which is how each setter recovers while its field is still null.
     */
    private void init()
    {
        mTextViewServerName = (TextView) findViewById(R.id.textview_servername);
        mTextViewHostIp = (TextView) findViewById(R.id.textview_hostip);
        mTextViewUserName = (TextView) findViewById(R.id.textview_username);
        mServerMoreEdit = findViewById(R.id.button_ServerMoreEdit);
        mRelativeLayoutServerMoreEdit = (RelativeLayout) findViewById(R.id.relativeLayout_ServerMoreEdit);
        if (mServerMoreEdit != null) {
            mServerMoreEdit.setOnClickListener(serverMoreEditEvent);
        }
        if (mRelativeLayoutServerMoreEdit != null) {
            mRelativeLayoutServerMoreEdit.setOnClickListener(serverMoreEditEvent);
        }
        // The row click goes through QBU_OnSingleClickListener wrapping onClickEvent, while the
        // long click is registered directly.
        setOnClickListener(new QBU_OnSingleClickListener(onClickEvent));
        setOnLongClickListener(onLongClickEvent);
        mIconView = (ImageView) findViewById(R.id.img_serverlogin_server);
        mTextViewQid = (TextView) findViewById(R.id.textview_qid);
        mCloudIconView = (ImageView) findViewById(R.id.img_cloud_icon);
    }

    public void setServerName(String strServerName)
    {
        if (mTextViewServerName == null) {
            init();
        }
        mTextViewServerName.setText(strServerName);
        // Selecting the TextView lets a marquee ellipsize setting from the layout scroll long
        // text; the host and user name setters do the same.
        mTextViewServerName.setSelected(true);
    }

    public void setServerHostIP(String strServerHostIP)
    {
        if (mTextViewHostIp == null) {
            init();
        }
        mTextViewHostIp.setText(strServerHostIP);
        mTextViewHostIp.setSelected(true);
    }

    public void setServerUsername(String strUsername)
    {
        if (mTextViewUserName == null) {
            init();
        }
        mTextViewUserName.setText(strUsername);
        mTextViewUserName.setSelected(true);
    }

    public void setServerData(QCL_Server server)
    {
        mServerData = server;
    }

    public void showEditButton(boolean blsShow){
        if (mServerMoreEdit == null) {
            init();
        }
        // INVISIBLE rather than GONE keeps the button's space, so the row's text stays in the same
        // place whether or not the button shows.
        if(blsShow){
            mServerMoreEdit.setVisibility(View.VISIBLE);
        }else{
            mServerMoreEdit.setVisibility(View.INVISIBLE);
        }
    }

    public QCL_Server getServerData(){
        return mServerData;
    }

    public void setServerMoreEditNotifyHandler(Handler serverMoreEditNotifyHandler)
    {
        mServerMoreEditNotifyHandler = serverMoreEditNotifyHandler;
    }

    public void setClickItemNotifyHandler(Handler clickItemNotifyHandler){ mClickItemNotifyHandler = clickItemNotifyHandler; }

    public void setLongClickItemNotifyHandler(Handler longClickItemNotifyHandler){ mLongClickItemNotifyHandler = longClickItemNotifyHandler; }

    /**
     * Shared by the edit button and its surrounding layout, so a tap on either sends one Message
     * with arg1 set to mPosition; nothing is sent while no handler is set.
     */
    private View.OnClickListener serverMoreEditEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mServerMoreEditNotifyHandler != null)
            {
                Message message = Message.obtain();
                if (message != null)
                {
                    message.arg1 = mPosition;
                    mServerMoreEditNotifyHandler.sendMessage(message);
                }
            }
        }
    };

    private View.OnClickListener onClickEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mClickItemNotifyHandler != null)
            {
                Message message = Message.obtain();
                if (message != null)
                {
                    message.arg1 = mPosition;
                    mClickItemNotifyHandler.sendMessage(message);
                }
            }
        }
    };

    private View.OnLongClickListener onLongClickEvent = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns true, consuming the long press so no click follows, only when a handler
            // exists and a message was sent; otherwise false lets normal touch handling continue.
            if (mLongClickItemNotifyHandler != null) {
                Message message = Message.obtain();
                if (message != null) {
                    message.arg1 = mPosition;
                    mLongClickItemNotifyHandler.sendMessage(message);
                    return true;
                }
            }
            return false;
        }
    };

    public void setImageResource(int resId)
    {
        // Unlike the text setters this does not call init, so mIconView is set only if an earlier
        // setter or showEditButton has already run.
        mIconView.setImageResource(resId);
    }

    public ImageView getImageView()
    {
        return mIconView;
    }

    public void setServerQid(String qid){
        if(mTextViewQid == null) {
            init();
        }
        // A null or empty qid hides the line with GONE, which also removes its space:
        // setServerQid("") collapses it, while "abc" shows it.
        if(qid != null && !qid.isEmpty()) {
            mTextViewQid.setVisibility(VISIBLE);
            mTextViewQid.setText(qid);
        }else{
            mTextViewQid.setVisibility(GONE);
        }
    }

    public void setCloudIconImage(int resId)
    {
        // Any resId above 0 shows the icon; 0, which is not a valid resource id, or a negative
        // value hides it with GONE. Like setImageResource, this relies on init having already run.
        if(resId > 0) {
            mCloudIconView.setVisibility(VISIBLE);
            mCloudIconView.setImageResource(resId);
        }else{
            mCloudIconView.setVisibility(GONE);
        }

    }
}
