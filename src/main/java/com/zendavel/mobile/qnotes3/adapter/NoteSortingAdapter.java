/*
 * Lists three note sorting choices in a bottom sheet and lets a tap change the saved sort field or
 * flip its direction. Each bind rereads the saved option and order through NoteUtil, then
 * highlights the active row and shows its direction icon. A click saves the change and redraws the
 * rows. It then asks the NoteContract.View, in this order, to update its sorting header, reload
 * the notes and close the sheet.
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
import com.zendavel.mobile.qnotes3.fragment.NoteContract;
import com.zendavel.mobile.qnotes3.util.NoteUtil;

public class NoteSortingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    NoteContract.View mView;
    /**
     * Built when the class loads, from AppController's resources, so the application instance must
     * exist before first use. Row positions 0 to 2 are the option values that NoteUtil saves.
     */
    public static String[] SortingOption = {  AppController.getInstance().getResources().getString(R.string.str_note_sorting_option_update_time),
                                                AppController.getInstance().getResources().getString(R.string.str_note_sorting_option_create_time),
                                                AppController.getInstance().getResources().getString(R.string.str_note_sorting_option_note_name)};
    int noteSortingOption;
    int noteSortingOrder;
    public NoteSortingAdapter(Context context, NoteContract.View view){
        mContext = context;
        mView = view;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.adapter_note_sorting_item, parent, false);
        return new SortingOptionViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Read on every bind rather than cached, so the redraw after a click shows the newly saved
        // values.
        noteSortingOption = NoteUtil.getNoteSortOption(AppController.getInstance());
        noteSortingOrder = NoteUtil.getNoteSortOrder(AppController.getInstance());
        SortingOptionViewHolder sortingOptionViewHolder = (SortingOptionViewHolder) holder;
        sortingOptionViewHolder.tvSortingOption.setText(SortingOption[position]);

        sortingOptionViewHolder.tvSortingOption.setTextColor(
                (noteSortingOption == position)? mContext.getResources().getColor(R.color.note_sorting_status_on) : mContext.getResources().getColor(R.color.note_sorting_status_off));
        sortingOptionViewHolder.ivSortingOrder.setVisibility((noteSortingOption == position)? View.VISIBLE : View.GONE);
        // Order 1 selects the descending icon; any other value shows ascending.
        sortingOptionViewHolder.ivSortingOrder.setImageResource((noteSortingOrder == 1) ? R.drawable.ic_sort_desscending_focus : R.drawable.ic_sort_ascending_focus);
        sortingOptionViewHolder.itemView.setOnClickListener(view -> {
            // position is fixed at bind time. Tapping the active row keeps the field and flips the
            // direction, while tapping another row saves the new field and keeps the direction.
            // For example, with option 0 and order 0, tapping row 0 saves order 1, and tapping row
            // 2 saves option 2 with order still 0.
            if(position == noteSortingOption){
                // XOR with 1 toggles the order. Applying it twice restores the starting value,
                // so repeated taps alternate between two states.
                noteSortingOrder ^= 1;
                NoteUtil.setNoteSortOrder(mContext, noteSortingOrder);
            }else{
                NoteUtil.setNoteSortOption(mContext, position);
            }
            notifyDataSetChanged();
            // Passes the tapped position and the order as it stands after the click.
            mView.updateSortingUI(position, noteSortingOrder);
            mView.updateNoteList();
            mView.showBottomSheet(false);
        });
    }

    @Override
    public int getItemCount() {
        return SortingOption.length;
    }

    private class SortingOptionViewHolder extends RecyclerView.ViewHolder{
        private TextView tvSortingOption;
        private ImageView ivSortingOrder;
        public SortingOptionViewHolder(View itemView){
            super(itemView);
            tvSortingOption = (TextView) itemView.findViewById(R.id.tv_sorting_option);
            ivSortingOrder = (ImageView)itemView.findViewById(R.id.iv_sorting_order);
        }
    }
}
