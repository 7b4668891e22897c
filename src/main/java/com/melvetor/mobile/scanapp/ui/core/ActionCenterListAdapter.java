package com.melvetor.mobile.scanapp.ui.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * One row per action center (connections is parallel to it): its name, a check mark on the current
 * one and the state of a disconnected or blocked connection. A tap makes that action center the
 * current one, so its events are the ones offered, and closes the screen.
 */
public class ActionCenterListAdapter extends ArrayAdapter<ActionCenter> {

    private final Activity _activity;
    private final ArrayList<Connection> _connections;

    public ActionCenterListAdapter(Activity activity, ArrayList<ActionCenter> actionCenters, ArrayList<Connection> connections, boolean selectEventsActionCenter) {
        super(activity, R.layout.view_action_center_item, actionCenters);
        _activity = activity;
        _connections = connections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = _activity.getLayoutInflater().inflate(R.layout.view_action_center_item, parent, false);
        final ActionCenter actionCenter = getItem(position);
        int status = _connections.get(position).get_status();
        ((TextView) convertView.findViewById(R.id.tvActionCenterName)).setText(actionCenter.get_name());
        TextView tvStatus = convertView.findViewById(R.id.tvActionCenterStatus);
        tvStatus.setVisibility(status == Connection.ConnectionStatus.CONNECTED ? View.GONE : View.VISIBLE);
        tvStatus.setText(LanguageManager.getString(_activity, status == Connection.ConnectionStatus.BLOCKED ? "error_blocked" : "error_disconnected"));
        convertView.findViewById(R.id.ivActionCenterSelected).setVisibility(
                actionCenter.get_id() == AcUtils.GetCurrentActionCenterId(_activity) ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(v -> {
            AcUtils.SetCurrentActionCenter(_activity, actionCenter.get_id());
            _activity.finish();
        });
        return convertView;
    }
}
