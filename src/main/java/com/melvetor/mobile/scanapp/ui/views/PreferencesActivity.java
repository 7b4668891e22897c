/*
 * Builds the settings list from two parallel arrays, where row i shows the localized TITLES[i] and
 * a tap opens SCREENS[i]. onCreate creates one ActionListItem per title with empty info. onResume
 * fills the info of rows 0, 1, 2 and 5 from preferences and the current action center each time
 * the screen comes back, so a value changed in a child screen shows on return. The action-center
 * screen is started for a result with an extra flag; every other screen is a plain start.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.database.Constants;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.kotlin.activities.RouteOptionsActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.ActionListAdapter;
import com.melvetor.mobile.scanapp.ui.core.ActionListItem;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * The settings list (drawer "Options"): each row opens one settings screen and shows its current
 * value where there is one. The action center is chosen for events, as SelectActionCenterActivity
 * reopens itself.
 */
public class PreferencesActivity extends ESActivity {

    /**
     * Kept in step with SCREENS. The click handler and onResume both index by position, so
     * reordering one array without the other opens the wrong screen or writes info into the wrong
     * row.
     */
    private static final String[] TITLES = {"date_format", "unit_system", "title_language", "title_location",
            "title_toolbar", "action_centers_title", "route_options", "title_options"};
    private static final Class<?>[] SCREENS = {DateFormatActivity.class, MeasurementUnitsActivity.class, LanguagePrefsActivity.class,
            LocationPreferencesActivity.class, CustomizeToolbarActivity.class, SelectActionCenterActivity.class,
            RouteOptionsActivity.class, OptionsActivity.class};

    /**
     * Filled once in onCreate and handed to the adapter as the same list, so onResume can change
     * items in place and only needs notifyDataSetChanged.
     */
    private final ArrayList<ActionListItem> settings = new ArrayList<>();
    private ActionListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_preferences);
        enableToolbar();
        for (String title : TITLES)
            settings.add(new ActionListItem(LanguageManager.getString(this, title), ""));
        adapter = new ActionListAdapter(this, R.layout.action_list_item, settings);
        ListView lvPreferences = findViewById(R.id.lvPreferences);
        lvPreferences.setAdapter(adapter);
        lvPreferences.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, SCREENS[position]);
            // Only this screen gets the select_events_action_center extra; its choice shows up
            // through the refresh in onResume.
            if (SCREENS[position] == SelectActionCenterActivity.class)
                startActivityForResult(intent.putExtra("select_events_action_center", true),
                        Constants.ApplicationSettings.SELECT_NEW_ACTION_CENTER_REQUEST_CODE);
            else
                startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences unitPrefs = getSharedPreferences("preferred_measurement_units", 0);
        String units = unitPrefs.getString("selected_measurement_units", "metric_system");
        // Row 0 is the date format, read from the same preferences file as the units; it shows
        // dd.MM.yyyy when nothing is stored.
        settings.get(0).set_info(unitPrefs.getString("settings_datetime_format", "dd.MM.yyyy"));
        // Stored unit ids double as string keys, except us_system, which maps to the usa_system
        // key; with nothing stored, metric_system is looked up.
        settings.get(1).set_info(LanguageManager.getString(this, units.equals("us_system") ? "usa_system" : units));
        // Row 2 shows the stored language as is, and empty info when none was chosen.
        settings.get(2).set_info(PreferenceManager.getDefaultSharedPreferences(this).getString("languageSelected", ""));
        // Row 5 shows the action center name; rows 3, 4, 6 and 7 keep the empty info set in
        // onCreate.
        settings.get(5).set_info(AcUtils.GetCurrentActionCenter(this).get_name());
        adapter.notifyDataSetChanged();
    }

    private void enableToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title goes into the layout's own TextView, so the action bar's built-in title is
            // blanked.
            actionBar.setTitle("");
            ((TextView) findViewById(R.id.toolbar_title)).setText(LanguageManager.getString(this, "title_preferences"));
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
}
