/*
 * Builds the rows of a sectioned barcode log list, where section items become header rows and
 * entry items become detail rows with up to three text lines. The two view types reported to the
 * list keep recycled rows matched to their type. getView picks the layout from the item type and
 * styles an entry by looking at the item after it, so the adapter's list order decides which rows
 * get rounded group ends. The ViewHolder stored as each row's tag carries the text views that the
 * final binding step fills in.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class BarcodeLoggerListAdapter extends ArrayAdapter<Item> {
    private static final String TAG = "BarcodeLoggerListAdapter";

    /**
     * The list is shared with the ArrayAdapter superclass, so positions used here match the
     * adapter's own count.
     */
    private Context context;
    private ArrayList<Item> items;
    private LayoutInflater vi;

    public BarcodeLoggerListAdapter(Context ctx, ArrayList<Item> li) {
        super(ctx, 0, li);
        context = ctx;
        items = li;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks section headers and 1 marks entries; getView branches on these same two
        // values.
        return items.get(position).isSection() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView keep separate recycle pools, so a recycled convertView always
        // matches the type of its position.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final int type = getItemViewType(position);
        final Item i = items.get(position);
        ViewHolder holder = new ViewHolder();
        if (v == null) {
            if (type == 0) {
                v = vi.inflate(R.layout.view_barcode_log_section, null);

                holder.title = (TextView) v.findViewById(R.id.list_item_section_text);
                // Header rows drop any click handlers so tapping a section title does nothing.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);
                v.setTag(holder);
                v.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
            } else {
                v = vi.inflate(R.layout.view_barcode_log_item, null);
                holder.title = (TextView) v.findViewById(R.id.list_item_entry_title);
                holder.subtitle = (TextView) v.findViewById(R.id.list_item_entry_summary);
                holder.subtitle2 = (TextView) v.findViewById(R.id.list_item_entry_summary2);

                v.setTag(holder);
                final View vDivider = v.findViewById(R.id.vDivider);
                final RelativeLayout rlBorder = (RelativeLayout) v.findViewById(R.id.rlSecondaryView);
                // The next item is read only when this is not the last position. An entry followed
                // by a section ends its group: the inner layout gets rounded bottom corners and
                // the divider becomes a transparent 100-pixel gap. For example, with items
                // [Section A, Entry 1, Entry 2, Section B, Entry 3], Entry 2 gets the gap, Entry 3
                // takes the last-row branch and Entry 1 the plain white branch.
                if (position != items.size() - 1 && items.get(position + 1) != null && items.get(position + 1).isSection()) {
                    rlBorder.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    vDivider.setBackgroundResource(R.color.transparent);
                    vDivider.getLayoutParams().height = (int) 100;
                    vDivider.requestLayout();
                    vDivider.setVisibility(View.VISIBLE);
                } else if (position == items.size() - 1) {
                    v.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    vDivider.setVisibility(View.GONE);
                } else {
                    v.setBackgroundResource(R.color.white1);
                    vDivider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The recycled row's holder is kept, but a fresh layout is still inflated below and
            // the holder's fields are pointed at the new views.
            holder = (ViewHolder) v.getTag();
            if (type == 0) {
                v = vi.inflate(R.layout.view_barcode_log_section, null);

                holder.title = (TextView) v.findViewById(R.id.list_item_section_text);
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);
                v.setTag(holder);
                v.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
            } else {
                v = vi.inflate(R.layout.view_barcode_log_item, null);
                holder.title = (TextView) v.findViewById(R.id.list_item_entry_title);
                holder.subtitle = (TextView) v.findViewById(R.id.list_item_entry_summary);
                holder.subtitle2 = (TextView) v.findViewById(R.id.list_item_entry_summary2);
                v.setTag(holder);
                final View vDivider = v.findViewById(R.id.vDivider);
                final RelativeLayout rlBorder = (RelativeLayout) v.findViewById(R.id.rlSecondaryView);

                if (position != items.size() - 1 && items.get(position + 1) != null && items.get(position + 1).isSection()) {
                    rlBorder.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    vDivider.setBackgroundResource(R.color.transparent);
                    vDivider.getLayoutParams().height = (int) 100;
                    vDivider.requestLayout();
                    vDivider.setVisibility(View.VISIBLE);

                } else if (position == items.size() - 1) {
                    v.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    vDivider.setVisibility(View.GONE);
                } else {
                    v.setBackgroundResource(R.color.white1);
                    vDivider.setVisibility(View.VISIBLE);
                }
            }
        }
        // Only header titles are forced to black; entry text colours come from the item layout.
        if (i.isSection()) {
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
            v.setLongClickable(false);
            SectionItem si = (SectionItem) i;
            holder.title.setText(si.getTitle());
            holder.title.setTextColor(Color.BLACK);
        } else {
            final EntryItem ei = (EntryItem) i;
            if (holder.title != null) {
                // Title and subtitle are shortened to 20 characters, while subtitle2 is shown in
                // full.
                holder.title.setText(trimText(20, ei.title));
            }
            if (holder.subtitle != null) {
                holder.subtitle.setText(trimText(20, ei.subtitle));
            }
            if (holder.subtitle2 != null) {
                holder.subtitle2.setText(ei.subtitle2);
            }
        }

        return v;
    }

    /**
     * Strings longer than maxLength keep their first maxLength minus 3 characters plus an
     * ellipsis, so the result is exactly maxLength long. With maxLength 20, a 25-character string
     * becomes 17 characters plus "...". str must not be null, since its length is read first.
     */
    private String trimText(int maxLength, String str) {
        if (str.length() > maxLength) {
            return str.substring(0, maxLength - 3) + "...";
        }
        return str;
    }

    /**
     * Header rows fill only title, so subtitle and subtitle2 stay null for them.
     */
    private class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView subtitle2;
    }
}
