/*
 * Stores migration prompt settings in the default SharedPreferences and decides whether the prompt
 * is due. save writes the current action center tag, start time, frequency and store link, load
 * reads them into the fields, and shouldDisplay checks the stored tag, the start time and the
 * minutes since the last display. load and shouldDisplay use the constructor's context, and
 * shouldDisplay reads the fields that load fills, so load should run first.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvetor.mobile.scanapp.engine.util.AcUtils;

public class MigrationInfo {
    private Context context;
    private long _startOnUTC;
    private int _frequency;
    private String _playStoreUrl;
    private String _migrationActionCenter;

    public MigrationInfo(Context context) {
        this.context = context;
    }

    public MigrationInfo() {
    }

    public long get_startOnUTC() {
        return _startOnUTC;
    }

    public void set_setStartOnUTC(long _startOnUTC) {
        this._startOnUTC = _startOnUTC;
    }

    public int get_frequency() {
        return _frequency;
    }

    public void set_frequency(int _frequency) {
        this._frequency = _frequency;
    }

    public String get_playStoreUrl() {
        return _playStoreUrl;
    }

    public void set_playStoreUrl(String _playStoreUrl) {
        this._playStoreUrl = _playStoreUrl;
    }

    public String get_migrationActionCenter() {
        return _migrationActionCenter;
    }

    public void set_migrationActionCenter(String _migrationActionCenter) {
        this._migrationActionCenter = _migrationActionCenter;
    }

    /**
     * Takes its own context rather than the stored one. All values go through one editor applied
     * at the end, so if the action center lookup throws, nothing is written.
     */
    public void save(Context context) {
        try {
            ActionCenter currAc = AcUtils.GetCurrentActionCenter(context);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("current_actionCenter_tag", currAc.get_tag());
            editor.putLong("migration_startOnUTC", _startOnUTC);
            editor.putInt("migration_frequency", _frequency);
            editor.putString("migration_playStoreUrl", _playStoreUrl);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            set_setStartOnUTC(preferences.getLong("migration_startOnUTC", 0));
            set_frequency(preferences.getInt("migration_frequency", 0));
            set_playStoreUrl(preferences.getString("migration_playStoreUrl", null));
            set_migrationActionCenter(preferences.getString("current_actionCenter_tag", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean shouldDisplay() {
        boolean result = false;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            ActionCenter currAc = AcUtils.GetCurrentActionCenter(context);
            String currAcTag = preferences.getString("current_actionCenter_tag", null);
            // A missing stored tag reads as null, and equals then gives false. A null tag on the
            // current action center throws, and the catch leaves the result false.
            boolean isSameActionCenter = currAc.get_tag().equals(currAcTag);
            long nowUTC = System.currentTimeMillis();
            // Whole minutes since the last display, by integer division. For example, now
            // 10,000,000 ms and last 9,400,000 ms give 600,000 / 60000 = 10, which passes a
            // frequency of 10 but not 15. With no stored time, the default 0 makes the gap now /
            // 60000.
            long lastTimeDisplayedMin = (nowUTC - preferences.getLong("migration_lastTimeDisplayedUTC", 0)) / 60000;
            if (isSameActionCenter && nowUTC >= get_startOnUTC() &&
                    lastTimeDisplayedMin >= get_frequency()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
