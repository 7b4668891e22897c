/*
 * Lets the user pick an event, or fill one level of sub-events, depending on whether the
 * SubActivity extra is present. onCreate loads the saved selection list once and hands it to
 * whichever adapter it builds. Scanner callbacks, input-screen results and storeInput then change
 * that same list and save it through SelectedSubEventsJSONSerializer. Results are routed to a list
 * entry by id, through subEventIdStatic or a barcode result's subEventId extra, written into it by
 * type, and the entry is dropped if it still has no value. Scanners are hooked up only in
 * sub-event mode: Honeywell on one model, EMDK where it should be and is installed.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.constants.ImageType;
import com.melvetor.mobile.scanapp.constants.SubEventType;
import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.BarcodeResult;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Serialization;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.scanner.EMDKWrapper;
import com.melvetor.mobile.scanapp.scanner.HoneywellManager;
import com.melvetor.mobile.scanapp.serializers.SelectedEventSerializer;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.EventListAdapter;
import com.melvetor.mobile.scanapp.ui.core.SubEventListAdapter;
import com.melvetor.mobile.scanapp.validators.EventValidator;
import com.melvetor.mobile.scanapp.validators.SubActivityValidator;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Without "SubActivity": the events of the current action center (CacheManager), in their order.
 * A tap goes to EventListAdapter.setSelectedEvent, which stores the event and sets the result
 * (EVENT_CODE, EVENT_NAME, EPI_NUMBER); leaving is refused while EventValidator rejects the stored
 * event. With "SubActivity" (a serialized MobileSubActivity): one level of sub-events, whose rows
 * SubEventListAdapter drives; the selection (SelectedSubEventsJSONSerializer) is saved on pause, and
 * leaving the first level ("isFatherEvent") shows SubActivityValidator's message when it is
 * incomplete. Input screens and scanners report into the selected entry with subEventIdStatic.
 */
public class SelectSubEventsActivity extends ESActivity implements HoneywellManager.HoneywellCallback {

    /**
     * Static and shared by all levels: onResume creates it when it is null and onPause closes and
     * nulls it, so only the resumed level holds it.
     */
    public static EMDKWrapper _emdkWrapper = null;
    /**
     * Compared as a string with String.valueOf of each selected entry's id to find where a result
     * goes.
     */
    public static String subEventIdStatic = "";
    /**
     * Static, so it holds for every level; toggleScan flips it and scanComplete clears it.
     */
    private static boolean isScanning = false;

    private MobileSubActivity _subActivity;
    private ArrayAdapter<?> _adapter;
    /**
     * The same list object is passed to either adapter, so entries changed or removed here show
     * after notifyDataSetChanged.
     */
    private ArrayList<MobileSubEvent> _selectedSubEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_sub_events);

        ListView lvEvents = findViewById(R.id.lvEvents);
        // Both adapters read the cached events; a new process starts with them empty.
        if (CacheManager._eventsList.isEmpty()) {
            CacheManager.refresh(this);
        }
        // Loaded before either adapter is built, because both constructors take it.
        _selectedSubEvents = SelectedSubEventsJSONSerializer.getSelectedSubEvents(this);
        byte[] subActivityBytes = getIntent().getByteArrayExtra("SubActivity");
        String title;
        if (subActivityBytes != null) {
            // Each level deserializes its own MobileSubActivity from the bytes the caller passed.
            _subActivity = (MobileSubActivity) Serialization.deserializeObject(subActivityBytes);
            _adapter = new SubEventListAdapter(this, _subActivity, lvEvents, _selectedSubEvents);
            title = _subActivity.get_title();
        } else {
            final EventListAdapter eventListAdapter = new EventListAdapter(this, getActionCenterEvents(), _selectedSubEvents);
            // Only event mode listens for row taps here.
            lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    eventListAdapter.setSelectedEvent(position);
                }
            });
            _adapter = eventListAdapter;
            title = LanguageManager.getString(this, "select_event");
        }
        lvEvents.setAdapter(_adapter);
        enableToolbar(title);
    }

    private ArrayList<MobileEvent> getActionCenterEvents() {
        // Keeps the cached events whose EPI number equals the current action center's code.
        String epiNumber = AcUtils.GetCurrentActionCenter(this).get_code();
        ArrayList<MobileEvent> events = new ArrayList<>();
        for (MobileEvent event : CacheManager._eventsList) {
            if (epiNumber.equals(event.get_epiNumber())) {
                events.add(event);
            }
        }
        // Sorts by order index ascending; for example, indexes 3, 1, 2 come out as 1, 2, 3.
        // Collections.sort is stable, so events with equal indexes keep their cache order.
        Collections.sort(events, new Comparator<MobileEvent>() {
            @Override
            public int compare(MobileEvent e1, MobileEvent e2) {
                // Integer.compare instead of subtraction, which could overflow for far-apart
                // indexes.
                return Integer.compare(e1.get_orderIndex(), e2.get_orderIndex());
            }
        });
        return events;
    }

    private void enableToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(getApplicationContext(), R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        TextView tvTitle = findViewById(R.id.actionBarTitleText);
        tvTitle.setText(title);
        Button bDone = findViewById(R.id.bToolbarTextButton);
        bDone.setText(LanguageManager.getString(this, "button_text_done"));
        // The Done button, the home arrow and back all go through leave, so every exit runs the
        // same checks.
        bDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leave();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows reflect what a child level or an input screen changed meanwhile.
        _adapter.notifyDataSetChanged();
        // Event mode needs no scanner, so it stops after the refresh.
        if (_subActivity == null) {
            return;
        }
        // On this model the Honeywell singleton reports to the resumed level; if the manager was
        // never created, this level gets no hardware scans.
        if (Build.MODEL.equals("D7800AD")) {
            if (HoneywellManager.getInstance() != null) {
                HoneywellManager.getInstance().setListener(this);
            }
        } else if (Utils.deviceShouldHaveEMDK() && Utils.deviceHaveEMDKInstalled(this)) {
            // Each resumed level opens its own wrapper; onPause closes it.
            if (_emdkWrapper == null) {
                _emdkWrapper = new EMDKWrapper(this);
            }
            // The profile is applied on every resume, also when the wrapper already existed.
            _emdkWrapper.EMDKSwitchProfile(EMDKWrapper.EMDK_PROFILE_1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on pause as well as in leave, so the selection is stored when another screen
        // covers this one.
        if (_subActivity != null) {
            SelectedSubEventsJSONSerializer.saveSelectedSubEvents(this);
        }
        // Runs in both modes, releasing the shared wrapper whichever level opened it.
        if (_emdkWrapper != null) {
            _emdkWrapper.onClosed();
            _emdkWrapper = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            leave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        if (_subActivity != null) {
            SelectedSubEventsJSONSerializer.saveSelectedSubEvents(this);
            // Only the first level is validated, and an invalid sub-activity only gets a toast:
            // the screen still closes.
            if (getIntent().getBooleanExtra("isFatherEvent", false)) {
                SubActivityValidator validator = new SubActivityValidator(this, _subActivity);
                if (!validator.isSubActivityValid()) {
                    Toast.makeText(this, validator.getValidationMesssage(), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Event mode checks what setSelectedEvent stored on disk. A code of 0 or less means no
            // event was picked, and leaving is allowed.
            MobileEvent event = new SelectedEventSerializer(this).loadFromDisk();
            EventValidator validator = new EventValidator(this, event);
            if (event.get_code() > 0 && !validator.isEventValid()) {
                Toast.makeText(this, validator.getValidationMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        finish();
    }

    /**
     * Starts or stops a Honeywell decode for the sub-event in subEventIdStatic.
     */
    public static void toggleScan() {
        HoneywellManager honeywellManager = HoneywellManager.getInstance();
        if (honeywellManager == null) {
            return;
        }
        if (!isScanning) {
            honeywellManager.startScan();
        } else {
            honeywellManager.stopScan();
        }
        // Flipped after startScan and after stopScan alike; scanComplete resets it so the next
        // press starts a new decode.
        isScanning = !isScanning;
    }

    @Override
    public void scanComplete(String barcode) {
        isScanning = false;
        MobileSubEvent event = getSelectedSubEvent(subEventIdStatic);
        // A null barcode, or an id with no selected entry, changes nothing; otherwise the value is
        // written and storeInput saves it.
        if (barcode != null && event != null) {
            setScannedValue(event, barcode);
            storeInput(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Barcode-screen results carry their own sub-event id; every other request uses the static
        // one.
        String subEventId = subEventIdStatic;
        if (requestCode == ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE && data != null && data.hasExtra("subEventId")) {
            subEventId = data.getStringExtra("subEventId");
        }
        MobileSubEvent event = getSelectedSubEvent(subEventId);
        // With no matching entry, nothing is written or saved.
        if (event == null) {
            return;
        }
        // A cancelled result still reaches storeInput, which drops the entry if it holds no value
        // yet.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ApplicationSettings.CAPTURE_SIGNATURE_ACTIVITY_REQUEST_CODE:
                    event.set_inputImage(data.getByteArrayExtra("SIGNATURE_BITMAP"));
                    event.set_signatureName(data.getStringExtra("SIGNATURE_NAME"));
                    break;
                case ApplicationSettings.COMMENTS_ACTIVITY_REQUEST_CODE:
                    event.set_inputText(data.getStringExtra("COMMENTS"));
                    break;
                case ApplicationSettings.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                    // The camera app wrote the photo to the path the adapter saved before starting it.
                    String photoPath = Utils.loadImagePathToSettings(this);
                    // A missing path becomes an empty one, which hasValue treats as no photo.
                    event.set_inputPhotoPath(photoPath == null ? "" : photoPath);
                    // Cleared so the next capture does not reuse this path.
                    Utils.clearImagePathToSettings(this);
                    break;
                case ApplicationSettings.SELECT_IMAGE_ACTIVITY_REQUEST_CODE:
                    // getPicturePath gives an empty path when the picture cannot be resolved, so
                    // the entry is then dropped.
                    event.set_inputPhotoPath(getPicturePath(data.getData()));
                    break;
                case ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE:
                    ArrayList<BarcodeResult> barcodeResults = data.getParcelableArrayListExtra("BARCODE_RESULT");
                    if (barcodeResults != null && !barcodeResults.isEmpty()) {
                        // Only the first decoded barcode is used.
                        setScannedValue(event, barcodeResults.get(0).barcodeString);
                    }
                    break;
            }
        } else if (requestCode == ApplicationSettings.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A cancelled or failed camera capture deletes the temporary image file.
            AcUtils.deleteTemporaryImageFile(this);
        }
        storeInput(event);
    }

    private MobileSubEvent getSelectedSubEvent(String subEventId) {
        for (MobileSubEvent event : _selectedSubEvents) {
            if (String.valueOf(event.get_id()).equals(subEventId)) {
                return event;
            }
        }
        return null;
    }

    /**
     * A number must parse and lie within the sub-event's limits (equal limits mean none).
     */
    private void setScannedValue(MobileSubEvent event, String barcode) {
        // The sanitized text is kept for every type; a Number entry also gets the parsed value,
        // but only when it is valid.
        String value = AcUtils.SanitizeBarcode(barcode);
        event.set_inputText(value);
        if (event.get_type() == SubEventType.Number) {
            // Cleared first so a failed parse or an out-of-range value leaves no earlier number
            // behind.
            event.set_inputNumber(null);
            try {
                // Parsed after AcUtils swaps the decimal separator. With limits 0 and 10, 12.5 is
                // rejected and 7 is kept; with limits 5 and 5, any number is kept.
                double number = Double.parseDouble(AcUtils.ReplaceDecimalSeparatorWithDefault(value));
                if (event.get_minValue() == event.get_maxValue() || (number >= event.get_minValue() && number <= event.get_maxValue())) {
                    event.set_inputNumber(number);
                }
            } catch (NumberFormatException ignored) {
                // not a number: the value stays empty
            }
        }
    }

    /**
     * The adapter selects a sub-event before its input screen opens; one that came back without a
     * value leaves the selection.
     */
    private void storeInput(MobileSubEvent event) {
        if (!hasValue(event)) {
            _selectedSubEvents.remove(event);
        }
        // Saved and redrawn whether the entry stayed or was removed.
        SelectedSubEventsJSONSerializer.saveSelectedSubEvents(this);
        _adapter.notifyDataSetChanged();
    }

    private static boolean hasValue(MobileSubEvent event) {
        switch (event.get_type()) {
            // A signature needs a non-empty byte array, while a photo needs a non-empty path.
            case Image:
                if (event.get_imageType() == ImageType.Signature) {
                    return event.get_inputImage() != null && event.get_inputImage().length > 0;
                }
                return event.get_inputPhotoPath() != null && !event.get_inputPhotoPath().isEmpty();
            case Number:
                return event.get_inputNumber() != null;
            case Text:
                return event.get_inputText() != null && !event.get_inputText().isEmpty();
            default:
                // Types without an input value count as filled, so storeInput never drops them.
                return true;
        }
    }

    private String getPicturePath(Uri uri) {
        String path = "";
        // Reads the media store's DATA column for the chosen URI. A null URI, no cursor, no row or
        // a null column gives an empty path.
        Cursor cursor = uri == null ? null : getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            // Closed only when the query returned a cursor.
            cursor.close();
        }
        return path;
    }
}
