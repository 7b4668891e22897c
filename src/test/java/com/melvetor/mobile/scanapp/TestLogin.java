package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.melvetor.mobile.scanapp.engine.database.DatabaseHelper;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import melvetor.mobile.scanapp.app.R;

/** Shared test steps: logging in through the app's login screen, and waiting for background work. */
public final class TestLogin {

    /** Logs the agent with this invite key in through LoginActivity against the running stand-in. */
    public static LoginActivity login(String inviteKey) {
        freshProcess();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etInviteKey)).setText(inviteKey);
        activity.findViewById(R.id.bLogin).performClick();
        waitFor(() -> activity.isFinishing());
        return activity;
    }

    public static boolean loggedIn() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("login_succeed", false);
    }

    /** Runs the main looper until the condition holds (background threads get time in between); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Statics outlive a test in Robolectric's sandbox: the database, event cache, sub-event choice and main-screen
     * package of an earlier test are dropped here, as a new process starts without them.
     */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(CacheManager.class, "_context", null);
        CacheManager._eventsList = new ArrayList<>();
        ReflectionHelpers.setStaticField(SelectedSubEventsJSONSerializer.class, "selectedSubEvents", null);
        ProductionActivity.currentPackage = null;
        ProductionActivity.containerModeActive = false;
    }

    public static ActivityController<ProductionActivity> mainScreen() {
        return Robolectric.buildActivity(ProductionActivity.class).setup();
    }

    /** Opens the screen that `from` started last, which must be a `type`. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Returns to `to` from the finished `child` it started for `requestCode` as Android does: restart, the result, resume. */
    public static void back(ActivityController<? extends Activity> to, int requestCode, Activity child) {
        back(to, requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static void back(ActivityController<? extends Activity> to, int requestCode, int resultCode, Intent result) {
        to.pause().stop().restart();
        shadowOf(to.get()).callOnActivityResult(requestCode, resultCode, result);
        to.resume();
    }
}
