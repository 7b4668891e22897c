/*
 * Tests the push-message service and the push token against a test back end, with agent INVITE-1
 * logged in and WorkManager started before each test. A message is built from key/value pairs and
 * handed straight to the service's onMessageReceived, and a new token goes to onNewToken. The
 * tests then read what the back end received, the push flags kept by PushNotificationManager, or
 * the local database.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.PushNotificationManager;
import com.melvetor.mobile.scanapp.service.AcFirebaseMessagingService;
import com.melvetor.mobile.scanapp.service.workmanager.PushNotificationsTokenWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Push messages and the push token. */
@RunWith(AppTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer b;
    private AcFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        b = TestLogin.loggedInWithWorkManager();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Built through Robolectric with its create step run; its callbacks are then called
        // directly, so no message passes through the system.
        service = Robolectric.buildService(AcFirebaseMessagingService.class).create().get();
    }

    private void push(String... pairs) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("scanapp@fcm.googleapis.com");
        // Pairs are read as key then value, so the count must be even; an odd count makes pairs[i
        // + 1] run past the array.
        for (int i = 0; i < pairs.length; i += 2) message.addData(pairs[i], pairs[i + 1]);
        service.onMessageReceived(message.build());
    }

    @Test
    public void newTokenIsUploadedForTheAgent() throws Exception {
        service.onNewToken("token-1");
        assertEquals("token-1", b.received("PushToken").get(0).getString("Token"));
        // Agent id 1 is the agent that INVITE-1 logs in.
        assertEquals(1, b.received("PushToken").get(0).getLong("AgentId"));
        // Once the token has gone up, no upload is left pending.
        assertFalse(PushNotificationManager.shouldUploadToken(app));
    }

    @Test
    public void tokenWorkerAsksForAPushAndTheAnswerTurnsPushOn() {
        // commit() writes synchronously, so the token is stored before the worker reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("latest_firebase_token", "token-2").commit();
        assertEquals(WorkInfo.State.SUCCEEDED, TestLogin.run(PushNotificationsTokenWorker.class));
        assertEquals(1, b.received("PushToken").size());
        assertEquals(1, b.received("PushMe").size());
        // Asking for a push does not turn push on by itself; the answering push below does.
        assertFalse(PushNotificationManager.is_PushNotificationsActive(app));

        push("type", "app-pushme", "agentId", "1", "supported", "true");
        assertTrue(PushNotificationManager.is_PushNotificationsActive(app));
    }

    @Test
    public void appUpdatesPushBringsAChangeIntoTheDatabase() throws Exception {
        // Only the back end has the new name, so the local row can change only by fetching after
        // the push.
        b.renameEvent(101, "Collected");
        push("type", "app-updates", "agentId", "1", "actionCenterId", "1", "lastUpdate", "2024-06-01T00:00:00");
        // waitFor idles the main looper and polls up to 200 times, 50 ms apart, until event 101 in
        // the local database carries the new name.
        TestLogin.waitFor(() -> "Collected".equals(DatabaseManager.init(app).getEventAdaptor().get(101).get_name()));
    }
}
