/*
 * Tests the first start and the login screen against a fresh back end. The launcher screen picks a
 * language and downloads its texts, an empty or unknown invite key is refused, and a good key
 * leads through the settings screen to the main screen. Screens are built with Robolectric and
 * followed by reading the intents each one started. Background results are awaited with
 * TestLogin.waitFor, which idles the main looper and polls for up to 10 s.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.DateFormatActivity;
import com.melvetor.mobile.scanapp.ui.views.LanguageActivity;
import com.melvetor.mobile.scanapp.ui.views.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** Start and log in, from the launcher. */
@RunWith(AppTestRunner.class)
public class StartAndLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.fresh();
    }

    @Test
    public void launcherDownloadsAndAppliesThePickedLanguageThenLogInFollows() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The manifest's launcher entry must resolve to LanguageActivity.
        assertEquals(LanguageActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LanguageActivity start = Robolectric.buildActivity(LanguageActivity.class, main).setup().get();
        ListView languages = start.findViewById(R.id.lvLanguages);
        // Position 7 of the language list holds nb_NO, so the tap below picks that language.
        assertEquals("nb_NO", languages.getAdapter().getItem(7));
        languages.performItemClick(null, 7, 7);
        start.findViewById(R.id.bNext).performClick();
        // The login screen may start some time after the tap, so the test polls for it.
        TestLogin.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The texts are saved in the app's files directory under a name built from the language
        // code.
        assertTrue(app.getFileStreamPath("Resources_nb_NO.json").exists());
        // A key now resolves to the Norwegian text, which shows the language was applied.
        assertEquals("Historikk", LanguageManager.getString(app, "title_history"));
        TestLogin.waitFor(() -> {
            try {
                // Exactly one WorkDistributor unique work must exist, and it must be waiting to
                // run.
                List<WorkInfo> work = WorkManager.getInstance().getWorkInfosForUniqueWork("WorkDistributor").get();
                return work.size() == 1 && work.get(0).getState() == WorkInfo.State.ENQUEUED;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a failed lookup becomes an
                // assertion failure.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void emptyKeyIsRefusedBeforeAnyCall() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etInviteKey)).setText("  ");
        login.findViewById(R.id.bLogin).performClick();
        // The expected toast text is looked up through LanguageManager, so the check holds in the
        // current language.
        assertEquals(LanguageManager.getString(app, "invite_key_empty"), ShadowToast.getTextOfLatestToast());
        // The button stays enabled, so the agent can enter a key and try again.
        assertTrue(login.findViewById(R.id.bLogin).isEnabled());
    }

    @Test
    public void refusedKeyShowsTheServersMessageAndLeavesNoAgent() {
        // An agent left in the database beforehand must be gone after the refused login.
        Agent leftover = new Agent();
        leftover.set_id(99);
        DatabaseManager.init(app).getAgentAdaptor().add(leftover);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etInviteKey)).setText("NO-SUCH-KEY");
        login.findViewById(R.id.bLogin).performClick();
        TestLogin.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog shows the back end's own message.
        assertEquals("Unknown invite key", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(DatabaseManager.init(app).getAgentAdaptor().getAll().isEmpty());
        // The stored login flag stays false.
        assertFalse(TestLogin.loggedIn());
    }

    @Test
    public void goodInviteKeyLogsInThroughTheSettingsToTheMainScreen() {
        // INVITE-1 logs in agent 1 of action center 1, and that agent can see two action centers.
        LoginActivity login = TestLogin.login("INVITE-1");
        assertTrue(TestLogin.loggedIn());
        assertEquals(1, AcUtils.GetCurrentAgent(app).get_id());
        assertEquals(1, AcUtils.GetCurrentActionCenterId(app));
        assertEquals(2, AcUtils.getShowableActionCenters(app).size());
        DateFormatActivity settings = TestLogin.next(login, DateFormatActivity.class).get();
        // The settings screen is told that it was opened from the login screen.
        assertEquals("LoginActivity", settings.getIntent().getStringExtra("caller"));
        ListView rows = settings.findViewById(R.id.lvPreferences);
        assertEquals(3, rows.getAdapter().getCount());
        // The last child of the list's parent layout is taken as the screen's closing control;
        // tapping it finishes the settings screen, which must then have started the main screen.
        RelativeLayout screen = (RelativeLayout) rows.getParent();
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        assertTrue(settings.isFinishing());
        TestLogin.next(settings, ProductionActivity.class);
    }
}
