package com.melvetor.mobile.scanapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.melvetor.mobile.scanapp.ui.views.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import melvetor.mobile.scanapp.app.R;

/** Shared test steps: logging in through the app's login screen, and waiting for background work. */
public final class TestLogin {

    /** Logs the agent with this invite key in through LoginActivity against the running stand-in. */
    public static void login(String inviteKey) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etInviteKey)).setText(inviteKey);
        activity.findViewById(R.id.bLogin).performClick();
        waitFor(() -> activity.isFinishing());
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
}
