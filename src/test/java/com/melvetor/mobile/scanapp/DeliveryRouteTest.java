/*
 * Tests delivery routes planned from shipments picked in container C-1, with a location fix set,
 * against a back end reset before each test that answers OptimizeRoute requests. The route helper
 * picks the shipments, opens the route screen and waits until every stop is processed. The stops
 * helper reads them from the screen's view model, upcoming stops first and finished ones after.
 * The tests check stop order and request bodies, reorder by dragging, cancel a calculation, fix a
 * stop not found through Places Autocomplete, complete a delivery through the main screen and set
 * the route's last address.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Shipment;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.kotlin.activities.DeliveryRouteActivity;
import com.melvetor.mobile.scanapp.kotlin.activities.RouteOptionsActivity;
import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress;
import com.melvetor.mobile.scanapp.kotlin.view_models.DeliveryRouteViewModel;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.ContainerContentActivity;
import com.melvetor.mobile.scanapp.ui.views.PreferencesActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** A delivery route planned from a container's shipments on the stand-in, reordered, fixed, completed and ended where chosen. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DeliveryRouteTest {
    /**
     * Shipment barcodes in C-1; a route that includes S7 gets it back as not found.
     */
    private static final String S1 = "PKG0000001", S2 = "PKG0000002", S3 = "PKG0000003", S7 = "PKG0000007";
    private BackendServer backend;
    private ProductionActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
        main = TestLogin.loggedInMainScreen();
        // Location fix for the route start; its coordinates come back as the first request's
        // LastAddress.
        TestLogin.fix(59.93, 10.72);
    }

    @Test
    public void chosenShipmentsComeBackOrderedWithLegsAndEtas() {
        DeliveryRouteActivity route = route(S1, S2, S3);
        // Picked in the order S1, S2, S3, the route comes back as S3, S1, S2, and the first
        // request asks for optimisation.
        assertEquals(Arrays.asList(S3, S1, S2), barcodes(route));
        assertTrue(backend.received("OptimizeRoute").get(0).optBoolean("Optimize"));
        for (RouteAddress stop : stops(route)) {
            // Each leg shows its duration as two-digit hours and minutes, such as 00:12, and its
            // distance in metres or kilometres, such as 850 m or 1.2 km.
            assertTrue(stop.getDisplay_duration().matches("\\d\\d:\\d\\d"));
            assertTrue(stop.getDistance().matches("[\\d.]+ k?m"));
        }
        // The first stop is marked next delivery at the latitude the back end gave, and the ETA
        // view shows its duration.
        assertEquals(RouteAddress.Status.NextDelivery.getValue(), stops(route).get(0).getStatus());
        assertEquals(59.9265, stops(route).get(0).getLatitude(), 1e-9);
        assertEquals(stops(route).get(0).getDisplay_duration(), ((TextView) route.findViewById(R.id.tvETA)).getText().toString());
    }

    @Test
    public void draggedStopIsRecalculatedWithoutOptimisation() {
        DeliveryRouteActivity route = route(S1, S2, S3);
        RecyclerView list = route.findViewById(R.id.rvDestinations);
        // S3's leg while S3 is first, kept to compare after it moves.
        String firstLeg = stop(route, S3).getDistance();
        // The first press of the rearrange button turns rearranging on; the second press, after
        // the drag, ends it and leads to a new calculation.
        list.getChildAt(0).findViewById(R.id.ibRearrange).performClick();
        TestLogin.waitFor(() -> true);
        // Child 1 is the first stop row (S3); dragging it one row down gives S1, S3, S2.
        drag(list, 1, 1);
        list.getChildAt(0).findViewById(R.id.ibRearrange).performClick();
        TestLogin.waitFor(() -> backend.received("OptimizeRoute").size() == 2 && barcodes(route).equals(Arrays.asList(S1, S3, S2)));
        // The second request keeps the hand-set order, so it asks for no optimisation.
        assertFalse(backend.received("OptimizeRoute").get(1).optBoolean("Optimize"));
        assertTrue(stop(route, S3).getDisplay_duration().matches("\\d\\d:\\d\\d"));
        // S3 now follows S1, so its leg distance differs from its first leg.
        assertFalse(firstLeg.equals(stop(route, S3).getDistance()));
    }

    @Test
    public void cancellingACalculationLeavesTheNextOneWorking() {
        DeliveryRouteActivity route = route(S1, S2, S3);
        // Cancels the progress dialog of the running calculation; the toolbar button must still
        // send a second request.
        ShadowDialog.getLatestDialog().cancel();
        route.findViewById(R.id.ibToolbarButton).performClick();
        TestLogin.waitFor(() -> backend.received("OptimizeRoute").size() == 2);
    }

    @Test
    public void stopNotFoundIsFixedThroughPlaces() {
        DeliveryRouteActivity route = route(S1, S2, S7);
        RouteAddress lost = stop(route, S7);
        // S7 comes back with the not-found status.
        assertEquals(RouteAddress.Status.NotFound.getValue(), lost.getStatus());
        RecyclerView list = route.findViewById(R.id.rvDestinations);
        // Child 0 of the list is not a stop row, so a stop's row is its index plus one; its status
        // icon opens the place search.
        list.getChildAt(1 + stops(route).indexOf(lost)).findViewById(R.id.ivStatus).performClick();
        IntentForResult places = shadowOf(route).getNextStartedActivityForResult();
        assertEquals(Autocomplete.ACTION, places.intent.getAction());
        Place place = Place.builder().setName("Depot").setAddress("Økernveien 94, 0579 Oslo, Norway").setLatLng(new LatLng(59.927, 10.805)).build();
        // A chosen place is returned as Places Autocomplete would return it; the stop must then
        // take its address, become pending and get a duration.
        shadowOf(route).receiveResult(places.intent, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        TestLogin.waitFor(() -> stop(route, S7).getStatus() == RouteAddress.Status.PendingDelivery.getValue());
        assertEquals("Økernveien 94, 0579 Oslo, Norway", stop(route, S7).getAddress());
        assertTrue(stop(route, S7).getDisplay_duration().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void completedDeliveryFromMainScreenMarksTheStopDelivered() {
        DeliveryRouteActivity route = route(S1, S2, S3);
        TestLogin.startWorkManager();
        route.findViewById(R.id.ibComplete).performClick();
        Intent complete = shadowOf(route).getNextStartedActivity();
        // Complete starts the main screen for the next stop, S3, which fills its current package
        // with that barcode.
        assertEquals(S3, complete.getStringExtra("route_barcode"));
        ProductionActivity production = Robolectric.buildActivity(ProductionActivity.class, complete).setup().get();
        assertEquals(Arrays.asList(S3), ProductionActivity.currentPackage.get_packageNumbers());
        production.findViewById(R.id.bEvent).performClick();
        // Event 102 is chosen as if from the event picker.
        shadowOf(production).receiveResult(shadowOf(production).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("EVENT_CODE", 102));
        // the event's mandatory sub-event list, as its sub-event screen records a pick ("Delivery date")
        SelectedSubEventsJSONSerializer.getSelectedSubEvents(production).add(CacheManager.getEvent(102, null).get_subActivity().get_subEventsList().get(0));
        production.findViewById(R.id.bSignature).performClick();
        // Signature result with a signer name and a three-byte image.
        shadowOf(production).receiveResult(shadowOf(production).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SIGNATURE_NAME", "Ingrid Berg").putExtra("SIGNATURE_BITMAP", new byte[]{1, 2, 3}));
        production.findViewById(R.id.bFinish).performClick();
        Intent reopen = TestLogin.started(DeliveryRouteActivity.class);
        // Reopening after a delivery must not optimise again; the default of true makes a missing
        // extra fail as well.
        assertFalse(reopen.getBooleanExtra("shouldOptimize", true));
        DeliveryRouteActivity reopened = Robolectric.buildActivity(DeliveryRouteActivity.class, reopen).setup().get();
        // S3 is delivered and so listed last, after the stops still to deliver.
        TestLogin.waitFor(() -> stop(reopened, S3) != null && stop(reopened, S3).getStatus() == RouteAddress.Status.Delivered.getValue());
        assertEquals(Arrays.asList(S1, S2, S3), barcodes(reopened));
    }

    @Test
    public void lastAddressFromRouteOptionsEndsTheRoute() {
        route(S1, S2, S3);
        // With no last address chosen yet, the first request ends at the location fix, written as
        // "lat,lng".
        assertEquals("59.93,10.72", backend.received("OptimizeRoute").get(0).optString("LastAddress"));
        // This drawer item opens the preferences screen; row 6 there opens the route options.
        TestLogin.drawer(main, 3, 0);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListView) settings.findViewById(R.id.lvPreferences)).performItemClick(null, 6, 0);
        RouteOptionsActivity options = Robolectric.buildActivity(RouteOptionsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        options.findViewById(R.id.bNewAddress).performClick();
        Place place = Place.builder().setName("Depot").setAddress("Økernveien 94, 0579 Oslo").setLatLng(new LatLng(59.927, 10.805)).build();
        shadowOf(options).receiveResult(shadowOf(options).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        ListView places = options.findViewById(R.id.lvPlaces);
        // A second place shows once the new address is stored; row 1 selects it, and the back
        // press leaves the options.
        TestLogin.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() == 2);
        places.getAdapter().getView(1, null, places).performClick();
        options.onBackPressed();

        // Another drawer item starts the route screen again, which sends a second request.
        TestLogin.drawer(main, 0, 1);
        DeliveryRouteActivity route = Robolectric.buildActivity(DeliveryRouteActivity.class, TestLogin.started(DeliveryRouteActivity.class)).setup().get();
        TestLogin.waitFor(() -> backend.received("OptimizeRoute").size() == 2 && stops(route).get(0).getStatus() == RouteAddress.Status.NextDelivery.getValue());
        JSONObject last = backend.received("OptimizeRoute").get(1);
        // The chosen place's address is now the last address, and this request asks for
        // optimisation.
        assertEquals("Økernveien 94, 0579 Oslo", last.optString("LastAddress"));
        assertTrue(last.optBoolean("Optimize"));
    }

    /** Picks the shipments in container C-1 for a trip and waits for the route the stand-in computed. */
    private DeliveryRouteActivity route(String... barcodes) {
        ContainerContentActivity content = TestLogin.content(TestLogin.containers(main), "C-1");
        // Edit mode lets rows be picked; clicks follow the order the barcodes are given in, and a
        // barcode not in the list is skipped.
        content.findViewById(R.id.ibEdit).performClick();
        ListView shipments = content.findViewById(R.id.lvShipments);
        for (String barcode : barcodes)
            for (int i = 0; i < shipments.getAdapter().getCount(); i++)
                if (((Shipment) shipments.getAdapter().getItem(i)).get_barcode().equals(barcode)) shipments.getAdapter().getView(i, null, shipments).performClick();
        content.findViewById(R.id.ibRoute).performClick();
        DeliveryRouteActivity route = Robolectric.buildActivity(DeliveryRouteActivity.class, TestLogin.started(DeliveryRouteActivity.class)).setup().get();
        // Done once there is one stop per barcode and none of them is still unprocessed.
        TestLogin.waitFor(() -> stops(route).size() == barcodes.length && stops(route).stream().allMatch(s -> s.getStatus() != RouteAddress.Status.Unprocessed.getValue()));
        return route;
    }

    /** The stops shown, in list order: those to deliver, then the finished ones. */
    private static List<RouteAddress> stops(DeliveryRouteActivity route) {
        // ViewModelProviders.of(route) returns the activity-scoped model the screen itself uses.
        DeliveryRouteViewModel model = ViewModelProviders.of(route).get(DeliveryRouteViewModel.class);
        List<RouteAddress> out = new ArrayList<>(model.getTopListItems());
        out.addAll(model.getBottomListItems());
        return out;
    }

    private static List<String> barcodes(DeliveryRouteActivity route) {
        List<String> out = new ArrayList<>();
        for (RouteAddress a : stops(route)) out.add(a.getBarcode());
        return out;
    }

    /**
     * Null when no stop has the barcode, which callers allow for while waiting.
     */
    private static RouteAddress stop(DeliveryRouteActivity route, String barcode) {
        for (RouteAddress a : stops(route)) if (a.getBarcode().equals(barcode)) return a;
        return null;
    }

    /** Drags a row by its handle over the given number of rows below it. */
    private static void drag(RecyclerView list, int row, int rows) {
        // The status icon serves as the row's drag handle.
        View item = list.getChildAt(row), handle = item.findViewById(R.id.ivStatus);
        int[] at = new int[2], h = new int[2];
        list.getLocationInWindow(at);
        handle.getLocationInWindow(h);
        // The handle's centre in list coordinates, from the window positions of the list and the
        // handle.
        float x = h[0] - at[0] + handle.getWidth() / 2f, y = h[1] - at[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart reach rows + 0.3 row heights below the start: a 100 px row
            // with rows = 1 gives 130 px, 13 px per step.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + item.getHeight() * (rows + 0.3f) * i / 10, 0));
            // Runs pending work between moves, so the list can react to each one.
            TestLogin.waitFor(() -> true);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + item.getHeight() * (rows + 0.3f), 0));
        // Idles the main looper for a second, so the drop and its animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
