/*
 * Builds the options screen from options.xml, fills in localized titles and wires the listeners.
 * The two reset entries keep no value; a click on either runs resetCurrentPackage, whose flag says
 * whether to keep the event. The language prefix entry shows its stored value on development
 * devices and is removed from the screen everywhere else.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.constants.SharedPrefsKeys;
import com.melvetor.mobile.scanapp.engine.database.Constants;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.serializers.ProductionSerializer;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;

import melvetor.mobile.scanapp.app.R;

/**
 * Options kept in the default preferences (res/xml/options.xml): keeping pictures, the two resets of
 * the package in progress and, on development devices only, the language prefix override.
 */
public class OptionsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_options);
        addPreferencesFromResource(R.xml.options);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new OptionsActivityFinishClickListener(this));
        ((TextView) findViewById(R.id.toolbar_title)).setText(LanguageManager.getString(this, "title_options"));

        // Each key is both the preference key and the LanguageManager string key for its title, so
        // every key here must exist in options.xml.
        for (String key : new String[]{Constants.KEYS.KEEP_PICTURES, SharedPrefsKeys.SP_options_reset_current_package,
                SharedPrefsKeys.SP_options_reset_current_package_except_events})
            findPreference(key).setTitle(LanguageManager.getString(this, key));
        findPreference(Constants.KEYS.KEEP_PICTURES).setOnPreferenceChangeListener(new OptionsActivityNoOpChangeListener(this));
        // resetCurrentPackage returns true, which marks the click as handled.
        findPreference(SharedPrefsKeys.SP_options_reset_current_package).setOnPreferenceClickListener(p -> resetCurrentPackage(p, false));
        findPreference(SharedPrefsKeys.SP_options_reset_current_package_except_events).setOnPreferenceClickListener(p -> resetCurrentPackage(p, true));

        // Looked up before the branch because both branches need it.
        Preference prefix = findPreference(AboutActivity.KEY_LANGUAGE_PREFIX_OVERRIDE);
        if (Utils.IsDevelopmentDevice(this)) {
            // Shows the stored override, or an empty summary when none is set.
            prefix.setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString(AboutActivity.KEY_LANGUAGE_PREFIX_OVERRIDE, ""));
            prefix.setOnPreferenceChangeListener(new OptionsActivitySummaryChangeListener(this));
        } else {
            // Removing it from the screen hides the entry on devices that are not development
            // devices.
            getPreferenceScreen().removePreference(prefix);
        }
    }

    /**
     * Starts a new package in place of the one in progress, as after a finished package; the
     * chosen event and sub-events stay only when keepEvent is set.
     */
    private boolean resetCurrentPackage(Preference preference, boolean keepEvent) {
        MobilePackage next = new MobilePackage();
        // When no package is in progress, a keep-event reset also takes the else branch and
        // deletes the selected sub-events.
        if (keepEvent && ProductionActivity.currentPackage != null) {
            next.set_event(ProductionActivity.currentPackage.get_event());
            // The epi number is copied together with the event, so the two stay paired.
            next.set_epiNumber(ProductionActivity.currentPackage.get_epiNumber());
        } else {
            SelectedSubEventsJSONSerializer.deleteSelectedSubEvents(this);
        }
        // The static package is replaced and also saved, so later readers of either one see the
        // new package.
        ProductionActivity.currentPackage = next;
        // Container mode is switched off by both resets.
        ProductionActivity.containerModeActive = false;
        new ProductionSerializer(this).saveCurrentPackageToSettings(next);
        // Both resets drop the selected weight, height, width and length.
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove(SharedPrefsKeys.SP_selected_weight_value)
                .remove(SharedPrefsKeys.SP_selected_height_value).remove(SharedPrefsKeys.SP_selected_width_value)
                .remove(SharedPrefsKeys.SP_selected_length_value).apply();
        // The title of the clicked entry serves as the confirmation text.
        Toast.makeText(this, preference.getTitle(), Toast.LENGTH_SHORT).show();
        return true;
    }
}
