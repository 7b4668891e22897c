/*
 * Renders MessagesActivity's mixed list of header and message items from one layout by toggling
 * tvMessageHeader against llMessage. isEnabled is the header test: only MESSAGE items are enabled,
 * so getView draws every other item type as a header. Message rows show the body in bold unless
 * its status equals STATUS_READ, plus the date from setDate. A tap starts ReadMessageActivity with
 * the message id as an extra.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.ui.views.MessagesActivity;
import com.melvetor.mobile.scanapp.ui.views.ReadMessageActivity;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * Header rows show their text; message rows show the body (bold until read) and the date, and a
 * tap opens the message.
 */
public class MessagesListAdapter extends ArrayAdapter<MessagesActivity.MessagesScreenItem> {

    /**
     * Serves as the inflater context and starts ReadMessageActivity.
     */
    private final MessagesActivity _activity;

    public MessagesListAdapter(MessagesActivity activity, ArrayList<MessagesActivity.MessagesScreenItem> items) {
        super(activity, R.layout.view_message_item, items);
        _activity = activity;
    }

    /**
     * The date in the user's preferred format followed by the time, e.g. "05.3.2024 14:07".
     */
    public static String setDate(Context context, long timestamp) {
        // The date part follows the preferences stored in "preferred_measurement_units" (mode 0,
        // private). The time is always 24-hour HH:mm, so 2:07 pm appears as 14:07 whatever date
        // format is chosen.
        return AcUtils.formatDateToPreferred(timestamp, context.getSharedPreferences("preferred_measurement_units", 0))
                + " " + AcUtils.format_UnixTimestamp_to_preferred("HH:mm", timestamp);
    }

    @Override
    public boolean isEnabled(int position) {
        // Header items are disabled, so the list neither highlights nor clicks them.
        return getItem(position).get_type() == MessagesActivity.MessagesScreenItemType.MESSAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(_activity).inflate(R.layout.view_message_item, parent, false);
        MessagesActivity.MessagesScreenItem item = getItem(position);
        boolean header = !isEnabled(position);
        TextView tvHeader = convertView.findViewById(R.id.tvMessageHeader);
        tvHeader.setVisibility(header ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.llMessage).setVisibility(header ? View.GONE : View.VISIBLE);
        // Cleared before branching so that a view recycled from a message row cannot open a
        // message from a header.
        convertView.setOnClickListener(null);
        if (header) {
            tvHeader.setText(item.get_text());
            return convertView;
        }
        final Message message = item.get_message();
        TextView tvBody = convertView.findViewById(R.id.tvMessageBody);
        tvBody.setText(message.get_body());
        // Set on every bind because a recycled view keeps its old typeface. Any status other than
        // STATUS_READ shows bold.
        tvBody.setTypeface(null, message.get_status() == MessagesActivity.STATUS_READ ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) convertView.findViewById(R.id.tvMessageDate)).setText(setDate(_activity, message.get_dateCreated()));
        // The captured message supplies the id sent under EXTRA_MESSAGE_ID.
        convertView.setOnClickListener(v -> _activity.startActivity(
                new Intent(_activity, ReadMessageActivity.class).putExtra(MessagesActivity.EXTRA_MESSAGE_ID, message.get_id())));
        return convertView;
    }
}
