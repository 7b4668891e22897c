/*
 * Runs as a started, unbound Android service. onCreate initializes the database and language
 * managers and, on one device model only, a Honeywell scanner manager, which onDestroy cleans up
 * and releases.
 */
package com.melvetor.mobile.scanapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.scanner.HoneywellManager;

public class ScanAppUploaderService extends Service {

    private final static String TAG = "ScanApp.Service";

    private Context _context;

    public static boolean createdGetAllUpdatesNotification;
    private HoneywellManager honeywellManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null Intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {

        _context = this;
        DatabaseManager.init(_context);
        LanguageManager.init(_context);

        // The scanner manager is set up only on this model, reusing the existing instance when
        // getInstance returns one.
        if (Build.MODEL.equals("D7800AD")) {

            honeywellManager = HoneywellManager.getInstance();

            if (honeywellManager == null)
                honeywellManager = new HoneywellManager(this);
        }
    }

    @Override
    public void onDestroy() {

        // The field is null on other models, so cleanup runs only where a manager was set up.
        if (honeywellManager != null) {

            honeywellManager.cleanUp();
            honeywellManager = null;
        }

        super.onDestroy();
    }
}
