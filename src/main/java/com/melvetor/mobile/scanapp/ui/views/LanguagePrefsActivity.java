/*
 * Lets the user change the app language from settings. Tapping a row other than the current one
 * starts a GetLanguageAsyncTask at once, provided the network is available. While the screen is
 * resumed and the push_notifications_active flag is set, a broadcast receiver waits for
 * REFRESH_ACTIVITY. When that broadcast lists GlobalConfiguration, the receiver shows a
 * non-cancelable dialog whose OK button restarts this screen. onResume and onPause each read the
 * same flag again to decide whether to register or unregister the receiver.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.LanguageUtils;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.LanguageAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.Arrays;
import java.util.Locale;

public class LanguagePrefsActivity extends ESActivity {

    String deviceLanguage ="";
    /**
     * This static is separate from LanguageActivity's and holds the code last chosen or normalised
     * on this screen.
     */
    public static String languageSelected = "";
    private LanguageAdapter adapter;
    /**
     * Created on the first refresh broadcast and reused afterwards.
     */
    private AlertDialog dialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceLanguage = Locale.getDefault().getLanguage();
        setContentView(R.layout.view_language_prefs);
        ListView lvLanguages = findViewById(R.id.languageList);
        ProgressBar progressBar = findViewById(R.id.pbLanguage);

        languageSelected = PreferenceManager.getDefaultSharedPreferences(LanguagePrefsActivity.this).getString("languageSelected", "");
        // indexOf gives -1 when the stored value is empty or not in the list.
        adapter = new LanguageAdapter(LanguagePrefsActivity.this, LanguageUtils.getLanguages(), false, Arrays.asList(LanguageUtils.getLanguages()).indexOf(languageSelected));
        lvLanguages.setAdapter(adapter);
        setSelectedLanguage(adapter);

        lvLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the row equal to languageSelected are ignored.
                if (!languageSelected.equals(adapter.getItem(position))) {
                    // This is updated before the network check, so an offline tap still changes
                    // the in-memory choice, although no task runs.
                    languageSelected = adapter.getItem(position);
                    if (Utils.isNetworkAvailable(LanguagePrefsActivity.this))
                        new GetLanguageAsyncTask(LanguagePrefsActivity.this, languageSelected, 0).execute();
                    else
                        Toast.makeText(LanguagePrefsActivity.this, LanguageManager.getString(LanguagePrefsActivity.this, "no_internet"), Toast.LENGTH_LONG).show();

                }
            }
        });

        enableToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (PreferenceManager.getDefaultSharedPreferences(LanguagePrefsActivity.this).getBoolean("push_notifications_active", false)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("REFRESH_ACTIVITY");
            // The receiver is registered only while the flag is set, and only for the
            // REFRESH_ACTIVITY action.
            registerReceiver(this.RefreshUnderlyingData, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws for a receiver that is not registered, for example when the
        // flag changed while the screen was paused. The catch absorbs that.
        try {
            if (PreferenceManager.getDefaultSharedPreferences(LanguagePrefsActivity.this).getBoolean("push_notifications_active", false))
                unregisterReceiver(this.RefreshUnderlyingData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableToolbar() {
        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            TextView tvTitle = findViewById(R.id.tvTitle);
            tvTitle.setText(LanguageManager.getString(this, "title_language"));
        }
    }

    /**
     * Every branch compares Utils.findLanguage(...).getLanguage() values rather than raw items. No
     * loop breaks, so the last matching row wins, and languageSelected is overwritten with that
     * getLanguage() value instead of the list item.
     */
    private void setSelectedLanguage(LanguageAdapter adapter){

        if (languageSelected == null || languageSelected.isEmpty()) {
            if (Arrays.asList(LanguageUtils.getLanguages()).contains(deviceLanguage)) {

                for (int i = 0; i < adapter.getCount(); i++) {
                    String item = adapter.getItem(i);
                    item = Utils.findLanguage(item).getLanguage();
                    if (item.equalsIgnoreCase(Utils.findLanguage(deviceLanguage).getLanguage())) {
                        adapter.setSelectedPosition(i);
                        languageSelected = item;
                    }
                }
            }
            else {
                for (int i = 0; i < adapter.getCount(); i++) {
                    String item = adapter.getItem(i);
                    item = Utils.findLanguage(item).getLanguage();
                    // When no choice is stored and the device language is not listed, the fallback
                    // is whatever row resolves to the same language as "en".
                    if (item.equalsIgnoreCase(Utils.findLanguage("en").getLanguage())) {
                        adapter.setSelectedPosition(i);
                        languageSelected = item;
                    }
                }
            }
        }
        else {
            for (int i = 0; i < adapter.getCount(); i++) {
                String item = adapter.getItem(i);
                String localizedString = Utils.findLanguage(item).getLanguage();
                if (localizedString.equalsIgnoreCase(Utils.findLanguage(languageSelected).getLanguage())) {
                    adapter.setSelectedPosition(i);
                    languageSelected = localizedString;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow set in enableToolbar simply closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private BroadcastReceiver RefreshUnderlyingData = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                if (intent != null) {
                    if (intent.getAction() != null && intent.getAction().equals("REFRESH_ACTIVITY")) {
                        // The broadcast must carry a non-null, non-empty string list containing
                        // GlobalConfiguration. Any other broadcast is ignored.
                        if (intent.getStringArrayListExtra("REFRESH_ACTIVITY") != null && intent
                                .getStringArrayListExtra("REFRESH_ACTIVITY").size() > 0 && intent
                                .getStringArrayListExtra("REFRESH_ACTIVITY").contains("GlobalConfiguration")) {
                            final AlertDialog.Builder builder = AcUtils.initAlertDialogBuilder(context);
                            builder.setMessage(LanguageManager.getString(LanguagePrefsActivity.this, "activity_refresh_message"));
                            builder.setPositiveButton(LanguageManager.getString(LanguagePrefsActivity.this, "button_text_ok"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // The refresh finishes this instance and starts a new one,
                                    // passing should_refresh_data as false.
                                    Intent partnerSettings = new Intent(LanguagePrefsActivity.this, LanguagePrefsActivity.class);
                                    partnerSettings.putExtra("should_refresh_data", false);
                                    finish();
                                    startActivity(partnerSettings);
                                    dialog.dismiss();
                                }
                            });
                            // The dialog is built only once, so later broadcasts show the first
                            // dialog with the first builder's OK handler. The isShowing check
                            // stops the dialog from being shown twice.
                            if (dialog == null) {
                                dialog = builder.create();
                                dialog.setCancelable(false);
                            }
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
