/*
 * Shows one list built from the database: a vehicle header, the action center's vehicles, a
 * spacer, an insurance header and its insurances. Each row is ticked from the agent vehicle held
 * in the static _selectedAgentVehicle. The static tick handlers write the agent vehicle or an
 * agent-vehicle-info record to the local database, set the static changed flag and update the
 * ticks. When something changed, onPause sends vehicles and then infos on a background thread,
 * moving infos from a local vehicle id to the server's id in between.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.constants.EntityState;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentVehicleInfoAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicleInfo;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Vehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.VehicleInfo;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.service.SyncManager;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.VehicleScreenItemsListAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * The current action center's vehicles (one can be the agent's) and insurances (any number, for
 * the chosen vehicle). Every tick is stored at once; the changes are sent when the screen is left.
 */
public class VehicleActivity2 extends ESActivity {

    /** The agent's vehicle: a blank one (id -1) while there is none. */
    public static AgentVehicle _selectedAgentVehicle = new AgentVehicle();
    /** True once a vehicle is ticked here. */
    public static boolean chosenVehicle = false;

    /**
     * Static so the static handlers can reach it; loadItems clears and refills it, and the adapter
     * holds the same list.
     */
    private static final ArrayList<VehicleScreenItem> items = new ArrayList<>();
    /**
     * Set by either handler and cleared in onPause before the sync starts, so each pause sends the
     * changes once.
     */
    private static boolean changed = false;
    private VehicleScreenItemsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_vehicle);
        enableToolbar();
        DatabaseManager.init(this);
        try {
            // If reading fails, the previous static value, possibly the blank one, stays in use.
            _selectedAgentVehicle = AcUtils.GetCurrentAgentVehicle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        chosenVehicle = false;
        loadItems();
        adapter = new VehicleScreenItemsListAdapter(this, items);
        ((ListView) findViewById(R.id.lvVehicle)).setAdapter(adapter);
    }

    private void loadItems() {
        DatabaseManager db = DatabaseManager.init(this);
        long acId = AcUtils.GetCurrentActionCenterId(this);
        // A deleted agent vehicle counts as none, so no vehicle or insurance row is ticked.
        boolean hasVehicle = _selectedAgentVehicle.get_id() != -1 && !_selectedAgentVehicle.is_deleted();
        items.clear();
        // Header and spacer rows use id -1 and are never ticked.
        items.add(new VehicleScreenItem(2, -1, LanguageManager.getString(this, "title_vehicle"), "ic_vehicle", false));
        for (Vehicle vehicle : db.getVehicleAdaptor().getAllNotDeletedByAcID(acId))
            items.add(new VehicleScreenItem(0, vehicle.get_id(), vehicle.get_name(), "", hasVehicle && _selectedAgentVehicle.get_fkVehicleId() == vehicle.get_id()));
        items.add(new VehicleScreenItem(3, -1, "", "", false));
        items.add(new VehicleScreenItem(2, -1, LanguageManager.getString(this, "insurance"), "ic_insurance", false));
        for (VehicleInfo insurance : db.getVehicleInfoAdaptor().getAllNotDeletedByAcID(acId)) {
            // Looked up for every insurance; a record with id -1 means the agent vehicle has none
            // for it.
            AgentVehicleInfo info = db.getAgentVehicleInfoAdaptor().getByAgentVehicleIdAndVehicleInfoId(_selectedAgentVehicle.get_id(), insurance.get_id());
            items.add(new VehicleScreenItem(1, insurance.get_id(), insurance.get_name(), "", hasVehicle && info.get_id() != -1 && !info.is_deleted()));
        }
    }

    /**
     * Ticking a vehicle makes it the agent's (the agent vehicle is created if there is none);
     * ticking the agent's vehicle again removes it.
     */
    public static void VehicleCheckButtonPressed(Context context, long vehicleId) {
        AgentVehicle vehicle = _selectedAgentVehicle;
        // True unless the tap is on the vehicle already chosen and not deleted. For example, with
        // the agent vehicle on vehicle 7, tapping 7 gives false and marks it deleted, while
        // tapping 9 gives true and switches it to 9.
        chosenVehicle = vehicle.get_id() == -1 || vehicle.is_deleted() || vehicle.get_fkVehicleId() != vehicleId;
        if (vehicle.get_id() == -1) {
            // A new record takes a local id from AgentActivity; onPause treats ids below -1 as
            // local.
            vehicle.set_id(AgentActivity.newLocalId());
            vehicle.set_entityState(EntityState.ADDED);
        } else {
            vehicle.set_entityState(AgentActivity.changedState(vehicle.get_entityState()));
        }
        vehicle.set_fkVehicleId(vehicleId);
        vehicle.set_deleted(!chosenVehicle);
        // Stored at once on every tap, whether it chooses or removes.
        DatabaseManager.init(context).getAgentVehicleAdaptor().add(vehicle);
        changed = true;
        // The cast requires the caller's context to be this activity. The whole list is rebuilt
        // because a vehicle change also changes which insurances are ticked.
        VehicleActivity2 activity = (VehicleActivity2) context;
        activity.loadItems();
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * Adds the insurance to the agent's vehicle, or removes it when it is already there.
     */
    public static void VehicleInfoCheckButtonPressed(VehicleInfo insurance) {
        try {
            AgentVehicleInfoAdaptor adaptor = DatabaseManager.Instance().getAgentVehicleInfoAdaptor();
            // Keyed by the agent vehicle's current id, which may still be a local one until
            // onPause relinks it.
            AgentVehicleInfo info = adaptor.getByAgentVehicleIdAndVehicleInfoId(_selectedAgentVehicle.get_id(), insurance.get_id());
            if (info.get_id() == -1) {
                info.set_id(AgentActivity.newLocalId());
                info.set_fkAgentVehicleId(_selectedAgentVehicle.get_id());
                info.set_fkVehicleInfoId(insurance.get_id());
                info.set_entityState(EntityState.ADDED);
            } else {
                // An existing record toggles between deleted and present.
                info.set_deleted(!info.is_deleted());
                info.set_entityState(AgentActivity.changedState(info.get_entityState()));
            }
            adaptor.add(info);
            changed = true;
            // Updates only the matching insurance row's tick in place, instead of rebuilding the
            // list.
            for (VehicleScreenItem item : items)
                if (item.get_type() == 1 && item.get_id() == insurance.get_id()) item._checked = !info.is_deleted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the agent vehicle, then its insurances. A new vehicle gets its id from the server, so
     * the insurances made for its local id are moved to that id first.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!changed) return;
        // Cleared before the task starts, so ticks made afterwards mark a new change for the next
        // pause.
        changed = false;
        // The application context lets the background task outlive this activity.
        final Context context = getApplicationContext();
        // Captured before the send, since the send can give the vehicle a server id.
        final long localId = _selectedAgentVehicle.get_id();
        AsyncTask.execute(() -> {
            SyncManager.sync_SendAgentVehicles(context);
            try {
                AgentVehicle current = AcUtils.GetCurrentAgentVehicle();
                long newId = current.get_id();
                AgentVehicleInfoAdaptor adaptor = DatabaseManager.init(context).getAgentVehicleInfoAdaptor();
                // Only a local id (below -1) that the server replaced with a positive one needs
                // its infos moved; for example, local -5 becoming 120 moves every info with
                // vehicle id -5 to 120.
                if (localId < -1 && newId > 0)
                    for (AgentVehicleInfo info : adaptor.getAllByAgentVehicleId(localId)) {
                        info.set_fkAgentVehicleId(newId);
                        adaptor.add(info);
                    }
                // Replaces the static only if no tap changed its id while the send ran.
                if (_selectedAgentVehicle.get_id() == localId) _selectedAgentVehicle = current;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Infos are sent last so that moved records go out with the server id; this runs even
            // when the relinking failed.
            SyncManager.sync_sendAgentVehicleInfo(context);
        });
    }

    private void enableToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            ((TextView) findViewById(R.id.toolbar_title)).setText(LanguageManager.getString(this, "title_vehicle"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closing still runs onPause, which sends any pending changes.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row; get_type: 0 vehicle, 1 insurance, 2 header with icon, 3 spacer.
     */
    public static class VehicleScreenItem {
        private final int _type;
        private final long _id;
        private final String _text;
        private final String _icon;
        /**
         * Not final: VehicleInfoCheckButtonPressed flips it in place.
         */
        private boolean _checked;

        VehicleScreenItem(int type, long id, String text, String icon, boolean checked) {
            _type = type;
            _id = id;
            _text = text;
            _icon = icon;
            _checked = checked;
        }

        public int get_type() {
            return _type;
        }

        public long get_id() {
            return _id;
        }

        public String get_text() {
            return _text;
        }

        public String get_icon() {
            return _icon;
        }

        public boolean is_checked() {
            return _checked;
        }
    }
}
