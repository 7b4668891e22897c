/*
 * Drives the container features from a logged-in main screen against a back end reset before each
 * test. It covers listing and assigning containers, reading a container's shipments, picking a
 * container for the current package, adding a scanned package by container ID or by template, and
 * creating, renaming and deleting templates. Robolectric only records activities that are started,
 * so each test builds the child screen from the recorded intent and hands its result code and
 * intent back to the parent with receiveResult. The back end field is read afterwards to check the
 * request bodies the app sent.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ContainerTemplate;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Shipment;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.AddToContainerActivity;
import com.melvetor.mobile.scanapp.ui.views.AllAvailableFragment;
import com.melvetor.mobile.scanapp.ui.views.AssignedToMeFragment;
import com.melvetor.mobile.scanapp.ui.views.AvailableContainersActivity;
import com.melvetor.mobile.scanapp.ui.views.ContainerIdFragment;
import com.melvetor.mobile.scanapp.ui.views.ContainerNameFragment;
import com.melvetor.mobile.scanapp.ui.views.ContainersActivity;
import com.melvetor.mobile.scanapp.ui.views.EditContainerActivity;
import com.melvetor.mobile.scanapp.ui.views.NewContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** Containers and container templates, from the main screen against the stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContainersTest {
    /**
     * Reset per test; tests read the JSON bodies it received, looked up by request name such as
     * RegisterEvent.
     */
    private BackendServer backend;
    /**
     * Logged-in main screen that every container result is finally handed back to.
     */
    private ProductionActivity main;

    @Before
    public void setUp() throws Exception {
        // The back end is reset before logging in, so the login reads its initial data.
        backend = TestBackend.fresh();
        main = TestLogin.loggedInMainScreen();
    }

    @Test
    public void tabsPageAssignToMeOpenContentAndPick() {
        ContainersActivity screen = TestLogin.containers(main);
        // Both tabs of one screen; at first only C-1 is assigned to this agent.
        ListView mine = TestLogin.list(screen, AssignedToMeFragment.class, R.id.lvContainers), all = TestLogin.list(screen, AllAvailableFragment.class, R.id.lvContainers);
        assertEquals(Arrays.asList("C-1"), TestLogin.tags(mine));
        // A slow drag from the last shown row to the top, after which the all-available list must
        // reach 11 rows.
        swipeUp(all);
        TestLogin.waitFor(() -> all.getAdapter().getCount() == 11);

        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Rows are found by tag rather than by a fixed position, so list order does not matter;
        // this click selects C-2.
        all.getAdapter().getView(TestLogin.tags(all).indexOf("C-2"), null, all).performClick();
        // The condition always holds, so only waitFor itself acts here, between selecting the row
        // and pressing the button that works on it.
        TestLogin.waitFor(() -> true);
        TestLogin.list(screen, AllAvailableFragment.class, R.id.bAssignToMe).performClick();
        // Assigning needs a confirmation dialog; its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once C-2 shows in the assigned list, the pager must be back on the first page.
        TestLogin.waitFor(() -> TestLogin.tags(mine).contains("C-2"));
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());

        // The expected order lists the pallet entry before the package barcodes.
        ListView shipments = TestLogin.content(screen, "C-1").findViewById(R.id.lvShipments);
        List<String> barcodes = new ArrayList<>();
        for (int i = 0; i < shipments.getAdapter().getCount(); i++) barcodes.add(((Shipment) shipments.getAdapter().getItem(i)).get_barcode());
        assertEquals(Arrays.asList("Pallet 8", "PKG0000001", "PKG0000002", "PKG0000003", "PKG0000007"), barcodes);

        // Selecting an assigned container and pressing the floating button finishes the screen
        // with a result for the main screen.
        mine.getAdapter().getView(TestLogin.tags(mine).indexOf("C-2"), null, mine).performClick();
        TestLogin.waitFor(() -> true);
        screen.findViewById(R.id.fab).performClick();
        assertTrue(screen.isFinishing());
        // Result handed back by hand; the main screen then fills the current package with the
        // container tag, its template tag and its package numbers.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("C-2", ProductionActivity.currentPackage.get_containerTag());
        assertEquals("CT-2", ProductionActivity.currentPackage.get_containerTemplateTag());
        assertEquals(Arrays.asList("Pallet 7"), ProductionActivity.currentPackage.get_packageNumbers());
    }

    @Test
    public void containerByIdOrByTemplateReachesThePackage() {
        // The main screen's request for a container, made after a package scanned with event 104
        // was finished.
        IntentForResult ask = addToContainer("PKG0000005");
        AddToContainerActivity add = Robolectric.buildActivity(AddToContainerActivity.class, ask.intent).setup().get();
        ((EditText) add.findViewById(R.id.etContainer)).setText("CAGE-77");
        TestLogin.list(add, ContainerIdFragment.class, R.id.bDone).performClick();
        shadowOf(main).receiveResult(ask.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // RegisterEvent is sent after the result arrives rather than during receiveResult, so the
        // test waits for the first body.
        TestLogin.waitFor(() -> backend.received("RegisterEvent").size() == 1);
        assertEquals("CAGE-77", backend.received("RegisterEvent").get(0).optString("ContainerId"));

        ask = addToContainer("PKG0000002");
        add = Robolectric.buildActivity(AddToContainerActivity.class, ask.intent).setup().get();
        // Second path: a template chosen from the list opened from the name tab.
        AvailableContainersActivity available = availableTemplates(add);
        ListView templates = available.findViewById(R.id.lvAvailableContainers);
        templates.getAdapter().getView(names(templates).indexOf("Pallet"), null, templates).performClick();
        // The template choice goes back to the add screen first; Done on the name tab then
        // produces the add screen's own result for the main screen.
        shadowOf(add).receiveResult(available.getIntent(), shadowOf(available).getResultCode(), shadowOf(available).getResultIntent());
        TestLogin.list(add, ContainerNameFragment.class, R.id.bDone).performClick();
        shadowOf(main).receiveResult(ask.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TestLogin.waitFor(() -> backend.received("RegisterEvent").size() == 2);
        // Choosing the template named Pallet must send its tag CT-2 in the second RegisterEvent.
        assertEquals("CT-2", backend.received("RegisterEvent").get(1).optString("ContainerTemplateTag"));
    }

    @Test
    public void templateIsCreatedRenamedAndDeletedAndShortNamesAreRefused() {
        // Only the add screen is needed here; its request to the main screen is never answered.
        AddToContainerActivity add = Robolectric.buildActivity(AddToContainerActivity.class, addToContainer("PKG0000005").intent).setup().get();
        AvailableContainersActivity available = availableTemplates(add);
        ListView templates = available.findViewById(R.id.lvAvailableContainers);

        available.findViewById(R.id.bNewContainer).performClick();
        IntentForResult create = shadowOf(available).getNextStartedActivityForResult();
        NewContainerActivity newScreen = Robolectric.buildActivity(NewContainerActivity.class, create.intent).setup().get();
        ((EditText) newScreen.findViewById(R.id.etContainer)).setText(" Ab ");
        newScreen.findViewById(R.id.bSave).performClick();
        assertEquals(LanguageManager.getString(newScreen, "container_name_error"), ShadowToast.getTextOfLatestToast());
        ((EditText) newScreen.findViewById(R.id.etContainer)).setText("Crate");
        newScreen.findViewById(R.id.bSave).performClick();
        // After a valid save the list reloads with the new template placed after the two that were
        // there.
        reloadAfter(available, create, newScreen, templates, "Roll cage", "Pallet", "Crate");

        IntentForResult edit = editTemplate(available, templates, "Crate");
        EditContainerActivity editScreen = Robolectric.buildActivity(EditContainerActivity.class, edit.intent).setup().get();
        ((EditText) editScreen.findViewById(R.id.etContainer)).setText("Crate XL");
        // A back press, not a save button, ends editing; the rename must still reach the reloaded
        // list.
        editScreen.onBackPressed();
        reloadAfter(available, edit, editScreen, templates, "Roll cage", "Pallet", "Crate XL");

        edit = editTemplate(available, templates, "Crate XL");
        editScreen = Robolectric.buildActivity(EditContainerActivity.class, edit.intent).setup().get();
        editScreen.findViewById(R.id.bDelete).performClick();
        // Deleting needs confirmation; afterwards only the two starting templates remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        reloadAfter(available, edit, editScreen, templates, "Roll cage", "Pallet");
    }

    @Test
    public void screenTurnedWithAnAssignedContainerChosenStaysOpen() {
        // Built through a controller so the same screen can be recreated later, from the intent
        // that drawer(main, 0, 0) gives.
        ActivityController<ContainersActivity> screen = Robolectric.buildActivity(ContainersActivity.class, TestLogin.drawer(main, 0, 0).intent).setup();
        ListView mine = TestLogin.list(screen.get(), AssignedToMeFragment.class, R.id.lvContainers);
        TestLogin.waitFor(() -> TestLogin.tags(mine).contains("C-1"));
        // The first assigned row is chosen once C-1 shows, so a container is selected before the
        // recreate.
        mine.getAdapter().getView(0, null, mine).performClick();
        TestLogin.waitFor(() -> true);
        // Recreation as on a screen turn; the screen must not finish itself afterwards.
        screen.recreate();
        assertFalse(screen.get().isFinishing());
    }

    /** Scans a barcode with the container event (104) and finishes: the main screen asks for a container. */
    private IntentForResult addToContainer(String barcode) {
        TestLogin.startWorkManager();
        main.findViewById(R.id.bEvent).performClick();
        // The event picker's result is faked as OK with EVENT_CODE 104, the container event.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("EVENT_CODE", 104));
        EditText etBarcode = main.findViewById(R.id.etBarcode);
        etBarcode.setText(barcode);
        // The keyboard's Done action submits the typed barcode.
        etBarcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        main.findViewById(R.id.bFinish).performClick();
        IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddToContainerActivity.class.getName(), ask.intent.getComponent().getClassName());
        // Finishing with this event must ask for a container using the container-ID request code.
        assertEquals(ApplicationSettings.GET_CONTAINER_ID_ACTIVITY_REQUEST_CODE, ask.requestCode);
        return ask;
    }

    private static AvailableContainersActivity availableTemplates(AddToContainerActivity add) {
        ((ViewPager) add.findViewById(R.id.viewPager)).setCurrentItem(1);
        TestLogin.list(add, ContainerNameFragment.class, R.id.tvContainerSpinner).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        AvailableContainersActivity available = Robolectric.buildActivity(AvailableContainersActivity.class, intent).setup().get();
        ListView templates = available.findViewById(R.id.lvAvailableContainers);
        // Two templates come from the back end at first; callers look rows up by name only after
        // this wait.
        TestLogin.waitFor(() -> templates.getAdapter().getCount() == 2);
        return available;
    }

    private static IntentForResult editTemplate(Activity available, ListView templates, String name) {
        // Presses the row's edit icon rather than the row itself, then returns the edit request
        // that was started.
        templates.getAdapter().getView(names(templates).indexOf(name), null, templates).findViewById(R.id.ibEdit).performClick();
        return shadowOf(available).getNextStartedActivityForResult();
    }

    /** Waits for the child screen to close, hands its result back and waits for the reloaded list. */
    private static void reloadAfter(Activity available, IntentForResult request, Activity child, ListView templates, String... names) {
        TestLogin.waitFor(child::isFinishing);
        shadowOf(available).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Exact match including order, so a list that has not reloaded yet keeps the wait going.
        TestLogin.waitFor(() -> names(templates).equals(Arrays.asList(names)));
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((ContainerTemplate) list.getAdapter().getItem(i)).get_name());
        return out;
    }

    /** A slow drag up from the last row shown, ending at rest (no fling). */
    static void swipeUp(ViewGroup v) {
        long t = SystemClock.uptimeMillis();
        // Starts 5 px inside the last visible row: a row top of 400 gives y = 405, then moves to
        // 202.5 and to 0.
        float x = v.getWidth() / 2f, y = v.getChildAt(v.getChildCount() - 1).getTop() + 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, 0, 0));
        // Lifted 1800 ms after the last move at the same spot, so no velocity is left to start a
        // fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 0, 0));
    }
}
