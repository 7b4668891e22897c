package com.melvetor.mobile.scanapp.service;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Posts one position to LiveTracking/Post for the action centers the agent is on duty for. The
 * result is true when the server accepted it.
 */
public class ReportLiveTrackingAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final Context _context;
    private final Location _location;

    public ReportLiveTrackingAsyncTask(Context context, Location location) {
        _context = context.getApplicationContext();
        _location = location;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String json = ActionCenterParsers.serializeLiveTrackingLocationToJSON(_context, _location);
        if (json.isEmpty()) return false;
        return ActionCenterCallManager.Send_LiveLocation(_context, json).is_successful();
    }

    /**
     * Epoch milliseconds as local time in the server's shape (seven fractional digits) with the
     * zone offset, e.g. "2020-05-01T14:30:00.5000000+02:00"; 0 gives "".
     */
    public static String getISOACTimeFromUnixTimestamp_localTimezone(long milliseconds) {
        if (milliseconds == 0) return "";
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'XXX", Locale.US).format(new Date(milliseconds));
    }
}
