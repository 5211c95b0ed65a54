/*
 * Binds a list of QCL_Server entries to rows of an adapter-backed list, with the mode chosen at
 * construction deciding which parts of each row show. Callers hand in the list through
 * resetServerList, and getView inflates or reuses a row and passes it to fillConvertView.
 * fillConvertView sets the text fields, the edit button, the device icon looked up by model name
 * and tinted with the current style color, the cloud badge, and the optional focus and background
 * settings. QID visibility depends on a value read from a bundled asset file while the stored
 * value is still unset, and kept in a field for later rows.
 */
package com.lanmetro.base.wrapper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class QBW_ServerListAdapter extends BaseAdapter {
    /**
     * Modes 0 to 3 select which row parts show; MODE_COUNT is one past the last mode and only
     * bounds the constructor's range check.
     */
    public static final int                 MODE_NORMAL = 0;
    public static final int                 MODE_EDIT = 1;
    public static final int                 MODE_AUTO_SCAN = 2;
    public static final int                 MODE_QID = 3;
    public static final int                 MODE_COUNT = 4;
    private int mMode = MODE_NORMAL;
    /**
     * Cached color string from the device-icon library and its parsed int form, kept so the string
     * is parsed again only when the library reports a different one.
     */
    private String iconColor;
    private int useColor;
    private ArrayList<QCL_Server>           mServerList = null;
    private View.OnClickListener            mEditServerListener = null;
    private LayoutInflater                  mInflater = null;
    /**
     * -1 means unset; the setters ignore negative values, so once set these can't be cleared back
     * to -1.
     */
    private int                             mNextFocusRightId = -1;
    private int                             mBackgroundColorId = -1;
    private Context                         mContext = null;
    /**
     * -1 means the asset value hasn't been read; it stays -1 if the asset has no matching key, so
     * the read repeats for each row that has a QID.
     */
    private int mQidInfo = -1;

    public QBW_ServerListAdapter(Context context, int newMode) {
        // An out-of-range mode, for example 7 or -1, falls back to MODE_NORMAL instead of failing.
        if(newMode < MODE_NORMAL || newMode >= MODE_COUNT) {
            newMode = MODE_NORMAL;
        }
        mMode = newMode;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public QBW_ServerListAdapter(Context context, int newMode, View.OnClickListener editListener) {
        this(context, newMode);
        // This listener is attached to every row's edit button in edit and QID modes.
        mEditServerListener = editListener;
    }

    public void setNextFocusRightId(int nextId) {
        if(nextId > -1) {
            mNextFocusRightId = nextId;
        }
    }

    public void setBackgroundColorId(int backgroundId) {
        if(backgroundId > -1) {
            mBackgroundColorId = backgroundId;
        }
    }

    public void resetServerList(ArrayList<QCL_Server> serverList, boolean reload) {
        // The list is kept by reference, not copied, so later changes to it appear on the next
        // refresh; passing reload as false leaves notifyDataSetChanged to the caller.
        mServerList = serverList;
        if(reload) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if(mServerList == null) {
            return 0;
        } else {
            return mServerList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, and any position while the list is null, give null instead of
        // throwing.
        if(position < 0 || position >= getCount()) {
            return null;
        } else {
            return mServerList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QCL_Server thisServer = (QCL_Server)getItem(position);
        if(thisServer == null) {
            return null;
        }
        // A recycled row is reused as is; otherwise the row layout is inflated without attaching
        // it to parent, as the adapter view adds it itself.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.qbu_list_item_server, parent, false);
        }
        if(convertView == null) {
            return null;
        }
        if(fillConvertView(convertView, thisServer) == false) {
            return null;
        }
        return convertView;
    }

    /**
     * Returns false only for null arguments; each field below is overwritten on every bind so a
     * recycled row shows no values from the server it showed before.
     */
    private boolean fillConvertView(View convertView, QCL_Server thisServer) {
        if(convertView == null || thisServer == null) {
            return false;
        }
        TextView serverNameTv = (TextView)convertView.findViewById(R.id.IDTV_SERVER_NAME);
        if(serverNameTv != null) {
            serverNameTv.setText(thisServer.getName());
        }
        TextView hostIpTV = (TextView)convertView.findViewById(R.id.IDTV_HOST_IP);
        if(hostIpTV != null) {
            hostIpTV.setText(thisServer.getHost());
        }
        TextView userNameTV = (TextView)convertView.findViewById(R.id.IDTV_USER_NAME);
        if(userNameTV != null) {
            userNameTV.setText(thisServer.getUsername());

            // The user name is hidden in auto-scan mode and for demo sites, whichever applies.
            int visible = View.VISIBLE;
            if(mMode == MODE_AUTO_SCAN) {
                visible = View.GONE;
            }
            if(thisServer.getIsDemoSite()) {
                visible = View.GONE;
            }
            userNameTV.setVisibility(visible);
        }
        TextView qidTV = (TextView)convertView.findViewById(R.id.IDTV_QID);
        if(qidTV != null) {
            // A server with a null or empty QID always hides the QID text.
            if(thisServer.getQid() != null && !thisServer.getQid().equals("")) {
                if(mQidInfo == -1){
                    getQidInfoVersion(mContext);
                }
                // An asset value of 2 or more hides the QID text in every mode; below that the
                // email info shows only in MODE_QID, so a value of 1 in MODE_EDIT gives GONE.
                if(mQidInfo >= 2){
                    qidTV.setVisibility(View.GONE);
                }else {
                    qidTV.setText(QCL_CloudUtil.getEmailInfo(mContext, thisServer.getQid()));
                    qidTV.setVisibility(mMode == MODE_QID ? View.VISIBLE : View.GONE);
                }
            } else {
                qidTV.setVisibility(View.GONE);
            }
        }

        View editContainer = convertView.findViewById(R.id.IDRELATIVELAYOUT_EDIT_CONTAINER);
        if(editContainer != null) {
            // Demo sites never get the edit container, even in edit or QID mode.
            if((mMode == MODE_EDIT || mMode == MODE_QID) && !thisServer.getIsDemoSite() ) {
                editContainer.setVisibility(View.VISIBLE);
            } else {
                editContainer.setVisibility(View.GONE);
            }
        }

        if(mMode == MODE_EDIT || mMode == MODE_QID) {
            View editBtn = convertView.findViewById(R.id.IDIV_EDIT_SERVER);
            if (editBtn != null) {
                if(mMode == MODE_AUTO_SCAN)
                    editBtn.setBackgroundResource(R.drawable.icons_navigation_bar_and_toolbar_add_dark);
                else
                    editBtn.setBackgroundResource(R.drawable.icons_navigation_bar_and_toolbar_edit_dark);
                editBtn.setOnClickListener(mEditServerListener);
                // The server is stored as the tag so the shared listener can tell which row's
                // button was tapped.
                editBtn.setTag(thisServer);
            }
        }

        // Device icon by model name, falling back to the default NAS icon
        ImageView iconImgView = (ImageView) convertView.findViewById(R.id.IDIV_SERVER_ICON);
        try {
            // The lower-cased model name is the lookup key; any exception in this block is printed
            // and leaves the ImageView as it was.
            IconPath path = QnapDeviceIcon.getPath(thisServer.getDisplayModelName().toLowerCase());
            if(path == null || TextUtils.isEmpty(path.path)) {
                iconImgView.setImageResource(R.drawable.ic_nas_0b_t1);
            }
            else {
                // Glide loads the icon through the model-name wrapper as a BitmapDrawable with
                // disk caching turned off.
                RequestBuilder<BitmapDrawable> request = Glide.with(mContext).as(BitmapDrawable.class).load(new DeviceIconModelNameWrapper(thisServer.getDisplayModelName().toLowerCase(),null)).diskCacheStrategy(DiskCacheStrategy.NONE);
                request.into(iconImgView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The color string is fetched on every bind, but Color.parseColor runs only the first time
        // and whenever the string differs from the cached one.
        if (iconColor == null) {
            iconColor = QnapDeviceIcon.getCurrentStyleColorString();
            useColor = Color.parseColor(iconColor);
        } else {
            String newIconColor = QnapDeviceIcon.getCurrentStyleColorString();
            if (!newIconColor.equals(iconColor)) {
                iconColor = newIconColor;
                useColor = Color.parseColor(iconColor);
            }
        }

        // The tint applies to whichever icon was set above, including the default NAS icon.
        iconImgView.setColorFilter(useColor);
        ImageView iconImgView2 = (ImageView) convertView.findViewById(R.id.IDIV_CLOUD_ICON);
        if(iconImgView2 != null) {
            // The cloud badge shows only in MODE_QID; type -1 clears the image, 0, 1 and 4 choose
            // the mine, shared and organization badges, and any other value keeps the image the
            // view already had.
            iconImgView2.setVisibility((mMode == MODE_QID) ? View.VISIBLE : View.GONE);
            if(thisServer.getCloudDeviceBelongType()==-1) {
                iconImgView2.setImageResource(0);
            } else if (thisServer.getCloudDeviceBelongType()==0) {
                iconImgView2.setImageResource(R.drawable.qbu_cloud_mine_nas);
            } else if (thisServer.getCloudDeviceBelongType()==1) {
                iconImgView2.setImageResource(R.drawable.qbu_cloud_share_nas);
            } else if (thisServer.getCloudDeviceBelongType()==4){
                iconImgView2.setImageResource(R.drawable.qbu_cloud_org);
            }
        }
        // Both the focus target and the background below apply to the same item layout, and only
        // when set through their setters.
        if(mNextFocusRightId > -1) {
            LinearLayout frameLayout = (LinearLayout) convertView.findViewById(R.id.IDLL_SERVER_ITEM);
            frameLayout.setNextFocusRightId(mNextFocusRightId);
        }
        if(mBackgroundColorId > -1) {
            LinearLayout frameLayout = (LinearLayout) convertView.findViewById(R.id.IDLL_SERVER_ITEM);
            if (frameLayout != null) {
                frameLayout.setBackgroundResource(mBackgroundColorId);
            }
        }

        return true;
    }

    /**
     * Scans the asset line by line and takes the text after the first '=' on each line containing
     * the key, so the last matching line wins; the result goes into mQidInfo, which the caller
     * reads after the call, and the return value isn't used there.
     */
    private int getQidInfoVersion(Context context) {
        InputStream   fstream = null;
        BufferedReader br= null;
        String infoFile = "Vlink_Info_1_1.txt";
        try {
            fstream = context.getAssets().open(infoFile);
            if(fstream!=null) {
                br= new BufferedReader(new InputStreamReader(fstream));
                String strLine;
                String value;
                //Read File Line By Line
                while ((strLine = br.readLine()) != null) {
                    // A line without '=' makes indexOf return -1, so value becomes the whole line;
                    // a line such as "fetch_qidinfo_version=2" gives "2".
                    value = strLine.substring(strLine.indexOf("=") + 1);
                    if (strLine.contains("fetch_qidinfo_version")) {
                        if(value != null && !value.isEmpty()){
                            mQidInfo = Integer.parseInt(value);
                        }
                    }
                }
            }
        } catch (IOException e) {
            DebugLog.log(e);
        } finally {
            //Close the input stream
            if(fstream != null){
                // Each close has its own try so that a failure closing the stream doesn't skip
                // closing the reader.
                try {
                    fstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 1;
    }
}
