/*
 * doInBackground fetches the messages and merges each with the stored row. It enqueues the status
 * upload when anything changed from pending to delivered. onPostExecute, on success, clears the
 * all-messages flag when asked, refreshes the badges and restarts the messages screen. A failed
 * fetch only toasts and leaves both the database and the flag as they were.
 */
package com.melvetor.mobile.scanapp.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melvetor.mobile.scanapp.constants.EntityState;
import com.melvetor.mobile.scanapp.constants.SharedPrefsKeys;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.database.ac_database.MessagesAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.service.workmanager.SendMessageStatusWorker;
import com.melvetor.mobile.scanapp.service.workmanager.WorkDistributor;
import com.melvetor.mobile.scanapp.ui.views.MessagesActivity;

/**
 * Stores the agent's messages after lastId (Message/GetLast), then reopens MessagesActivity without
 * a new fetch so the list shows them. A message the server still has as pending is stored as
 * delivered and its status is sent by SendMessageStatusWorker; a status already further on locally
 * (read) is kept. A request for all messages clears the "should_get_all_messages" setting.
 */
public class RefreshMessages extends AsyncTask<Void, Void, RESTResponse> {

    private final Activity activity;
    /**
     * The server returns messages with ids above this one.
     */
    private final long lastId;
    private final boolean all;
    private Dialog progressDialog;

    public RefreshMessages(Activity activity, long lastId, boolean all) {
        this.activity = activity;
        this.lastId = lastId;
        this.all = all;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = KotlinUtils.createSimpleProgressDialog(activity, LanguageManager.getString(activity, "loading"), false);
        progressDialog.show();
    }

    @Override
    protected RESTResponse doInBackground(Void... voids) {
        // The fetch and all database writes happen on the background thread.
        RESTResponse response = ActionCenterCallManager.Get_All_Messages(activity, lastId, AcUtils.GetCurrentAgentId_optimized(activity));
        if (!response.is_successful()) return response;
        MessagesAdaptor adaptor = DatabaseManager.init(activity).getMessagesAdaptor();
        boolean delivered = false;
        for (Message message : ActionCenterParsers.parseMessageArrayFromJSON(response.get_data())) {
            // Rows without a positive id are neither stored nor counted.
            if (message.get_id() <= 0) continue;
            // A missing row is told apart by comparing ids rather than by null.
            Message local = adaptor.get(message.get_id());
            // When the stored status is already as far or further than the server's, the local
            // status, read date and entity state win. This stops a message read on the device from
            // falling back to the server's earlier status.
            if (local.get_id() == message.get_id() && local.get_status() >= message.get_status()) {
                message.set_status(local.get_status());
                message.set_dateRead(local.get_dateRead());
                message.set_entityState(local.get_entityState());
            } else if (message.get_status() == MessagesActivity.PENDING_DELIVERY) {
                message.set_status(MessagesActivity.STATUS_DELIVERED);
                message.set_dateStatusChanged(System.currentTimeMillis());
                message.set_entityState(EntityState.MODIFIED);
                delivered = true;
            }
            adaptor.add(message);
        }
        if (delivered) {
            // As unique work with REPLACE, one queued upload stands at a time and a newer request
            // replaces it. The work runs only with a connected network.
            WorkManager.getInstance().enqueueUniqueWork(WorkDistributor.Workers.SendMessageStatusWorker.name(), ExistingWorkPolicy.REPLACE,
                    new OneTimeWorkRequest.Builder(SendMessageStatusWorker.class)
                            .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build());
        }
        // The response is returned so onPostExecute can check success; the messages are already
        // stored by now.
        return response;
    }

    @Override
    protected void onPostExecute(RESTResponse response) {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) progressDialog.dismiss();
        if (!response.is_successful()) {
            Toast.makeText(activity, LanguageManager.getString(activity, "msg_ws_call_failed"), Toast.LENGTH_LONG).show();
            return;
        }
        // Cleared only after a successful fetch, so a failed request for all messages is asked for
        // again.
        if (all) PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(SharedPrefsKeys.SP_should_get_all_messages, false).apply();
        // Sent before the restart check, so the badges update even when the screen is closing.
        activity.sendBroadcast(new Intent("UPDATE_PRODUCTION_BADGES"));
        // A screen that is already closing is not reopened.
        if (activity.isFinishing()) return;
        // As MessagesActivity's own reload: without the extra the new screen would fetch again.
        Intent intent = new Intent(activity, MessagesActivity.class).putExtra("should_refresh_data", false);
        // The screen is finished and started again with no animations, so it looks like an
        // in-place refresh.
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
