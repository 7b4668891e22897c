/*
 * Binds ActionListItem rows into whatever layout the caller passes, writing the title to
 * android.R.id.text1 and the info to android.R.id.text2. That layout must contain both ids, or the
 * casts and setText calls fail.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each row's title in text1 and its value in text2 of the given layout.
 */
public class ActionListAdapter extends ArrayAdapter<ActionListItem> {

    /**
     * Kept so getView inflates the same layout that was given to the superclass.
     */
    private final int _resource;

    public ActionListAdapter(Context context, int resource, ArrayList<ActionListItem> items) {
        super(context, resource, items);
        _resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows already hold the layout, so only their two texts are replaced.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(_resource, parent, false);
        ActionListItem item = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.get_title());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.get_info());
        return convertView;
    }
}
