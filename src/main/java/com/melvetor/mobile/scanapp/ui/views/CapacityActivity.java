/*
 * Shows and edits the capacity of the current agent vehicle. onCreate loads the agent vehicle and
 * its vehicle. It then either shows an error in place of the input, when the agent vehicle has no
 * positive id, or fills in the name, the unit code and the current capacity. Saving parses the
 * text, stores the value with the time of the change, then calls the server off the main thread.
 * Success closes the screen; failure marks the row modified and keeps the screen open.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Vehicle;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.ui.ThemeManager;

import melvetor.mobile.scanapp.app.R;

import java.math.BigDecimal;

/**
 * The capacity of the agent's vehicle, in the vehicle's capacity unit. A new value is stored and
 * sent (AgentVehicle/Capacity); if the call fails the agent vehicle is left modified, so the sync
 * sends it with the capacity.
 */
public class CapacityActivity extends ESActivity {

    /**
     * Starts as an empty AgentVehicle, so a failed lookup still leaves an object for the id check
     * below.
     */
    private AgentVehicle agentVehicle = new AgentVehicle();
    private EditText etCapacity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_capacity);
        enableToolbar();
        DatabaseManager db = DatabaseManager.init(this);
        try {
            agentVehicle = AcUtils.GetCurrentAgentVehicle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Looked up before the id check; its name and capacity unit are used only when the id is
        // positive.
        Vehicle vehicle = db.getVehicleAdaptor().get(agentVehicle.get_fkVehicleId());
        etCapacity = findViewById(R.id.etCapacity);
        TextView bSave = findViewById(R.id.bSaveCapacity);
        bSave.setText(LanguageManager.getString(this, "button_text_save"));
        // A vehicle the server has not numbered yet can't take a capacity call.
        if (agentVehicle.get_id() <= 0) {
            ((TextView) findViewById(R.id.tvCapacityVehicle)).setText(LanguageManager.getString(this, "error_vehicle_first"));
            etCapacity.setVisibility(View.GONE);
            bSave.setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(R.id.tvCapacityVehicle)).setText(vehicle.get_name());
        ((TextView) findViewById(R.id.tvCapacityUnit)).setText(db.getCapacityUnitAdaptor().get(vehicle.get_fkCapacityUnitId()).get_code());
        // BigDecimal drops trailing zeros without switching to scientific notation: 12.50 shows as
        // 12.5 and 100.0 as 100. The separator is then localised.
        etCapacity.setText(AcUtils.ReplaceDefaultDecimalSeparator(this, BigDecimal.valueOf(agentVehicle.get_capacity()).stripTrailingZeros().toPlainString()));
        bSave.setOnClickListener(v -> saveCapacity());
    }

    private void saveCapacity() {
        try {
            // The text is brought back to the default separator before parsing, so a value typed
            // with the device's separator still parses. A value that fails to parse leaves the
            // stored capacity untouched.
            agentVehicle.set_capacity(Double.parseDouble(AcUtils.ReplaceDecimalSeparatorWithDefault(etCapacity.getText().toString())));
        } catch (NumberFormatException e) {
            Toast.makeText(this, LanguageManager.getString(this, "invalid_value") + ": " + LanguageManager.getString(this, "title_capacity"), Toast.LENGTH_LONG).show();
            return;
        }
        // The row is stored before the call, so the new capacity is kept even if the call fails.
        agentVehicle.set_dateCapacityChanged(System.currentTimeMillis());
        DatabaseManager.init(this).getAgentVehicleAdaptor().add(agentVehicle);
        new AsyncTask<Void, Void, RESTResponse>() {
            @Override
            protected RESTResponse doInBackground(Void... voids) {
                return ActionCenterCallManager.Send_Capacity_Call(CapacityActivity.this, agentVehicle);
            }

            @Override
            protected void onPostExecute(RESTResponse response) {
                if (response.is_successful()) {
                    finish();
                    return;
                }
                // On failure the entity state goes through changedState (1 stays 1, anything else
                // becomes 2) and the row is written again.
                agentVehicle.set_entityState(AgentActivity.changedState(agentVehicle.get_entityState()));
                DatabaseManager.init(CapacityActivity.this).getAgentVehicleAdaptor().add(agentVehicle);
                Toast.makeText(CapacityActivity.this, LanguageManager.getString(CapacityActivity.this, "msg_ws_call_failed"), Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    private void enableToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            ((TextView) findViewById(R.id.toolbar_title)).setText(LanguageManager.getString(this, "title_capacity"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen without saving.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
