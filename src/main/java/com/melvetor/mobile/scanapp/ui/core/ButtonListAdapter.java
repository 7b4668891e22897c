/*
 * Shows the list of toolbar button keys as localized labels, with a check mark on the key that
 * equals the static selection held by CustomizeToolbarActivity. Each key is a fixed string that
 * getView maps to a LanguageManager resource name, so the list holds keys rather than display
 * text.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.views.CustomizeToolbarActivity;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class ButtonListAdapter extends ArrayAdapter<String> {
    private Context _context;
    private int _resource;
    private ArrayList<String> _data = new ArrayList<String>();

    public ButtonListAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
        _context=context;
        _resource=resource;
        // The list passed in replaces the empty one made at declaration and is the same one the
        // superclass counts.
        _data=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        String buttonItem;
        // A row is inflated only when none is recycled; otherwise the recycled row's views are
        // relabelled.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(_resource, null);
        }

        TextView tvSelect = (TextView) row.findViewById(R.id.tvButtonSelect);

        buttonItem=_data.get(position);
        // A key not listed here leaves the label unchanged, so a recycled row would keep its old
        // text. A null key would throw from the switch.
        switch (buttonItem) {
            case "summary":
                tvSelect.setText(LanguageManager.getString(_context, "summary"));
                break;
            case "outbox":
                tvSelect.setText(LanguageManager.getString(_context, "tab_outbox"));
                break;
            case "history":
                tvSelect.setText(LanguageManager.getString(_context, "title_history"));
                break;
            case "notifications":
                tvSelect.setText(LanguageManager.getString(_context, "button_notifications"));
                break;
            case "inbox":
                tvSelect.setText(LanguageManager.getString(_context, "title_messages"));
                break;
            case "capacity":
                tvSelect.setText(LanguageManager.getString(_context, "title_capacity"));
                break;
            case "agent":
                tvSelect.setText(LanguageManager.getString(_context, "title_agent"));
                break;
            case "containers":
                tvSelect.setText(LanguageManager.getString(_context, "title_containers"));
                break;
            case "route_planning":
                tvSelect.setText(LanguageManager.getString(_context, "route_planning"));
                break;
        }

        ImageView ivCheckMark = (ImageView) row.findViewById(R.id.ivCheckMark);
        // equals is called on the item, so a null selection simply shows no check mark. INVISIBLE,
        // unlike GONE, keeps the mark's space, so labels line up on every row.
        if (_data.get(position).equals(CustomizeToolbarActivity.selectedItem))
            ivCheckMark.setVisibility(View.VISIBLE);
        else ivCheckMark.setVisibility(View.INVISIBLE);
        return row;
    }
}
