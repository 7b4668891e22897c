/*
 * Binds each OverviewBarcode to a two-line row. The first line shows the index and the barcode, in
 * black when the barcode is valid and red otherwise. The second line shows the message only for an
 * invalid row whose message is non-empty. A recycled row view keeps its two TextViews in a
 * ViewHolder tag, so findViewById runs only once per inflated view.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvetor.mobile.scanapp.engine.entities.OverviewBarcode;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * Rows of the overview: "index. barcode", in red with its message below when the barcode failed
 * validation. OverviewActivity.IndexItems has already applied the container mode to each row's
 * validity, so the rows look the same in both modes.
 */
public class OverviewListAdapter extends ArrayAdapter<OverviewBarcode> {

    /**
     * This is the same list handed to the superclass, so the rows read here match the adapter's
     * count.
     */
    private ArrayList<OverviewBarcode> _items;

    public OverviewListAdapter(Context context, ArrayList<OverviewBarcode> items, boolean containerMode) {
        super(context, R.layout.view_overview_item, items);
        _items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        // A view is inflated and given a holder only when there is none to recycle; a recycled
        // view already carries its holder in the tag.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_overview_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvBarcode = view.findViewById(R.id.tvOverviewBarcode);
            viewHolder.tvMessage = view.findViewById(R.id.tvOverviewMessage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        OverviewBarcode item = _items.get(position);
        viewHolder.tvBarcode.setText(item.get_index() + ". " + item.get_barcode());
        viewHolder.tvBarcode.setTextColor(item.is_valid() ? Color.BLACK
                : ContextCompat.getColor(getContext(), R.color.event_nav_red));
        // Text and visibility are both set on every bind because a recycled view may still hold
        // the message of an earlier invalid row. GONE also removes the line's space for valid
        // rows.
        boolean showMessage = !item.is_valid() && item.get_message() != null && item.get_message().length() > 0;
        viewHolder.tvMessage.setText(showMessage ? item.get_message() : "");
        viewHolder.tvMessage.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        return view;
    }

    private static class ViewHolder {
        TextView tvBarcode;
        TextView tvMessage;
    }
}
