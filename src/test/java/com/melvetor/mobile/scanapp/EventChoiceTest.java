/*
 * Drives the event picker from the main screen through one or more SelectSubEventsActivity screens
 * and checks what reaches the main screen, the saved sub-event choice and the toasts shown on
 * refusal. Each test starts from a backend made fresh in setUp and logs in with the same
 * invitation. It walks from screen to screen by building the next started activity from the one
 * before it. Results are read back from the static ProductionActivity.currentPackage and from the
 * serializers that keep the choice, so the steps must run in the order a user would tap them.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.serializers.SelectedEventSerializer;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.melvetor.mobile.scanapp.ui.BarcodeScannerActivity;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.CommentsActivity;
import com.melvetor.mobile.scanapp.ui.views.SelectSubEventsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** Choosing the event and its sub-events from the main screen. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EventChoiceTest {
    /**
     * Recreated for each test; the third test changes its Connection entity before TestLogin.login
     * runs.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
    }

    @Test
    public void eventWithMandatorySubEventIsRefusedUntilFilledThenReachesTheMainScreen() {
        TestLogin.login("INVITE-1");
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        main.get().findViewById(R.id.bEvent).performClick();
        ActivityController<SelectSubEventsActivity> events = TestLogin.next(main.get(), SelectSubEventsActivity.class);
        ListView list = events.get().findViewById(R.id.lvEvents);
        // The row is found by its label, not a fixed index, so the same position can be clicked
        // again in the second attempt.
        int notDelivered = TestLogin.position(list, "Not delivered");
        list.performItemClick(null, notDelivered, 0);
        // The click opens a second sub-event screen; leaving it with Back and nothing ticked
        // leaves the event's mandatory sub-event empty.
        TestLogin.next(events.get(), SelectSubEventsActivity.class).get().onBackPressed();
        events.get().findViewById(R.id.bToolbarTextButton).performClick();
        // With that sub-event empty, the toolbar button must keep the picker open and toast the
        // validation_invalid_event text.
        assertFalse(events.get().isFinishing());
        assertEquals(LanguageManager.getString(events.get(), "validation_invalid_event"), ShadowToast.getTextOfLatestToast());

        // Second attempt on the same event, this time ticking a reason before going back.
        list.performItemClick(null, notDelivered, 0);
        SelectSubEventsActivity reasons = TestLogin.next(events.get(), SelectSubEventsActivity.class).get();
        ListView reasonList = reasons.findViewById(R.id.lvEvents);
        TestLogin.row(reasonList, "Address not found").performClick();
        reasons.onBackPressed();
        events.get().findViewById(R.id.bToolbarTextButton).performClick();
        // Now the choice is complete, so the same toolbar button finishes the picker.
        assertTrue(events.get().isFinishing());
        // Hands the picker's result to the main screen under the select-event request code.
        TestLogin.back(main, ApplicationSettings.SELECT_EVENT_ACTIVITY_REQUEST_CODE, events.get());
        assertEquals("Not delivered", ((Button) main.get().findViewById(R.id.bEvent)).getText().toString());
        // The expected event code 103 and the single stored sub-event id 314 are read from the
        // package and the serializer, not from the UI.
        assertEquals(103, ProductionActivity.currentPackage.get_event().get_code());
        assertEquals(314, SelectedSubEventsJSONSerializer.getSelectedSubEvents(main.get()).get(0).get_id());
    }

    @Test
    public void scannedAndMultiLineSubEventInputsAreKeptInTheChoice() {
        TestLogin.login("INVITE-1");
        Application app = RuntimeEnvironment.getApplication();
        // The scan step needs a camera that is both allowed and present, so the permission and the
        // system feature are set on the shadows before the main screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ProductionActivity main = TestLogin.mainScreen().get();
        main.findViewById(R.id.bEvent).performClick();
        // Opens the sub-event screen of the Picked up event and returns its controller.
        ActivityController<SelectSubEventsActivity> details = TestLogin.subEvents(TestLogin.next(main, SelectSubEventsActivity.class).get(), "Picked up");
        ListView rows = details.get().findViewById(R.id.lvEvents);

        TestLogin.row(rows, "Reference").findViewById(R.id.bScanOrSign).performClick();
        BarcodeScannerActivity scanner = TestLogin.next(details.get(), BarcodeScannerActivity.class).get();
        // The scanner's private _camera is read by reflection, and one preview frame that carries
        // REF-77, sized to the camera's preview size, is pushed through the shadow's preview
        // callback.
        Camera camera = ReflectionHelpers.getField(scanner, "_camera");
        shadowOf(camera).invokePreviewCallback(TestLogin.frame("REF-77", camera.getParameters().getPreviewSize()));
        // Passes the scanner's result back to the sub-event screen under the scan request code.
        TestLogin.back(details, ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE, scanner);

        // The note is typed in CommentsActivity, that screen is left with Back, and its result is
        // handed to the details screen under the comments request code.
        TestLogin.row(rows, "Notes").performClick();
        CommentsActivity notes = TestLogin.next(details.get(), CommentsActivity.class).get();
        ((EditText) notes.findViewById(R.id.COMMENTS_TEXT)).setText("Second floor");
        notes.onBackPressed();
        TestLogin.back(details, ApplicationSettings.COMMENTS_ACTIVITY_REQUEST_CODE, notes);
        // Leaving the details screen stores the choice, which is then read back through the main
        // screen's context.
        details.get().onBackPressed();

        // Keying input text by sub-event id keeps the checks independent of the order of the
        // stored list.
        Map<Integer, String> inputs = new HashMap<>();
        for (MobileSubEvent chosen : SelectedSubEventsJSONSerializer.getSelectedSubEvents(main)) inputs.put(chosen.get_id(), chosen.get_inputText());
        assertEquals("REF-77", inputs.get(302));
        assertEquals("Second floor", inputs.get(304));
    }

    @Test
    public void disconnectedAndExpiredConnectionBlocksTheEventChoice() throws Exception {
        // Status 2 and a past expiry date are set on connection 1501 before login, so the choice
        // below must trip both the disconnected and the expired check.
        backend.entity("Connection", 1501).put("Status", 2).put("ExpireDate", "2020-01-01T00:00:00");
        TestLogin.login("INVITE-1");
        ProductionActivity main = TestLogin.mainScreen().get();
        main.findViewById(R.id.bEvent).performClick();
        SelectSubEventsActivity events = TestLogin.next(main, SelectSubEventsActivity.class).get();
        ListView list = events.findViewById(R.id.lvEvents);
        list.performItemClick(null, TestLogin.position(list, "Delivered"), 0);
        // Both toasts must have been shown, not just the latest.
        assertTrue(ShadowToast.showedToast(LanguageManager.getString(events, "error_disconnected")));
        assertTrue(ShadowToast.showedToast(LanguageManager.getString(events, "error_expired")));
        // Nothing is stored: loading the selected event from disk gives code -1.
        assertEquals(-1, new SelectedEventSerializer(events).loadFromDisk().get_code());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(events).getResultCode());
    }
}
