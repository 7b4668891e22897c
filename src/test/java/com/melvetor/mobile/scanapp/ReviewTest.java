/*
 * Tests the overview screen that lists the barcodes of the main screen's package, with a message
 * under each row. One test checks a barcode that the local barcode rules refuse, and the other a
 * barcode that the server refuses on Finish. Each test starts from a fresh back end with agent
 * INVITE-1 logged in. Rows are read by asking the list adapter for each row view and taking its
 * message field when it is visible.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.OverviewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** The overview of the package's barcodes with local (barcode rules) and server validation. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReviewTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
        // login() first drops statics left over from earlier tests, then waits until the login
        // screen finishes.
        TestLogin.login("INVITE-1");
    }

    @Test
    public void overviewMarksBarcodeThatBreaksTheBarcodeRules() {
        ProductionActivity main = TestLogin.mainScreen().get();
        TestLogin.type(main, "PKG0000001");
        TestLogin.type(main, "XYZ123");
        ListView barcodes = main.findViewById(R.id.lvBarcodes);
        // Tapping a row of the package's barcode list opens the overview.
        barcodes.performItemClick(null, 0, 0);
        ListView rows = TestLogin.next(main, OverviewActivity.class).get().findViewById(R.id.lvOverviewScannedBarcodes);
        // The row without a message passes the rules; XYZ123 in the second row breaks them.
        assertEquals("", message(rows, 0));
        assertEquals("Barcode XYZ123 is not valid here", message(rows, 1));
    }

    @Test
    public void fromLogInTheServerRefusesABarcodeAlreadyRegisteredWithTheEventAndTheOverviewShowsWhy() throws Exception {
        // log-in stored the action center's EPI settings; the stand-in already holds PKG0000001 with "Picked up"
        backend.received("RegisterEvent").add(new JSONObject("{\"Event\":{\"Id\":101,\"PackagesData\":{\"Packages\":[{\"Barcode\":\"PKG0000001\"}]}}}"));
        // Measurements are stored before the screen is built, because the main screen picks them
        // up when it resumes.
        measured();
        // WorkManager must be running for finished packages to be uploaded.
        TestLogin.startWorkManager();
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        // Delivers event 101 as the event screen's OK result: the screen pauses, stops and
        // restarts, receives the result, then resumes.
        TestLogin.chooseEvent(main, 101);
        TestLogin.type(main.get(), "PKG0000002");
        main.get().findViewById(R.id.bFinish).performClick();
        // An empty barcode list means the first package, PKG0000002, was accepted and saved.
        TestLogin.waitFor(() -> ProductionActivity.currentPackage.get_packageNumbers().isEmpty()); // saved

        measured();
        // Pausing and resuming makes the screen read the measurements stored again just above, for
        // the second package.
        main.pause().resume();
        TestLogin.type(main.get(), "PKG0000001");
        main.get().findViewById(R.id.bFinish).performClick();
        // The refusal comes back from the server, so the test polls until a dialog exists.
        TestLogin.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("1 barcode(s) failed validation", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // The refused barcode stays in the current package instead of being cleared.
        assertEquals(Arrays.asList("PKG0000001"), ProductionActivity.currentPackage.get_packageNumbers());

        ((ListView) main.get().findViewById(R.id.lvBarcodes)).performItemClick(null, 0, 0);
        ListView rows = TestLogin.next(main.get(), OverviewActivity.class).get().findViewById(R.id.lvOverviewScannedBarcodes);
        assertEquals("Already registered with event Picked up", message(rows, 0));
    }

    /** Measurements entered, as the measurements screen keeps them for the main screen's next resume. */
    private static void measured() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("selected_weight_value", "2")
                .putString("selected_height_value", "3").putString("selected_width_value", "4").putString("selected_length_value", "5").commit();
    }

    /** The message shown under an overview row; "" when there is none. */
    private static String message(ListView rows, int position) {
        // getView builds the row afresh for the position, so this works whether or not the row is
        // laid out on screen.
        TextView message = rows.getAdapter().getView(position, null, rows).findViewById(R.id.tvOverviewMessage);
        // A hidden message field counts as no message.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
    }
}
