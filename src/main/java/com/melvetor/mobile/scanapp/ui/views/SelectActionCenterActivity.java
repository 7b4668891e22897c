/*
 * Lists the stored action centers whose connection is marked showable, and lets the user pick one
 * through ActionCenterListAdapter, which also receives a flag read from the launching intent.
 * onCreate binds the views, reads that flag, presets an OK result and sets the localized labels.
 * onPostCreate then queries the database and fills the list. While the activity is resumed and
 * push notifications are on in preferences, a broadcast receiver listens for refresh broadcasts.
 * When action centers or connections changed, it shows a non-cancellable dialog whose button
 * restarts this screen.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.ActionCenterListAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class SelectActionCenterActivity extends ESActivity {

    private TextView tvSelectActionCenter;
    private TextView tvActionCenters;
    /**
     * Kept across broadcasts so that repeated refresh notices reuse one dialog instead of stacking
     * new ones.
     */
    private AlertDialog dialog;
    /**
     * Handed to the list adapter; it stays false unless the launching intent carries the extra.
     */
    private boolean selectEventsActionCenter = false;

    private ListView lvActionCenters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_select_action_center);
        tvSelectActionCenter = findViewById(R.id.tvSelectActionCenter);
        tvActionCenters = findViewById(R.id.tvActionCenters);
        lvActionCenters = findViewById(R.id.lvActionCenters);
        if (getIntent().getExtras() != null && getIntent().hasExtra("select_events_action_center")) {
            selectEventsActionCenter = getIntent().getBooleanExtra("select_events_action_center", false);
        }
        // The result is preset to OK with the launching intent, so leaving the screen returns
        // RESULT_OK and the original extras unless something later replaces them.
        setResult(RESULT_OK, getIntent());
        enableToolbar();
        updateLanguage();
    }

    private void enableToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(
                    ThemeManager.RecolorActionBarButtonDrawable(getApplicationContext(),
                            R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The built-in title is blanked and the localized title goes into the toolbar's own
            // text view instead.
            actionBar.setTitle("");
            TextView tvTitle = findViewById(R.id.titleTextView);
            tvTitle.setText(LanguageManager.getString(getApplicationContext(), "action_centers_title"));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the views and selectEventsActionCenter are already set. acs and
        // connections stay parallel: index i of one pairs with index i of the other, and a center
        // whose connection is not showable is dropped from both. For example, three centers with
        // the second one hidden give two entries in each list, in matching order.
        final ArrayList<ActionCenter> actionCenters = DatabaseManager.init(getApplicationContext()).getActionCenterAdaptor().getAll();
        final ArrayList<ActionCenter> acs = new ArrayList<>();
        final ArrayList<Connection> connections = new ArrayList<>();
        for (ActionCenter actionCenter : actionCenters) {

            // Each center's connection is looked up by the center's id, and the code expects one
            // to exist for every center.
            Connection connection = DatabaseManager.init(getApplicationContext()).getConnectionAdaptor().getByActionCenterId(actionCenter.get_id());
            if (connection.isShowable()) {
                acs.add(actionCenter);
                connections.add(connection);
            }
        }
        lvActionCenters.setAdapter(new ActionCenterListAdapter(SelectActionCenterActivity.this, acs, connections, selectEventsActionCenter));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whether the receiver is registered follows the push preference as read at each resume;
        // onPause reads the preference again to decide whether to unregister.
        if (PreferenceManager
                .getDefaultSharedPreferences(this).getBoolean("push_notifications_active", false)) {
            IntentFilter actionStateFilter = new IntentFilter();
            actionStateFilter.addAction("REFRESH_ACTIVITY");
            registerReceiver(RefreshUnderlyingData, actionStateFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from unregistering is caught and printed, so pausing still completes.
        try {
            if (PreferenceManager
                    .getDefaultSharedPreferences(this).getBoolean("push_notifications_active", false)) {
                unregisterReceiver(RefreshUnderlyingData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only on REFRESH_ACTIVITY broadcasts whose string-list extra of the same name is
     * non-empty and contains AllActionCenters or Connection; every other broadcast is ignored.
     */
    private BroadcastReceiver RefreshUnderlyingData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals("REFRESH_ACTIVITY")) {
                        if (intent.getStringArrayListExtra("REFRESH_ACTIVITY") != null && intent.getStringArrayListExtra("REFRESH_ACTIVITY").size() > 0) {
                            ArrayList<String> extras = intent.getStringArrayListExtra("REFRESH_ACTIVITY");
                            if (extras.contains("AllActionCenters") || extras.contains("Connection")) {
                                //Show dialog
                                AlertDialog.Builder a_builder = AcUtils.initAlertDialogBuilder(context);
                                a_builder.setMessage(LanguageManager.getString(SelectActionCenterActivity.this, "activity_refresh_message"))
                                        .setPositiveButton(LanguageManager.getString(SelectActionCenterActivity.this, "button_text_ok"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, final int id) {
                                                // The button replaces this screen with a fresh
                                                // instance so that the list is rebuilt from the
                                                // database. The new instance always gets
                                                // select_events_action_center set to true, whatever
                                                // the current flag is.
                                                Intent refresh = new Intent(SelectActionCenterActivity.this, SelectActionCenterActivity.class);
                                                refresh.putExtra("select_events_action_center", true);
                                                refresh.putExtra("should_refresh_data", false);
                                                SelectActionCenterActivity.this.finish();
                                                startActivityForResult(refresh, ApplicationSettings.SELECT_NEW_ACTION_CENTER_REQUEST_CODE);
                                                dialog.dismiss();
                                            }
                                        });
                                // The dialog is built once and cannot be cancelled, so the OK
                                // button is its only exit. The isShowing check keeps a second
                                // broadcast from showing it again while it is open.
                                if (dialog == null) {
                                    dialog = a_builder.create();
                                    dialog.setCancelable(false);
                                }
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }

                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fills the static labels with strings looked up by key through LanguageManager.
     */
    private void updateLanguage() {
        tvSelectActionCenter.setText(LanguageManager.getString(getApplicationContext(), "select_ac"));
        tvActionCenters.setText(LanguageManager.getString(getApplicationContext(), "action_centers"));

    }
}
