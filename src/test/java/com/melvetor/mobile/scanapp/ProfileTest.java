package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.melvetor.mobile.scanapp.engine.util.AcUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** J14: the profile screens reached from the main screen's toolbar and drawer, against the stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileTest {
    private BackendServer backend;
    private ProductionActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
        TestLogin.login("INVITE-1");
        main = Robolectric.buildActivity(ProductionActivity.class).setup().get();
    }

    @Test
    public void changedPhoneAndLicenceNumberReachTheBackEnd() {
        main.findViewById(R.id.bFour).performClick();
        ActivityController<AgentActivity> agent = next(AgentActivity.class);
        ListView list = agent.get().findViewById(R.id.lvAgent);
        edit(row(list, 1), "+4711122233");
        edit(row(list, 8), "DL-4242");
        agent.get().findViewById(R.id.bSave).performClick();
        TestLogin.waitFor(() -> "+4711122233".equals(backend.entity("Agent", 1).optString("Phone"))
                && "DL-4242".equals(backend.entity("AgentLicense", 1101).optString("Value")));
    }

    @Test
    public void invalidEmailIsRefused() {
        main.findViewById(R.id.bFour).performClick();
        AgentActivity agent = next(AgentActivity.class).get();
        edit(row(agent.findViewById(R.id.lvAgent), 2), "alex.example.com");
        agent.findViewById(R.id.bSave).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": E-mail"));
        assertEquals("alex@example.com", AcUtils.GetCurrentAgent(agent).get_email());
    }

    @Test
    public void tickedCertificationIsSaved() throws Exception {
        CertificationsActivity screen = drawer(2, 1, CertificationsActivity.class).get();
        row(screen.findViewById(R.id.lvCertifications), 3).findViewById(R.id.cbButton).performClick();
        screen.onBackPressed();
        TestLogin.waitFor(() -> certification(704) != null);
        assertEquals("true", certification(704).optString("Value"));
    }

    @Test
    public void chosenVehicleAndInsuranceAreStored() {
        ActivityController<VehicleActivity2> screen = drawer(2, 0, VehicleActivity2.class);
        ListView list = screen.get().findViewById(R.id.lvVehicle);
        row(list, 2).findViewById(R.id.cbCheckBox).performClick();
        row(list, 6).findViewById(R.id.cbCheckBox).performClick();
        screen.pause();
        TestLogin.waitFor(() -> backend.entity("AgentVehicle", 1201).optLong("VehicleId") == 502
                && backend.entity("Agent", 1).optJSONArray("AgentVehicleInfo").toString().contains("\"VehicleInfoId\":602"));
    }

    @Test
    public void capacityChangeIsSent() {
        CapacityActivity screen = drawer(2, 2, CapacityActivity.class).get();
        EditText capacity = screen.findViewById(R.id.etCapacity);
        assertEquals("900", capacity.getText().toString());
        capacity.setText("1100");
        screen.findViewById(R.id.bSaveCapacity).performClick();
        TestLogin.waitFor(screen::isFinishing);
        assertEquals(1100.0, backend.entity("AgentVehicle", 1201).optDouble("Capacity"), 0);
    }

    private JSONObject certification(long id) {
        JSONArray list = backend.entity("Agent", 1).optJSONArray("AgentCertifications");
        for (int i = 0; i < list.length(); i++)
            if (list.optJSONObject(i).optLong("CertificationId") == id) return list.optJSONObject(i);
        return null;
    }

    /** Taps the drawer's child entry and starts the screen it asked for. */
    private <T extends Activity> ActivityController<T> drawer(int group, int child, Class<T> type) {
        ExpandableListView drawer = main.findViewById(R.id.elvDrawer);
        drawer.expandGroup(group);
        drawer.performItemClick(null, group + 1 + child, 0);
        return next(type);
    }

    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        TestLogin.waitFor(() -> true);
        return controller;
    }

    private static View row(ListView list, int position) {
        TestLogin.waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void edit(View row, String text) {
        ((EditText) row.findViewById(R.id.etEditText)).setText(text);
    }
}
