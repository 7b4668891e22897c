/*
 * Runs as a WorkManager worker that, on each run, decides which follow-up background jobs to
 * enqueue. Every job except location tracking must pass shouldRunTask, which compares the time
 * since the task's logged timestamp against a per-task interval. The input flag
 * "forceStartWorkers" bypasses that interval check. Most jobs also need a positive agent id, and
 * several need a connected network. Each job is enqueued as unique work named after its Workers
 * constant, so repeated runs replace or keep the pending job instead of stacking copies. The
 * Firebase token check starts first but finishes asynchronously and may enqueue the push token job
 * later from its callback.
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.preference.PreferenceManager

import androidx.core.app.ActivityCompat
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.util.Utils
import com.melvetor.mobile.scanapp.engine.util.ac_utils.PushNotificationManager
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

/**
 * doWork runs synchronously on WorkManager's background thread, so a success result only means the
 * follow-up jobs were queued, not that they finished.
 */
class WorkDistributor(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams)
{
    private val TAG: String = "WorkDistributor"

    /**
     * Each constant name serves both as the unique work name and as the key passed to
     * AcUtils.GetLoggedTime in shouldRunTask.
     */
    enum class Workers
    {
        PackageUploadWorker,
        AppBlockWorker,
        UploadingFlagsResetWorker,
        SendDeviceInfoWorker,
        DeleteOldPhotosWorker,
        PushNotificationsTokenWorker,
        AgentUpdateWorker,
        NotificationsWorker,
        LoadLocalizationJsonWorker,
        SendMessageStatusWorker,
        SyncManagerWorker
    }

    override fun doWork(): Result
    {
        try
        {
            // This only registers a listener, so the token comparison may complete after doWork
            // has already returned.
            compareFirebaseTokens()

            // The starters run in sequence, and an exception in one skips every starter after it.
            startPackageUploadWorker()
            startAppBlockWorker()
            startResetUploadingFlagsWorker()
            sendDeviceInfoWorker()
            startDeleteOldPhotosWorker()
            startPushNotificationsTokenWorker()
            startAgentUpdateWorker()
            startNotificationsWorker()
            startSendMessageStatusWorker()
            startSyncManagerWorker()
            startLocationTracking()
        }
        catch (e: Exception)
        {
            Logger.LogError(TAG, e.message)

            // Jobs enqueued before the failure stay queued, and WorkManager reruns this worker
            // later under its backoff policy.
            return Result.retry()
        }

        return Result.success()
    }

    //region Start Workers

    private fun startPackageUploadWorker()
    {
        // 60000 ms is one minute. KEEP drops this new request while a job with the same name is
        // still pending or running, whereas the other starters use REPLACE.
        if (shouldRunTask(Workers.PackageUploadWorker.name, 60000L) && hasAgentId())
        {
            val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(PackageUploadWorker::class.java).build()
            WorkManager.getInstance().enqueueUniqueWork(Workers.PackageUploadWorker.name, ExistingWorkPolicy.KEEP, request)
        }
    }

    private fun startAppBlockWorker()
    {
        // 900000 ms is 15 minutes. This job runs only while push notifications are inactive, the
        // reverse of the condition in startNotificationsWorker.
        if (shouldRunTask(Workers.AppBlockWorker.name, 900000L) && hasAgentId()
                && !PushNotificationManager.is_PushNotificationsActive(applicationContext))
        {
            val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(AppBlockWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()
            // REPLACE cancels any pending or running job under this name before enqueueing the new
            // request.
            WorkManager.getInstance().enqueueUniqueWork(Workers.AppBlockWorker.name, ExistingWorkPolicy.REPLACE, request)
        }
    }

    private fun startResetUploadingFlagsWorker()
    {
        if (shouldRunTask(Workers.UploadingFlagsResetWorker.name, 900000L))
        {
            val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(UploadingFlagsResetWorker::class.java).build()
            WorkManager.getInstance().enqueueUniqueWork(Workers.UploadingFlagsResetWorker.name, ExistingWorkPolicy.REPLACE, request)
        }
    }

    private fun sendDeviceInfoWorker()
    {
        // 86400000 ms is 24 hours.
        if (shouldRunTask(Workers.SendDeviceInfoWorker.name, 86400000L) && hasAgentId())
        {
            val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(SendDeviceInfoWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()
            WorkManager.getInstance().enqueueUniqueWork(Workers.SendDeviceInfoWorker.name, ExistingWorkPolicy.REPLACE, request)
        }
    }

    private fun startDeleteOldPhotosWorker()
    {
        // The storage permission is checked at run time, so if it is revoked the job is simply
        // never queued.
        if (shouldRunTask(Workers.DeleteOldPhotosWorker.name, 86400000L)
                && ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(DeleteOldPhotosWorker::class.java).build()
            WorkManager.getInstance().enqueueUniqueWork(Workers.DeleteOldPhotosWorker.name, ExistingWorkPolicy.REPLACE, request)
        }
    }

    private fun startPushNotificationsTokenWorker()
    {
        if (shouldRunTask(Workers.PushNotificationsTokenWorker.name, 60000L))
        {
            // The "" default means a missing key is treated the same as an empty token.
            var token: String? = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("latest_firebase_token", "")

            // The token comes from the value compareFirebaseTokens stores. An empty token or an
            // absent Play Store means no job is queued, even though the interval has passed.
            if (hasAgentId() && Utils.isGooglePlayStoreInstalled(applicationContext) && token != null && token.isNotEmpty())
            {
                val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(PushNotificationsTokenWorker::class.java)
                        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build()
                WorkManager.getInstance().enqueueUniqueWork(Workers.PushNotificationsTokenWorker.name, ExistingWorkPolicy.REPLACE, request)
            }
        }
    }

    private fun startAgentUpdateWorker()
    {
        if (shouldRunTask(Workers.AgentUpdateWorker.name, 86400000L) && hasAgentId()
                && !PushNotificationManager.is_PushNotificationsActive(applicationContext))
        {
            val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(AgentUpdateWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()
            WorkManager.getInstance().enqueueUniqueWork(Workers.AgentUpdateWorker.name, ExistingWorkPolicy.REPLACE, request)
        }
    }

    private fun startNotificationsWorker()
    {
        // 180000 ms is 3 minutes. This job runs only while push notifications are active, the
        // reverse of the AppBlock and AgentUpdate conditions.
        if (shouldRunTask(Workers.NotificationsWorker.name, 180000L) && hasAgentId()
                && PushNotificationManager.is_PushNotificationsActive(applicationContext))
        {
            val getNotificationAlertsRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(GetNotificationAlertsWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()
            val processNotificationLogsRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(ProcessNotificationLogsWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()

            // The two requests form one chain under a single unique name: log processing starts
            // only after the alerts worker succeeds, and REPLACE cancels any earlier chain as a
            // whole.
            WorkManager.getInstance().beginUniqueWork(Workers.NotificationsWorker.name, ExistingWorkPolicy.REPLACE, getNotificationAlertsRequest).then(processNotificationLogsRequest).enqueue();
        }
    }

    private fun startSendMessageStatusWorker()
    {
        if (shouldRunTask(Workers.SendMessageStatusWorker.name, 60000L) && hasAgentId())
        {
            val dbManager = DatabaseManager.init(applicationContext)
            // The job is queued only when at least one message has entity state 2, which avoids
            // queuing a network job with nothing to send.
            if (dbManager.messagesAdaptor.getAll_EntityState(2).size > 0)
            {
                val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(SendMessageStatusWorker::class.java)
                        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build()
                WorkManager.getInstance().enqueueUniqueWork(Workers.SendMessageStatusWorker.name, ExistingWorkPolicy.REPLACE, request)
            }
        }
    }

    private fun startSyncManagerWorker()
    {
        if (shouldRunTask(Workers.SyncManagerWorker.name, 900000L) && hasAgentId())
        {
            // The set is emptied just before each new sync job is queued, so entries from earlier
            // runs do not carry over.
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putStringSet("successful_calls_string_set", setOf()).apply()

            val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(SyncManagerWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()
            WorkManager.getInstance().enqueueUniqueWork(Workers.SyncManagerWorker.name, ExistingWorkPolicy.REPLACE, request)
        }
    }

    private fun startLocationTracking()
    {
        // && binds tighter than ||, so the condition reads: agent id AND ((app in foreground AND
        // event location enabled) OR position shared). There is no interval gate, so this is
        // evaluated on every run.
        if(hasAgentId()
            && (KotlinUtils.isAppInForeground() && AcUtils.is_eventLocationEnabled(applicationContext) || AcUtils.is_sharedPosition(applicationContext)))
        {
            AcUtils.executeAcLocationManager(applicationContext)
        }
    }

    //endregion

    private fun hasAgentId() : Boolean
    {
        // Any id of zero or below counts as no agent, which blocks most of the starters.
        return (AcUtils.GetCurrentAgentId_optimized(applicationContext) > 0)
    }

    private fun shouldRunTask(task : String, requiredTimeInterval : Long) : Boolean
    {
        // The flag defaults to false, so the interval check applies unless the caller explicitly
        // sets it.
        if (!inputData.getBoolean("forceStartWorkers", false))
        {
            val lastLoggedTime = AcUtils.GetLoggedTime(applicationContext, task)
            // Example: logged at 1,000,000 and now 1,050,000 gives 50,000 ms, which is under a
            // 60,000 ms interval, so the result is false.
            val timePassed : Long = System.currentTimeMillis() - lastLoggedTime .toLong()
            val canStart = timePassed >= requiredTimeInterval
            // The logged time is only read here, so repeated runs keep returning true until
            // something else updates the stored timestamp.
            Logger.LogDebug(TAG,  if (canStart) {"Time to start <$task>."} else {"No need to run <$task> yet."})

            return canStart
        }
        else
        {
            Logger.LogDebug(TAG, "<$task> forced to start.")

            return true
        }
    }

    /**
     * The Firebase token is compared against the one cached in preferences, and a change triggers
     * a new token upload.
     */
    private fun compareFirebaseTokens()
    {
        val instanceId : FirebaseInstanceId = FirebaseInstanceId.getInstance()
        instanceId.instanceId.addOnCompleteListener(
            object : OnCompleteListener<InstanceIdResult>
            {
                override fun onComplete(task : Task<InstanceIdResult>)
                {
                    // A failed task is ignored without logging and is retried only on the next run
                    // of this worker.
                    if (task.isSuccessful)
                    {
                        val token: String? = task.result?.token
                        val latestToken: String? = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("latest_firebase_token", "")

                        // The update happens only for a non-empty token that differs from the
                        // stored one, so an unchanged token causes no reset or upload.
                        if (token != null && token.isNotEmpty() && latestToken != token)
                        {
                            // The new token is stored before startPushNotificationsTokenWorker is
                            // called, because that method reads the token back from preferences.
                            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString("latest_firebase_token", token).apply()
                            PushNotificationManager.initApp_resetPush(applicationContext)

                            // The call is still subject to the one-minute interval in
                            // shouldRunTask, so a token change soon after the last logged run may
                            // not queue the job until a later run.
                            startPushNotificationsTokenWorker()
                        }
                    }
                }
            }
        )
    }
}
