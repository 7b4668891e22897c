/*
 * Exercises the agent profile screens: the agent details behind the fourth toolbar button, plus
 * the certification, vehicle and capacity screens in the drawer's vehicle group. Each test logs in
 * with an invite key that selects agent 1 or agent 2. It then edits rows found by position and
 * saves by a button, back or pause. Finally it polls the backend entity that the save must update.
 * child() looks up items in an agent's nested lists, and row() waits until a list has laid out the
 * row it needs.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.AgentActivity;
import com.melvetor.mobile.scanapp.ui.views.CapacityActivity;
import com.melvetor.mobile.scanapp.ui.views.CertificationsActivity;
import com.melvetor.mobile.scanapp.ui.views.VehicleActivity2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** The profile screens reached from the main screen's toolbar and drawer, against the stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileTest {
    private BackendServer backend;
    /**
     * Main screen of the logged-in agent; set by logIn, which each test calls itself so it can
     * choose the invite key.
     */
    private ProductionActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
    }

    private void logIn(String inviteKey) {
        TestLogin.login(inviteKey);
        main = TestLogin.mainScreen().get();
    }

    @Test
    public void changedPhoneAndLicenceNumberReachTheBackEnd() {
        AgentActivity agent = agentScreen();
        ListView list = agent.findViewById(R.id.lvAgent);
        // Row 1 holds the phone and row 8 the licence number.
        edit(row(list, 1), "+4711122233");
        edit(row(list, 8), "DL-4242");
        agent.findViewById(R.id.bSave).performClick();
        // Both values are sent in the background, so the backend is polled until both match.
        TestLogin.waitFor(() -> "+4711122233".equals(backend.entity("Agent", 1).optString("Phone"))
                && "DL-4242".equals(backend.entity("AgentLicense", 1101).optString("Value")));
    }

    @Test
    public void invalidEmailIsRefused() {
        AgentActivity agent = agentScreen();
        edit(row(agent.findViewById(R.id.lvAgent), 2), "alex.example.com");
        agent.findViewById(R.id.bSave).performClick();
        // The refusal toast names the field after a colon, and the stored agent keeps its old
        // e-mail.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": E-mail"));
        assertEquals("alex@example.com", AcUtils.GetCurrentAgent(agent).get_email());
    }

    /** A new licence photo is cleared, then a retake is cancelled: the photo stays removed and is deleted on save. */
    @Test
    public void clearedLicencePhotoStaysRemovedWhenRetakeIsCancelled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, the pictures folder is on external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        AgentActivity agent = agentScreen();
        ListView list = agent.findViewById(R.id.lvAgent);
        photoOption(list, 0);
        File photo = new File(Utils.loadImagePathToSettings(agent));
        // Creating the file the app named gives the first capture a real photo that the save must
        // later delete.
        assertTrue(photo.createNewFile());
        camera(agent, Activity.RESULT_OK);
        // Option 2 clears the photo that was just taken.
        photoOption(list, 2);
        photoOption(list, 0);
        // Answers the retake's dialog with its negative button; idling the looper then runs the
        // click's handler before the camera result is delivered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera(agent, Activity.RESULT_CANCELED);
        agent.findViewById(R.id.bSave).performClick();
        // Saving removes the cleared file and leaves licence 901's value empty.
        assertFalse(photo.exists());
        assertEquals("", DatabaseManager.init(agent).getAgentLicenseAdaptor().getByAgentAndLicenseId(1, 901).get_value());
    }

    @Test
    public void tickedCertificationIsSaved() {
        logIn("INVITE-1");
        CertificationsActivity screen = drawer(1, CertificationsActivity.class).get();
        // Row 3's checkbox ticks certification 704, as the assertion shows, and back then saves.
        row(screen.findViewById(R.id.lvCertifications), 3).findViewById(R.id.cbButton).performClick();
        screen.onBackPressed();
        TestLogin.waitFor(() -> child(1, "AgentCertifications", "CertificationId", 704) != null);
        // The ticked state is stored as the string true.
        assertEquals("true", child(1, "AgentCertifications", "CertificationId", 704).optString("Value"));
    }

    /** Agent 2 has no vehicle yet: the new one is posted first and the insurance then names its server id. */
    @Test
    public void chosenVehicleAndInsuranceAreStored() {
        logIn("INVITE-2");
        ActivityController<VehicleActivity2> screen = drawer(0, VehicleActivity2.class);
        ListView list = screen.get().findViewById(R.id.lvVehicle);
        // Rows 2 and 6 pick the vehicle and the insurance; the pause that follows triggers the
        // save.
        row(list, 2).findViewById(R.id.cbCheckBox).performClick();
        row(list, 6).findViewById(R.id.cbCheckBox).performClick();
        screen.pause();
        TestLogin.waitFor(() -> backend.entity("Agent", 2).has("AgentVehicle") && child(2, "AgentVehicleInfo", "VehicleInfoId", 602) != null);
        JSONObject vehicle = backend.entity("Agent", 2).optJSONObject("AgentVehicle");
        assertEquals(502, vehicle.optLong("VehicleId"));
        // The insurance item refers to the vehicle's server-assigned Id, which exists only after
        // the vehicle has been posted.
        assertEquals(vehicle.optLong("Id"), child(2, "AgentVehicleInfo", "VehicleInfoId", 602).optLong("AgentVehicleId"));
    }

    @Test
    public void capacityChangeIsSent() {
        logIn("INVITE-1");
        CapacityActivity screen = drawer(2, CapacityActivity.class).get();
        EditText capacity = screen.findViewById(R.id.etCapacity);
        // The current capacity of 900 is loaded into the field first.
        assertEquals("900", capacity.getText().toString());
        capacity.setText("1100");
        screen.findViewById(R.id.bSaveCapacity).performClick();
        // The screen finishes once the save is done; the backend is then read directly.
        TestLogin.waitFor(screen::isFinishing);
        assertEquals(1100.0, backend.entity("AgentVehicle", 1201).optDouble("Capacity"), 0);
    }

    /** The agent screen, from the main screen's fourth toolbar button. */
    private AgentActivity agentScreen() {
        // Logs in as agent 1 before opening the screen.
        logIn("INVITE-1");
        main.findViewById(R.id.bFour).performClick();
        return TestLogin.next(main, AgentActivity.class).get();
    }

    /** Taps the licence photo row (licence 901) and picks the option: 0 camera, 2 clear. */
    private static void photoOption(ListView list, int option) {
        row(list, 7).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    private static void camera(AgentActivity agent, int result) {
        // Delivers the result for the next started intent, which is the capture request that
        // photoOption just triggered.
        shadowOf(agent).receiveResult(shadowOf(agent).getNextStartedActivity(), result, null);
    }

    /** The child of agent id in the stand-in's list key whose field equals value, or null. */
    private JSONObject child(long id, String key, String field, long value) {
        // optJSONArray returns null when the agent has no such list yet, and the loop guard turns
        // that into a null result.
        JSONArray list = backend.entity("Agent", id).optJSONArray(key);
        for (int i = 0; list != null && i < list.length(); i++)
            if (list.optJSONObject(i).optLong(field) == value) return list.optJSONObject(i);
        return null;
    }

    /** A screen of the drawer's "vehicle options" group. */
    private <T extends Activity> ActivityController<T> drawer(int child, Class<T> type) {
        // Group 2 of the drawer; checking the intent's class makes a wrong child index fail here.
        Intent intent = TestLogin.drawer(main, 2, child).intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static View row(ListView list, int position) {
        // getChildAt counts only laid-out rows, so this waits until the row at position has been
        // created.
        TestLogin.waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /**
     * Each editable agent row keeps its text field under etEditText.
     */
    private static void edit(View row, String text) {
        ((EditText) row.findViewById(R.id.etEditText)).setText(text);
    }
}
