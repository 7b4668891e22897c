/*
 * Runs a fixed sequence of sync calls against SyncManager and lets a failed run resume where it
 * left off. Each call goes through executeCall. That method skips names already stored in a string
 * set in the default SharedPreferences, adds a name after a true result, and removes it after a
 * false one while clearing the success flag. Calls that fetch from the server run only while push
 * notifications are inactive, and the send calls run every time. The set is emptied once a whole
 * run succeeds, so the next run makes every call again.
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import android.preference.PreferenceManager

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.util.ac_utils.PushNotificationManager
import com.melvetor.mobile.scanapp.service.SyncManager

class SyncManagerWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val tag = "SyncManagerWorker"

    // Names of calls that already succeeded, so a retry skips them
    private val successfulCallsStringSet = "successful_calls_string_set"
    /**
     * Starts true and only executeCall sets it false. A single false result makes doWork return
     * retry, even though the later calls still run.
     */
    private var success = true

    enum class Calls {
        GetOperator,
        ConnectAgent,
        GetCapacityUnits,
        GetMessages,
        SendAgent,
        SendAgentPhoto,
        SendAgentLicense,
        SendAgentProperty,
        SendAgentCertification,
        SendAgentVehicle,
        SendAgentVehicleInfo,
        SendOperator,
        SendOperatorPhoto,
        SendOperatorLicense,
        SendOperatorProperty,
        SendOperatorCertification,
        SyncTokens
    }

    override fun doWork(): Result {
        try {
            val isPushNotificationsActive = PushNotificationManager.is_PushNotificationsActive(applicationContext)

            if (!isPushNotificationsActive) {
                val operatorId = AcUtils.GetCurrentOperatorId()
                // GetOperator is attempted only when the current operator id is above zero.
                // Otherwise it is neither run nor recorded.
                if (operatorId > 0) executeCall(Calls.GetOperator.name) { SyncManager.sync_getOperator(applicationContext) }
                executeCall(Calls.ConnectAgent.name) { SyncManager.sync_connectAgent(applicationContext) }
                executeCall(Calls.GetCapacityUnits.name) { SyncManager.sync_getCapacityUnits(applicationContext) }
                executeCall(Calls.GetMessages.name) { SyncManager.sync_getMessages(applicationContext) }
            }

            executeCall(Calls.SendAgent.name) { SyncManager.sync_sendAgent(applicationContext) }
            executeCall(Calls.SendAgentPhoto.name) { SyncManager.sync_sendAgentPhoto(applicationContext) }
            executeCall(Calls.SendAgentLicense.name) { SyncManager.sync_sendAgentLicenses(applicationContext) }
            executeCall(Calls.SendAgentProperty.name) { SyncManager.sync_sendAgentProperties(applicationContext) }
            executeCall(Calls.SendAgentCertification.name) { SyncManager.sync_sendAgentCertifications(applicationContext) }
            executeCall(Calls.SendAgentVehicle.name) { SyncManager.sync_SendAgentVehicles(applicationContext) }
            executeCall(Calls.SendAgentVehicleInfo.name) { SyncManager.sync_sendAgentVehicleInfo(applicationContext) }
            executeCall(Calls.SendOperator.name) { SyncManager.sync_sendOperators(applicationContext) }
            executeCall(Calls.SendOperatorPhoto.name) { SyncManager.sync_sendOperatorPhotos(applicationContext) }
            executeCall(Calls.SendOperatorLicense.name) { SyncManager.sync_sendOperatorLicenses(applicationContext) }
            executeCall(Calls.SendOperatorProperty.name) { SyncManager.sync_sendOperatorProperties(applicationContext) }
            executeCall(Calls.SendOperatorCertification.name) { SyncManager.sync_sendOperatorCertifications(applicationContext) }

            // Push state is read again here instead of reusing the earlier value, so a change
            // during the run decides whether SyncTokens is called.
            if (!PushNotificationManager.is_PushNotificationsActive(applicationContext)) executeCall(Calls.SyncTokens.name) { SyncManager.sync_tokens(applicationContext)}

            // For example, if only SendAgentPhoto returned false, the set keeps the other recorded
            // names. The retry then runs just SendAgentPhoto, plus any call not yet recorded.
            val result = if (success) {
                AcUtils.LogTime(applicationContext, tag, System.currentTimeMillis())
                // Clearing the set here is what makes the next scheduled run start from the first
                // call again.
                setAllCallsMadeSuccessfully()
                Result.success()
            } else {
                Result.retry()
            }

            return result
        } catch (e: Exception) {
            Logger.LogError(tag, e.message)
            return Result.retry()
        }
    }

    private fun shouldMakeCall(callName: String): Boolean {
        val shouldMakeCall = !getSuccessfulCalls().contains(callName)
        Logger.LogDebug(tag, if (shouldMakeCall) "Executing <$callName>." else "Skipping <$callName>.")
        return shouldMakeCall
    }

    /**
     * plus builds a new set holding the old names and this one, and adding a name that is already
     * recorded changes nothing.
     */
    private fun onCallSuccess(callName: String) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .edit()
                .putStringSet(successfulCallsStringSet, getSuccessfulCalls().plus(callName))
                .apply()
    }

    private fun onCallFailed(callName: String) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .edit()
                .putStringSet(successfulCallsStringSet, getSuccessfulCalls().minus(callName))
                .apply()
    }

    /**
     * Falls back to an empty set when nothing has been stored yet, so on a first run every call is
     * made.
     */
    private fun getSuccessfulCalls(): Set<String> =
            PreferenceManager.getDefaultSharedPreferences(applicationContext).getStringSet(successfulCallsStringSet, emptySet())

    private fun setAllCallsMadeSuccessfully() {
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .edit()
                .putStringSet(successfulCallsStringSet, emptySet())
                .apply()
    }

    private fun executeCall(callName: String, function: () -> Boolean) {
        if (shouldMakeCall(callName)) {
            if (function()) {
                onCallSuccess(callName)
            } else {
                onCallFailed(callName)
                success = false
            }
        }
    }
}
