/*
 * Supplies a selectable list of font sizes to a RecyclerView and marks the current size with a
 * tick. The size list is picked once at construction from a version check, and every bound row
 * reads that list. updateFontSize changes the marked size and redraws all rows. Row clicks go to
 * the listener passed to the constructor, and callers map a size back to its row with
 * getFontSizePosition.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;

public class FontSizeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context mContext;
    public static int[] mFontSizeList = new int[]{8, 10, 12,
                                                  14, 16, 18,
                                                  24, 36};
    /**
     * checkFontSizeSupport swaps this larger list in. Because mFontSizeList is static, once it is
     * swapped it stays swapped for every instance in the process.
     */
    public static int[] mFontSizeList_ns_v3_7 = new int[]{ 8, 9, 10, 11, 12, 14, 16, 18,
                                                        20, 24, 36, 48, 64, 72, 96};
    int mFontSize = 16;
    /**
     * Static so the static nested holder can attach it; holders created after a newer adapter is
     * built get that newer listener.
     */
    static View.OnClickListener mOnClickListener;
    public FontSizeListAdapter(Context context, View.OnClickListener clickListener){
        mContext = context;
        mOnClickListener = clickListener;
        checkFontSizeSupport();
    }

    private void checkFontSizeSupport(){
        //more font sizes are supported from ns version 3.7
        final String NS_VERSION_370 = "3.7.0";
        // Only when featureCompatibleCheck accepts 3.7.0 against the version reported by
        // AppController; otherwise the eight-entry list stays.
        if (FunctionUtils.featureCompatibleCheck(NS_VERSION_370, AppController.getInstance().getNS3Version())) {
            mFontSizeList = mFontSizeList_ns_v3_7;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.adapter_font_size, parent, false);
        return new FontSizeViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FontSizeViewHolder fontSizeViewHolder = (FontSizeViewHolder) holder;
        fontSizeViewHolder.fontSizeTitle.setText(String.valueOf(mFontSizeList[position]));
        // Only the row whose value equals mFontSize shows the tick; with the default 16 in the
        // eight-entry list, that is position 4.
        int visibility = mFontSizeList[position] == mFontSize ? View.VISIBLE : View.GONE;
        fontSizeViewHolder.tickMark.setVisibility(visibility);
    }

    private static class FontSizeViewHolder extends RecyclerView.ViewHolder{

        public TextView fontSizeTitle;
        public ImageView tickMark;
        FontSizeViewHolder(View itemView){
            super(itemView);
            fontSizeTitle = (TextView) itemView.findViewById(R.id.font_size_title);
            tickMark = (ImageView) itemView.findViewById(R.id.font_size_tickmark);
            itemView.setOnClickListener(mOnClickListener);
        }
    }

    public void updateFontSize(int fontSize) {
        mFontSize = fontSize;
        notifyDataSetChanged();
    }

    public int getFontSize() {
        return mFontSize;
    }

    public int getFontSizePosition(int fontSize){
        for(int i = 0; i< mFontSizeList.length; i++){
            if(fontSize == mFontSizeList[i])
                return i;
        }
        // Sizes not in the list fall back to row 0; for example, 15 maps to the row holding 8.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mFontSizeList.length;
    }
}
