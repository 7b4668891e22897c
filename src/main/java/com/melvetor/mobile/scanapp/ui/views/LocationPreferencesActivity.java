/*
 * Manages one checkbox that turns event position recording on or off. The box is shown checked
 * only when the stored flag, the device location services and a fine or coarse location permission
 * all hold. A click records the intended state, then asks PermissionsManager for location
 * permissions. eventPositionButtonAction then stores the flag and runs the location manager, or,
 * when services are off, unchecks the box and offers the system settings. onResume refreshes the
 * labels, the box and the toolbar, so the screen reflects changes made in the settings screen.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;
import com.melvetor.mobile.scanapp.ui.ThemeManager;

import melvetor.mobile.scanapp.app.R;

import java.util.concurrent.Callable;

public class LocationPreferencesActivity extends ESActivity {
    /**
     * Holds the state the user clicked to, because the click handler may uncheck the box while
     * permission is pending. The permission result puts this state back. The default true is used
     * only if no click happened first.
     */
    private boolean requestedChecked = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_location_preferences);
        final CheckBox cbEventPosition = findViewById(R.id.cbEventPosition);
        // All three conditions must hold. For example, a stored flag with location services off
        // shows the box unchecked.
        boolean isAcLocationEnabled = AcUtils.is_eventLocationEnabled(LocationPreferencesActivity.this) && AcUtils.isLocationSettingsEnabled(LocationPreferencesActivity.this) && isLocationPermissionTrue();
        cbEventPosition.setChecked(isAcLocationEnabled);
        cbEventPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestedChecked = cbEventPosition.isChecked();
                // Without any location permission, the box appears unchecked until a grant
                // restores requestedChecked.
                if (!isLocationPermissionTrue()) {
                    cbEventPosition.setChecked(false);
                }
                new PermissionsManager(LocationPreferencesActivity.this).checkPermission(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionsManager.RequestCodes.LocationStart.getValue(), new Callable<Void>() {
                            @Override
                            public Void call() {
                                eventPositionButtonAction(cbEventPosition);
                                return null;
                            }
                        }
                );
            }
        });
    }

    private boolean isLocationPermissionTrue() {
        // Either permission is enough, because the two checks are joined with OR.
        return ActivityCompat.checkSelfPermission(LocationPreferencesActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LocationPreferencesActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets the stored flag from the checkbox state, which the caller has already set. The location
     * manager is started for both on and off. If services are off, the flag is left as is, the box
     * is unchecked, and the user is prompted.
     */
    private void eventPositionButtonAction(CheckBox cb) {
        boolean isLocationServicesEnabled = AcUtils.isLocationSettingsEnabled(this);
        if (isLocationServicesEnabled) {
            if (!cb.isChecked()) {
                AcUtils.set_eventPositionEnabled(LocationPreferencesActivity.this, false);
            } else {
                AcUtils.set_eventPositionEnabled(LocationPreferencesActivity.this, true);
            }
            startLocationTracking();
        } else {
            // The stored flag is left as it is, so update_EventPosition can check the box again
            // once services are turned on.
            cb.setChecked(false);
            showLocationSettingDialog();
        }
    }

    private void startLocationTracking() {
        AcUtils.executeAcLocationManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLanguage();
        // Runs on every resume, including the return from the system location settings.
        update_EventPosition();
        enableToolbar();
    }

    private void enableToolbar() {
        // Set a Toolbar to replace the ActionBar.
        final Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(LocationPreferencesActivity.this, R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            TextView tvTitle = findViewById(R.id.tvTitle);
            tvTitle.setText(LanguageManager.getString(this, "title_location"));
            ThemeManager.RecolorTextView(this, tvTitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showLocationSettingDialog() {
        // The check is repeated here, so no dialog appears if services came on in the meantime.
        if (!AcUtils.isLocationSettingsEnabled(LocationPreferencesActivity.this)) {
            final AlertDialog alertDialog = AcUtils.initAlertDialogBuilder(LocationPreferencesActivity.this).create();
            alertDialog.setMessage(LanguageManager.getString(this, "location_services_disabled"));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, LanguageManager.getString(this, "open_location_settings"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system location-source settings. The result is seen in onResume,
                    // not here.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    alertDialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, LanguageManager.getString(this, "button_text_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Changes the box only when the stored flag is true. With services off, it unchecks the box.
     * With services on and a permission held, it checks the box. Otherwise the box keeps its
     * current state, so a box the user unchecked is never forced on here.
     */
    private void update_EventPosition() {
        boolean isLocationServicesEnabled = AcUtils.isLocationSettingsEnabled(this);
        boolean isEventPositionEnabled = AcUtils.is_eventLocationEnabled(LocationPreferencesActivity.this);

        CheckBox checkBox = findViewById(R.id.cbEventPosition);
        if (!isLocationServicesEnabled) {
            if (isEventPositionEnabled) {
                if (checkBox != null){
                    checkBox.setChecked(false);
                }
            }
        } else {
            if (isEventPositionEnabled && isLocationPermissionTrue()) {
                if (checkBox != null){
                    checkBox.setChecked(true);
                }
            }
        }
    }

    private void updateLanguage() {

        TextView tvInfo_EventPosition = findViewById(R.id.tvInfo_EventPosition);
        // Texts come from LanguageManager by key, so they follow the loaded language.
        tvInfo_EventPosition.setText(LanguageManager.getString(this, "location_when_in_use"));

        CheckBox cbEventPosition = findViewById(R.id.cbEventPosition);
        cbEventPosition.setText(LanguageManager.getString(this, "event_position"));

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant sets the box as the click left it and leads into the same toggle.
        if (requestCode == PermissionsManager.RequestCodes.LocationStart.getValue()) {
            // The callable captures this view, so the box state and the toggle apply to the
            // on-screen checkbox.
            final CheckBox cbEventPosition = findViewById(R.id.cbEventPosition);
            new PermissionsManager(this).onRequestResultHandler(grantResults, new Callable<Void>() {
                        @Override
                        public Void call() {
                            cbEventPosition.setChecked(requestedChecked);
                            eventPositionButtonAction(cbEventPosition);
                            return null;
                        }
                    }
            );
        }
    }
}
