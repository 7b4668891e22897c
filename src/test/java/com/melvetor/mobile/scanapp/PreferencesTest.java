/*
 * Checks that settings changed through the drawer's screens take effect on the main screen and the
 * summary. Each test opens the main screen, reaches a settings screen through setting() or
 * TestLogin.drawer, and picks entries by tapping list rows and items of the latest alert dialog.
 * It then pauses and resumes the main screen, so the new preferences are loaded before the
 * asserts. Values are read from the default SharedPreferences and from the backend built in setUp.
 * tearDown clears a LanguageManager static, so a downloaded language does not carry into later
 * tests.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.AboutActivity;
import com.melvetor.mobile.scanapp.ui.views.CapacityActivity;
import com.melvetor.mobile.scanapp.ui.views.CustomizeToolbarActivity;
import com.melvetor.mobile.scanapp.ui.views.DateFormatActivity;
import com.melvetor.mobile.scanapp.ui.views.LanguagePrefsActivity;
import com.melvetor.mobile.scanapp.ui.views.MeasurementUnitsActivity;
import com.melvetor.mobile.scanapp.ui.views.OptionsActivity;
import com.melvetor.mobile.scanapp.ui.views.PreferencesActivity;
import com.melvetor.mobile.scanapp.ui.views.SelectActionCenterActivity;
import com.melvetor.mobile.scanapp.ui.views.SelectSubEventsActivity;
import com.melvetor.mobile.scanapp.ui.views.SummaryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** The settings reached from the main screen's drawer ("Options", "About"), against the stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PreferencesTest {
    private BackendServer backend;
    /**
     * Set by each test before setting() is called, since setting() reads it.
     */
    private ActivityController<ProductionActivity> main;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
        TestLogin.login("INVITE-1");
        // The default preferences file, which holds the stored measurement values and the chosen
        // language.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Downloaded texts stay in a static: later tests get the resources' texts again. */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(LanguageManager.class, "currentLanguage", null);
    }

    @Test
    public void newDateFormatAndDecimalSeparatorShowInTheSummary() {
        // Stored before the main screen opens, so the package starts with this weight.
        prefs.edit().putString("selected_weight_value", "1.5").apply();
        main = TestLogin.mainScreen();
        main.get().findViewById(R.id.bEvent).performClick();
        // Delivers the event screen's result directly, with event code 102, without going through
        // that screen.
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("EVENT_CODE", 102));
        // Copies sub-event 305 from the cache and gives it an input date; Calendar months count
        // from 0, so month 2 is shown as 03.
        MobileSubEvent date = new MobileSubEvent(CacheManager.getSubEventFromCache(305));
        date.set_inputDateTime(new GregorianCalendar(2024, 2, 5).getTimeInMillis());
        SelectedSubEventsJSONSerializer.getSelectedSubEvents(main.get()).add(date);
        // Persists the selection after the sub-event is added to the in-memory list.
        SelectedSubEventsJSONSerializer.saveSelectedSubEvents(main.get());
        DateFormatActivity format = setting(0, DateFormatActivity.class).get();
        // Row 0 is the date format and row 1 the decimal separator; item 1 of each gives the
        // dotted date and the comma asserted below.
        choose(format.findViewById(R.id.lvPreferences), 0, 1);
        choose(format.findViewById(R.id.lvPreferences), 1, 1);
        // Pausing and resuming makes the main screen pick up the changed preferences before the
        // summary opens.
        main.pause().resume();
        main.get().findViewById(R.id.bThree).performClick();
        ListView summary = TestLogin.next(main.get(), SummaryActivity.class).get().findViewById(R.id.lvSummary);
        // The stored 1.5 is shown with a comma separator and the g unit.
        assertTrue(texts(summary).contains("1,5 g"));
        assertTrue(texts(summary).contains("  Delivery date - 2024.03.05"));
    }

    @Test
    public void imperialUnitsConvertTheStoredMeasurements() {
        // Metric values are stored first, so switching units must convert them.
        prefs.edit().putString("selected_weight_value", "1000").putString("selected_length_value", "100").apply();
        main = TestLogin.mainScreen();
        // Row 0 of the units screen, item 0 of its dialog: the imperial choice, as the assertions
        // show.
        choose(setting(1, MeasurementUnitsActivity.class).get().findViewById(R.id.lvPreferences), 0, 0);
        // 1000 g divided by about 28.35 g per ounce gives 35.27, and 100 cm divided by 2.54 gives
        // 39.37, both to two decimals.
        assertEquals("35.27", prefs.getString("selected_weight_value", ""));
        assertEquals("39.37", prefs.getString("selected_length_value", ""));
        main.pause().resume();
        // After the resume, the package's weight holds the converted value too.
        assertEquals("35.27", ProductionActivity.currentPackage.get_weight());
    }

    @Test
    public void newLanguageIsDownloadedAndApplied() {
        main = TestLogin.mainScreen();
        ListView languages = setting(2, LanguagePrefsActivity.class).get().findViewById(R.id.languageList);
        // Position 5 of the language list; performItemClick needs no view, only the position and
        // id.
        languages.performItemClick(null, 5, 5);
        // The download ends in the background, so the saved language is polled.
        TestLogin.waitFor(() -> "de_DE".equals(prefs.getString("languageSelected", "")));
        main.pause().resume();
        // After the resume, the second toolbar button's label comes from the downloaded texts.
        assertEquals("Verlauf", ((Button) main.get().findViewById(R.id.bTwo)).getText().toString());
    }

    @Test
    public void toolbarCustomisationChangesTheMainScreensButtons() {
        main = TestLogin.mainScreen();
        CustomizeToolbarActivity toolbar = setting(4, CustomizeToolbarActivity.class).get();
        // bTwo on this screen picks the slot to configure, and the list then gives function 4 to
        // that slot.
        toolbar.findViewById(R.id.bTwo).performClick();
        ListView functions = toolbar.findViewById(R.id.lvButtonSelection);
        functions.performItemClick(null, 4, 4);
        main.pause().resume();
        Button two = main.get().findViewById(R.id.bTwo);
        assertEquals("Capacity", two.getText().toString());
        two.performClick();
        TestLogin.next(main.get(), CapacityActivity.class);
    }

    @Test
    public void anotherActionCenterChangesTheEventsOffered() {
        main = TestLogin.mainScreen();
        ListView centers = setting(5, SelectActionCenterActivity.class).get().findViewById(R.id.lvActionCenters);
        // The action centres come from the backend, so the list is polled until both rows exist.
        TestLogin.waitFor(() -> centers.getChildCount() == 2);
        centers.getChildAt(1).performClick();
        main.get().findViewById(R.id.bEvent).performClick();
        ListView events = TestLogin.next(main.get(), SelectSubEventsActivity.class).get().findViewById(R.id.lvEvents);
        // Only two events remain for the chosen centre, and the first is named Arrived at hub.
        assertEquals(2, events.getAdapter().getCount());
        assertEquals("Arrived at hub", ((MobileEvent) events.getAdapter().getItem(0)).get_name());
    }

    @Test
    public void resetOfTheCurrentPackageEmptiesIt() {
        main = TestLogin.mainScreen();
        EditText barcode = main.get().findViewById(R.id.etBarcode);
        barcode.setText("PKG0000001");
        // IME_ACTION_DONE submits the typed barcode, which adds one row to the barcode list.
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, ((ListView) main.get().findViewById(R.id.lvBarcodes)).getAdapter().getCount());
        main.get().findViewById(R.id.bEvent).performClick();
        // Puts an event on the package, so the reset has an event to clear.
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("EVENT_CODE", 101));
        ListView options = setting(7, OptionsActivity.class).get().findViewById(android.R.id.list);
        // Item 1 of the Options list is the reset.
        options.performItemClick(null, 1, 1);
        main.pause().resume();
        assertEquals(0, ((ListView) main.get().findViewById(R.id.lvBarcodes)).getAdapter().getCount());
        assertNull(ProductionActivity.currentPackage.get_event());
    }

    @Test
    public void aboutPageShowsVersionAndDeviceId() {
        main = TestLogin.mainScreen();
        // Group 3, child 3 of the drawer is About; only its intent is used, to build the screen
        // here.
        Intent intent = TestLogin.drawer(main.get(), 3, 3).intent;
        ListView about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get().findViewById(R.id.lvAboutList);
        ArrayList<String> values = texts(about);
        // texts() flattens the rows, so index 1 is the version value and index 5 the device id.
        assertEquals("5.6.0", values.get(1));
        assertEquals(Utils.DeviceID(main.get()), values.get(5));
        // The device id matches the one the backend holds for agent 1.
        assertEquals(backend.entity("Agent", 1).optString("DeviceId"), values.get(5));
    }

    /** Opens row position of the drawer's "Options" screen and the screen that row starts. */
    private <T extends Activity> ActivityController<T> setting(int position, Class<T> type) {
        // Group 3, child 0 of the drawer opens PreferencesActivity, whose rows each start one
        // settings screen.
        Intent intent = TestLogin.drawer(main.get(), 3, 0).intent;
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        ListView list = preferences.findViewById(R.id.lvPreferences);
        list.performItemClick(null, position, position);
        // TestLogin.next builds the activity that the row click started, checked against type.
        return TestLogin.next(preferences, type);
    }

    /** Taps a settings row and picks an entry of the dialog it opens. */
    private static void choose(ListView list, int row, int item) {
        list.performItemClick(null, row, row);
        // Clicks the item in whichever alert dialog was shown last, which is the one the row just
        // opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Every text shown in the list's rows, in order. */
    private static ArrayList<String> texts(ListView list) {
        ArrayList<String> out = new ArrayList<>();
        // The adapter builds each row's view afresh, and collect then walks it depth-first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) collect(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    /**
     * Adds the text of every TextView, Buttons and EditTexts included as subclasses, then descends
     * into groups, so a parent's texts come before its children's.
     */
    private static void collect(View v, ArrayList<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
