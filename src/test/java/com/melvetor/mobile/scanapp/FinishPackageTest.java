/*
 * Covers the Finish button on the main screen. A finished package is stored in the database and
 * listed in the outbox, while a package with no barcode or an empty signature name is refused with
 * an alert. A package in progress survives the main screen and its process being torn down, and a
 * double tap stores only one package. setUp resets the backend with server validation off and logs
 * in. Saving happens off the test thread, so the tests poll with TestLogin.waitFor, or drain
 * AsyncTask's serial executor, before reading the database.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.database.PackageAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.OutboxActivity;
import com.melvetor.mobile.scanapp.ui.views.SelectSubEventsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** Finishing the package from the main screen, the outbox, and the package kept while in progress. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FinishPackageTest {

    @Before
    public void setUp() throws Exception {
        // Packages are finished offline here; server validation, which refuses that, is ReviewTest's.
        TestBackend.fresh().entity("AcEpiSettings", 1).getJSONObject("ServerValidation").put("Enabled", false);
        TestLogin.login("INVITE-1");
    }

    @Test
    public void finishedPackageIsSavedWithItsSubEventsAndListedInTheOutbox() {
        // WorkManager is started only in this test, the one that goes on to the outbox.
        TestLogin.startWorkManager();
        // The weight, height, width and length selections are stored as strings; only the two
        // tests that save a package set them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("selected_weight_value", "2")
                .putString("selected_height_value", "3").putString("selected_width_value", "4").putString("selected_length_value", "5").commit();
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        // Chooses Picked up with its Left at door sub-event through the picker and hands the
        // result to the main screen.
        main.get().findViewById(R.id.bEvent).performClick();
        ActivityController<SelectSubEventsActivity> events = TestLogin.next(main.get(), SelectSubEventsActivity.class);
        SelectSubEventsActivity details = TestLogin.subEvents(events.get(), "Picked up").get();
        TestLogin.row(details.findViewById(R.id.lvEvents), "Left at door").performClick();
        details.onBackPressed();
        events.get().findViewById(R.id.bToolbarTextButton).performClick();
        TestLogin.back(main, ApplicationSettings.SELECT_EVENT_ACTIVITY_REQUEST_CODE, events.get());
        TestLogin.type(main.get(), "PKG0000001");

        TestBackend.stop(); // offline: the package waits in the outbox
        main.get().findViewById(R.id.bFinish).performClick();
        // The current package's barcodes are emptied once finishing has taken the package, so this
        // is awaited before the database is read.
        TestLogin.waitFor(() -> ProductionActivity.currentPackage.get_packageNumbers().isEmpty());
        PackageAdaptor packages = DatabaseManager.init(main.get()).getPackageAdaptor();
        // getAll is called again on each poll, since the row is written while the test waits.
        TestLogin.waitFor(() -> packages.getAll().size() == 1 && packages.getAll().get(0).get_packageStatus() == 1); // queued
        // The stored package keeps its sub-event, id 301.
        assertEquals(301, packages.getAll().get(0).get_selectedSubEvents().get(0).get_id());

        // With no customised toolbar choice, button one leads to the outbox in this test.
        main.get().findViewById(R.id.bOne).performClick();
        ListView outbox = TestLogin.next(main.get(), OutboxActivity.class).get().findViewById(R.id.lvOutbox);
        // The first row is built straight from the adapter, so the check does not depend on the
        // list having been laid out.
        View row = outbox.getAdapter().getView(0, null, outbox);
        assertEquals("PKG0000001", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The second line of the row begins with the event name.
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith("Picked up"));
    }

    @Test
    public void packageWithoutBarcodeOrSignatureNameIsRefusedWithTheValidatorsMessage() {
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        // With no barcode typed at all, finishing is refused with the no-package-numbers text.
        main.get().findViewById(R.id.bFinish).performClick();
        assertEquals(LanguageManager.getString(main.get(), "validation_no_package_numbers"), dialogMessage());

        // Event 102 and a barcode are given, but the signature name is left empty.
        TestLogin.chooseEvent(main, 102);
        TestLogin.type(main.get(), "PKG0000002");
        TestLogin.sign(main, "");
        main.get().findViewById(R.id.bFinish).performClick();
        assertEquals(LanguageManager.getString(main.get(), "signature_error"), dialogMessage());
        // The refused package never reaches the database.
        assertTrue(DatabaseManager.init(main.get()).getPackageAdaptor().getAll().isEmpty());
    }

    @Test
    public void halfDonePackageIsBackAfterTheMainScreenIsRecreated() {
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        // A package in progress: event 101, two barcodes and a comment.
        TestLogin.chooseEvent(main, 101);
        TestLogin.type(main.get(), "PKG0000003");
        TestLogin.type(main.get(), "PKG0000004");
        TestLogin.comment(main, "Fragile");

        // The full teardown runs, so nothing of the old activity outlives it.
        main.pause().stop().destroy();
        TestLogin.freshProcess(); // the process is gone, and Android restores the main screen first
        // A new main screen built after freshProcess must restore the package from what was kept
        // on disk.
        ProductionActivity again = Robolectric.buildActivity(ProductionActivity.class).setup().get();
        MobilePackage p = ProductionActivity.currentPackage;
        assertEquals(Arrays.asList("PKG0000003", "PKG0000004"), p.get_packageNumbers());
        assertEquals("Fragile", p.get_comments());
        // The JSON itself is the failure message, so a failing run shows it; no barcode may have
        // been kept with a time of 0.
        assertFalse(p.get_scanTimeJSON(), p.get_scanTimeJSON().contains("\"time\":0"));
        assertEquals("Picked up", ((Button) again.findViewById(R.id.bEvent)).getText().toString());
    }

    @Test
    public void doneTappedTwiceSavesThePackageOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("selected_weight_value", "2")
                .putString("selected_height_value", "3").putString("selected_width_value", "4").putString("selected_length_value", "5").commit();
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        TestLogin.chooseEvent(main, 101);
        TestLogin.type(main.get(), "PKG0000005");
        // Two taps in a row, the second before the first save can have finished.
        main.get().findViewById(R.id.bFinish).performClick();
        main.get().findViewById(R.id.bFinish).performClick();
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so this latch opens only
        // after the saves queued by both taps; the await gives up after ten seconds.
        CountDownLatch saves = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(saves::countDown); // runs after the saves the taps started
        assertTrue(saves.await(10, TimeUnit.SECONDS));
        TestLogin.waitFor(() -> ProductionActivity.currentPackage.get_packageNumbers().isEmpty());
        // Only one stored package despite the two taps.
        assertEquals(1, DatabaseManager.init(main.get()).getPackageAdaptor().getAll().size());
    }

    /**
     * Waits for an alert dialog to exist and returns the message of the latest one, so in a test
     * that shows several dialogs it reads the newest.
     */
    private static String dialogMessage() {
        TestLogin.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }
}
