/*
 * Holds the app's localized strings in a process-wide map loaded from a JSON file chosen by the
 * selected language, and falls back to Android string resources for keys the map lacks. init and
 * setLanguage enqueue LoadLocalizationJsonWorker. loadStringsFromFile fills the map from
 * Resources_<code>.json in internal storage, and loadStringsComplete notifies observers with
 * LOADED or CHANGED. The selected code is stored in the default shared preferences under
 * languageSelected and mirrored in a static field. All state is static, and the singleton serves
 * only as the Observable that listeners register on.
 */
package com.melvetor.mobile.scanapp.engine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melvetor.mobile.scanapp.service.workmanager.LoadLocalizationJsonWorker;
import com.melvetor.mobile.scanapp.service.workmanager.WorkDistributor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LanguageManager extends Observable {
	private static LanguageManager instance;
    private LanguageManager(Context c) { updateLanguage(c); }

    /**
     * Maps keys to text. It stays null until a file has been parsed, and init and getString treat
     * null as "not loaded".
     */
    private static HashMap<String, String> currentLanguage;
    private static String languageActive;
    /**
     * Set by setLanguage only when the code actually differs, so the next loadStringsComplete
     * reports CHANGED (3) instead of LOADED (1). It is reset right after that report.
     */
    private static boolean changed;

    /**
     * Creates the singleton once, reading the selected language from preferences. While no strings
     * are loaded, every call enqueues the load worker. The fixed unique name with KEEP leaves a
     * pending or running job alone instead of stacking or restarting it.
     */
    public static LanguageManager init(Context c) {
        if(instance == null)
            instance = new LanguageManager(c);
        if(currentLanguage == null) {
			//Run job in background now.
			OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(LoadLocalizationJsonWorker.class)
					.addTag(WorkDistributor.Workers.LoadLocalizationJsonWorker.name())
					.build();
			WorkManager.getInstance().enqueueUniqueWork(
					WorkDistributor.Workers.LoadLocalizationJsonWorker.name(),
					ExistingWorkPolicy.KEEP,
					workRequest
			);
        }
        return instance;
    }
    public static LanguageManager getInstance(Context c) {
        return init(c);
    }

    /**
     * The "R.string." prefix is stripped, so "R.string.title" and "title" look up the same key.
     * Map values that are empty or the literal text "null" fall through to resources. On a
     * development device, the language_prefix_override preference is prepended to whichever result
     * is returned.
     */
    public static String getString(Context c, String key) {
        key = key.replaceAll("R\\.string\\.", "");
        if(currentLanguage != null) {
            String s = currentLanguage.get(key);
            if(s != null && !s.isEmpty() && !s.equals("null")) {
                if(Utils.IsDevelopmentDevice(c))
                    return PreferenceManager.getDefaultSharedPreferences(c)
                            .getString("language_prefix_override", "") + s;
                else
                    return s;
            }
        }
        String r;
        try {
            // getIdentifier yields 0 for an unknown name and getString(0) throws, so any missing
            // key ends up as "String not found".
            r = c.getString(c.getResources().getIdentifier(key, "string", c.getPackageName()));
        } catch(Exception e) {
            r = "String not found";
        }
        if(Utils.IsDevelopmentDevice(c))
            return PreferenceManager.getDefaultSharedPreferences(c)
                    .getString("language_prefix_override", "") + r;
        else
            return r;
    }

    /**
     * Does nothing when no language is selected, since the preference defaults to empty. File
     * lines are joined without separators. A missing or empty file leaves the previous map in
     * place.
     */
    public static void loadStringsFromFile(Context c) {

        if(languageActive != null && !languageActive.isEmpty()) {
            String path = "Resources_" + languageActive + ".json";

            //load string from file.
            StringBuilder responseStrBuilder = new StringBuilder();

            FileInputStream inStream = null;

            if(c.getFileStreamPath(path).exists()) {
                try {
                    inStream = new FileInputStream(c.getFileStreamPath(path));
                    if(inStream != null) {

                        String line;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"), 8192);
                        while((line = reader.readLine()) != null) {
                            responseStrBuilder.append(line);
                        }
                    }

                }catch(Exception ex) {
                    ex.printStackTrace();
                }  finally{
                    try{
                        if(inStream != null) {
                            inStream.close();
                        }
                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if(!responseStrBuilder.toString().equals("")) {
                JSONObject jobj;
                try {
                    JSONArray jarray = new JSONArray(responseStrBuilder.toString());
                    // The map is replaced before the loop. A malformed element at index i
                    // therefore throws to the outer catch and leaves a map holding only entries 0
                    // to i-1.
                    currentLanguage = new HashMap<String, String>(jarray.length());

                    for(int i = 0; i < jarray.length(); i++) {
                        jobj = jarray.getJSONObject(i);
                        // Escaped \n and \' sequences in values become a real newline and
                        // apostrophe. An element without "value" is logged and skipped, and a
                        // later duplicate key overwrites an earlier one.
                        try {
                            currentLanguage.put(jobj.getString("key"),
                                    jobj.getString("value").replace("\\n", "\n").replace("\\'", "'"));
                        } catch(JSONException rese) {

                            Log.e("JSONException", "No value for key: " + jobj.getString("key"));

                        }

                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void loadStringsComplete() {
        // Reports CHANGED when a language switch came before this load, and LOADED otherwise.
        loadStringsComplete(changed ? 3 : 1);
        changed = false;
    }
    public static void loadStringsComplete(int parameter) {
        if(instance != null) {
            // notifyObservers does nothing unless setChanged was called first. No notice is sent
            // before the singleton exists, since observers can only attach to it.
            instance.setChanged();
            instance.notifyObservers(parameter);
        }
    }

    /**
     * Codes passed to observers as the notification argument. DOWNLOADED is never sent within this
     * class.
     */
    public static final int LOADED = 1;
    public static final int DOWNLOADED = 2;
    public static final int CHANGED = 3;

    public static boolean stringsLoaded() {
        return (currentLanguage != null && currentLanguage.size() > 0);
    }

    public static void updateLanguage(Context c) {
        languageActive = PreferenceManager.getDefaultSharedPreferences(c)
                .getString("languageSelected", "");
    }
    /**
     * Saves the code, and only when it differs from the current one marks the change and enqueues
     * the loader with REPLACE. REPLACE cancels any job already queued or running under the same
     * unique name in favour of the new language. Unlike init, it adds no tag.
     */
    public static void setLanguage(Context c, String lc) {
        boolean diff = !lc.equals(languageActive);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putString("languageSelected", lc);
        editor.apply();

        languageActive = lc;
        if(diff) {
            changed = true;

			//Run job in background now.
			OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(LoadLocalizationJsonWorker.class)
					.build();
			WorkManager.getInstance().enqueueUniqueWork(
					WorkDistributor.Workers.LoadLocalizationJsonWorker.name(),
					ExistingWorkPolicy.REPLACE,
					workRequest
			);

        }
    }

    /**
     * Saves the code and parses its file on the calling thread, blocking on file I/O. It enqueues
     * no worker and sends no observer notice.
     */
    public static void setLanguage_useAsync(Context c, String lc) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putString("languageSelected", lc);
        editor.apply();

        languageActive = lc;
        loadStringsFromFile(c);
    }

    public static String getLanguage() {
        return languageActive;
    }
}
