/*
 * Shows and edits the current agent's profile as a list of rows. loadItems builds the rows from
 * the database, putting any pending edit from the static fields in place of the stored value.
 * AskToSaveData stands in front of leaving the screen or taking a photo. saveData checks the
 * changed fields, writes the agent, property and licence rows, deletes replaced photos, clears the
 * pending edits, starts the sends and rebuilds the rows. Camera and gallery results pass through
 * applyPhotoResult into the changed entry that is awaiting a photo. CertificationsActivity and
 * CapacityActivity reuse the static helpers changedState, newLocalId, deletePhotos, findById and
 * applyPhotoResult.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.melvetor.mobile.scanapp.constants.EntityState;
import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentProperty;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CustomProperty;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.DriverLicense;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;
import com.melvetor.mobile.scanapp.kotlin.view_models.AgentViewModel;
import com.melvetor.mobile.scanapp.service.SyncManager;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.AgentScreenItemsListAdapter;

import melvetor.mobile.scanapp.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The agent's profile: name, phone, e-mail, then the custom properties and driver licences of the
 * current action center. Edits collect in the statics below (they outlive a trip to the camera)
 * until saved to the database; SyncManager then sends the changed rows.
 */
public class AgentActivity extends ESActivity {

    /** Row type (4 or 6) and changed-entry id a photo result (1128 camera, 1129 gallery) belongs to. */
    public static int _awaitingPhotoItemType = -1;
    /**
     * onActivityResult resets both fields to -1 after each photo result. A type of 6 looks the id
     * up among the driver licences; any other type looks it up among the custom properties.
     */
    public static long _awaitingPhoto_ChangedItemId = -1;
    /** Unsaved values by custom property id and by driver licence id; replaced photos to delete once saved. */
    public static ArrayList<ChangedItemValue> _changedCustomProperties = new ArrayList<>();
    public static ArrayList<ChangedItemValue> _changedDriverLicenses = new ArrayList<>();
    public static ArrayList<ChangedItemValue> _photosToDelete = new ArrayList<>();
    /**
     * These three flags are all that AskToSaveData checks: when all are false it skips the dialog,
     * whatever the lists hold.
     */
    public static boolean _chosenCustomProperty = false;
    public static boolean _chosenDriverLicense = false;
    public static boolean _chosenNewUserInfo = false;
    /** Null while the field is unchanged. */
    public static String _newName, _newPhone, _newEmail;

    /** The reason the adapter gives before a photo: there "no" keeps the edits for later. */
    private static final int ASK_BEFORE_PHOTO = 10;
    /**
     * The last id handed out by newLocalId. It is static, so every caller in the process shares
     * one sequence, CertificationsActivity included.
     */
    private static long lastLocalId = -1;

    /**
     * The rows shown by the adapter. loadItems rebuilds this list in place, so the adapter keeps
     * the same list object.
     */
    private final ArrayList<AgentScreenItem> items = new ArrayList<>();
    private AgentScreenItemsListAdapter adapter;
    private AgentViewModel agentViewModel;
    private Agent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_agent);
        agentViewModel = ViewModelProviders.of(this).get(AgentViewModel.class);
        // A new visit starts clean; a recreated screen keeps the edits.
        if (savedInstanceState == null) clearChanges();
        enableToolbar();
        // The adapter is created before loadItems runs, because loadItems ends by notifying it.
        adapter = new AgentScreenItemsListAdapter(this, items, this, agentViewModel);
        ((ListView) findViewById(R.id.lvAgent)).setAdapter(adapter);
        loadItems();
    }

    /**
     * Rebuilds every row in a fixed order: name, phone and e-mail; then one label followed by the
     * non-deleted custom properties; then one header followed by the licences. A pending edit
     * replaces the stored value in any row. It runs on create, after a save and after each photo
     * result.
     */
    private void loadItems() {
        DatabaseManager db = DatabaseManager.init(this);
        agent = AcUtils.GetCurrentAgent(this);
        long acId = AcUtils.GetCurrentActionCenterId(this);
        items.clear();
        items.add(new AgentScreenItem(0, agent.get_id(), "ic_agent", text("name_placeholder"), text("enter_name"), _newName != null ? _newName : agent.get_name(), -1, -1));
        items.add(new AgentScreenItem(1, agent.get_id(), "ic_phone", text("phone"), text("phone"), _newPhone != null ? _newPhone : agent.get_phone(), -1, -1));
        items.add(new AgentScreenItem(2, agent.get_id(), "ic_email", text("email"), text("email"), _newEmail != null ? _newEmail : agent.get_email(), -1, -1));
        // Makes the label row with the action center's name appear once, and only when at least
        // one non-deleted property exists.
        boolean labelAdded = false;
        for (CustomProperty property : db.getCustomPropertyAdaptor().getAll_byActionCenterId(acId)) {
            if (property.is_deleted()) continue;
            if (!labelAdded) items.add(new AgentScreenItem(7, -1, "", "", AcUtils.GetCurrentActionCenter(this).get_name(), "", -1, -1));
            labelAdded = true;
            ChangedItemValue changed = getChangedCustomPropertyById(property.get_id());
            // An id other than -1 means findById found a pending edit for this property; otherwise
            // the agent's stored value is read.
            items.add(new AgentScreenItem(4, property.get_id(), "", "", property.get_name(), changed.get_id() != -1 ? changed.get_value()
                    : db.getAgentPropertyAdaptor().getByAgentIdAndPropertyId(agent.get_id(), property.get_id()).get_value(), property.get_type(), -1));
        }
        ArrayList<DriverLicense> licenses = db.getDriverLicenseAdaptor().getAll_byActionCenterId_notDeleted(acId);
        // The licence header is added only when there is at least one licence.
        if (!licenses.isEmpty()) items.add(new AgentScreenItem(5, -1, "ic_driver_license", "", text("driver_licenses"), "", -1, -1));
        for (DriverLicense license : licenses) {
            ChangedItemValue changed = getChangedDriverLicenseById(license.get_id());
            items.add(new AgentScreenItem(6, license.get_id(), "", "", license.get_name(), changed.get_id() != -1 ? changed.get_value()
                    : db.getAgentLicenseAdaptor().getByAgentAndLicenseId(agent.get_id(), license.get_id()).get_value(), -1, license.get_type()));
        }
        adapter.notifyDataSetChanged();
    }

    private String text(String key) {
        return LanguageManager.getString(this, key);
    }

    /**
     * Runs next at once when nothing is changed; otherwise asks first. "Yes" saves (a refused value
     * stops here), "no" goes on without saving and, except before a photo, drops the edits.
     */
    public void AskToSaveData(final int reason, final Callable<Void> next) {
        // If any of the three flags is set, something may be unsaved, so the dialog is shown.
        if (!_chosenNewUserInfo && !_chosenCustomProperty && !_chosenDriverLicense) {
            call(next);
            return;
        }
        AcUtils.initAlertDialogBuilder(this).setMessage(text("save_changes"))
                .setPositiveButton(text("button_text_yes"), (dialog, which) -> {
                    // saveData returns false when it refuses a field. next then does not run, and
                    // the user stays on the screen with the edits kept.
                    if (saveData()) call(next);
                })
                .setNegativeButton(text("button_text_no"), (dialog, which) -> {
                    // Before a photo the edits are kept, because the screen returns to them after
                    // the camera or gallery. Any other reason drops them.
                    if (reason != ASK_BEFORE_PHOTO) clearChanges();
                    call(next);
                }).show();
    }

    /**
     * Any exception from the continuation is printed and swallowed, so it never propagates out of
     * a dialog button.
     */
    private static void call(Callable<Void> callable) {
        try {
            callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the changed name (AcUtils.isName), phone and e-mail, writes the agent and the changed
     * properties and licences (a new row gets a local id and entity state 1, an existing one 2),
     * deletes the replaced photos and sends it all in the background.
     */
    private boolean saveData() {
        // All three checks run before anything is written. A refused value therefore leaves both
        // the database and the pending edits as they were.
        if (_newName != null && !AcUtils.isName(_newName)) return refuse("name_placeholder");
        if (_newPhone != null && !AcUtils.isPhone(_newPhone)) return refuse("phone");
        if (_newEmail != null && !AcUtils.isEmail(_newEmail)) return refuse("email");
        DatabaseManager db = DatabaseManager.init(this);
        if (_chosenNewUserInfo) {
            if (_newName != null) agent.set_name(_newName);
            if (_newPhone != null) agent.set_phone(_newPhone);
            if (_newEmail != null) agent.set_email(_newEmail);
            // For example, an agent still in state 1 stays 1, and an agent in any other state
            // becomes 2.
            agent.set_entityState(changedState(agent.get_entityState()));
            db.getAgentAdaptor().add(agent);
        }
        for (ChangedItemValue changed : _changedCustomProperties) {
            AgentProperty property = db.getAgentPropertyAdaptor().getByAgentIdAndPropertyId(agent.get_id(), changed.get_id());
            // An id of -1 is taken to mean no row exists yet. The row is then numbered locally and
            // linked to this agent and property.
            if (property.get_id() == -1) {
                property.set_id(newLocalId());
                property.set_fkAgentId(agent.get_id());
                property.set_fkCustomPropertyId(changed.get_id());
            }
            // Local ids are below -1. So a row numbered just now and a row saved earlier but not
            // yet sent are both marked added, while a row with a server id goes through
            // changedState.
            property.set_entityState(property.get_id() < -1 ? EntityState.ADDED : changedState(property.get_entityState()));
            property.set_value(changed.get_value());
            db.getAgentPropertyAdaptor().add(property);
        }
        for (ChangedItemValue changed : _changedDriverLicenses) {
            AgentLicense license = db.getAgentLicenseAdaptor().getByAgentAndLicenseId(agent.get_id(), changed.get_id());
            if (license.get_id() == -1) {
                license.set_id(newLocalId());
                license.set_fkAgentId(agent.get_id());
                license.set_fkLicenseId(changed.get_id());
            }
            license.set_entityState(license.get_id() < -1 ? EntityState.ADDED : changedState(license.get_entityState()));
            license.set_value(changed.get_value());
            db.getAgentLicenseAdaptor().add(license);
        }
        // Replaced photos are removed only here, after the new values are stored.
        deletePhotos(_photosToDelete);
        // The edits are cleared before loadItems, so the rows are rebuilt from what was just
        // stored rather than from the pending edits.
        clearChanges();
        // The application context is captured so that the background work does not hold on to this
        // activity.
        final Context context = getApplicationContext();
        // The three sends run one after another in a single background task: the agent first, then
        // the properties, then the licences.
        AsyncTask.execute(() -> {
            SyncManager.sync_sendAgent(context);
            SyncManager.sync_sendAgentProperties(context);
            SyncManager.sync_sendAgentLicenses(context);
        });
        loadItems();
        return true;
    }

    /**
     * Names the failed field in a toast and returns false, so saveData can return the result
     * directly.
     */
    private boolean refuse(String fieldKey) {
        Toast.makeText(this, text("invalid_value") + ": " + text(fieldKey), Toast.LENGTH_LONG).show();
        return false;
    }

    /** A row not yet sent stays new (1); any other changed row is modified (2). */
    static int changedState(int entityState) {
        return entityState == EntityState.ADDED ? EntityState.ADDED : EntityState.MODIFIED;
    }

    /** A local id for a row the server has not numbered yet: below -1, unique and falling. */
    static synchronized long newLocalId() {
        // Taking the smaller of "one below the last id" and the negated clock keeps ids falling
        // even when two calls fall in the same millisecond. With lastLocalId at -1 and a clock of
        // 5000, the first call gives -5000; a second call in the same millisecond gives min(-5001,
        // -5000) = -5001.
        lastLocalId = Math.min(lastLocalId - 1, -System.currentTimeMillis());
        return lastLocalId;
    }

    /** Only the app's own pictures are deleted, never a photo picked from the gallery. */
    static void deletePhotos(ArrayList<? extends ChangedItemValue> photos) {
        for (ChangedItemValue photo : photos)
            if (Utils.isScanAppPicture(photo.get_value())) new File(photo.get_value()).delete();
    }

    /**
     * Resets every pending edit and the photo target. It runs on a fresh visit, after a save, and
     * when the user answers "no" for any reason other than a photo.
     */
    private static void clearChanges() {
        _changedCustomProperties.clear();
        _changedDriverLicenses.clear();
        _photosToDelete.clear();
        _chosenCustomProperty = _chosenDriverLicense = _chosenNewUserInfo = false;
        _newName = _newPhone = _newEmail = null;
        _awaitingPhotoItemType = -1;
        _awaitingPhoto_ChangedItemId = -1;
    }

    public static ChangedItemValue getChangedCustomPropertyById(long id) {
        return findById(_changedCustomProperties, id, new ChangedItemValue());
    }

    public static ChangedItemValue getChangedDriverLicenseById(long id) {
        return findById(_changedDriverLicenses, id, new ChangedItemValue());
    }

    /** The entry with the id, or notFound (id -1) when there is none. */
    static <T extends ChangedItemValue> T findById(ArrayList<T> list, long id, T notFound) {
        // A linear search that returns the first entry with a matching id.
        for (T item : list)
            if (item.get_id() == id) return item;
        return notFound;
    }

    /**
     * Puts the photo a result brought into the changed entry: 1128 is the camera's file saved
     * before it started (deleted when cancelled), 1129 a gallery pick. Without one the photo shown
     * before comes back: the one last queued for deletion for the entry, if any.
     */
    static void applyPhotoResult(Activity activity, int requestCode, int resultCode, Intent data,
                                 ArrayList<? extends ChangedItemValue> photosToDelete, ChangedItemValue changed) {
        String path = null;
        if (requestCode == ApplicationSettings.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The camera's path is read from the settings only on success. The stored path is
            // cleared in both cases, so a later result cannot pick it up.
            path = resultCode == RESULT_OK ? Utils.loadImagePathToSettings(activity) : null;
            if (resultCode != RESULT_OK) AcUtils.deleteTemporaryImageFile(activity);
            Utils.clearImagePathToSettings(activity);
        } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The gallery URI is resolved to a file path through the MediaStore DATA column. A
            // null cursor or a cursor with no row leaves path null.
            Cursor cursor = activity.getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) path = cursor.getString(0);
                cursor.close();
            }
        }
        // An empty path counts as no path, so the entry falls back to the earlier photo.
        if (path != null && !path.isEmpty()) {
            changed.set_value(path);
            return;
        }
        // The search runs from the end, so the most recently queued photo for the entry wins.
        // Removing it from the list keeps it from being deleted on save.
        for (int i = photosToDelete.size() - 1; i >= 0; i--)
            if (photosToDelete.get(i).get_id() == changed.get_id()) {
                changed.set_value(photosToDelete.remove(i).get_value());
                return;
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is left to the superclass.
        if (requestCode != ApplicationSettings.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && requestCode != ApplicationSettings.SELECT_IMAGE_ACTIVITY_REQUEST_CODE) return;
        applyPhotoResult(this, requestCode, resultCode, data, _photosToDelete, _awaitingPhotoItemType == 6
                ? getChangedDriverLicenseById(_awaitingPhoto_ChangedItemId) : getChangedCustomPropertyById(_awaitingPhoto_ChangedItemId));
        // Reset so that a later, unrelated result cannot write into this entry.
        _awaitingPhotoItemType = -1;
        _awaitingPhoto_ChangedItemId = -1;
        loadItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code from the avatar code through the licence code, inclusive, leads back
        // to the same image dialog once permission is granted.
        if (requestCode >= agentViewModel.getAvatarPhotoRequestCode() && requestCode <= agentViewModel.getLicensePhotoRequestCode())
            new PermissionsManager(this).onRequestResultHandler(grantResults, () -> {
                agentViewModel.showImageAlertDialog();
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
            ((TextView) findViewById(R.id.toolbar_title)).setText(text("title_agent"));
        }
        TextView bSave = findViewById(R.id.bSave);
        bSave.setText(text("button_text_save"));
        // Saving from this button keeps the screen open; a refused value only shows its toast.
        bSave.setOnClickListener(v -> saveData());
    }

    @Override
    public void onBackPressed() {
        // Reason 0 is not the photo reason, so answering "no" discards the edits before the screen
        // finishes.
        AskToSaveData(0, () -> {
            finish();
            return null;
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through the same save prompt as the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row; get_type: 0 name, 1 phone, 2 e-mail, 4 custom property, 5 header, 6 driver licence,
     * 7 label. Rows 4 and 6 carry the property's or licence's type (0 bool, 1 text, 2 photo, 3 date).
     */
    public static class AgentScreenItem {
        private final int _type;
        private final long _id;
        private final String _icon1;
        private final String _text1;
        private final String _text2;
        private String _value;
        private final int _customPropertyType;
        private final int _licenseType;

        AgentScreenItem(int type, long id, String icon1, String text1, String text2, String value, int customPropertyType, int licenseType) {
            _type = type;
            _id = id;
            _icon1 = icon1;
            _text1 = text1;
            _text2 = text2;
            // A null stored value becomes an empty string, so get_value returns null only if
            // set_value was given null.
            _value = value == null ? "" : value;
            _customPropertyType = customPropertyType;
            _licenseType = licenseType;
        }

        public int get_type() {
            return _type;
        }

        public long get_id() {
            return _id;
        }

        public String get_icon1() {
            return _icon1;
        }

        /** No row here has a second icon. */
        public String get_icon2() {
            return "";
        }

        public String get_text1() {
            return _text1;
        }

        public String get_text2() {
            return _text2;
        }

        public String get_value() {
            return _value;
        }

        public void set_value(String _value) {
            this._value = _value;
        }

        public int get_customPropertyType() {
            return _customPropertyType;
        }

        public int get_licenseType() {
            return _licenseType;
        }
    }

    /**
     * A changed value for the custom property or licence with the id; id -1 stands for none.
     */
    public static class ChangedItemValue {
        private long _id = -1;
        private String _value = "";

        /**
         * findById's callers pass this form as notFound, so its defaults are the not-found result:
         * id -1 and an empty value.
         */
        public ChangedItemValue() {
        }

        public ChangedItemValue(long id, String value) {
            _id = id;
            _value = value;
        }

        public long get_id() {
            return _id;
        }

        public void set_id(long _id) {
            this._id = _id;
        }

        public String get_value() {
            return _value;
        }

        public void set_value(String _value) {
            this._value = _value;
        }
    }
}
