package com.melvetor.mobile.scanapp.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.LanguageUtils;

import java.io.FileOutputStream;

import org.json.JSONArray;

/**
 * Downloads the texts of one language (Language/Get) into files/Resources_<code>.json and loads
 * them. Mode 0 is the language preference, 1 the first run (then LoginActivity starts from
 * nextActivity), 2 an upgrade step whose caller selects the language itself.
 */
public class GetLanguageAsyncTask extends AsyncTask<Void, Void, RESTResponse> {

    private final Context _context;
    private final String _code;
    private final int _mode;
    private Activity _nextActivity;

    public GetLanguageAsyncTask(Context context, String code, int mode) {
        _context = context;
        _code = code;
        _mode = mode;
    }

    public GetLanguageAsyncTask(Activity activity, String code, int mode, Activity nextActivity) {
        this(activity, code, mode);
        _nextActivity = nextActivity;
    }

    @Override
    protected RESTResponse doInBackground(Void... voids) {
        // Legacy short codes such as "en" are asked for under their current code's id.
        long id = LanguageUtils.getLanguageId(_code.contains("_") ? _code : LanguageUtils.translateLegacyLanguageCode(_code));
        RESTResponse response = ActionCenterCallManager.Get_Language(_context, id);
        if (response.is_successful() && processLanguageJson(response, _context, _code))
            LanguageManager.setLanguage_useAsync(_context, _code);
        else
            response.set_successful(false);
        return response;
    }

    @Override
    protected void onPostExecute(RESTResponse response) {
        if (_mode == 2)
            return;
        if (!response.is_successful()) {
            String msg = response.get_msg();
            Toast.makeText(_context, msg != null && !msg.isEmpty() ? msg : LanguageManager.getString(_context, "server_error"), Toast.LENGTH_LONG).show();
        } else if (_mode == 1 && _nextActivity != null) {
            _nextActivity.startActivity(new Intent(_nextActivity, LoginActivity.class));
        }
    }

    /**
     * Writes the reply's JSON array of {"key","value"} to files/Resources_<code>.json. A reply that
     * is not such an array leaves the stored file untouched and returns false.
     */
    public static boolean processLanguageJson(RESTResponse response, Context context, String code) {
        try {
            byte[] json = new JSONArray(response.get_data()).toString().getBytes("UTF-8");
            try (FileOutputStream out = context.openFileOutput("Resources_" + code + ".json", Context.MODE_PRIVATE)) {
                out.write(json);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
