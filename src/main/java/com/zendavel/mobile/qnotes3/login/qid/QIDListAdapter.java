/*
 * Binds a list of QID strings to ListView rows, each row showing the string and a logout control.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag. On every bind it
 * attaches a click handler that passes that row's string to the registered delete listener.
 */
package com.zendavel.mobile.qnotes3.login.qid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;

import java.util.ArrayList;

public class QIDListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept as passed in, not copied; getCount, getItem and getView all read it, so the host must
     * refresh the list view after changing it.
     */
    private ArrayList<String> qidList;
    private LayoutInflater mInflater;
    /**
     * Set through setOnDeleteClickListener; the logout handler calls it directly, so it must be
     * set before any logout control is tapped.
     */
    private OnDeleteClickListener onDeleteClickListener;

    public QIDListAdapter(Context context, ArrayList<String> qidList) {
        this.context = context;
        this.qidList = qidList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @Override
    public int getCount() {
        return qidList.size();
    }

    @Override
    public Object getItem(int i) {
        return qidList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // With no recycled row, a new one is inflated and its two child views are looked up once
        // and cached on its tag; a recycled row reuses that holder.
        if(convertView ==null){
            view = mInflater.inflate(R.layout.item_qid_account, null);
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.title);
            holder.logout = view.findViewById(R.id.logout);
            view.setTag(holder);
        }
        else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final String qid = qidList.get(position);
        holder.title.setText(qid);
        // A fresh listener on every bind makes a recycled row report the string now at its
        // position, not the one it showed before.
        holder.logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClickListener.onDeleteClick(qid);
            }
        });
        return view;
    }

    class ViewHolder {
        public TextView title;
        public View logout;
    }

    interface OnDeleteClickListener {
        void onDeleteClick(String qid);
    }
}
