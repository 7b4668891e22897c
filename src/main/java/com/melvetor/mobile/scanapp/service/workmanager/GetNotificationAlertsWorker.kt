/*
 * A WorkManager job that asks the Action Center service for notification logs and keeps the local
 * tables in step with the answer. It runs only when a saved preference flag is set or locally
 * stored notification alerts are waiting. It builds one JSON array from every action center, each
 * with the time of its last update, and from the stored alerts, then sends it. On success it saves
 * the returned logs, clears the flag and deletes the alerts it sent. A failed call or any
 * exception ends in a retry.
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import android.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.NotificationAlert
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.NotificationLog
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers
import com.melvetor.mobile.scanapp.engine.util.ac_utils.NotificationsAuxiliaryTable
import org.json.JSONArray
import org.json.JSONObject

class GetNotificationAlertsWorker(context: Context, workerParams: WorkerParameters): Worker(context,workerParams) {

    private val tag = "GetNotificationAlertsWorker"

    /**
     * Day count passed to cleanUpOldData before the stored alerts are read for sending.
     */
    private val expirationTimerInDays = 5

    override fun doWork(): Result {
        return try {

            val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            // The flag stays true until a call succeeds, so a failed run leaves it set for the
            // next attempt.
            val shouldGetAllNotificationLogs = preferences.getBoolean("should_get_all_notification_logs",false)

            val getAllNotificationLogs: Boolean
            if (shouldGetAllNotificationLogs){
                getAllNotificationLogs = true
            } else {
                val db = DatabaseManager.init(applicationContext)
                val notificationAlertsAdaptor = db.getNotificationAlertAdaptor()
                // Without the flag, a fetch happens only if at least one alert is stored; with
                // zero alerts the job returns success without a network call.
                getAllNotificationLogs = notificationAlertsAdaptor.getAll().size > 0
            }

            if (getAllNotificationLogs){
                val natArray = NotificationsAuxiliaryTable.GetNAT_Array(applicationContext)

                var db = DatabaseManager.init(applicationContext)
                val acAdaptor = db.getActionCenterAdaptor()
                val acArray = acAdaptor.getAll()

                db = DatabaseManager.init(applicationContext)
                var always_cleanOldData = db.getNotificationAlertAdaptor()
                always_cleanOldData.cleanUpOldData(expirationTimerInDays)

                db = DatabaseManager.init(applicationContext)
                val notificationAlertsAdaptor = db.getNotificationAlertAdaptor()
                val derivedNotifications = notificationAlertsAdaptor.getAll()

                //Creates and fills the body for the call
                val body = JSONArray()
                addAcNotificationAlertsToBody(acArray, natArray, body)
                addDbNotificationAlertsToBody(derivedNotifications, body)

                // The body mixes per-action-center request entries and serialized alert objects in
                // one array.
                val response = ActionCenterCallManager.Get_All_NotificationsLogs(applicationContext,body.toString())

                // On failure nothing is stored or deleted and the flag is unchanged, so the retry
                // sends the same data again.
                if (response.is_successful()){
                    var notificationLogs = ActionCenterParsers.parseNotificationsLogFromJSON(response.get_data())

                    for (notificationLog: NotificationLog in notificationLogs){
                        db = DatabaseManager.init(applicationContext)
                        val notifLogAdaptor = db.getNotificationLogAdaptor()
                        notifLogAdaptor.add(notificationLog)
                    }

                    val editor = preferences.edit()
                    editor.putBoolean("should_get_all_notification_logs",false)
                    editor.apply()

                    for (item: NotificationAlert in derivedNotifications){
                        db = DatabaseManager.init(applicationContext)
                        val adaptor = db.getNotificationAlertAdaptor()
                        adaptor.delete(item.get_id())
                    }

                    Result.success()
                }  else{
                    Result.retry()
                }


            } else {
                Result.success()
            }
        } catch (exception: Exception){
            Logger.LogError(tag,exception.message)
            Result.retry()
        }
    }

    private fun addDbNotificationAlertsToBody(
        derivedNotifications: ArrayList<NotificationAlert>,
        body: JSONArray
    ) {
        // Each alert becomes its own array entry, parsed back from the serializer's string output.
        for (notificationAlert: NotificationAlert in derivedNotifications){
            val serializedItem = ActionCenterParsers.serializeNotificationAlertToJSON(notificationAlert)
            body.put(JSONObject(serializedItem))
        }
    }

    private fun addAcNotificationAlertsToBody(
        acArray: ArrayList<ActionCenter>,
        natArray: ArrayList<NotificationsAuxiliaryTable>,
        body: JSONArray
    ) {
        // The agent id is looked up once and repeated in every entry.
        val agentId = AcUtils.GetCurrentAgentId_optimized(applicationContext)
        for (ac: ActionCenter in acArray){
            val jsonObject = JSONObject()
            jsonObject.put("ActionCenterId", ac.get_id())
            jsonObject.put("AgentId",agentId)
            val lastUpdateNat = NotificationsAuxiliaryTable.GetLastUpdated(natArray,ac.get_id())
            // The time sent is one past the last recorded update; for example, 1000 becomes the
            // ISO time for 1001. A value of zero or less gives null, and org.json's put removes
            // the key for null, so such entries carry no LastUpdate.
            val last_timestamp = if (lastUpdateNat > 0) ActionCenterParsers.getISOACTimeFromUnixTimestamp(lastUpdateNat + 1) else null
            jsonObject.put("LastUpdate",last_timestamp)
            body.put(jsonObject)
        }
    }
}
