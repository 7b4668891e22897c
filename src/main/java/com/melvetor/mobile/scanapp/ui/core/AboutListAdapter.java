/*
 * Adapts AboutItem rows to view_about_item views, filling the title and value TextViews of each
 * row. Only the row whose key equals AboutActivity.KEY_FORCE_START_WORK_DISTRIBUTOR gets a click
 * listener, which enqueues the WorkDistributor request and confirms with a toast of that row's
 * title.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melvetor.mobile.scanapp.engine.entities.AboutItem;
import com.melvetor.mobile.scanapp.service.workmanager.WorkDistributor;
import com.melvetor.mobile.scanapp.ui.views.AboutActivity;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * Shows each row's title and value. The development row "force start" runs WorkDistributor once
 * with every interval check bypassed ("forceStartWorkers").
 */
public class AboutListAdapter extends ArrayAdapter<AboutItem> {

    /**
     * Used both to inflate rows and as the toast context.
     */
    private final Activity _activity;

    public AboutListAdapter(Activity activity, ArrayList<AboutItem> items) {
        super(activity, R.layout.view_about_item, items);
        _activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its children, so only the texts and the listener are rewritten
        // below.
        if (convertView == null)
            convertView = _activity.getLayoutInflater().inflate(R.layout.view_about_item, parent, false);
        final AboutItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvAboutTitle)).setText(item.get_title());
        ((TextView) convertView.findViewById(R.id.tvAboutValue)).setText(item.get_value());
        // Other rows get a null listener so that a recycled view from the force-start row stops
        // reacting to taps.
        convertView.setOnClickListener(!AboutActivity.KEY_FORCE_START_WORK_DISTRIBUTOR.equals(item.get_key()) ? null : v -> {
            // Each tap enqueues a new one-time request, so repeated taps queue several runs.
            WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(WorkDistributor.class)
                    .setInputData(new Data.Builder().putBoolean("forceStartWorkers", true).build()).build());
            Toast.makeText(_activity, item.get_title(), Toast.LENGTH_SHORT).show();
        });
        return convertView;
    }
}
