/*
 * List adapter for the share screen's contacts, with prefix filtering. mContactModels holds the
 * full list and mDisplayModels the list actually shown; the filter builds a new display list from
 * the full one and publishes it, and setData replaces both. In autocomplete mode the permission
 * icon is hidden, and the filter's trailing entry marked by ADD_NEW_USER_ACCOUNT_TYPE is drawn as
 * an add row carrying the typed text. Avatars are fetched with Volley's ImageLoader from the
 * AppController application.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.model.ContactModel;

import java.util.ArrayList;

public class SharePageContactAdapter extends BaseAdapter implements Filterable {

    /**
     * Caches a row's child views; it is stored as the row view's tag so reused rows skip
     * findViewById.
     */
    private class ViewHolder {
        View baseView;
        ImageView imgContact;
        TextView txtName;
        TextView txtEmail;
        ImageView imgAuthority;

        public ViewHolder(View view) {
            baseView = view;
            imgContact = (ImageView) baseView.findViewById(R.id.img_contact);
            txtName = (TextView) baseView.findViewById(R.id.name);
            txtEmail = (TextView) baseView.findViewById(R.id.email);
            imgAuthority = (ImageView) baseView.findViewById(R.id.img_authority);
        }
    }

    private class ContactsFilter extends Filter {

        /**
         * Runs on the filter's worker thread. An empty query returns the full list object itself;
         * otherwise a contact matches when its account or user name starts with the query,
         * ignoring case, so "jo" matches "John" but not "Bjorn". A synthetic contact whose account
         * is ADD_NEW_USER_ACCOUNT_TYPE and whose name is the raw query is always appended last, so
         * a non-empty query never yields an empty list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results  = new FilterResults();

            if (TextUtils.isEmpty(charSequence)) {
                results.values = mContactModels;
                results.count = mContactModels.size();
            } else {
                ArrayList<ContactModel> modelList = new ArrayList<>();
                for (ContactModel model : mContactModels) {
                    if (model.getAccount().toLowerCase().startsWith(charSequence.toString().toLowerCase()) ||
                        model.getUserName().toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                        modelList.add(model);
                    }
                }

                ContactModel newContactModel = new ContactModel();
                newContactModel.setAccount(ADD_NEW_USER_ACCOUNT_TYPE);
                newContactModel.setUserName(charSequence.toString());
                modelList.add(newContactModel);
                results.values = modelList;
                results.count = modelList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread and swaps the display list wholesale; after an empty query it
            // is the same object as mContactModels.
            mDisplayModels = (ArrayList<ContactModel>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Marker account value that makes getView draw a row as an add-new-user entry.
     */
    public static final String ADD_NEW_USER_ACCOUNT_TYPE = "add_new_user";

    ArrayList<ContactModel> mContactModels;
    ArrayList<ContactModel> mDisplayModels;
    Context ctx;
    boolean autoCompleteMode;

    ContactsFilter mFilter;

    /**
     * clone gives the display list its own ArrayList, so the filter and setData can replace it
     * without touching the caller's list; the contact objects themselves are shared.
     */
    public SharePageContactAdapter(Context ctx, ArrayList<ContactModel> contactModels, boolean autoCompleteMode) {
        this.ctx = ctx;
        this.mContactModels = contactModels;
        this.autoCompleteMode = autoCompleteMode;
        // initialize and set variables as per the result
        this.mDisplayModels = (ArrayList<ContactModel>) contactModels.clone();

        mFilter  = new ContactsFilter();
    }

    /**
     * Replaces the full list and resets the display list to an unfiltered copy, dropping any
     * active filter result.
     */
    public void setData(ArrayList<ContactModel> contactModels) {
        this.mContactModels = contactModels;
        this.mDisplayModels = (ArrayList<ContactModel>) contactModels.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDisplayModels.size();
    }

    @Override
    public ContactModel getItem(int position) {
        return mDisplayModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.item_share_page_contact_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        ContactModel model = (ContactModel) getItem(position);
        if (!TextUtils.isEmpty(model.getPic())) {
            final String pic = model.getPic();
            // The avatar URL is stored as the ImageView tag and compared in the callback, so a
            // response that arrives after this row was reused for another contact is ignored.
            holder.imgContact.setTag(pic);
            ((AppController) ctx.getApplicationContext()).getImageLoader().get(model.getPic(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (pic.equals(holder.imgContact.getTag())) {
                        holder.imgContact.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } else {
            // Clearing the tag makes any pending avatar response for the row's previous contact
            // fail the tag check.
            holder.imgContact.setTag(null);
            holder.imgContact.setImageResource(R.drawable.ic_profile);
        }
        holder.txtName.setText(model.getUserName());
        holder.txtEmail.setText(model.getAccount());
        // Permission 1 shows the preview icon and 2 the edit icon; any other value leaves whatever
        // icon the reused row already had.
        if (autoCompleteMode) {
            holder.imgAuthority.setVisibility(View.GONE);
        } else if (model.getPermission() == 1) {
            holder.imgAuthority.setImageResource(R.drawable.ic_preview_dropdown);
        } else if (model.getPermission() == 2) {
            holder.imgAuthority.setImageResource(R.drawable.ic_edit_dropdown);
        }

        // Runs after the normal fields are set so the synthetic entry overrides them: the name
        // line shows the add label, the email line the typed query, and the avatar the add icon.
        if (model.getAccount().equals(ADD_NEW_USER_ACCOUNT_TYPE) && autoCompleteMode) {
            holder.txtName.setText(ctx.getString(R.string.add));
            holder.txtEmail.setText(model.getUserName());
            holder.imgContact.setImageResource(R.drawable.btn_add_outline);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
