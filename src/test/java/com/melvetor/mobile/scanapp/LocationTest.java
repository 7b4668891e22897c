package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.service.AcLocationManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.PositionsLogActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** J16: a fix from the host's location provider is stored, listed in the positions log and posted as live tracking. */
@RunWith(AppTestRunner.class)
public class LocationTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
        TestLogin.login("INVITE-1");
    }

    @Test
    public void sharedFixIsStoredListedAndPosted() {
        fix(59.91391234, 10.75221234);
        TestLogin.waitFor(() -> backend.received("LiveTracking").size() == 1);
        JSONObject posted = backend.received("LiveTracking").get(0);
        assertEquals(1, posted.optLong("AgentId"));
        assertEquals(59.91391234, posted.optJSONObject("Location").optDouble("Latitude"), 1e-9);
        assertEquals(59.91391234, backend.entity("Agent", 1).optJSONObject("AgentLocation").optDouble("Latitude"), 1e-9);

        ProductionActivity.currentPackage = null;
        ProductionActivity main = Robolectric.buildActivity(ProductionActivity.class).setup().get();
        ContainersTest.drawer(main, 3, 1);
        Intent log = shadowOf(main).getNextStartedActivity();
        ListView positions = Robolectric.buildActivity(PositionsLogActivity.class, log).setup().get().findViewById(R.id.lvPositionsList);
        TextView latitude = positions.getAdapter().getView(0, null, positions).findViewById(R.id.tvLatitude);
        assertTrue(latitude.getText().toString().endsWith(" 59.91391234"));
    }

    /**
     * Starts the location service as the app does (location allowed and on, agent logged in) and lets the
     * host's location provider deliver a fix to it.
     */
    static void fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        AcLocationManager.lastKnownLocation = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ContainersTest.startWorkManager();
        AcUtils.executeAcLocationManager(app);
        Intent service;
        do service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(AcLocationManager.class.getName()));
        Robolectric.buildService(AcLocationManager.class, service).create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        TestLogin.waitFor(() -> AcLocationManager.lastKnownLocation != null && AcLocationManager.lastKnownLocation.getLatitude() == latitude);
    }
}
