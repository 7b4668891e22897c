/*
 * Exercises the main screen after a login. It covers barcodes typed into etBarcode or passed in
 * the route_barcode extra, every drawer entry, the four customisable toolbar buttons, the theme
 * colours, and the block dialog raised after AppBlockWorker has run. setUp resets the backend and
 * logs in, and each test builds its own main screen into main. Started activities are read from
 * the Robolectric shadow and reduced to simple class names by name.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.WorkInfo;

import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.service.workmanager.AppBlockWorker;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.CustomizeToolbarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** Main screen: barcodes typed or handed in, the drawer, the toolbar buttons and the action center's theme. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ProductionActivity main;

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
        TestLogin.login("INVITE-1");
    }

    @Test
    public void typedAndRouteBarcodesLandSanitisedAndOnce() {
        main = TestLogin.mainScreen().get();
        EditText barcode = main.findViewById(R.id.etBarcode);
        // The first input, with spaces, a ]C1 prefix and a trailing slash, must become PKG0000001;
        // the second equals it after that cleanup and is not added again, so two barcodes remain.
        for (String typed : new String[]{" ]C1PKG0000001/ ", "PKG0000001", "PKG0000002"}) {
            barcode.setText(typed);
            barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        assertEquals(Arrays.asList("PKG0000001", "PKG0000002"), ProductionActivity.currentPackage.get_packageNumbers());
        assertEquals(2, ((ListView) main.findViewById(R.id.lvBarcodes)).getAdapter().getCount());
        // The delivery route hands its next stop's barcode to a new main screen.
        Robolectric.buildActivity(ProductionActivity.class, new Intent(app, ProductionActivity.class)
                .putExtra("route_barcode", "PKG0000003").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
        // The new main screen appends to the same static currentPackage instead of starting an
        // empty one.
        assertEquals(Arrays.asList("PKG0000001", "PKG0000002", "PKG0000003"), ProductionActivity.currentPackage.get_packageNumbers());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        main = TestLogin.mainScreen().get();
        ExpandableListView drawer = main.findViewById(R.id.elvDrawer);
        ExpandableListAdapter items = drawer.getExpandableListAdapter();
        List<String> opened = new ArrayList<>();
        // Clears earlier starts, so each read below sees only what its own click started.
        shadowOf(main).clearNextStartedActivities();
        for (int group = 0; group < items.getGroupCount(); group++)
            for (int child = 0; child < items.getChildrenCount(group); child++) {
                drawer.expandGroup(group);
                // The click goes to flat position group + 1 + child, so group 0, child 0 is
                // position 1, the first row under the first header.
                drawer.performItemClick(null, group + 1 + child, 0);
                TestLogin.waitFor(() -> true);
                Intent started = shadowOf(main).getNextStartedActivity();
                // A click that starts nothing records "-", an intent without a component records
                // its action, and any other records the class's simple name.
                opened.add(started == null ? "-" : started.getComponent() == null ? started.getAction() : name(started));
            }
        // The expected list holds twelve entries: one that starts no activity and one that opens
        // an ACTION_VIEW intent without a component.
        assertEquals(Arrays.asList("ContainersActivity", "-", "OutboxActivity", "SummaryActivity", "HistoryActivity", "VehicleActivity2",
                "CertificationsActivity", "CapacityActivity", "PreferencesActivity", "PositionsLogActivity", Intent.ACTION_VIEW, "AboutActivity"), opened);
    }

    @Test
    public void toolbarButtonsFollowTheCustomisedChoices() {
        // Buttons one and three are customised before the main screen is built; two and four keep
        // their defaults.
        app.getSharedPreferences(CustomizeToolbarActivity.BUTTON_SHARED_PREFS, 0).edit()
                .putString(CustomizeToolbarActivity.BUTTON_ONE_SELECTION, CustomizeToolbarActivity.CONTAINERS)
                .putString(CustomizeToolbarActivity.BUTTON_THREE_SELECTION, CustomizeToolbarActivity.INBOX).apply();
        main = TestLogin.mainScreen().get();
        List<String> texts = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.bOne, R.id.bTwo, R.id.bThree, R.id.bFour}) {
            Button button = main.findViewById(id);
            texts.add(button.getText().toString());
            button.performClick();
            // Robolectric records a request code of -1 for a plain startActivity, so only a real
            // request code shows a result is expected.
            IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            opened.add(name(started.intent) + " " + started.requestCode);
        }
        assertEquals(Arrays.asList(LanguageManager.getString(app, "title_containers"), LanguageManager.getString(app, "title_history"),
                LanguageManager.getString(app, "title_messages"), LanguageManager.getString(app, "title_agent")), texts);
        // Only the containers screen is started for a result, with request code 1133.
        assertEquals(Arrays.asList("ContainersActivity 1133", "HistoryActivity -1", "MessagesActivity -1", "AgentActivity -1"), opened);
    }

    @Test
    public void actionCentersThemeColoursTheToolbarAndScanButton() {
        main = TestLogin.mainScreen().get();
        // The toolbar background is a plain ColorDrawable, so its colour can be read directly.
        assertEquals(Color.parseColor("#1E4D8C"), ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.actionBarTitleText)).getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivClientLogo).getVisibility());
        ImageButton scan = main.findViewById(R.id.SCAN_BUTTON);
        // The scan button's background carries an SRC_ATOP tint, compared by value through
        // PorterDuffColorFilter's equals.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#F2A900"), PorterDuff.Mode.SRC_ATOP), scan.getBackground().getColorFilter());
        // The icon must come from the black barcode-scan drawable resource.
        assertEquals(R.drawable.ic_barcode_scan_black, shadowOf(scan.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void blockedVersionAsksForTheUpdateAndClosesTheMainScreen() throws Exception {
        // Blocks exactly the version name this build reports, so the check matches the running
        // app.
        backend.entity("ScanAppVersion", 1).put("Version", Utils.AppVersionName(app)).put("BlockDevice", true).put("DateBlocked", "2026-01-01T00:00:00");
        // A new process with WorkManager started lets AppBlockWorker run once; it must succeed
        // before the main screen opens.
        TestLogin.newProcess();
        TestLogin.startWorkManager();
        assertEquals(WorkInfo.State.SUCCEEDED, TestLogin.run(AppBlockWorker.class));
        main = TestLogin.mainScreen().get();
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // Back
        TestLogin.type(main, "PKG0000001");
        main.findViewById(R.id.bFinish).performClick(); // asks again instead
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Choosing the negative button finishes the main screen, which the test then polls for.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestLogin.waitFor(() -> main.isFinishing());
    }

    private static String name(Intent intent) {
        // The greedy .* strips everything up to the last dot, so
        // com.melvetor.mobile.scanapp.ui.views.HistoryActivity becomes HistoryActivity.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }
}
