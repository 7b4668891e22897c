/*
 * Shows a read-only list of app and device details under a toolbar with a back arrow. onCreate
 * inflates the layout and sets up the toolbar. onPostCreate then fills the data list with
 * AboutItem rows and hands it to an AboutListAdapter on the ListView. Version, build and device ID
 * rows are always added. Server, language override, push, agent and two action-style rows are
 * added only on development devices. The KEY constants tag each row, and
 * KEY_LANGUAGE_PREFIX_OVERRIDE is also the preference key that is read.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.entities.AboutItem;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.engine.ws.MelvetorMobileService;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.AboutListAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class AboutActivity extends ESActivity {
    public static final String KEY_VERSION = "pref_version";
    public static final String KEY_BUILD = "pref_build";
    public static final String KEY_DEVICE_ID = "pref_deviceid";
    public static final String KEY_SERVER = "pref_server";
    public static final String KEY_PUSH_NOTIF_ACTIVE = "push_notif_active";
    public static final String KEY_AGENT_ID = "pref_agent_id";
    public static final String KEY_MOCK_LOCATION = "mock_location_activity";
    public static final String KEY_FORCE_START_WORK_DISTRIBUTOR = "force_start_work_distributor";
    public static final String KEY_LANGUAGE_PREFIX_OVERRIDE = "language_prefix_override";

    /**
     * Filled only in onPostCreate and then passed to the adapter. Each new activity instance
     * starts with an empty list.
     */
    private ArrayList<AboutItem> data = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_about);
        enableToolbar();
    }

    private void enableToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(
                    ThemeManager.RecolorActionBarButtonDrawable(getApplicationContext(),R.drawable.ic_arrow_back));
            supportActionBar.setDisplayHomeAsUpEnabled(true);

            // The built-in title is blanked so that only the custom toolbar_title view shows the
            // localized text, and the toolbar does not show two titles.
            supportActionBar.setTitle("");
            ((TextView) findViewById(R.id.toolbar_title)).setText(
                    LanguageManager.getString(this,"title_about"));

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                finish(); return true;
            default:  return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        try {
            // getPackageInfo can throw NameNotFoundException. The catch below handles it, and in
            // that case the list adapter is never set.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            data.add(new AboutItem(KEY_VERSION,
                    LanguageManager.getString(this,"pref_version"), pInfo.versionName));
            // The build string is the code-name resource, then versionName, then ".r", then
            // versionCode. For example, name "X", version "2.1" and code 57 give "X2.1.r57".
            data.add(new AboutItem(KEY_BUILD,
                    LanguageManager.getString(this,"pref_build"),
                    getResources().getString(R.string.app_code_name)+pInfo.versionName+".r"+String.valueOf(pInfo.versionCode)));
            data.add(new AboutItem(KEY_DEVICE_ID,
                    LanguageManager.getString(this,"pref_deviceid"),
                    Utils.DeviceID(this)));

            // Extra diagnostic entries shown only on development devices
            if (Utils.IsDevelopmentDevice(this)) {
                // The label is chosen by the static TEST flag: the QA text when it is true, the
                // production text otherwise.
                data.add(new AboutItem(KEY_SERVER,LanguageManager.getString(this,"pref_server"),
                        MelvetorMobileService.TEST ? LanguageManager.getString(this,"server_qa") : LanguageManager.getString(this,"server_production")));
                String prefix = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_LANGUAGE_PREFIX_OVERRIDE, "");
                // Shows the stored override, or an empty string when none was ever saved.
                data.add(new AboutItem(KEY_LANGUAGE_PREFIX_OVERRIDE, "Language prefix override", PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_LANGUAGE_PREFIX_OVERRIDE, "")));
                // The value is read from "push_notifications_active", which differs from
                // KEY_PUSH_NOTIF_ACTIVE. The constant only tags the row.
                boolean pushNotifActive = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("push_notifications_active", false);
                data.add(new AboutItem(KEY_PUSH_NOTIF_ACTIVE, "Push Notifications Active:",
                        String.valueOf(pushNotifActive)));
                data.add(new AboutItem(KEY_AGENT_ID, "Agent ID:",
                        String.valueOf(AcUtils.GetCurrentAgentId_optimized(this))));

                // These two rows are added with an empty value string.
                data.add(new AboutItem(KEY_MOCK_LOCATION, "Start Mock Location Activity", ""));
                data.add(new AboutItem(KEY_FORCE_START_WORK_DISTRIBUTOR, "Force start Work Distributor", ""));

            }

            ((ListView)findViewById(R.id.lvAboutList)).setAdapter(new AboutListAdapter(this,data));

        } catch (Exception e) { e.printStackTrace(); }

        // Runs outside the try, so the toolbar is recolored even when building the list failed. It
        // runs after onCreate has already installed the toolbar.
        ThemeManager.RecolorToolbar(this);
    }
}
