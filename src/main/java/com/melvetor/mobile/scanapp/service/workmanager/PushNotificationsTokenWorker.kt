/*
 * Runs the push-notification setup with the Action Center server as a WorkManager job, in three
 * steps. First it uploads the stored Firebase token if flagged, then it calls PushMe once, and
 * then it marks push notifications active once the server has pushed back. Each step is gated by a
 * flag kept in PushNotificationManager, so after a retry the steps already done are skipped.
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import android.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager
import com.melvetor.mobile.scanapp.engine.util.ac_utils.PushNotificationManager

class PushNotificationsTokenWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    private val tag = "PushNotificationsTokenWorker"

    override fun doWork(): Result {
        try {
            // A failed token upload returns retry before the later steps run, so PushMe is never
            // called ahead of a pending token upload.
            if (PushNotificationManager.shouldUploadToken(applicationContext)) {
                val response = uploadToken()

                if (response.is_successful) {
                    PushNotificationManager.set_shouldUploadFirebaseToken(
                        applicationContext,
                        false
                    )
                } else {
                    return Result.retry()
                }
            }

            if (!PushNotificationManager.is_calledWS_PushMe(applicationContext)) {
                val pushMeResp: RESTResponse =
                    ActionCenterCallManager.Call_PushMe(
                        applicationContext, AcUtils.GetCurrentAgentId_optimized(applicationContext)
                    )

                if (pushMeResp.is_successful) {
                    //Remember that the PushMe call succeeded.
                    PushNotificationManager.set_calledWS_PushMe(
                        applicationContext,
                        true
                    )
                } else {
                    // A failed PushMe call leaves its flag false, so the call is repeated on the
                    // retried run.
                    return Result.retry()
                }
            }

            if (PushNotificationManager.is_serverPushedBack(applicationContext)) {
                //The Action Center server pushed something for this device.
                PushNotificationManager.set_isPushNotificationsActive(
                    applicationContext,
                    true
                )
            }

            // The run time is logged only when every step got through without a retry.
            AcUtils.LogTime(applicationContext, tag, System.currentTimeMillis())
        } catch (ex: Exception) {
            Logger.LogError(tag, ex.message)
            // Any exception also asks for a retry, and the flags record which steps already
            // succeeded.
            return Result.retry()
        }
        return Result.success()
    }

    /**
     * Reads the latest token from the default shared preferences and sends an empty string if none
     * was stored.
     */
    private fun uploadToken(): RESTResponse {
        // Obtain current token
        val token = PreferenceManager
            .getDefaultSharedPreferences(applicationContext)
            .getString("latest_firebase_token", "")

        val response =
            ActionCenterCallManager.Send_PushNotificationToken(
                applicationContext,
                AcUtils.GetCurrentAgentId_optimized(applicationContext), token
            )

        return response
    }
}
