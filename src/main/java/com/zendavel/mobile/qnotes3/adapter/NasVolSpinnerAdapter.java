/*
 * Feeds a spinner with NAS volumes from one of two lists, chosen once in the constructor by the
 * supportZfs flag. getCount, getItem and getView all read the chosen list, so the other list goes
 * unused for the adapter's lifetime. Positions double as item ids.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.model.VolumeModel;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;

import java.util.ArrayList;

public class NasVolSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VolumeModel> mVolumeRow = null;
    private ArrayList<QCL_VolumeInfo> zfs_volumes;
    boolean isSupportZFS;

    public NasVolSpinnerAdapter(Context context, ArrayList<VolumeModel> volumeRow, ArrayList<QCL_VolumeInfo> zfs_volumes, String supportZfs) {
        this.mVolumeRow = volumeRow;
        this.mContext = context;
        this.zfs_volumes = zfs_volumes;
        // supportZfs must be non-null, and only the exact string "1" selects the ZFS list.
        isSupportZFS = supportZfs.equals("1");
    }

    @Override
    public int getCount() {
        // A null chosen list reports zero rows, so getItem and getView, which index the list
        // directly, are not reached for it.
        if(isSupportZFS) {
            if (zfs_volumes != null) {
                return zfs_volumes.size();
            } else {
                return 0;
            }
        }else {
            if (mVolumeRow != null) {
                return mVolumeRow.size();
            } else {
                return 0;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        if(isSupportZFS) {
            return zfs_volumes.get(position);
        }else {
            return mVolumeRow.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Recycled rows are reused as they are; the code below always overwrites the text, so
            // old labels do not linger.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nas_volume_spinner_item_row, null);
        }

        if(isSupportZFS) {
            // A null or empty label shows "Default"; ZFS rows show only the label, with no size.
            if (TextUtils.isEmpty(zfs_volumes.get(position).getVolumeLabel())) {
                ((TextView) convertView.findViewById(R.id.volumeTextView)).setText("Default");
            } else {
                ((TextView) convertView.findViewById(R.id.volumeTextView)).setText(zfs_volumes.get(position).getVolumeLabel());
            }
        }else {
            if (TextUtils.isEmpty(mVolumeRow.get(position).getVolumeName())) {
                ((TextView) convertView.findViewById(R.id.volumeTextView)).setText("Default");
            } else {
                ((TextView) convertView.findViewById(R.id.volumeTextView)).setText(mVolumeRow.get(position).getVolumeName() + " " + mVolumeRow.get(position).getFreeSize() + " " + mVolumeRow.get(position).getVolumeUnit());
            }
        }

        return convertView;
    }
}
