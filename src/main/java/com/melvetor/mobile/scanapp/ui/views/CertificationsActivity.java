/*
 * Lists the current action center's non-deleted driver certifications with the stored values of
 * one owner: the current operator when its id is positive, otherwise the current agent. Edits
 * collect as ChangedCertification entries in the static fields. Leaving the screen writes them to
 * the matching operator or agent table, deletes replaced photos and starts the matching send.
 * Photo results go through AgentActivity.applyPhotoResult into the entry awaiting a photo. Local
 * ids and entity states come from AgentActivity's helpers, so both screens draw from one id
 * sequence.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.melvetor.mobile.scanapp.constants.EntityState;
import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorCertification;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;
import com.melvetor.mobile.scanapp.kotlin.view_models.CertificationsViewModel;
import com.melvetor.mobile.scanapp.service.SyncManager;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.CertificatesListAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * The current action center's driver certifications with the values of the current operator, or
 * of the agent when none is chosen. Edits collect in the statics below and are saved to the
 * database when the screen is left, then sent in the background.
 */
public class CertificationsActivity extends ESActivity {

    /**
     * Looked up by certification id through getChangedCertificationById; cleared on a fresh visit
     * and after a save.
     */
    public static ArrayList<ChangedCertification> _changedCertifications = new ArrayList<>();
    public static ArrayList<ChangedCertification> _photosToDelete = new ArrayList<>();
    /**
     * The certification that a camera or gallery result goes into; -1 when no photo is awaited.
     */
    public static long _awaitingPhoto_ChangedCertificationId = -1;
    /**
     * onBackPressed saves only when this flag is true.
     */
    public static boolean _chosenCertification = false;

    private final ArrayList<AgentCertification> agentCertifications = new ArrayList<>();
    private final ArrayList<OperatorCertification> operatorCertifications = new ArrayList<>();
    private CertificationsViewModel certificationsViewModel;
    private CertificatesListAdapter adapter;
    /**
     * True only when the current operator id is positive; it decides which table ownerId refers
     * to.
     */
    private boolean operatorSelected;
    private long ownerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_certifications);
        certificationsViewModel = ViewModelProviders.of(this).get(CertificationsViewModel.class);
        // A fresh visit drops earlier edits; a recreated screen keeps them.
        if (savedInstanceState == null) clearChanges();
        enableToolbar();
        DatabaseManager.init(this);
        // If the operator lookup throws, ownerId stays 0, so the agent is used.
        try {
            ownerId = AcUtils.GetCurrentOperatorId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        operatorSelected = ownerId > 0;
        if (!operatorSelected) ownerId = AcUtils.GetCurrentAgentId_optimized(this);
        loadValues();
        // The adapter receives both value lists, but loadValues fills only the one for the chosen
        // owner.
        adapter = new CertificatesListAdapter(this, DatabaseManager.init(this).getDriverCertificationAdaptor()
                .getAllNotDeletedForSpecificAC(AcUtils.GetCurrentActionCenterId(this)), operatorSelected,
                agentCertifications, operatorCertifications, certificationsViewModel);
        ((ListView) findViewById(R.id.lvCertifications)).setAdapter(adapter);
    }

    private void loadValues() {
        DatabaseManager db = DatabaseManager.init(this);
        agentCertifications.clear();
        operatorCertifications.clear();
        // Whole tables are read and filtered here. With operatorSelected false, the operator list
        // stays empty, and the reverse holds when it is true.
        for (AgentCertification certification : db.getAgentCertificationAdaptor().getAll())
            if (!operatorSelected && certification.get_fkAgentId() == ownerId) agentCertifications.add(certification);
        for (OperatorCertification certification : db.getOperatorCertificationAdaptor().getAll())
            if (operatorSelected && certification.get_fkOperatorId() == ownerId) operatorCertifications.add(certification);
    }

    /**
     * Writes each changed value (a new row gets a local id and entity state 1, an existing one 2),
     * deletes the replaced photos and sends the changed rows in the background.
     */
    private void saveData() {
        DatabaseManager db = DatabaseManager.init(this);
        for (ChangedCertification changed : _changedCertifications) {
            if (operatorSelected) {
                OperatorCertification certification = db.getOperatorCertificationAdaptor().getByOperatorAndCertificationId(ownerId, changed.get_id());
                if (certification.get_id() == -1) {
                    certification.set_id(AgentActivity.newLocalId());
                    certification.set_fkOperatorId(ownerId);
                    certification.set_fkCertificationId(changed.get_id());
                }
                // For example, a row just given local id -5000 is marked added (1). A row with
                // server id 42 becomes 2 unless it is still in state 1.
                certification.set_entityState(certification.get_id() < -1 ? EntityState.ADDED : AgentActivity.changedState(certification.get_entityState()));
                certification.set_value(changed.get_value());
                db.getOperatorCertificationAdaptor().add(certification);
            } else {
                AgentCertification certification = db.getAgentCertificationAdaptor().getByAgentAndCertificationId(ownerId, changed.get_id());
                if (certification.get_id() == -1) {
                    certification.set_id(AgentActivity.newLocalId());
                    certification.set_fkAgentId(ownerId);
                    certification.set_fkCertificationId(changed.get_id());
                }
                certification.set_entityState(certification.get_id() < -1 ? EntityState.ADDED : AgentActivity.changedState(certification.get_entityState()));
                certification.set_value(changed.get_value());
                db.getAgentCertificationAdaptor().add(certification);
            }
        }
        // Replaced photos are deleted only after the new values are stored, and only the app's own
        // pictures.
        AgentActivity.deletePhotos(_photosToDelete);
        clearChanges();
        final Context context = getApplicationContext();
        // Only the table that was just written is sent.
        AsyncTask.execute(operatorSelected ? () -> SyncManager.sync_sendOperatorCertifications(context) : () -> SyncManager.sync_sendAgentCertifications(context));
    }

    private static void clearChanges() {
        _changedCertifications.clear();
        _photosToDelete.clear();
        _awaitingPhoto_ChangedCertificationId = -1;
        _chosenCertification = false;
    }

    public static ChangedCertification getChangedCertificationById(long id) {
        return AgentActivity.findById(_changedCertifications, id, new ChangedCertification());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is left to the superclass.
        if (requestCode != ApplicationSettings.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && requestCode != ApplicationSettings.SELECT_IMAGE_ACTIVITY_REQUEST_CODE) return;
        AgentActivity.applyPhotoResult(this, requestCode, resultCode, data, _photosToDelete,
                getChangedCertificationById(_awaitingPhoto_ChangedCertificationId));
        _awaitingPhoto_ChangedCertificationId = -1;
        // Only the list is redrawn; loadValues is not run again, since nothing was written to the
        // database.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the take-photo code is handled here; other codes go only to the superclass.
        if (requestCode == PermissionsManager.RequestCodes.TakePhoto.getValue())
            new PermissionsManager(this).onRequestResultHandler(grantResults, () -> {
                certificationsViewModel.showImageAlertDialog();
                return null;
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
            ((TextView) findViewById(R.id.toolbar_title)).setText(LanguageManager.getString(this, "title_certifications"));
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen saves without asking, and only when something changed. The next fresh
        // visit clears any edits left behind.
        if (_chosenCertification) saveData();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A changed value for the driver certification with the id; id -1 stands for none.
     */
    public static class ChangedCertification extends AgentActivity.ChangedItemValue {
        /**
         * Passed to findById as the not-found result, so an unmatched lookup gets a new entry with
         * id -1 and an empty value. Extending ChangedItemValue is what lets AgentActivity's
         * generic helpers take these entries.
         */
        public ChangedCertification() {
        }

        public ChangedCertification(long id, String value) {
            super(id, value);
        }
    }
}
