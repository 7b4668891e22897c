/*
 * Seeds lastKnownLocation in onCreate from the newest cached fix of the enabled providers and
 * registers the service for updates. Each update then goes through onLocationChanged, which keeps
 * it, stores it and may report it. onStartCommand switches the foreground notification on or off
 * on every start. onDestroy unregisters the listener, so the static fix keeps its last value after
 * the service stops.
 */
package com.melvetor.mobile.scanapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.melvetor.mobile.scanapp.constants.Time;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLocation;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Logger;

import melvetor.mobile.scanapp.app.R;

/**
 * Location service started and stopped by AcUtils.executeAcLocationManager. It listens to the GPS
 * and network providers, keeps the newest fix in lastKnownLocation, stores each fix for the
 * positions log and, while the agent shares its position, posts it as live tracking. With the
 * extra "run_in_foreground" it runs as a foreground service with an ongoing notification.
 */
public class AcLocationManager extends Service implements LocationListener {

    private static final String TAG = "AcLocationManager";
    /**
     * Used both to create the channel on API 26+ and to build the notification, so the two must
     * stay the same.
     */
    private static final String CHANNEL_ID = "channel_01";
    private static final int NOTIFICATION_ID = 2;

    /**
     * Static so other code can read the newest fix without binding. It stays null until a provider
     * has a cached fix or the first update arrives.
     */
    public static Location lastKnownLocation;

    private LocationManager _locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both managers are set up here because onLocationChanged and buildNotification use them
        // on every call.
        DatabaseManager.init(this);
        LanguageManager.init(this);
        _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, then network. A cached fix replaces the current one only when its
        // time is later, e.g. GPS at 1000 ms and network at 2000 ms leaves the network fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // A disabled provider gets no seed and no registration. Enabling it later has no
                // effect until the service is created again.
                if (!_locationManager.isProviderEnabled(provider)) continue;
                Location last = _locationManager.getLastKnownLocation(provider);
                if (last != null && (lastKnownLocation == null || last.getTime() > lastKnownLocation.getTime())) lastKnownLocation = last;
                // A minimum distance of 0 means updates are limited only by the Time.MINUTE
                // interval.
                _locationManager.requestLocationUpdates(provider, Time.MINUTE, 0, this);
            } catch (SecurityException ex) {
                Logger.LogError(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service, so a restart runs in the
        // background.
        if (intent != null && intent.getBooleanExtra("run_in_foreground", false)) {
            startForeground(NOTIFICATION_ID, buildNotification());
        } else {
            stopForeground(true);
        }
        // START_STICKY has the system recreate the service after it is killed, which calls
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    private Notification buildNotification() {
        // Notification channels exist only from API 26. Creating an existing channel id again does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_white)
                .setContentTitle(LanguageManager.getString(this, "app_name"))
                .setContentText(LanguageManager.getString(this, "title_location"))
                .setOngoing(true)
                .build();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Set before the database write, so a failed store still leaves the newest fix readable.
        lastKnownLocation = location;
        try {
            AgentLocation agentLocation = new AgentLocation();
            agentLocation.set_latitude(location.getLatitude());
            agentLocation.set_longitude(location.getLongitude());
            agentLocation.set_speed(location.getSpeed());
            agentLocation.set_direction(location.getBearing());
            agentLocation.set_accuracy(location.getAccuracy());
            // The fix time is used for both dates, not the time the row is written.
            agentLocation.set_dateCreated(location.getTime());
            agentLocation.set_dateModified(location.getTime());
            DatabaseManager.init(this).getAgentLocationAdaptor().add(agentLocation);

            // Runs only while sharing is on. The task's result is not checked here, so a rejected
            // post is not retried.
            if (AcUtils.is_sharedPosition(this)) new ReportLiveTrackingAsyncTask(this, location).execute();
        } catch (Exception ex) {
            Logger.LogError(TAG, ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Without this the location manager would keep calling a destroyed service.
        _locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
