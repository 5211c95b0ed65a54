/*
 * Feeds a Spinner with notebooks, sections or notes and shows each item's name instead of its
 * toString; getItem still returns the model object. Both the closed view and the drop-down rows go
 * through the same name lookup.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;

import java.util.List;

/**
 * Spinner adapter over notebooks, sections or notes (move and link targets), showing each one's
 * name; getItemAtPosition returns the model itself.
 */
public class MoveListSpinnerAdapter extends ArrayAdapter<Object> {

    @SuppressWarnings("unchecked")
    public MoveListSpinnerAdapter(Context context, List<?> items) {
        // The unchecked cast lets one adapter take a list of any of the three model types.
        super(context, android.R.layout.simple_spinner_item, (List<Object>) items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The platform spinner layouts have a TextView root, so the cast holds; the text set by
        // the superclass is overwritten with the name.
        View view = super.getView(position, convertView, parent);
        ((TextView) view).setText(nameOf(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view).setText(nameOf(getItem(position)));
        return view;
    }

    /**
     * Any other type falls back to String.valueOf, so a null item shows as "null".
     */
    private static String nameOf(Object item) {
        if (item instanceof Notebook) {
            return ((Notebook) item).getNb_name();
        } else if (item instanceof Section) {
            return ((Section) item).getSec_name();
        } else if (item instanceof Note) {
            return ((Note) item).getNote_name();
        }
        return String.valueOf(item);
    }
}
