/*
 * Drives the messaging screens end to end against a freshly seeded backend. Each test logs in,
 * builds activities from the intents the app queues, and polls the backend or the views with
 * TestLogin.waitFor, because fetching, status updates and notifications happen in background work.
 * setUp resets the database singletons and the static activity flags, marks the network validated
 * and only then starts WorkManager, so work queued by the app or by a test can run. The helpers
 * read the started-activity queue and the inbox rows, so assertions match what a user sees.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melvetor.mobile.scanapp.engine.database.DatabaseHelper;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.service.workmanager.SyncManagerWorker;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.CustomizeToolbarActivity;
import com.melvetor.mobile.scanapp.ui.views.MessagesActivity;
import com.melvetor.mobile.scanapp.ui.views.ReadMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** Messages: inbox, read status, new-message notification and banner, against the stand-in. */
@RunWith(AppTestRunner.class)
public class MessagesTest {
    /**
     * Reseeded in each setUp; tests add messages to it and read their Status fields back.
     */
    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
        // the database outlives a test in statics: each test starts with its own
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "_instance", null);
        // Logs in after the singletons are cleared, so the login's data goes into a new database
        // instance.
        TestLogin.login("INVITE-1");
        // a validated network, so the status work (which waits for a connection) runs
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        // Started after the capabilities are set, so constrained work already sees a validated
        // network.
        TestLogin.startWorkManager();
        MessagesActivity.active = ReadMessageActivity.active = false; // statics left by the test before
    }

    @Test
    public void inboxSplitsTodayFromEarlierAndReadingSendsTheReadStatus() throws Exception {
        long today = backend.addMessage(1, 1, "Parcel room moved");
        long monthAgo = backend.addMessage(1, 1, "Same day, another month");
        // Same day of month but an earlier month, which the inbox must still place under the
        // earlier header.
        backend.entity("Message", monthAgo).put("DateCreated", sameDayOfAnotherMonth());
        // Puts the inbox on the first toolbar button, which the click on bOne below relies on.
        context.getSharedPreferences(CustomizeToolbarActivity.BUTTON_SHARED_PREFS, 0).edit()
                .putString(CustomizeToolbarActivity.BUTTON_ONE_SELECTION, CustomizeToolbarActivity.INBOX).apply();
        ProductionActivity main = Robolectric.buildActivity(ProductionActivity.class).setup().get();
        main.findViewById(R.id.bOne).performClick();
        // started() pops the intent that click queued, so the inbox is built with the same extras
        // as the app's own launch.
        MessagesActivity inbox = Robolectric.buildActivity(MessagesActivity.class, started(MessagesActivity.class)).setup().get();
        TestLogin.waitFor(inbox::isFinishing); // fetched, then reopened without a new fetch
        // The second MessagesActivity intent is the one queued by the finishing instance, still
        // waiting in the application's queue.
        inbox = Robolectric.buildActivity(MessagesActivity.class, started(MessagesActivity.class)).setup().get();
        ListView list = inbox.findViewById(R.id.lvMessages);
        // Headers and bodies interleave: the today header, today's message, the earlier header,
        // then the moved message and the two messages the fresh backend already holds.
        assertEquals(Arrays.asList(LanguageManager.getString(inbox, "msg_today"), "Parcel room moved", LanguageManager.getString(inbox, "msg_previous"),
                "Same day, another month", "Gate 3 is closed today", "Welcome to North Depot"), rows(list));
        // Showing the inbox is enough for today's message to be reported as delivered, but the
        // report is asynchronous, so it is polled.
        TestLogin.waitFor(() -> backend.entity("Message", today).optInt("Status") == MessagesActivity.STATUS_DELIVERED);

        // Position 1 is today's message, because position 0 is the today header.
        list.getAdapter().getView(1, null, list).performClick();
        ReadMessageActivity read = Robolectric.buildActivity(ReadMessageActivity.class, started(ReadMessageActivity.class)).setup().get();
        assertEquals("Parcel room moved", ((TextView) read.findViewById(R.id.tvMessageText)).getText().toString());
        // Opening the message must move its status on to read.
        TestLogin.waitFor(() -> backend.entity("Message", today).optInt("Status") == MessagesActivity.STATUS_READ);
    }

    @Test
    public void newMessageInTheBackgroundRaisesANotificationWhoseTapOpensTheInbox() throws Exception {
        // A process entry for this app with cached importance makes the app's own process report
        // as not being in the foreground.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pid = Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        backend.addMessage(1, 1, "Parcel room moved");
        // Runs a sync at once rather than waiting for scheduled work, so the new message is
        // fetched now.
        WorkManager.getInstance().enqueue(OneTimeWorkRequest.from(SyncManagerWorker.class));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        TestLogin.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(LanguageManager.getString(context, "new_message"), shadowOf(notification).getContentText().toString());
        // A PendingIntent can hold a stack of intents; the last one is on top and is the screen
        // the tap shows.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        // Launching the main screen with that intent must in turn start the inbox, or started()
        // throws an AssertionError.
        Robolectric.buildActivity(ProductionActivity.class, tap[tap.length - 1]).setup();
        started(MessagesActivity.class);
    }

    @Test
    public void newMessageInTheForegroundShowsTheBannerOnTheResumedScreen() throws Exception {
        // The main screen is resumed before the sync, so the new message is shown on a visible
        // screen instead of as a notification.
        ProductionActivity main = Robolectric.buildActivity(ProductionActivity.class).setup().get();
        backend.addMessage(1, 1, "Parcel room moved");
        WorkManager.getInstance().enqueue(OneTimeWorkRequest.from(SyncManagerWorker.class));
        // Waits until the view with id 1001 exists and has a child, which holds the banner text.
        TestLogin.waitFor(() -> main.findViewById(1001) != null && ((ViewGroup) main.findViewById(1001)).getChildCount() > 0);
        TextView banner = (TextView) ((ViewGroup) main.findViewById(1001)).getChildAt(0);
        assertEquals(LanguageManager.getString(main, "new_message"), banner.getText().toString());
        banner.performClick();
        started(MessagesActivity.class);
    }

    /** The next started activity, which must be of the given class. */
    private Intent started(Class<?> screen) {
        // Each call removes one intent from the application's queue, so intents for other screens
        // are dropped, and a later call sees only what came after the match.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError(screen.getSimpleName() + " not started");
        return intent;
    }

    /**
     * Builds a fresh row view for each adapter position and takes the header text when the header
     * is visible, otherwise the body text, so section headers and messages come out in one list in
     * display order.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.tvMessageHeader);
            rows.add((header.getVisibility() == View.VISIBLE ? header : (TextView) row.findViewById(R.id.tvMessageBody)).getText().toString());
        }
        return rows;
    }

    /** UTC time of noon, local time, on today's day of month in an earlier month that has it. */
    private static String sameDayOfAnotherMonth() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Moving to the first before stepping months keeps Calendar.add from clamping the day: the
        // 31st would otherwise turn into the 30th in a 30-day month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Steps back at least one month and keeps going while that month is shorter than day; on
        // the 31st, with a 30-day month just before, it goes back twice.
        do c.add(Calendar.MONTH, -1); while (c.getActualMaximum(Calendar.DAY_OF_MONTH) < day);
        c.set(Calendar.DAY_OF_MONTH, day);
        // Only the hour is set, so minutes, seconds and milliseconds keep the current time's
        // values.
        c.set(Calendar.HOUR_OF_DAY, 12);
        // Instant.toString gives ISO-8601 in UTC ending in Z, with fractional seconds when they
        // are nonzero; the first 19 characters keep the date and time to the second and drop the
        // rest.
        return Instant.ofEpochMilli(c.getTimeInMillis()).toString().substring(0, 19);
    }
}
