/*
 * Checks two location paths. A fix fed through TestLogin.fix is posted to LiveTracking, becomes
 * the agent's stored location on the backend and is listed in the positions log. The
 * event-position checkbox on LocationPreferencesActivity, ticked before location access is
 * granted, is on once the permission result arrives. Each test starts from a fresh backend and a
 * login.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.LocationPreferencesActivity;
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

/** A fix from the host's location provider is stored, listed in the positions log and posted as live tracking. */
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
        TestLogin.fix(59.91391234, 10.75221234);
        // The fix is handled off the test thread, so the test waits for exactly one LiveTracking
        // post.
        TestLogin.waitFor(() -> backend.received("LiveTracking").size() == 1);
        JSONObject posted = backend.received("LiveTracking").get(0);
        assertEquals(1, posted.optLong("AgentId"));
        // With a tolerance of 1e-9 all eight decimals must survive, both in the post and in the
        // agent entity.
        assertEquals(59.91391234, posted.optJSONObject("Location").optDouble("Latitude"), 1e-9);
        assertEquals(59.91391234, backend.entity("Agent", 1).optJSONObject("AgentLocation").optDouble("Latitude"), 1e-9);

        // Clears the static current package so the new main screen starts without one.
        ProductionActivity.currentPackage = null;
        ProductionActivity main = Robolectric.buildActivity(ProductionActivity.class).setup().get();
        // Drawer group 3, child 1 starts the positions log, whose intent is taken from the shadow
        // next.
        TestLogin.drawer(main, 3, 1);
        Intent log = shadowOf(main).getNextStartedActivity();
        ListView positions = Robolectric.buildActivity(PositionsLogActivity.class, log).setup().get().findViewById(R.id.lvPositionsList);
        // The first row is built straight from the adapter; its latitude text must end with the
        // full value after a space, so it is not rounded for display.
        TextView latitude = positions.getAdapter().getView(0, null, positions).findViewById(R.id.tvLatitude);
        assertTrue(latitude.getText().toString().endsWith(" 59.91391234"));
    }

    @Test
    public void eventPositionsTickedBeforeLocationIsAllowedAreOnOnceItIs() {
        Application app = RuntimeEnvironment.getApplication();
        // The GPS provider is switched on before the screen is built.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationPreferencesActivity screen = Robolectric.buildActivity(LocationPreferencesActivity.class).setup().get();
        CheckBox box = screen.findViewById(R.id.cbEventPosition);
        // Event positions start switched off.
        assertFalse(box.isChecked());
        // Ticking the box asks for location access; the test grants both permissions and then
        // hands the result to the screen itself with the LocationStart request code.
        box.performClick();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).grantPermissions(asked);
        screen.onRequestPermissionsResult(PermissionsManager.RequestCodes.LocationStart.getValue(), asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The tick made before the grant takes effect: the box is checked and the stored setting
        // reads as enabled.
        assertTrue(box.isChecked());
        assertTrue(AcUtils.is_eventLocationEnabled(screen));
    }
}
