/*
 * Runs after the device finishes booting. It sets up WorkManager, Firebase, the database and
 * language support, then schedules one periodic background job and starts location handling. Every
 * other broadcast action is ignored.
 */
package com.melvetor.mobile.scanapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.service.workmanager.WorkDistributor;

import java.util.concurrent.TimeUnit;

/**
 * Broadcast receiver listening to the Android Boot/Startup event. 
 *
 */
public class ServiceBootStarter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
			
			// This must come first, because the no-argument WorkManager.getInstance below throws
			// IllegalStateException unless WorkManager has already been initialized.
			reinitializeScanAppComponents(context);

            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(WorkDistributor.class, 15, TimeUnit.MINUTES).build();
            WorkManager instance = WorkManager.getInstance();
            // KEEP leaves an already enqueued job with the same unique name untouched and drops
            // this request, so a reboot does not restart the 15-minute cycle; 15 minutes is
            // WorkManager's minimum periodic interval.
            instance.enqueueUniquePeriodicWork("WorkDistributor", ExistingPeriodicWorkPolicy.KEEP, request);

            AcUtils.executeAcLocationManager(context);
		}
	}

	private void reinitializeScanAppComponents(Context context) {
		// No merged manifest declares the startup providers of WorkManager and Firebase, so the first caller sets them up.
		try {
			WorkManager.initialize(context.getApplicationContext(), new Configuration.Builder().build());
		} catch (IllegalStateException alreadyInitialized) {
		}
		FirebaseApp.initializeApp(context);
		DatabaseManager.init(context);
		LanguageManager.init(context);
	}

}
