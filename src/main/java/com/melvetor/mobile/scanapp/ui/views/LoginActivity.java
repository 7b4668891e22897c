/*
 * Handles login. On create, a stored login_succeed flag skips straight to ProductionActivity.
 * Otherwise login() checks the key and the network, locks the button, shows progress and runs
 * LoginTask off the main thread. The task stores the agent, its connections, devices and action
 * centers, picks the current action center and sets login_succeed. onPostExecute then calls
 * onLoginDone, which either opens DateFormatActivity or shows the error and unlocks the button.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Device;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;
import com.melvetor.mobile.scanapp.service.SyncManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * Logs the agent in with the invite key: the agent and its action centers are fetched and stored,
 * then the settings wizard (DateFormatActivity) runs. Once logged in, this screen goes straight to
 * the main screen.
 */
public class LoginActivity extends ESActivity {

    private EditText etInviteKey;
    private Button bLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the code shown, only LoginTask writes login_succeed as true, after a complete login.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("login_succeed", false)) {
            startActivity(new Intent(this, ProductionActivity.class));
            finish();
            // Returning skips setContentView and the view lookups for an activity that is already
            // finishing.
            return;
        }
        setContentView(R.layout.view_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        ((TextView) findViewById(R.id.tvTitle)).setText(LanguageManager.getString(this, "title_login"));
        etInviteKey = findViewById(R.id.etInviteKey);
        etInviteKey.setHint(LanguageManager.getString(this, "invite_key"));
        bLogin = findViewById(R.id.bLogin);
        bLogin.setText(LanguageManager.getString(this, "button_next"));
        bLogin.setOnClickListener(v -> login());
    }

    private void login() {
        String key = etInviteKey.getText().toString().trim();
        // The key is trimmed first, so a key of only spaces counts as empty; it is checked before
        // the network.
        if (key.isEmpty())
            Toast.makeText(this, LanguageManager.getString(this, "invite_key_empty"), Toast.LENGTH_LONG).show();
        else if (!Utils.isNetworkAvailable(this))
            Toast.makeText(this, LanguageManager.getString(this, "no_internet"), Toast.LENGTH_LONG).show();
        else {
            // Disabled so a second tap cannot start another LoginTask while one runs; onLoginDone
            // enables it again on both outcomes.
            bLogin.setEnabled(false);
            findViewById(R.id.pbProgress).setVisibility(View.VISIBLE);
            new LoginTask(this).execute(key);
        }
    }

    /**
     * Runs on the main thread from onPostExecute; a null error means the login succeeded.
     */
    private void onLoginDone(String error) {
        findViewById(R.id.pbProgress).setVisibility(View.GONE);
        bLogin.setEnabled(true);
        if (error == null) {
            Intent intent = new Intent(this, DateFormatActivity.class);
            intent.putExtra("caller", "LoginActivity");
            startActivity(intent);
            // Finishing removes the login screen, so Back from the wizard does not return to it.
            finish();
        } else {
            AcUtils.initAlertDialogBuilder(this).setMessage(error)
                    .setPositiveButton(LanguageManager.getString(this, "button_text_ok"), null).show();
        }
    }

    /**
     * Returns null when logged in, else the message to show; a refused login leaves no agent or
     * action center data behind.
     */
    private static class LoginTask extends AsyncTask<String, Void, String> {
        private final LoginActivity activity;

        LoginTask(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... keys) {
            // keys[0] is the trimmed invite key passed in by login().
            RESTResponse response = ActionCenterCallManager.Get_Agent_Call(activity, keys[0]);
            if (response.is_successful()) {
                Agent agent = ActionCenterParsers.parseAgentFromJSON(activity, response.get_data());
                // An id of 0 or less is taken as no agent, and the task falls through to the
                // failure path.
                if (agent.get_id() > 0) {
                    DatabaseManager db = DatabaseManager.init(activity);
                    db.getAgentAdaptor().add(agent);
                    for (Connection connection : agent.get_connections())
                        db.getConnectionAdaptor().add(connection);
                    for (Device device : agent.get_devices())
                        db.getDeviceAdaptor().add(device);
                    // Reassigning response means a failed action center call supplies the message
                    // shown at the end.
                    response = ActionCenterCallManager.Get_ActionCenters_Call(activity, agent.get_id());
                    ArrayList<ActionCenter> actionCenters = response.is_successful()
                            ? ActionCenterParsers.parseArrayActionCenterFromJSON(response.get_data()) : new ArrayList<ActionCenter>();
                    // Entries with id -1 are not stored, but they stay in the list passed to
                    // storeAcEpiSettings and used at the pick below.
                    for (ActionCenter actionCenter : actionCenters)
                        if (actionCenter.get_id() != -1)
                            db.getActionCenterAdaptor().add(actionCenter);
                    SyncManager.storeAcEpiSettings(activity, actionCenters);
                    ArrayList<ActionCenter> showable = AcUtils.getShowableActionCenters(activity);
                    if (!actionCenters.isEmpty()) {
                        // The first showable center is preferred, else the first fetched one; for
                        // fetched [5, 7] with only 7 showable, 7 becomes current.
                        AcUtils.SetCurrentActionCenter(activity, (showable.isEmpty() ? actionCenters : showable).get(0).get_id());
                        // The flags are written only after a current action center is set, so a
                        // restart never finds login_succeed without one.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean("login_succeed", true)
                                .putLong("current_agent_id", agent.get_id())
                                .putBoolean("should_get_all_messages", true)
                                .apply();
                        AcUtils.createUpdateRequests(activity);
                        return null;
                    }
                }
            }
            // Reached whenever the agent call fails, the agent id is 0 or less, or no action
            // centers came back.
            AcUtils.DeleteLoginFailedData(activity);
            // The server's message is used only when the last call failed. For a successful reply
            // with no agent or no centers, msg is null and server_error is shown.
            String msg = response.is_successful() ? null : response.get_msg();
            return msg != null && !msg.isEmpty() ? msg : LanguageManager.getString(activity, "server_error");
        }

        @Override
        protected void onPostExecute(String error) {
            activity.onLoginDone(error);
        }
    }
}
