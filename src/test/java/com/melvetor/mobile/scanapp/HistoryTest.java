/*
 * Registers packages through ActionCenterCallManager.RegisterEvent, then opens HistoryActivity
 * from the main screen's drawer and checks its rows, its filter, its paging and the screens
 * reached from a row. setUp registers three packages before building the main screen, and every
 * test shares that controller in main. rows reads date headers and barcodes from the
 * RecyclerView's laid-out children, and row returns the child showing a given barcode. Both see
 * only rows that have been laid out, which is why the screen height is set by the h1000dp
 * qualifier.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.kotlin.activities.BarcodesActivity;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.HistoryActivity;
import com.melvetor.mobile.scanapp.ui.views.ShipmentViewerActivity2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** History: packages registered earlier, opened from the main screen's drawer, against the stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HistoryTest {
    /**
     * Recreated for each test; the viewer test reads the request body posted to it.
     */
    private BackendServer backend;
    /**
     * Built in setUp after the registrations, and shared by the tests that open the drawer or read
     * the main screen's barcodes.
     */
    private ActivityController<ProductionActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
        TestLogin.login("INVITE-1");
        // Three packages on two dates, two of them on the earlier date.
        register("PKG0000001", 101, "2024-05-02T08:00:00Z");
        register("PKG0000002", 102, "2024-05-02T09:00:00Z"); // delivered (event type 1)
        register("PKG0000003", 101, "2024-05-03T08:00:00Z");
        main = Robolectric.buildActivity(ProductionActivity.class).setup();
    }

    @Test
    public void historyGroupsPackagesByDateAndOnlyOpenHidesDelivered() {
        HistoryActivity history = openHistory();
        // Dates run newest first, and each header is followed by its packages, newest first.
        assertEquals(Arrays.asList("03.05.2024", "PKG0000003", "02.05.2024", "PKG0000002", "PKG0000001"), rows(history));
        // The toolbar button opens the filter, ctvNotDelivered is ticked, and a second tap applies
        // it; the list is polled until the delivered package drops out, leaving 4 rows.
        history.findViewById(R.id.ibToolbarButton).performClick();
        history.findViewById(R.id.ctvNotDelivered).performClick();
        history.findViewById(R.id.ibToolbarButton).performClick();
        TestLogin.waitFor(() -> rows(history).size() == 4);
        assertEquals(Arrays.asList("03.05.2024", "PKG0000003", "02.05.2024", "PKG0000001"), rows(history));
    }

    @Test
    public void afterAFilterChangeScrollingLoadsTheNextPage() throws Exception {
        // 22 more packages, i from 10 to 31, all on one newer date with the minute taken from i;
        // with the three from setUp that is 25 packages, and with 3 date headers 25 + 3 = 28 rows.
        for (int i = 10; i < 32; i++) register("PKG00000" + i, 101, "2024-05-04T08:" + i + ":00Z");
        HistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.rvHistoryList);
        scrollToEnd(list, 28); // 25 packages under 3 dates, in pages of 20
        history.findViewById(R.id.ibToolbarButton).performClick();
        history.findViewById(R.id.ctvNotDelivered).performClick();
        history.findViewById(R.id.ibToolbarButton).performClick();
        // After the filter the list reloads from the start, and the 24 open packages under the
        // same 3 headers make 27 rows, which again takes a second page.
        scrollToEnd(list, 27); // the 24 open ones
    }

    @Test
    public void turningTheScreenKeepsTheLoadedPages() throws Exception {
        for (int i = 10; i < 32; i++) register("PKG00000" + i, 101, "2024-05-04T08:" + i + ":00Z");
        // Drawer group 1, child 2 gives the history intent; the activity keeps its own controller
        // here so it can be recreated.
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class, TestLogin.drawer(main.get(), 1, 2).intent).setup();
        scrollToEnd(history.get().findViewById(R.id.rvHistoryList), 28);
        history.recreate();
        RecyclerView list = history.get().findViewById(R.id.rvHistoryList);
        // The rebuilt list must come back with all 28 rows, not only its first page of 20.
        TestLogin.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 28);
    }

    /** Scrolls to the last row until the list holds this many rows. */
    private static void scrollToEnd(RecyclerView list, int rows) {
        // Each poll scrolls to the current last row, which lets the list ask for the next page,
        // and the poll stops once the count matches; the adapter can still be null on early polls.
        TestLogin.waitFor(() -> {
            if (list.getAdapter() != null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
    }

    @Test
    public void pickedBarcodesLandInTheMainScreensPackage() {
        HistoryActivity history = openHistory();
        row(history, "PKG0000001").findViewById(R.id.ibShipmentDetails).performClick();
        // Builds BarcodesActivity from the intent that the row's details button started.
        BarcodesActivity barcodes = Robolectric.buildActivity(BarcodesActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        ListView packages = barcodes.findViewById(R.id.lvPackages);
        // Two package rows are expected for this shipment, and the second one is picked.
        TestLogin.waitFor(() -> packages.getChildCount() == 2);
        packages.getChildAt(1).performClick();
        // The toolbar button only becomes visible once a row is picked.
        TestLogin.waitFor(() -> barcodes.findViewById(R.id.ibToolbarButton).getVisibility() == View.VISIBLE);
        barcodes.findViewById(R.id.ibToolbarButton).performClick();
        assertEquals(ProductionActivity.class.getName(), shadowOf(barcodes).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming the existing main screen makes it show the barcode now in the
        // current package.
        main.pause().resume();
        ListView lvBarcodes = main.get().findViewById(R.id.lvBarcodes);
        assertEquals(1, lvBarcodes.getAdapter().getCount());
        // The picked row gives the shipment barcode with the suffix -2.
        assertEquals("PKG0000001-2", lvBarcodes.getAdapter().getItem(0));
    }

    @Test
    public void barcodesThatCouldNotBeFetchedShowNoPackagesHeader() {
        HistoryActivity history = openHistory();
        row(history, "PKG0000001").findViewById(R.id.ibShipmentDetails).performClick();
        // The backend is stopped after the click but before BarcodesActivity is created, so its
        // fetch fails.
        TestBackend.stop();
        BarcodesActivity barcodes = Robolectric.buildActivity(BarcodesActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        TestLogin.waitFor(() -> LanguageManager.getString(barcodes, "failed_to_get_data").equals(ShadowToast.getTextOfLatestToast()));
        // After the failed_to_get_data toast, both the packages header and the select-all button
        // stay hidden.
        assertEquals(View.GONE, barcodes.findViewById(R.id.tvPackages).getVisibility());
        assertEquals(View.GONE, barcodes.findViewById(R.id.bSelectAll).getVisibility());
    }

    @Test
    public void viewerPostsTheShipmentIdAndBarcode() throws Exception {
        HistoryActivity history = openHistory();
        // A plain tap on the row, unlike the details button, opens the shipment viewer.
        row(history, "PKG0000001").performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(ShipmentViewerActivity2.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) viewer.findViewById(R.id.wbShipmentViewer));
        // The viewer's page arrives through loadDataWithBaseURL after its request, so the test
        // polls for it.
        TestLogin.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals("https://production.example/Shipment/Details/", web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Kari Nordmann"));
        // The request body carries the shipment id 9001 and the barcode, both as strings.
        JSONObject posted = backend.received("ShipmentDetails").get(0);
        assertEquals("9001", posted.getString("ShipmentId"));
        assertEquals("PKG0000001", posted.getString("Barcode"));
    }

    /** Registers a package with an event at the given time through the app's RegisterEvent call. */
    private static void register(String barcode, int event, String utc) throws Exception {
        MobilePackage p = new MobilePackage();
        p.set_event(new MobileEvent(event, ""));
        p.set_agentId(1);
        p.set_actionCenterId(1);
        // The UTC instant string becomes the package date, which decides the date header it is
        // grouped under.
        p.set_date(new Date(Instant.parse(utc).toEpochMilli()));
        p.get_packageNumbers().add(barcode);
        // The barcode goes both into the package number list and into the JSON list of Barcode
        // objects.
        p.set_jsonPackageNumbers(new JSONArray().put(new JSONObject().put("Barcode", barcode)).toString());
        // The call runs on the test thread with the application context and must report success,
        // otherwise setUp fails before any test runs.
        assertTrue(ActionCenterCallManager.RegisterEvent(RuntimeEnvironment.getApplication(), p, null, true).is_successful());
    }

    private HistoryActivity openHistory() {
        Intent intent = TestLogin.drawer(main.get(), 1, 2).intent;
        // Drawer group 1, child 2 must point at HistoryActivity before the activity is built from
        // that intent.
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // Polls until the first rows have been laid out.
        TestLogin.waitFor(() -> !rows(history).isEmpty());
        return history;
    }

    /** The shown rows: date headers and package barcodes. */
    private static List<String> rows(Activity history) {
        RecyclerView list = history.findViewById(R.id.rvHistoryList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView barcode = list.getChildAt(i).findViewById(R.id.tvBarcode);
            // Package rows show their barcode in tvBarcode; header rows have none, so their text1
            // is read instead.
            rows.add((barcode != null ? barcode : (TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    private static View row(Activity history, String barcode) {
        RecyclerView list = history.findViewById(R.id.rvHistoryList);
        // The index in rows matches the child index, since both walk the same children in order;
        // rows is rebuilt on each step.
        for (int i = 0; i < list.getChildCount(); i++)
            if (rows(history).get(i).equals(barcode)) return list.getChildAt(i);
        // Raised when the barcode is not among the laid-out rows.
        throw new AssertionError(barcode + " not listed");
    }
}
