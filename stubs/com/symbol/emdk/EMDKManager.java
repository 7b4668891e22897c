/*
 * Plain stand-in for the Zebra EMDK device SDK (EMDK manager), which no registry serves.
 * getEMDKManager succeeds and calls onOpened on the main thread, as the EMDK service does once bound.
 * Barcodes reach the app through DataWedge, not through this API: presentBarcode(data) plays
 * DataWedge's keystroke output, typing data into the focused view of the resumed activity ("\n" is the
 * ENTER key), while an open manager has applied a profile.
 */
package com.symbol.emdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.ArrayList;

public class EMDKManager {
    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    public enum FEATURE_TYPE { PROFILE }

    private static final ArrayList<EMDKManager> configured = new ArrayList<>();
    private static Application trackedApplication = null;
    private static Activity resumedActivity = null;
    private boolean _released = false;

    public static EMDKResults getEMDKManager(Context context, final EMDKListener listener) {
        trackResumedActivity(context);
        final EMDKManager manager = new EMDKManager();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!manager._released) listener.onOpened(manager);
            }
        });
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    public Object getInstance(FEATURE_TYPE featureType) {
        return new ProfileManager(this);
    }

    public void release() {
        _released = true;
        configured.remove(this);
    }

    void profileApplied() {
        if (!_released && !configured.contains(this)) configured.add(this);
    }

    /** Test hook: DataWedge reads data and types it into the app; false when nothing received it. */
    public static boolean presentBarcode(String data) {
        if (configured.isEmpty() || resumedActivity == null) return false;
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(data.toCharArray())) {
            resumedActivity.dispatchKeyEvent(event);
        }
        return true;
    }

    // Managers are opened from onCreate/onResume, so the opening activity counts as resumed until
    // the callbacks report otherwise.
    private static void trackResumedActivity(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (application == trackedApplication) return;
        trackedApplication = application;
        configured.clear();
        resumedActivity = context instanceof Activity ? (Activity) context : null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { resumedActivity = activity; }
            @Override public void onActivityPaused(Activity activity) { if (resumedActivity == activity) resumedActivity = null; }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }
}
