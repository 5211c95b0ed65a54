/*
 * Supplies one thumbnail view per MultiMediaInfo to a horizontal scroll view. Each view loads the
 * item's photoUrl with Glide, centre-cropped, and shows the video overlay icon only for type 1.
 * Clicks go to the listener set through setOnItemClickListener.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.model.MultiMediaInfo;

import java.io.File;
import java.util.List;

public class MediaScrollViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Read by index in getCount, getItem and getView. setmMediaInfos swaps this reference.
     */
    private List<MultiMediaInfo> mMediaInfos;
    private MutiMediaHorizontalScrollView.OnItemClickListener onItemClickListener;

    public MediaScrollViewAdapter(List<MultiMediaInfo> mMediaInfos, Context mContext) {
        this.mMediaInfos = mMediaInfos;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mMediaInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return mMediaInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports ID 0, so positions cannot be told apart by ID.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String tempUrl = "";
        // The view passed in for reuse is ignored; a new layout is inflated on every call.
        view = View.inflate(mContext, R.layout.viewpager_item,
                null);
        ImageView image = view
                .findViewById(R.id.viewpager_image);
        ImageView video = view
                .findViewById(R.id.video_image);
        switch (mMediaInfos.get(i).type) {
            case 0:
                tempUrl = mMediaInfos.get(i).photoUrl;
                if (tempUrl.startsWith("/data")) {
                    Uri uri = Uri.fromFile(new File(tempUrl));
                    tempUrl = uri.toString();
                }
                GlideApp.with(mContext)
                        .load(tempUrl)
                        .centerCrop()
                        .into(image);
                video.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tempUrl = mMediaInfos.get(i).photoUrl;
                if (tempUrl.startsWith("/data")) {
                    Uri uri = Uri.fromFile(new File(tempUrl));
                    tempUrl = uri.toString();
                }
                GlideApp.with(mContext)
                        .load(tempUrl)
                        .centerCrop()
                        .into(image);
                // Type 1 keeps the video overlay visible and draws it above the image; types 0 and
                // 2 hide it.
                video.bringToFront();
                break;
            case 2:
                tempUrl = mMediaInfos.get(i).photoUrl;
                if (tempUrl.startsWith("/data")) {
                    Uri uri = Uri.fromFile(new File(tempUrl));
                    tempUrl = uri.toString();
                }
                GlideApp.with(mContext)
                        .load(tempUrl)
                        .centerCrop()
                        .into(image);
                video.setVisibility(View.INVISIBLE);
                break;
        }

        // The listener receives the clicked view, not the position. A listener set after the views
        // exist is still used, because the field is read at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            }
        });

        return view;
    }

    public void setOnItemClickListener(MutiMediaHorizontalScrollView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setmMediaInfos(List<MultiMediaInfo> mMediaInfos) {
        // Only the reference changes. The scroll view shows the new list once the adapter is
        // re-queried.
        this.mMediaInfos = mMediaInfos;
    }
}
