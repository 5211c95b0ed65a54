/*
 * Shows the table-editing commands from the edit_table_array string resource as a clickable list,
 * one row per entry, with the divider view shown only on rows 2 and 5 (zero-based). Clicks are not
 * handled here: each row gets the listener passed to the constructor.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;

public class TableToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static so the static TableToolViewHolder can attach it; building another adapter replaces it
     * for every holder created afterwards.
     */
    static View.OnClickListener mOnClickListener;
    private Context mContext;
    private String[] tableToolList;

    public TableToolAdapter(Context mContext, View.OnClickListener onClickListener) {
        this.mContext = mContext;
        mOnClickListener = onClickListener;

        tableToolList = mContext.getResources().getStringArray(R.array.edit_table_array);
    }

    private static class TableToolViewHolder extends RecyclerView.ViewHolder {
        public TextView tableToolTitle;
        public View divider;

        TableToolViewHolder(View item) {
            super(item);
            tableToolTitle = item.findViewById(R.id.table_tool_title);
            divider = item.findViewById(R.id.divider);

            // The listener is bound once per holder, so the handler must work out which command
            // was tapped from the view it receives.
            item.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_edit_table_list, parent, false);

        return new TableToolViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TableToolAdapter.TableToolViewHolder tableToolHolder = (TableToolAdapter.TableToolViewHolder) holder;
        tableToolHolder.tableToolTitle.setText(tableToolList[position]);
        // These are the third and sixth entries; every other row hides its divider so a recycled
        // row does not keep one.
        if(position == 2 || position == 5) {
            tableToolHolder.divider.setVisibility(View.VISIBLE);
        } else {
            tableToolHolder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return tableToolList.length;
    }

 }
