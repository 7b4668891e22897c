/*
 * Lets the user pick a container to add to, either by ID or by name, on two tabs that share one
 * AddToContainerViewModel. onCreate first marks the result as canceled. It then seeds the view
 * model from the CONTAINER_ID extra or from saved preferences, and only then calls initFragments.
 * That order matters, because initFragments reads those values to choose the starting tab.
 * onActivityResult writes scanned barcodes into the etContainer field. validateContainerId is a
 * static length check that shows a toast when it fails.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.BarcodeResult;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.AcFragmentPagerAdapter;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.AddToContainerViewModel;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.google.android.material.tabs.TabLayout;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class AddToContainerActivity extends ESActivity {

    public static final String CONTAINER_ID = "container_id";
    public static final String TEMPLATE_TAG = "template_tag";

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Obtained with this activity as owner, so fragments that request the same class with the
     * activity as owner get this same instance and its LiveData.
     */
    AddToContainerViewModel addToContainerViewModel;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_to_container);
        addToContainerViewModel = ViewModelProviders.of(this).get(AddToContainerViewModel.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The result defaults to canceled, so leaving by back or up reports canceled unless
        // RESULT_OK is set later. When the activity is embedded in a parent, the result goes to
        // the parent.
        if (getParent() == null)
            setResult(Activity.RESULT_CANCELED);
        else
            getParent().setResult(Activity.RESULT_CANCELED);

        // An explicit extra wins over the remembered "selected_container_template_id". When the
        // preferences are unset they yield "", so the length checks in initFragments get a string.
        if (getIntent().hasExtra(CONTAINER_ID))
            addToContainerViewModel.getContainerId().setValue(getIntent().getStringExtra(CONTAINER_ID));
        else
            addToContainerViewModel.getContainerId().setValue(
                    preferences.getString("selected_container_template_id",""));
        addToContainerViewModel.getContainerTemplateName().setValue(
                preferences.getString("selected_container_template_name",""));
        addToContainerViewModel.getContainerTemplateTag().setValue(
                preferences.getString("selected_container_template_tag",""));
        // Remembering the ID or name defaults to true when the preference has never been written.
        addToContainerViewModel.getShouldRememberIdOrName().setValue(
                preferences.getBoolean("remember_selection_container_id_or_name",true));
        initFragments();
    }

    private void initFragments() {
        viewPager = findViewById(R.id.viewPager);
        AcFragmentPagerAdapter adapter = new AcFragmentPagerAdapter(getSupportFragmentManager());

        ContainerIdFragment containerIdFragment = new ContainerIdFragment();
        adapter.addFragment(containerIdFragment, LanguageManager.getString(this,"container_id"));

        ContainerNameFragment containerNameFragment = new ContainerNameFragment();
        adapter.addFragment(containerNameFragment, LanguageManager.getString(this,"container_name"));

        viewPager.setAdapter(adapter);

        // Picks the starting tab. A non-empty ID opens the ID tab (0). Otherwise a non-empty
        // template tag opens the name tab (1). When both are empty the pager stays on its first
        // page. For example, an empty ID with tag "T1" opens the name tab.
        if (addToContainerViewModel.getContainerId().getValue().length() > 0)
            viewPager.setCurrentItem(0);
        else if (addToContainerViewModel.getContainerTemplateTag().getValue().length() > 0)
            viewPager.setCurrentItem(1);

        // Linked after the adapter is set, so the tabs take their titles from the page titles
        // added above.
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        try {
            Theme currentTheme = ThemeManager.GetCurrentTheme(this);
            // Theme colors apply only for a stored theme with a positive id and a non-empty button
            // color. Color.parseColor throws on a malformed string. The catch then leaves the
            // remaining default colors, though the indicator may already have been recolored.
            if (currentTheme != null && currentTheme.get_id() > 0 && currentTheme.get_buttonsBgColor().length() > 0) {
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor(currentTheme.get_buttonsBgColor()));
                if (currentTheme.get_navBarTextColor().length() > 0)
                    tabLayout.setTabTextColors(Color.parseColor(currentTheme.get_navBarTextColor()),
                            Color.parseColor(currentTheme.get_buttonsBgColor()));
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate, so the title and recoloring are applied again
        // each time the screen returns to the foreground.
        enableToolbar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            // Result of the barcode scanner
            if (requestCode == ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE) {
                // Each scanned result is sanitized and written into the same etContainer field.
                // Every result replaces the previous one, so with several barcodes only the last
                // one remains.
                ArrayList<BarcodeResult> barcodeResults = intent.getParcelableArrayListExtra("BARCODE_RESULT");
                if (barcodeResults != null) {
                    for (BarcodeResult barcodeResult : barcodeResults) {
                        String code = AcUtils.SanitizeBarcode(barcodeResult.barcodeString);
                        ((AcEditText)findViewById(R.id.etContainer)).setText(code);
                    }
                }
            }
        }
    }

    private void enableToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(
                    ThemeManager.RecolorActionBarButtonDrawable(this,R.drawable.ic_arrow_back));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle("");
            TextView toolbarTitle = findViewById(R.id.toolbar_title);
            toolbarTitle.setText(LanguageManager.getString(this,"title_add_to_container"));
            ThemeManager.RecolorTextView(this, toolbarTitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, and the call still falls through to super, whose
        // return value is passed back.
        if (item.getItemId() == android.R.id.home) { finish(); }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A valid ID has 3 to 50 characters inclusive. An empty ID shows "no_container_alert". Lengths
     * 1–2 or over 50 show "container_id_error". For example, "AB" returns false with the error
     * toast, and "ABC" returns true.
     */
    static boolean validateContainerId(Context context, String containerId) {
        if (containerId.length() < 3 || containerId.length() > 50) {
            if (containerId.length() == 0)
                Toast.makeText(context, LanguageManager.getString(context,"no_container_alert"), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, LanguageManager.getString(context,"container_id_error"), Toast.LENGTH_LONG).show();
            return false;
        } else return true;
    }
}
