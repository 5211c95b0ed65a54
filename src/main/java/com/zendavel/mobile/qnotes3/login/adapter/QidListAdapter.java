/*
 * Binds a list of ID strings to list-view rows, each showing the string and a logout control.
 * Tapping that control passes the row's string to the listener given to setOnDeleteClickListener.
 */
package com.zendavel.mobile.qnotes3.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;

import java.util.ArrayList;

public class QidListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<String> qidList;
    private OnDeleteClickListener onDeleteClickListener;

    public QidListAdapter(Context context, ArrayList<String> qidList) {
        this.context = context;
        // The list is kept by reference, not copied, so items the caller adds or removes appear
        // once the list view is told the data changed.
        this.qidList = qidList;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        onDeleteClickListener = listener;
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
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;

        // The holder is kept in the view's tag, so a recycled row reuses its looked-up children
        // instead of searching the layout again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_qid_account, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.logout = convertView.findViewById(R.id.logout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String qid = qidList.get(i);
        holder.title.setText(qid);
        // The listener is replaced on every bind so that it captures this row's qid. A recycled
        // row would otherwise report the string it was first bound to.
        holder.logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClickListener.onDeleteClick(qid);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public View logout;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(String qid);
    }
}
