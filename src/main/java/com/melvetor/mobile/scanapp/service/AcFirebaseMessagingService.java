/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken saves the new token in the default
 * SharedPreferences. When the phone-state permission is granted and an agent is selected, it also
 * sends the token to the server at once, falling back to a network-constrained background job if
 * that call reports failure. onMessageReceived drops data messages meant for another OS or another
 * agent, then branches on marker text in the data: a push-support reply, a new notification alert
 * to store, or an update that asks for all notification logs. The last two start a two-step
 * WorkManager chain that is enqueued only while push notifications are marked active.
 */
package com.melvetor.mobile.scanapp.service;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.NotificationAlert;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.NotificationsAuxiliaryTable;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.PushNotificationManager;
import com.melvetor.mobile.scanapp.service.workmanager.GetNotificationAlertsWorker;
import com.melvetor.mobile.scanapp.service.workmanager.ProcessNotificationLogsWorker;
import com.melvetor.mobile.scanapp.service.workmanager.PushNotificationsTokenWorker;
import com.melvetor.mobile.scanapp.service.workmanager.WorkDistributor;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

//------------------------------------------------------------------------------
// FIREBASE CLOUD MESSAGING NOTIFICATIONS
//------------------------------------------------------------------------------

public class AcFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "FbMessagingService";

    @Override
    public void onNewToken(String s) {

        super.onNewToken(s);
        Log.d(TAG, "Refreshed token: " + s);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("latest_firebase_token", s);
        // The upload flag is set before the upload is tried, so the token stays marked pending if
        // the call below throws.
        editor.putBoolean("should_upload_firebase_token", true);
        editor.apply();

        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                // -1 means no agent is selected. In that case the token is only stored, and the
                // upload flag stays set.
                if (AcUtils.GetCurrentAgentId_optimized(getApplicationContext()) != -1) {

                    // The send returns its result directly, and only a successful result clears
                    // the pending flag. A failure also schedules a retry through the background
                    // job.
                    if (ActionCenterCallManager.Send_PushNotificationToken(AcFirebaseMessagingService.this, AcUtils.GetCurrentAgentId_optimized(getApplicationContext()), s).is_successful())
                        PushNotificationManager.set_shouldUploadFirebaseToken(AcFirebaseMessagingService.this, false);
                    else {
                        PushNotificationManager.set_shouldUploadFirebaseToken(AcFirebaseMessagingService.this, true);
                        enqueuePushTokenWorkerRequest();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {

        try {

            // Messages with no data pairs are ignored.
            if (message.getData().size() == 0)
                return;

            try {

                JSONObject json_message = new JSONObject(message.getData());
                String os = json_message.optString("os", "");
                // A missing or empty os field is accepted. Any value other than Android, in any
                // letter case, drops the message.
                if (os.length() > 0 && !os.equalsIgnoreCase("Android"))
                    return;

                long agentId = json_message.optLong("agentId", -1);
                long selectedAgentId = AcUtils.GetCurrentAgentId_optimized(getApplicationContext());

                // Drops the message when both ids are known and differ, or when no agent is
                // selected. A message without agentId passes as long as an agent is selected. For
                // example, agentId 7 with selected agent 7 passes, while 7 with 9 returns.
                if (selectedAgentId != -1 && agentId != -1) {
                    if (selectedAgentId != agentId)
                        return;
                } else if (selectedAgentId == -1)
                    return;

            } catch (Exception e) {
                // A failure during filtering is only logged, and the message is still handled
                // below.
                e.printStackTrace();
            }


            // Matching is a substring search on the data map's toString, which covers both keys
            // and values. The branches are tried in this order, so the first marker found wins.
            if (message.getData().toString().contains("app-pushme")) {

                JSONObject json_message = new JSONObject(message.getData());

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AcFirebaseMessagingService.this);
                SharedPreferences.Editor editor = pref.edit();
                // Stores the server's supported flag, which is false when absent.
                editor.putBoolean("push_notifications_active", json_message.optBoolean("supported", false));
                editor.apply();

                PushNotificationManager.set_ServerPushedBack(AcFirebaseMessagingService.this, true);

            } else if (message.getData().toString().contains("app-invite")) {

                // Set to active before startNotificationsWorker is called, because that method
                // enqueues work only when push notifications are active.
                PushNotificationManager.set_isPushNotificationsActive(AcFirebaseMessagingService.this, true);

                NotificationAlert notificationAlert = ActionCenterParsers.parseNotificationAlertFromDataPairs(message.getData());

                // The alert is stored and work is started only when it carries a positive
                // last-update time.
                if (notificationAlert.get_lastUpdate() > 0) {

                    DatabaseManager.init(AcFirebaseMessagingService.this).getNotificationAlertAdaptor().add(notificationAlert);
                    startNotificationsWorker();
                }

            } else if (message.getData().toString().contains("app-updates")) {

                PushNotificationManager.set_isPushNotificationsActive(AcFirebaseMessagingService.this, true);

                NotificationAlert notificationAlert = ActionCenterParsers.parseNotificationAlertFromDataPairs(message.getData());

                ActionCenter actionCenter = DatabaseManager.init(AcFirebaseMessagingService.this).getActionCenterAdaptor().get(notificationAlert.get_fkActionCenterId());

                // Goes on only for a known action center (id not -1) that is not deleted. The flag
                // written below asks the worker chain to fetch every notification log.
                if (actionCenter.get_id() != -1 && !actionCenter.is_deleted()) {

                    if (notificationAlert.get_lastUpdate() > 0) {

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AcFirebaseMessagingService.this);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("should_get_all_notification_logs", true);
                        editor.apply();

                        startNotificationsWorker();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when reading the auxiliary table or the lookup throws.
     */
    private long getLastUpdateFromNATArray(long actionCenterId) {

        long result = -1;
        try {

            result = NotificationsAuxiliaryTable.GetLastUpdated(NotificationsAuxiliaryTable.GetNAT_Array(this), actionCenterId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void startNotificationsWorker() {

        if (PushNotificationManager.is_PushNotificationsActive(this)) {

            OneTimeWorkRequest getNotificationAlertsWorkerRequest = new OneTimeWorkRequest.Builder(GetNotificationAlertsWorker.class).
                    setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();

            OneTimeWorkRequest processNotificationLogsWorkerRequest = new OneTimeWorkRequest.Builder(ProcessNotificationLogsWorker.class).
                    setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();

            // Unique work under one name with REPLACE, so a new push cancels any pending chain and
            // starts it again. The logs worker runs after the alerts worker succeeds, and both
            // wait for a network connection.
            WorkManager
                    .getInstance()
                    .beginUniqueWork(WorkDistributor.Workers.NotificationsWorker.name(),
                            ExistingWorkPolicy.REPLACE,
                            getNotificationAlertsWorkerRequest
                    )
                    .then(processNotificationLogsWorkerRequest)
                    .enqueue();
        }
    }


    private void enqueuePushTokenWorkerRequest() {

        OneTimeWorkRequest getNotificationAlertsWorkerRequest = new OneTimeWorkRequest.Builder(PushNotificationsTokenWorker.class).
                setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();

        // REPLACE keeps only the newest pending token upload under this unique name, and the
        // upload waits for a network connection.
        WorkManager
                .getInstance()
                .enqueueUniqueWork(WorkDistributor.Workers.PushNotificationsTokenWorker.name(),
                        ExistingWorkPolicy.REPLACE,
                        getNotificationAlertsWorkerRequest
                );
    }
}
