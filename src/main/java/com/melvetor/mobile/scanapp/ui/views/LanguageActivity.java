/*
 * Shows the first-run language picker and hands the chosen language to a GetLanguageAsyncTask. On
 * create it runs the boot-time setup, fills the list from LanguageUtils.getLanguages(), and
 * preselects a row from the stored preference, then the device language, then en_GB. Next needs a
 * network connection and the phone-state permission before the task starts, and that launch is
 * written both in the click handler and in onRequestPermissionsResult. The static languageSelected
 * is shared by the list clicks, setSelectedLanguage and both task launches, and it keeps its value
 * across instances.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.LanguageUtils;
import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;
import com.melvetor.mobile.scanapp.service.ServiceBootStarter;
import com.melvetor.mobile.scanapp.ui.core.LanguageAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

public class LanguageActivity extends ESActivity {

    private TextView tvChoose;
    private TextView tvWelcome;
    private Button bNext;
    private ListView lvLanguages;

    /**
     * Language code of the default locale, as Locale.getLanguage() returns it. It is only read by
     * setSelectedLanguage, so it must be set before that call.
     */
    String deviceLanguage = "";

    /**
     * The code that Next sends. An empty string means nothing is chosen yet, which sends
     * setSelectedLanguage into its device-language and en_GB fallbacks.
     */
    public static String languageSelected = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start: the same set-up as after a reboot (database, strings, WorkDistributor schedule).
        new ServiceBootStarter().onReceive(this, new Intent(Intent.ACTION_BOOT_COMPLETED));

        deviceLanguage = Locale.getDefault().getLanguage();

        setContentView(R.layout.view_language);

        tvChoose = findViewById(R.id.tvChooseYourLanguage);
        tvWelcome = findViewById(R.id.tvWelcome);
        bNext = findViewById(R.id.bNext);
        lvLanguages = findViewById(R.id.lvLanguages);

        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network only a toast is shown, and no permission is requested.
                if (Utils.isNetworkAvailable(LanguageActivity.this)) {
                    new PermissionsManager(LanguageActivity.this).checkPermission(new String[]{android.Manifest.permission.READ_PHONE_STATE}, PermissionsManager.RequestCodes.PhoneState.getValue(), new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // languageSelected is read when the callable runs, so the last row
                            // tapped before that moment is the one sent.
                            new GetLanguageAsyncTask(LanguageActivity.this, languageSelected, 1, LanguageActivity.this).execute();
                            return null;
                        }
                    }
                    );
                }
                else {
                    Toast.makeText(LanguageActivity.this, LanguageManager.getString(LanguageActivity.this, "no_internet"), Toast.LENGTH_LONG).show();
                }
            }
        });

        // A stored choice takes precedence over the device language in setSelectedLanguage.
        languageSelected = PreferenceManager.getDefaultSharedPreferences(this).getString("languageSelected", "");
        // The adapter wraps the same array the item-click handler indexes, so a list position maps
        // directly to a language code.
        LanguageAdapter adapter = new LanguageAdapter(LanguageActivity.this, LanguageUtils.getLanguages(), true, - 1);
        lvLanguages.setAdapter(adapter);
        setSelectedLanguage(adapter);
        updateLanguage();

        lvLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((LanguageAdapter) lvLanguages.getAdapter()).setSelectedPosition(position);
                // This assumes the adapter shows LanguageUtils.getLanguages() in the same order.
                languageSelected = LanguageUtils.getLanguages()[position];
                ((LanguageAdapter) lvLanguages.getAdapter()).notifyDataSetChanged();
            }
        });


        enableToolbar();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once the login_succeed flag is stored, this screen closes on every resume, so returning
        // from later screens does not land here.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("login_succeed", false)) {
            finish();
        }
    }

    private void enableToolbar(){
        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("");
            final TextView tvToolbarTitle = findViewById(R.id.tvTitle);
            tvToolbarTitle.setText(LanguageManager.getString(this, "app_name"));
            // The title width is only known after layout, so centring is done in a global-layout
            // listener. The listener is never removed, so it runs again on every layout pass.
            tvToolbarTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    try {
                        Display display = getWindowManager().getDefaultDisplay();
                        float tvTitleCenter = (float) tvToolbarTitle.getWidth() / 2f;
                        // Places the title's left edge so that its middle sits at the screen's
                        // middle. For example, a display 1080 wide and a title 400 wide give x =
                        // 540 - 200 = 340.
                        float x = ((float) display.getWidth() / 2f) - tvTitleCenter;
                        tvToolbarTitle.animate().setDuration(0).x(x);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void setSelectedLanguage(LanguageAdapter adapter) {

        // There are three cases: a stored choice selects its own row; with no stored choice, the
        // device language is used if the list contains it, otherwise en_GB.
        if (languageSelected == null || languageSelected.isEmpty()) {
            if (Arrays.asList(LanguageUtils.getLanguages()).contains(deviceLanguage)) {

                for (int i = 0; i < adapter.getCount(); i++) {
                    String item = adapter.getItem(i);
                    // The break stops the search at the first case-insensitive match.
                    if (item.equalsIgnoreCase(deviceLanguage)) {
                        ((LanguageAdapter) lvLanguages.getAdapter()).setSelectedPosition(i);
                        languageSelected = item;
                        break;
                    }
                }
            }
            else {
                // This loop has no break, so the last en_GB row wins. If there is no such row,
                // languageSelected stays empty and no row is selected here.
                for (int i = 0; i < adapter.getCount(); i++) {
                    String item = adapter.getItem(i);
                    if (item.equalsIgnoreCase("en_GB")) {
                        ((LanguageAdapter) lvLanguages.getAdapter()).setSelectedPosition(i);
                        languageSelected = item;
                    }
                }
            }
        }
        else {
            for (int i = 0; i < adapter.getCount(); i++) {
                String item = adapter.getItem(i);
                // languageSelected is not overwritten, so the stored spelling is the one sent.
                if (item.equalsIgnoreCase(languageSelected)) {
                    ((LanguageAdapter) lvLanguages.getAdapter()).setSelectedPosition(i);
                    break;
                }
            }
        }

        ((LanguageAdapter) lvLanguages.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateLanguage();
        // Any stored language skips the picker and opens LoginActivity. This activity is not
        // finished, so onResume closes it after login.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getString("languageSelected", "").isEmpty()) {
            startActivity(new Intent(LanguageActivity.this, LoginActivity.class));
        }
    }

    private void updateLanguage(){

        tvWelcome.setText(LanguageManager.getString(this, "welcome"));
        tvChoose.setText(LanguageManager.getString(this, "select_language"));
        bNext.setText(LanguageManager.getString(this, "button_next"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the phone-state request is handled. The grant callback starts the same task as the
        // Next button.
        if (requestCode == PermissionsManager.RequestCodes.PhoneState.getValue())
        {
            new PermissionsManager(LanguageActivity.this).onRequestResultHandler(grantResults, new Callable<Void>() {
                @Override public Void call() throws Exception {
                    new GetLanguageAsyncTask(LanguageActivity.this, languageSelected, 1, LanguageActivity.this).execute();
                    return null;
                }
            });
        }
    }

}
