/*
 * Holds one package in progress in a static field, loaded from ProductionSerializer when it is
 * null and saved again by packageChanged after edits. Barcodes reach it through addBarcode from
 * typing and Zebra keystrokes, the Honeywell scanner, the camera scanner's result, and route or
 * shipment hand-offs. Other screens return the event, comments, signature, photo and container
 * through onActivityResult. finishPackage validates locally, may first ask for a container, then
 * runs FinishTask off the main thread to validate on the server and store the package.
 * onPackageSaved then starts a new package with the same event and queues PackageUploadWorker.
 */
package com.melvetor.mobile.scanapp.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melvetor.mobile.scanapp.engine.database.Constants;
import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.MobileSignature;
import com.melvetor.mobile.scanapp.engine.entities.VersionUpdateSettings;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.BarcodeResult;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.kotlin.entities.enums.HamburgerMenuItemType;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;
import com.melvetor.mobile.scanapp.kotlin.view_models.ProductionActivityViewModel;
import com.melvetor.mobile.scanapp.scanner.EMDKWrapper;
import com.melvetor.mobile.scanapp.scanner.HoneywellManager;
import com.melvetor.mobile.scanapp.serializers.ProductionSerializer;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.melvetor.mobile.scanapp.service.workmanager.PackageUploadWorker;
import com.melvetor.mobile.scanapp.service.workmanager.WorkDistributor;
import com.melvetor.mobile.scanapp.ui.views.AddToContainerActivity;
import com.melvetor.mobile.scanapp.ui.views.AgentActivity;
import com.melvetor.mobile.scanapp.ui.views.CapacityActivity;
import com.melvetor.mobile.scanapp.ui.views.CommentsActivity;
import com.melvetor.mobile.scanapp.ui.views.ContainersActivity;
import com.melvetor.mobile.scanapp.ui.views.CustomizeToolbarActivity;
import com.melvetor.mobile.scanapp.ui.views.HistoryActivity;
import com.melvetor.mobile.scanapp.ui.views.MeasurementsActivity;
import com.melvetor.mobile.scanapp.ui.views.MessagesActivity;
import com.melvetor.mobile.scanapp.ui.views.OutboxActivity;
import com.melvetor.mobile.scanapp.ui.views.OverviewActivity;
import com.melvetor.mobile.scanapp.ui.views.SelectSubEventsActivity;
import com.melvetor.mobile.scanapp.ui.views.SignatureActivity;
import com.melvetor.mobile.scanapp.ui.views.SummaryActivity;
import com.melvetor.mobile.scanapp.validators.PackageValidator;
import com.melvetor.mobile.scanapp.validators.ServerValidationEngine;
import com.melvetor.mobile.scanapp.validators.ServerValidationResult;
import com.melvetor.mobile.scanapp.validators.ServerValidationUtils;
import com.melvetor.mobile.scanapp.validators.ValidationRuleResult;
import com.melvetor.mobile.scanapp.validators.ValidatorEngine;

import melvetor.mobile.scanapp.app.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: barcodes scanned or typed into the current package, the event and extras
 * chosen, the package finished and queued for upload. The package in progress is static and kept
 * in settings (ProductionSerializer) across restarts.
 */
public class ProductionActivity extends ESActivity implements HoneywellManager.HoneywellCallback {

    /**
     * Static, so it outlives an activity instance: onCreate loads from settings only when this is
     * null, and a recreated screen in the same process keeps the package in memory.
     */
    public static MobilePackage currentPackage;
    /**
     * Set by FinishTask from the server check and replaced with an empty result once a package is
     * saved.
     */
    public static ServerValidationResult latestServerValidationResult = new ServerValidationResult();
    /**
     * Turned on when a container is chosen and off after a save. While off, packageChanged clears
     * the container tags and finishPackage runs the barcode rules.
     */
    public static boolean containerModeActive = false;
    /**
     * Only cleared here, in onResume, after the measurements are read back from the preferences.
     */
    public static boolean shouldRefreshMeasurements = false;
    /**
     * Passed to the camera scanner as "intent_multi_scan".
     */
    public static boolean settingMultiscanMode = false;
    /**
     * Picked up once by the next onResume and then set to null, so the same barcode is not added
     * again.
     */
    public static String barcodeFromShipmentActivity;
    /**
     * Taken from the display metrics in each onCreate.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * The functions a toolbar button can hold (CustomizeToolbarActivity), with their title, icon
     * and screen; containers and route planning are opened in openToolbarItem.
     */
    private static final String[] TOOLBAR_ITEMS = {CustomizeToolbarActivity.OUTBOX, CustomizeToolbarActivity.HISTORY,
            CustomizeToolbarActivity.SUMMARY, CustomizeToolbarActivity.AGENT, CustomizeToolbarActivity.CAPACITY,
            CustomizeToolbarActivity.INBOX, CustomizeToolbarActivity.CONTAINERS, CustomizeToolbarActivity.ROUTE_PLANNING};
    /**
     * Parallel to TOOLBAR_ITEMS: a selection's index in that array picks its title type here and
     * its icon below, so all three arrays must keep the same order.
     */
    private static final HamburgerMenuItemType[] TOOLBAR_TYPES = {HamburgerMenuItemType.Outbox, HamburgerMenuItemType.History,
            HamburgerMenuItemType.Summary, HamburgerMenuItemType.Operator, HamburgerMenuItemType.Capacity,
            HamburgerMenuItemType.Inbox, HamburgerMenuItemType.Containers, HamburgerMenuItemType.RoutePlanning};
    private static final int[] TOOLBAR_ICONS = {R.drawable.ic_outbox, R.drawable.ic_history, R.drawable.ic_summary,
            R.drawable.ic_agent, R.drawable.ic_capacity, R.drawable.ic_inbox, R.drawable.ic_container, R.drawable.ic_planned_route_toolbar};
    /**
     * Covers only the first six items. openToolbarItem treats a higher index as containers or
     * route planning; for example, ROUTE_PLANNING at index 7 is at least 6, so it is not looked up
     * here.
     */
    private static final Class<?>[] TOOLBAR_SCREENS = {OutboxActivity.class, HistoryActivity.class, SummaryActivity.class,
            AgentActivity.class, CapacityActivity.class, MessagesActivity.class};

    private ProductionSerializer serializer;
    private AcEditText etBarcode;
    private ImageButton bScan;
    private ListView lvBarcodes;
    private Button bEvent;
    private HoneywellManager honeywellManager;
    private EMDKWrapper emdkWrapper;
    private boolean isScanning = false;
    /**
     * A snapshot of the barcodes being finished. It is non-null only while FinishTask runs, which
     * makes finishPackage return early; onPackageSaved uses it to tell finished barcodes from ones
     * added meanwhile.
     */
    private ArrayList<String> finishingBarcodes;
    /**
     * Handed to enableProductionContainerMode in packageChanged.
     */
    private final View.OnClickListener scanListener = v -> scan();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android may restore this screen first: the saved package's event is read from the database.
        DatabaseManager.init(this);
        setContentView(R.layout.view_production);
        KotlinUtils.recordScreenSize(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        serializer = new ProductionSerializer(this);
        // The barcode below is only added to the package here; the package is saved and the list
        // is filled by packageChanged in onResume.
        if (currentPackage == null)
            currentPackage = serializer.loadCurrentPackageFromSettings();
        String routeBarcode = getIntent().getStringExtra("route_barcode");
        if (routeBarcode != null)
            addBarcode(routeBarcode);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        ((TextView) findViewById(R.id.actionBarTitleText)).setText(LanguageManager.getString(this, "app_name"));
        DrawerLayout drawer = findViewById(R.id.dlProduction);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ProductionActivityViewModel viewModel = new ProductionActivityViewModel(getApplication());
        viewModel.prepareMenuData(this);
        viewModel.populateExpandableList(this, (ExpandableListView) findViewById(R.id.elvDrawer));

        etBarcode = findViewById(R.id.etBarcode);
        etBarcode.setHint(LanguageManager.getString(this, "text_barcodes"));
        // Typed barcodes and the Zebra DataWedge keystrokes both end with Enter.
        etBarcode.setOnEditorActionListener((v, actionId, event) -> {
            // An IME action comes with no key event. A hardware Enter sends down and up, and only
            // the down adds, so the barcode is not added twice.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                addBarcode(etBarcode.getText().toString());
                etBarcode.setText("");
                packageChanged();
            }
            return true;
        });
        bScan = findViewById(R.id.SCAN_BUTTON);
        lvBarcodes = findViewById(R.id.lvBarcodes);
        // Any row opens the overview of the whole package, with the container mode passed along.
        lvBarcodes.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, OverviewActivity.class).putExtra("containerModeActive", containerModeActive)));
        bEvent = findViewById(R.id.bEvent);
        bEvent.setOnClickListener(v -> startActivityForResult(new Intent(this, SelectSubEventsActivity.class),
                ApplicationSettings.SELECT_EVENT_ACTIVITY_REQUEST_CODE));
        setUpButton(R.id.bMeasurements, "title_measurements", v -> startActivityForResult(new Intent(this, MeasurementsActivity.class),
                ApplicationSettings.MEASUREMENTS_ACTIVITY_REQUEST_CODE));
        // The current comments go along, so the comments screen edits them rather than starting
        // empty.
        setUpButton(R.id.bComments, "title_comments", v -> startActivityForResult(new Intent(this, CommentsActivity.class)
                .putExtra("COMMENTS", currentPackage.get_comments()), ApplicationSettings.COMMENTS_ACTIVITY_REQUEST_CODE));
        setUpButton(R.id.bSignature, "title_signature", v -> startActivityForResult(new Intent(this, SignatureActivity.class)
                .putExtra("SIGNATURE_NAME", currentPackage.get_signature().get_name())
                .putExtra("SIGNATURE_BITMAP", currentPackage.get_signature().get_image()), ApplicationSettings.CAPTURE_SIGNATURE_ACTIVITY_REQUEST_CODE));
        // The photo needs both camera and storage permission; takePicture is passed as the action
        // to run once permission is in place.
        setUpButton(R.id.bPicture, "button_text_picture", v -> new PermissionsManager(this).checkPermission(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionsManager.RequestCodes.TakePhoto.getValue(), () -> { takePicture(); return null; }));
        setUpButton(R.id.bFinish, "button_text_done", v -> finishPackage());

        // Started on each onCreate, together with the message screen when a notification opened
        // this screen.
        KotlinUtils.startScanAppUploaderService(this);
        if ("MessagesActivity".equals(getIntent().getStringExtra(LocalNotificationManager.START_ACTIVITY)))
            startActivity(new Intent(this, MessagesActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Measurements are edited in MeasurementsActivity and kept in the default preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When no measurement is stored, each defaults to "0".
        currentPackage.set_weight(prefs.getString("selected_weight_value", "0"));
        currentPackage.set_height(prefs.getString("selected_height_value", "0"));
        currentPackage.set_width(prefs.getString("selected_width_value", "0"));
        currentPackage.set_length(prefs.getString("selected_length_value", "0"));
        shouldRefreshMeasurements = false;

        // A JSON list of barcodes left by the shipment flow. The key is removed after adding, so
        // the barcodes come in once; addBarcode would skip repeats anyway.
        String savedBarcodes = prefs.getString(Constants.SHIPMENT_SAVED_BARCODES, "");
        if (!savedBarcodes.isEmpty()) {
            for (String barcode : KotlinUtils.Companion.parseBarcodesFromJSON(savedBarcodes))
                addBarcode(barcode);
            prefs.edit().remove(Constants.SHIPMENT_SAVED_BARCODES).apply();
        }
        if (barcodeFromShipmentActivity != null) {
            addBarcode(barcodeFromShipmentActivity);
            barcodeFromShipmentActivity = null;
        }
        ServerValidationEngine.LoadServerValidationSettings(this);

        // A stored theme with id -1 is removed before the theme is applied.
        if (ThemeManager.GetCurrentTheme(this).get_id() == -1)
            ThemeManager.RemoveTheme(this);
        // The logo is scaled to the toolbar, so the theme waits for its layout.
        findViewById(R.id.toolbar).post(() -> ThemeManager.ApplyTheme(this));
        ThemeManager.RecolorACScanButton(this, bScan);
        // Each of the four buttons shows the user's choice or a default. With nothing saved, they
        // are Outbox, History, Summary and Agent.
        SharedPreferences buttons = getSharedPreferences(CustomizeToolbarActivity.BUTTON_SHARED_PREFS, 0);
        setUpToolbarButton(R.id.bOne, buttons.getString(CustomizeToolbarActivity.BUTTON_ONE_SELECTION, CustomizeToolbarActivity.OUTBOX));
        setUpToolbarButton(R.id.bTwo, buttons.getString(CustomizeToolbarActivity.BUTTON_TWO_SELECTION, CustomizeToolbarActivity.HISTORY));
        setUpToolbarButton(R.id.bThree, buttons.getString(CustomizeToolbarActivity.BUTTON_THREE_SELECTION, CustomizeToolbarActivity.SUMMARY));
        setUpToolbarButton(R.id.bFour, buttons.getString(CustomizeToolbarActivity.BUTTON_FOUR_SELECTION, CustomizeToolbarActivity.AGENT));

        // The Honeywell scanner is used on this one model only. Its singleton is created once, and
        // each resume points its listener at this instance.
        if (Build.MODEL.equals("D7800AD")) {
            if (HoneywellManager.getInstance() == null)
                new HoneywellManager(getApplicationContext());
            honeywellManager = HoneywellManager.getInstance();
            honeywellManager.setListener(this);
        } else if (Utils.deviceShouldHaveEMDK() && Utils.deviceHaveEMDKInstalled(this)) {
            // On other devices that should have EMDK and do, one wrapper is kept per activity and
            // switched back to its first profile on each resume.
            if (emdkWrapper == null)
                emdkWrapper = new EMDKWrapper(this);
            emdkWrapper.EMDKSwitchProfile(EMDKWrapper.EMDK_PROFILE_1);
        }
        // Saves and redraws after the measurements and hand-off barcodes above were put into the
        // package.
        packageChanged();
        checkVersion();
    }

    /**
     * A version the back end wants updated asks for the update; while it is blocked the other
     * choice closes the main screen and no package is finished.
     */
    private void checkVersion() {
        // Read from the stored settings that AppBlockWorker fills from the back end.
        VersionUpdateSettings settings = Utils.getVersionUpdateSettings(this);
        boolean blocked = Utils.isBlocked(settings, this);
        if (blocked || settings.is_mustUpdate())
            KotlinUtils.showShouldUpdateDialog(this, () -> {
                if (blocked)
                    finish();
                return null;
            });
    }

    private void setUpButton(int id, String textKey, View.OnClickListener listener) {
        Button button = findViewById(id);
        button.setText(LanguageManager.getString(this, textKey));
        button.setOnClickListener(listener);
    }

    private void setUpToolbarButton(int id, String selection) {
        // A selection not in TOOLBAR_ITEMS leaves the button as the layout defines it. For
        // example, INBOX is index 5, which gives the inbox title, the ic_inbox icon and
        // MessagesActivity.
        int item = Arrays.asList(TOOLBAR_ITEMS).indexOf(selection);
        if (item < 0)
            return;
        Button button = findViewById(id);
        button.setText(KotlinUtils.Companion.translateHamburgerMenuItem(this, TOOLBAR_TYPES[item]));
        button.setCompoundDrawablesWithIntrinsicBounds(0, TOOLBAR_ICONS[item], 0, 0);
        button.setOnClickListener(v -> openToolbarItem(item));
    }

    private void openToolbarItem(int item) {
        if (item < TOOLBAR_SCREENS.length)
            startActivity(new Intent(this, TOOLBAR_SCREENS[item]));
        else if (TOOLBAR_ITEMS[item].equals(CustomizeToolbarActivity.CONTAINERS))
            startActivityForResult(new Intent(this, ContainersActivity.class), ApplicationSettings.SELECT_CONTAINER_REQUEST_CODE);
        else
            KotlinUtils.Companion.startDeliveryRouteActivity(this, false, false);
    }

    /**
     * Adds a sanitized barcode once; the action center's barcode rules are checked when the package
     * is finished (and shown in OverviewActivity).
     */
    private void addBarcode(String value) {
        // An empty result after sanitizing, or a barcode already in the package, changes nothing.
        // A new barcode also gets its own scan time.
        String barcode = AcUtils.SanitizeBarcode(value);
        if (barcode.isEmpty() || currentPackage.get_packageNumbers().contains(barcode))
            return;
        currentPackage.get_packageNumbers().add(barcode);
        currentPackage.set_scanTime(barcode, System.currentTimeMillis());
    }

    /**
     * Saves the package in progress and shows it; container mode follows containerModeActive.
     */
    private void packageChanged() {
        // Outside container mode, container tags left from an earlier selection are cleared before
        // saving.
        if (!containerModeActive) {
            currentPackage.set_containerTag("");
            currentPackage.set_containerTemplateTag("");
        }
        serializer.saveCurrentPackageToSettings(currentPackage);
        // A new adapter over the package's live list on every change, so the list always shows the
        // package as saved.
        lvBarcodes.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, currentPackage.get_packageNumbers()));
        MobileEvent event = currentPackage.get_event();
        // An event whose code is not above 0 counts as not chosen, so the button asks for one.
        bEvent.setText(event != null && event.get_code() > 0 ? event.get_name() : LanguageManager.getString(this, "select_event"));
        AcUtils.enableProductionContainerMode(this, containerModeActive, bScan, etBarcode, scanListener, null);
    }

    private void scan() {
        // Scanner order: Zebra EMDK, then Honeywell, then the camera scanner once camera
        // permission is in place.
        if (emdkWrapper != null) {
            emdkWrapper.toggleScan();
        } else if (honeywellManager != null) {
            if (isScanning)
                honeywellManager.stopScan();
            else
                honeywellManager.startScan();
            // Flips between start and stop; scanComplete sets it back to false when a read
            // arrives.
            isScanning = !isScanning;
        } else {
            new PermissionsManager(this).checkPermission(new String[]{Manifest.permission.CAMERA},
                    PermissionsManager.RequestCodes.UseBarcodeScanner.getValue(), () -> { startCameraScanner(); return null; });
        }
    }

    private void startCameraScanner() {
        if (!KotlinUtils.checkCameraHardware(this)) {
            Toast.makeText(this, LanguageManager.getString(this, "no_camera_found"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        intent.putExtra("intent_multi_scan", settingMultiscanMode);
        // The scanner gets the package's barcodes so that multi-scan skips them.
        intent.putStringArrayListExtra("PrevScannedArray", currentPackage.get_packageNumbers());
        startActivityForResult(intent, ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * The package photo, taken by the camera app into a new file whose path is kept in settings
     * until the result comes back.
     */
    private void takePicture() {
        if (!KotlinUtils.checkCameraHardware(this)) {
            Toast.makeText(this, LanguageManager.getString(this, "no_camera_found"), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The path is kept in settings because the camera app only reports success.
            // onActivityResult reads the path back, or deletes the file on cancel.
            File photo = Utils.createImageFile(this);
            Utils.saveImagePathToSettings(this, photo.getAbsolutePath());
            // The read-permission flag and the compatible URI let the camera app write the photo
            // into this file.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(MediaStore.EXTRA_OUTPUT, AcUtils.getCompatibleUriFromFile(this, photo)), ApplicationSettings.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (IOException e) {
            Toast.makeText(this, LanguageManager.getString(this, "no_camera_found"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void scanComplete(String barcode) {
        // A Honeywell read ends the scan; a null barcode only resets the state.
        isScanning = false;
        if (barcode != null) {
            addBarcode(barcode);
            packageChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Honeywell trigger keys come without a key code, only a scan code.
        int scanCode = event.getScanCode();
        // Only with a Honeywell scanner active do these three scan codes start or stop scanning;
        // all other keys go to the default handling.
        if (honeywellManager != null && keyCode == KeyEvent.KEYCODE_UNKNOWN && (scanCode == 148 || scanCode == 87 || scanCode == 88)) {
            scan();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the action that asked for permission: the camera scanner or the photo.
        if (requestCode == PermissionsManager.RequestCodes.UseBarcodeScanner.getValue())
            new PermissionsManager(this).onRequestResultHandler(grantResults, () -> { startCameraScanner(); return null; });
        else if (requestCode == PermissionsManager.RequestCodes.TakePhoto.getValue())
            new PermissionsManager(this).onRequestResultHandler(grantResults, () -> { takePicture(); return null; });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera app returns no data: the photo is in the file it was given.
        if (requestCode == ApplicationSettings.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The saved path becomes the package image only on success; in both cases the path is
            // cleared from settings and the package saved.
            if (resultCode == RESULT_OK)
                currentPackage.set_image(Utils.loadImagePathToSettings(this));
            else
                AcUtils.deleteTemporaryImageFile(this);
            Utils.clearImagePathToSettings(this);
            packageChanged();
            return;
        }
        // The remaining results need both RESULT_OK and data; a cancelled screen leaves the
        // package as it was.
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (requestCode) {
            case ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE:
                // Each returned barcode goes through addBarcode, so sanitizing and duplicate
                // checks apply to camera reads too.
                ArrayList<BarcodeResult> results = data.getParcelableArrayListExtra("BARCODE_RESULT");
                if (results != null)
                    for (BarcodeResult result : results)
                        addBarcode(result.barcodeString);
                break;
            case ApplicationSettings.SELECT_EVENT_ACTIVITY_REQUEST_CODE:
                String epi = data.getStringExtra("EPI_NUMBER");
                // EVENT_CODE defaults to 0 when missing, and a null EPI is stored as empty text.
                currentPackage.set_event(CacheManager.getEvent(data.getIntExtra("EVENT_CODE", 0), epi));
                currentPackage.set_epiNumber(epi == null ? "" : epi);
                break;
            case ApplicationSettings.MEASUREMENTS_ACTIVITY_REQUEST_CODE:
                // Kept in the preferences, which onResume reads next; saving the package here would overwrite them.
                return;
            case ApplicationSettings.CAPTURE_SIGNATURE_ACTIVITY_REQUEST_CODE:
                currentPackage.set_signature(new MobileSignature(data.getStringExtra("SIGNATURE_NAME"), data.getByteArrayExtra("SIGNATURE_BITMAP")));
                break;
            case ApplicationSettings.COMMENTS_ACTIVITY_REQUEST_CODE:
                currentPackage.set_comments(data.getStringExtra("COMMENTS"));
                break;
            case ApplicationSettings.SELECT_CONTAINER_REQUEST_CODE:
                // Container mode: the package stands for the chosen container, by its name.
                String name = data.getStringExtra("container_name");
                // The package's barcodes are replaced by the container name alone. With no name it
                // is left empty, which PackageValidator is left to handle.
                currentPackage.set_containerTag(data.getStringExtra("container_tag"));
                currentPackage.set_containerTemplateTag(data.getStringExtra("template_tag"));
                currentPackage.get_packageNumbers().clear();
                if (name != null) {
                    currentPackage.get_packageNumbers().add(name);
                    currentPackage.set_scanTime(name, System.currentTimeMillis());
                }
                containerModeActive = true;
                break;
            case ApplicationSettings.GET_CONTAINER_ID_ACTIVITY_REQUEST_CODE:
                // After saving the container fields, finishPackage runs again; with a container id
                // or template tag now set, it skips the container screen and goes on to
                // FinishTask.
                currentPackage.set_containerId(data.getStringExtra(AddToContainerActivity.CONTAINER_ID));
                currentPackage.set_containerTemplateTag(data.getStringExtra(AddToContainerActivity.TEMPLATE_TAG));
                serializer.saveCurrentPackageToSettings(currentPackage);
                finishPackage();
                return;
        }
        packageChanged();
    }

    /**
     * Checks the package (PackageValidator, then outside container mode the barcode rules, whose
     * alerts ValidatorEngine raises; only a REJECT rule stops it); an event that needs a container
     * asks for one first (AddToContainerActivity); then FinishTask validates on the server where
     * the EPI settings say so and saves the package.
     */
    private void finishPackage() {
        // Ignored while a finish is already running, for example after a double tap on Done.
        if (finishingBarcodes != null)
            return;
        // A dialog dismissed with Back doesn't lift the block.
        if (Utils.isBlocked(Utils.getVersionUpdateSettings(this), this)) {
            checkVersion();
            return;
        }
        // The chosen sub-events are read from their own storage just before validation, so changes
        // made elsewhere are included.
        currentPackage.set_selectedSubEvents(SelectedSubEventsJSONSerializer.getSelectedSubEvents(this));
        PackageValidator validator = new PackageValidator(this, currentPackage);
        if (!validator.isPackageValid()) {
            showMessage(validator.getValidationMessage());
            return;
        }
        // In container mode an empty result stands in and the barcode rules are skipped. A failing
        // rule with any action other than REJECT lets the package continue.
        ValidationRuleResult rules = containerModeActive ? new ValidationRuleResult() : ValidatorEngine.validatePackage(this, currentPackage);
        if (!rules.is_valid() && rules.get_action() == ValidationRuleResult.ACTIONS.REJECT)
            return;
        // The container screen is asked for only when the new event needs a container and the
        // package has neither a container id nor a template tag.
        if (!containerModeActive && AcUtils.getNewEventByOldEventId(currentPackage).is_needContainerId()
                && currentPackage.get_containerId().isEmpty() && currentPackage.get_containerTemplateTag().isEmpty())
            startActivityForResult(new Intent(this, AddToContainerActivity.class), ApplicationSettings.GET_CONTAINER_ID_ACTIVITY_REQUEST_CODE);
        else {
            // The snapshot is taken before FinishTask starts, so barcodes scanned while it runs
            // are not part of this package.
            finishingBarcodes = new ArrayList<>(currentPackage.get_packageNumbers());
            new FinishTask(this).execute();
        }
    }

    private void onPackageSaved() {
        // Deliveries are completed for the finished barcodes only, with the type of the package's
        // new event.
        KotlinUtils.Companion.completeDeliveriesAndStartRoute(this, new ArrayList<>(finishingBarcodes),
                AcUtils.getNewEventByOldEventId(currentPackage).get_type());
        // Barcodes added while the package was being finished go to the next one.
        ArrayList<String> added = new ArrayList<>(currentPackage.get_packageNumbers());
        added.removeAll(finishingBarcodes);
        // The next package keeps the chosen event.
        MobilePackage next = new MobilePackage();
        next.set_event(currentPackage.get_event());
        next.set_epiNumber(currentPackage.get_epiNumber());
        currentPackage = next;
        for (String barcode : added)
            addBarcode(barcode);
        // Container mode and the last server answer belong to the finished package, so both are
        // reset along with the stored sub-events and saved package.
        containerModeActive = false;
        latestServerValidationResult = new ServerValidationResult();
        SelectedSubEventsJSONSerializer.deleteSelectedSubEvents(this);
        serializer.clearCurrentPackageFromSettings();
        packageChanged();
        // KEEP means that if an upload with this name is already queued or running, no second one
        // is added.
        WorkManager.getInstance().enqueueUniqueWork(WorkDistributor.Workers.PackageUploadWorker.name(), ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(PackageUploadWorker.class).build());
    }

    private void showMessage(String message) {
        AcUtils.initAlertDialogBuilder(this).setMessage(message)
                .setPositiveButton(LanguageManager.getString(this, "button_text_ok"), null).show();
    }

    @Override
    protected void handleMessageActivityIntent() {
        // A message notification opens the message screen on top of this one.
        startActivity(new Intent(this, MessagesActivity.class));
    }

    /**
     * Returns null once saved, else the message to show (empty when the save itself failed).
     */
    private static class FinishTask extends AsyncTask<Void, Void, String> {
        /**
         * Kept so the results can reach the activity, its finishing snapshot and its dialogs.
         */
        private final ProductionActivity activity;

        FinishTask(ProductionActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Works on the static package, so the agent, action center and date set here are also
            // on the package that onPackageSaved reads.
            MobilePackage mp = currentPackage;
            Agent agent = AcUtils.GetCurrentAgent(activity);
            mp.set_agentId(agent.get_id());
            mp.set_currentOperatorId(agent.get_currentOperatorId());
            mp.set_actionCenterId(AcUtils.GetCurrentActionCenterId(activity));
            mp.set_date(new Date());
            JSONArray numbers = new JSONArray();
            // Sent as a JSON array of objects; for example, barcodes A and B give
            // [{"Barcode":"A"},{"Barcode":"B"}].
            for (String barcode : activity.finishingBarcodes)
                numbers.put(new JSONObject(Collections.singletonMap("Barcode", barcode)));
            mp.set_jsonPackageNumbers(numbers.toString());
            // RegisterEvent (save=false) sends the fields set above.
            String epi = mp.get_epiNumber().isEmpty() ? mp.get_event().get_epiNumber() : mp.get_epiNumber();
            // Server validation runs only for EPI and event-code pairs that have their own
            // setting; otherwise the package is saved without it.
            if (new ServerValidationUtils().hasSpecificEPISetting(epi, String.valueOf(mp.get_event().get_code()))) {
                latestServerValidationResult = ServerValidationEngine.ValidateOnServer(activity, mp, false);
                if (!latestServerValidationResult.is_valid())
                    return latestServerValidationResult.get_msg();
            }
            // A save result above 0 means success and gives null; otherwise the empty message
            // makes onPostExecute show the generic not-saved text.
            return DatabaseManager.init(activity).getPackageAdaptor().save(mp) > 0 ? null : "";
        }

        @Override
        protected void onPostExecute(String message) {
            // Runs on the main thread. onPackageSaved still needs the snapshot, so it is cleared
            // only afterwards, and is cleared after a failure too so the user can try again.
            if (message == null)
                activity.onPackageSaved();
            else
                activity.showMessage(message.isEmpty() ? LanguageManager.getString(activity, "package_not_saved") : message);
            activity.finishingBarcodes = null;
        }
    }
}
