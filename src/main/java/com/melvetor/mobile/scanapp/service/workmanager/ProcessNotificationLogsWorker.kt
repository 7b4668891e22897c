/*
 * Drains the locally queued notification logs, where each log names an entity type, an entity id,
 * an owning action center and a modified date, and brings the local database in line with the
 * server. For each log, doWork either discards it as stale because the local copy is at least as
 * new, or fetches the entity and upserts it before deleting the log. It also records the log's
 * date in the action-center "last updated" table. Per-run state is kept in modifiedObjects,
 * receivedMessages and that table, and all of it is acted on after the loop. The loop runs first,
 * then message-status work is queued, the table is saved and old logs are cleaned up. Finally the
 * worker either chains another run of itself or broadcasts a refresh. Any failure ends the run
 * with Result.retry().
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AcEpiSetting
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.NotificationLog
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Vehicle
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers
import com.melvetor.mobile.scanapp.engine.util.ac_utils.LanguageUtils
import com.melvetor.mobile.scanapp.engine.util.ac_utils.NotificationsAuxiliaryTable
import com.melvetor.mobile.scanapp.service.SyncManager
import com.melvetor.mobile.scanapp.ui.LocalNotificationManager
import com.melvetor.mobile.scanapp.ui.views.GetLanguageAsyncTask
import com.melvetor.mobile.scanapp.ui.views.MessagesActivity
import com.melvetor.mobile.scanapp.ui.views.ReadMessageActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * WorkManager creates a new Worker instance for each run, so the mutable fields below start empty
 * on every execution and are never shared between chained runs.
 */
class ProcessNotificationLogsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private val tag = "ProcessNotificationLogsWorker"
    /**
     * Set only by the "Message" branch when a message is stored for a connection whose status is
     * not 2. After the loop it triggers the SendMessageStatusWorker, the badge broadcast and
     * possibly a local notification.
     */
    private var receivedMessages: Boolean = false
    /**
     * Distinct entity type names touched in this run for the currently selected action center,
     * plus the marker "AllActionCenters". It is broadcast to activities only when no new logs
     * remain.
     */
    private val modifiedObjects = ArrayList<String>()
    /**
     * Age threshold handed to cleanUpOldData after the loop, so that logs older than this many
     * days are purged.
     */
    private val expirationTimerInDays = 5


    /**
     * Walks a snapshot of every notification log and dispatches on the entity name. A branch
     * deletes a log only once it is either stale or applied, so logs whose fetch failed stay
     * queued. The method returns retry as soon as one log fails, leaving later logs for the next
     * run. That early return also skips saving the last-updated table, so dates set earlier in the
     * same run are not persisted.
     */
    override fun doWork(): Result {
        val db: DatabaseManager
        try {
            // The database handle is initialised here. Some nested blocks below fetch
            // DatabaseManager.Instance() into a local that shadows this one.
            db = DatabaseManager.init(applicationContext)
            // A snapshot taken once; logs inserted while this loop runs are not visited here and
            // are only noticed by the allNew check after the loop.
            val allNotiLogs = db.notificationLogAdaptor.all
            // Read once, before any branch runs. The "Invite" branch may select a new current
            // action center, but this value is not refreshed, so addToModifiedObjects keeps
            // comparing against the id that was current when the run began.
            val currentActionCenterId = AcUtils.GetCurrentActionCenterId(applicationContext)

            //Last updated dates of the action centers
            val notificationsAuxiliaryTables = NotificationsAuxiliaryTable.GetNAT_Array(applicationContext)

            // Each log is handled in its own try block, so an exception in one entity stops the
            // run with retry instead of being skipped.
            for (notiLog in allNotiLogs) {
                try {
                    // The connection for the log's action center. It decides whether the log is
                    // worth processing and whether the "AllActionCenters" refresh marker applies.
                    val currentNotificationConnection = db.connectionAdaptor.getByActionCenterId(notiLog.get_fkActionCenterId())

                    // Logs failing this gate are not fetched at all; the else branch below just
                    // records their date and deletes them.
                    if (shouldProcessItem(currentNotificationConnection, notiLog)) {
                        // Branches that talk to the server overwrite this with the server
                        // response. Branches that do not reassign it, such as "Invite", "Language"
                        // and the else branch, leave this freshly built object. That object is
                        // what the id check after the when sees.
                        var responseInfo: RESTResponse = RESTResponse()

                        // The match on the entity name is exact and case-sensitive; any name not
                        // listed falls to the else branch and its log is dropped.
                        when (notiLog.get_entityName()) {
                            "Connection" -> {
                                // In the lookups in this and the following branches, a record
                                // whose id is -1 is treated as absent from the database.
                                val conn = db.connectionAdaptor.get(notiLog.get_entityId())
                                // Staleness test repeated in most branches: when a local copy
                                // exists and its modified date is at least the log's, the log adds
                                // nothing. For example, local 1000 and log 900 means discard,
                                // while local 1000 and log 1100 means fetch.
                                if (conn.get_id() != -1L && conn.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    // Reassigning responseInfo here is what makes the success or
                                    // failure check after the when apply to this log.
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        // Only connections belonging to the current agent are
                                        // stored. For any other agent, the log is still deleted
                                        // below without touching the database.
                                        val connection = ActionCenterParsers.parseConnectionFromJSON(responseInfo.get_data())
                                        val currentAgentId = AcUtils.GetCurrentAgentId_optimized(applicationContext)
                                        if (currentAgentId == connection.get_fkAgentId()) {
                                            // A server copy is stored when a local row already
                                            // exists, so that updates including deletions are
                                            // applied. When no local row exists, it is stored only
                                            // if it is not deleted, which keeps already-deleted
                                            // connections from being inserted.
                                            if (conn.get_id() != -1L || !connection.is_deleted()) {
                                                db.connectionAdaptor.add(connection)

                                                var getEventsTemplate = false
                                                // The events template is fetched only when the
                                                // template id changed and the new id is positive.
                                                // For example, local 3 and server 5 fetches template
                                                // 5, while server 0 or -1 fetches nothing.
                                                if (conn.get_fkEventsTemplateId() != connection.get_fkEventsTemplateId()) {
                                                    if(connection.get_fkEventsTemplateId() > 0){
                                                        getEventsTemplate = true
                                                    }
                                                }
                                                if(getEventsTemplate) {
                                                    // The filter string is built as "&id=" plus the
                                                    // template id, for example "&id=5", in the same form
                                                    // that getEventsTemplates accumulates for several
                                                    // ids.
                                                    val responseEventsTemplate = ActionCenterCallManager.Get_EventsTemplate_Call(applicationContext, "&id=" + connection.get_fkEventsTemplateId().toString())
                                                    if (responseEventsTemplate.is_successful()) {
                                                        val eventsTemplates = ActionCenterParsers.parseEventsTemplateArrayFromJSON(responseEventsTemplate.get_data())
                                                        for (et in eventsTemplates) {
                                                            // Parsed templates with id -1 are skipped, so only
                                                            // entries carrying a real id reach the database.
                                                            if (et.get_id() != -1L) {
                                                                val db = DatabaseManager.Instance()
                                                                db.eventsTemplateAdaptor.add(et)
                                                            }
                                                        }
                                                    } else {
                                                        //Repeat if not successful.
                                                        responseInfo.set_successful(false)
                                                    }
                                                }
                                            }
                                            //Mark activity of connection for refresh
                                            addToModifiedObjects(currentActionCenterId, "Connection", notiLog, currentNotificationConnection, true)
                                        }
                                        // This deletion happens for every successful fetch,
                                        // whether or not the connection belonged to the current
                                        // agent.
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        // Runs after every applied connection change, so a
                                        // selection that the change made invalid can be replaced.
                                        SyncManager.selectValidActionCenter(applicationContext)
                                    }
                                }
                            }
                            "ActionCenter" -> {
                                // Action centers follow the same stale, fetch and store pattern,
                                // keyed by the log's entity id.
                                val acenter = db.actionCenterAdaptor.get(notiLog.get_entityId())

                                if (acenter.get_id() != -1L && acenter.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val actionCenter = ActionCenterParsers.parseActionCenterFromJSON(responseInfo.get_data())
                                        // A server copy that is deleted is inserted only when a
                                        // local row already exists; a brand-new but
                                        // already-deleted action center is not stored.
                                        if (acenter.get_id() == -1L) {
                                            if (!actionCenter.is_deleted()) {
                                                db.actionCenterAdaptor.add(actionCenter)
                                            }
                                        } else {
                                            db.actionCenterAdaptor.add(actionCenter)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of action centers for refresh
                                        addToModifiedObjects(currentActionCenterId, "ActionCenter", notiLog, currentNotificationConnection, true)

                                        // Called after the store, so the selection logic sees the
                                        // updated action center row.
                                        SyncManager.selectValidActionCenter(applicationContext)
                                    }
                                }
                            }
                            "Invite" -> {
                                // An invite triggers a full refresh of connections and action
                                // centers, and, when connect-agent returned at least one
                                // connection, of events templates and capacity units. The log is
                                // deleted only when every tracked call succeeded. Otherwise the
                                // log stays queued and the loop moves on. Any exception in this
                                // branch returns retry.
                                try {
                                    // Cleared by a failed connect-agent, connections or
                                    // action-centers call. The templates and capacity-units
                                    // helpers do not touch it, so their failures still let the log
                                    // be deleted.
                                    var successfulSinceBeginning = true
                                    // The connections parsed from this reply are only counted, at
                                    // the size check further down, to decide whether action
                                    // centers, templates and capacity units are refreshed.
                                    val responseConnectAgent = ActionCenterCallManager.Get_ConnectAgent_Call(applicationContext, AcUtils.GetCurrentAgentId_optimized(applicationContext))
                                    var connList = ArrayList<Connection>()
                                    if (responseConnectAgent.is_successful()) {
                                        connList = ActionCenterParsers.parseConnectionsFromJSON(responseConnectAgent.get_data())
                                    } else {
                                        successfulSinceBeginning = false
                                    }

                                    // This agent's full connection list from the server. It is
                                    // merged into the local table even if the connect-agent call
                                    // above failed.
                                    val responseGetConnections = ActionCenterCallManager.Get_Connections_Call(applicationContext, AcUtils.GetCurrentAgentId_optimized(applicationContext))
                                    if (responseGetConnections.is_successful()) {
                                        val serverConnList = ActionCenterParsers.parseConnectionsFromJSON(responseGetConnections.get_data())

                                        val db = DatabaseManager.Instance()
                                        val localConnectionList = db.connectionAdaptor.all
                                        // Duplicates are removed before the merge, so that
                                        // addConnectionsToDb compares each server connection
                                        // against one local row at most.
                                        AcUtils.deleteDuplicateConnections(applicationContext, serverConnList, localConnectionList, true)

                                        // The merge overwrites a local connection only when its
                                        // entity state is 0, and it inserts connections that are
                                        // missing locally.
                                        addConnectionsToDb((serverConnList), localConnectionList, currentActionCenterId, notiLog, currentNotificationConnection)
                                    } else {
                                        successfulSinceBeginning = false
                                    }

                                    // With an empty connect-agent result, or a failed
                                    // connect-agent call, the action centers, templates and
                                    // capacity units are not refreshed for this invite.
                                    if (connList.size > 0) {
                                        val responseAcenter = ActionCenterCallManager.Get_ActionCenters_Call(applicationContext, AcUtils.GetCurrentAgentId_optimized(applicationContext))

                                        if (responseAcenter.is_successful()) {
                                            val acenterList = ActionCenterParsers.parseArrayActionCenterFromJSON(responseAcenter.get_data())
                                            // Each valid action center is upserted and queues an
                                            // "ActionCenter" refresh, but only when the log's
                                            // action center is the currently selected one.
                                            for (acenter in acenterList) {
                                                if (acenter.get_id() != -1L) {
                                                    db.actionCenterAdaptor.add(acenter)
                                                    addToModifiedObjects(currentActionCenterId, "ActionCenter", notiLog, currentNotificationConnection)

                                                    // indexOf returns the first position of an equal
                                                    // element, so for the list's first entry it is 0.
                                                    val index = acenterList.indexOf(acenter)

                                                    // Re-read on each pass because
                                                    // SetCurrentActionCenter below may have just changed
                                                    // it.
                                                    val currentACId2 = AcUtils.GetCurrentActionCenterId(applicationContext)

                                                    // When nothing is selected yet (-1), the first
                                                    // action center in the server list becomes the
                                                    // current one. Later entries never qualify, because
                                                    // their index is not 0.
                                                    if (index == 0 && currentACId2 == -1L) {
                                                        AcUtils.SetCurrentActionCenter(applicationContext, acenter.get_id())
                                                    }
                                                }
                                            }
                                        } else {
                                            successfulSinceBeginning = false
                                        }

                                        // Every local connection is scanned here, including those
                                        // just merged, not only the ones returned by this invite.
                                        val allConnection = db.connectionAdaptor.all
                                        val sbConnectionsList = StringBuilder()

                                        for (conn in allConnection) {
                                            if (conn.get_fkEventsTemplateId() != -1L) {
                                                // Each connection with a template contributes one
                                                // "&id=" pair. Two connections on template 3 plus
                                                // one on template 7 give "&id=3&id=3&id=7", because
                                                // repeats are not removed.
                                                sbConnectionsList.append("&id=").append(conn.get_fkEventsTemplateId().toString())
                                            }
                                        }

                                        // No request is made when no connection has a template,
                                        // which keeps an empty filter from being sent.
                                        if (sbConnectionsList.isNotEmpty()) {
                                            getEventsTemplates(sbConnectionsList, db)
                                        }

                                        // Capacity units are fetched without any filter whenever
                                        // the action-center refresh path is taken.
                                        getCapacityUnits(db)
                                    }
                                    if (successfulSinceBeginning) {
                                        // Reached only when all tracked calls succeeded; a failure
                                        // leaves this log in place to be tried again by a later
                                        // run.
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of action centers for refresh
                                        addToModifiedObjects(currentActionCenterId, "ActionCenter", notiLog, currentNotificationConnection, true)

                                        SyncManager.selectValidActionCenter(applicationContext)

                                        // The date is recorded here because responseInfo is never
                                        // reassigned in this branch, so it cannot be relied on to
                                        // mark the date after the when.
                                        NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                    }
                                } catch (e: Exception) {
                                    Logger.LogError(tag, e.message)
                                    return Result.retry()
                                }
                            }
                            "Language" -> {
                                // Language logs are compared against the stored global
                                // configuration date and the selected language code, both kept in
                                // default shared preferences.
                                val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                                val languageCode = prefs.getString("languageSelected", "")
                                val dateModified = prefs.getLong("globalConfigurationDateModified", 0)
                                // Logs dated at or before the stored configuration date are
                                // dropped without any network call. With the default 0, any
                                // positive log date passes.
                                if (dateModified < notiLog.get_dateModified()) {
                                    val receivedLanguageCode = LanguageUtils.getLanguageCode(notiLog.get_entityId())
                                    // The entity id is turned into a language code and compared
                                    // case-insensitively with the selected one. Updates for
                                    // languages other than the selected one are dropped.
                                    if (receivedLanguageCode.equals(languageCode!!, true)) {
                                        val responseKeyValues = ActionCenterCallManager.Get_Language(applicationContext, notiLog.get_entityId())
                                        if (responseKeyValues.is_successful()) {
                                            GetLanguageAsyncTask.processLanguageJson(responseKeyValues, applicationContext, LanguageUtils.getLanguageCode(notiLog.get_entityId()))
                                            // After the downloaded JSON is processed, a
                                            // localization reload is queued; REPLACE cancels any
                                            // reload that is already pending.
                                            val workerLocalization = OneTimeWorkRequest.Builder(LoadLocalizationJsonWorker::class.java).build()
                                            WorkManager.getInstance()
                                                    .enqueueUniqueWork(WorkDistributor.Workers.LoadLocalizationJsonWorker.name, ExistingWorkPolicy.REPLACE, workerLocalization)
                                            // When the download fails, the log is kept for a later
                                            // run, but this branch still does not trigger the
                                            // retry path after the when.
                                            db.notificationLogAdaptor.delete(notiLog.get_id())
                                        }
                                    } else {
                                        db.notificationLogAdaptor.delete(notiLog.get_id())
                                    }
                                } else {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                }
                            }
                            "AcEpiSettings" -> {
                                // Unlike the other branches, this looks up the action center by
                                // the log's action center id, because settings are matched by that
                                // center's code.
                                val acenter = db.actionCenterAdaptor.get(notiLog.get_fkActionCenterId())
                                // The settings live as one JSON string in preferences. An empty
                                // string skips the whole block, which leaves the log undeleted.
                                val jsonEpiSettings = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("ServerValidationSettings", "")

                                try {
                                    var acEpiSetting: AcEpiSetting? = null

                                    var remoteAcEpiSetting: AcEpiSetting? = null

                                    val acEpiSettingsList = ArrayList<AcEpiSetting>()
                                    if (jsonEpiSettings != "") {
                                        val jsonObject = JSONObject(jsonEpiSettings!!)
                                        // "EPISettings" is expected to be an object whose keys
                                        // each map to one serialized setting; each key is passed
                                        // to the parser along with its value.
                                        val jsonInnerObject = jsonObject.optJSONObject("EPISettings")
                                        val all = jsonInnerObject.keys()
                                        while (all.hasNext()) {
                                            val key = all.next()
                                            acEpiSettingsList.add(ActionCenterParsers.parseAcEpiSettingFromJSON(jsonInnerObject.optString(key), key))
                                        }

                                        // The first setting whose EPI number equals the action
                                        // center code, ignoring case, is taken as the local copy.
                                        for (epiSetting in acEpiSettingsList) {
                                            val EpiNumber = epiSetting.get_EPInumber()
                                            if (EpiNumber.equals(acenter.get_code(), true)) {
                                                acEpiSetting = epiSetting
                                                break
                                            }
                                        }

                                        // A fetch happens when there is no local match or the
                                        // local match is older than the log; an equal or newer
                                        // local date discards the log.
                                        if (acEpiSetting == null || acEpiSetting.get_dateModified() < notiLog.get_dateModified()) {
                                            responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())
                                            if (responseInfo.is_successful()) {
                                                // An empty key is passed to the parser for a setting
                                                // fetched from the server, whereas settings read
                                                // from preferences pass their stored key.
                                                remoteAcEpiSetting = ActionCenterParsers.parseAcEpiSettingFromJSON(responseInfo.get_data(), "")
                                            }
                                        } else {
                                            db.notificationLogAdaptor.delete(notiLog.get_id())
                                        }
                                        // The local entry is replaced by the fetched one and the
                                        // whole list is saved back. If the fetch failed, nothing
                                        // is saved and responseInfo drives the retry path.
                                        if (remoteAcEpiSetting != null) {
                                            if (acEpiSetting != null) {
                                                acEpiSettingsList.remove(acEpiSetting)
                                            }
                                            acEpiSettingsList.add(remoteAcEpiSetting)
                                            ActionCenterParsers.serializeAndSaveAcEpiSettingsList(applicationContext, acEpiSettingsList)
                                            db.notificationLogAdaptor.delete(notiLog.get_id())
                                        }
                                    }
                                } catch (e: JSONException) {
                                    Logger.LogError(tag, e.message)
                                    return Result.retry()
                                }
                            }
                            "ScanAppVersion" -> {
                                // The app version state is kept in a private "deviceDetails"
                                // preferences file rather than in the database.
                                val prefs = this.applicationContext.getSharedPreferences("deviceDetails", Context.MODE_PRIVATE)
                                val dateModified = prefs.getLong("date_modified", 0)

                                // A stored date of 0 means no version data has been saved yet, so
                                // the entity is always fetched in that case.
                                if (dateModified != 0L && dateModified >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())
                                    if (responseInfo.is_successful()) {
                                        // Parsing the response updates the stored app-blocker
                                        // check data, after which the log is deleted.
                                        AcUtils.ParseAppBlockerCheckDataFromSPN(applicationContext, responseInfo.get_data())
                                        db.notificationLogAdaptor.delete(notiLog.get_id())
                                    }
                                }
                            }
                            "DriverLicense" -> {
                                // Driver licenses follow the standard stale, fetch and store
                                // pattern.
                                val dl = db.driverLicenseAdaptor.get(notiLog.get_entityId())
                                if (dl.get_id() != -1L && dl.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val driverLicense = ActionCenterParsers.parseDriverLicenseFromJSON(responseInfo.get_data())
                                        // As elsewhere, a deleted server copy is inserted only
                                        // when a local row exists, so that the local row can be
                                        // marked deleted.
                                        if (dl.get_id() == -1L) {
                                            if (!driverLicense.is_deleted()) {
                                                db.driverLicenseAdaptor.add(driverLicense)
                                            }
                                        } else {
                                            db.driverLicenseAdaptor.add(driverLicense)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of DriverLicense for refresh
                                        addToModifiedObjects(currentActionCenterId, "DriverLicense", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "Message" -> {
                                // Messages use the standard staleness test, then store the server
                                // copy with extra status handling.
                                val msg = db.messagesAdaptor.get(notiLog.get_entityId())
                                if (msg.get_id() != -1L && msg.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        // This connection's status decides whether the new message
                                        // counts as received for badges and notifications.
                                        val connection = db.connectionAdaptor.getByActionCenterId(notiLog.get_fkActionCenterId())
                                        val message = ActionCenterParsers.parseMessageFromJSON(responseInfo.get_data())
                                        // Skipped only when the message is both new locally and
                                        // deleted on the server; every other case stores it if its
                                        // id is positive.
                                        if (!(msg.get_id() == -1L && message.is_deleted())) {
                                            if (message.get_id() > 0) {
                                                // A message arriving with status 0 is stored with
                                                // status 1 and entity state 2 instead.
                                                if (message.get_status() == 0) {
                                                    message.set_status(1)
                                                    message.set_entityState(2)
                                                }
                                                db.messagesAdaptor.add(message)
                                                // Messages on connections whose status is 2 are
                                                // stored but do not set receivedMessages.
                                                if (connection.get_status() != 2) {
                                                    receivedMessages = true
                                                }
                                            }
                                        }
                                        // The log is removed even when the message was skipped
                                        // because of its id or deletion state.
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of Messages for refresh
                                        addToModifiedObjects(currentActionCenterId, "Message", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "Theme" -> {
                                // Themes follow the standard stale, fetch and store pattern.
                                val themeNew = db.themeAdaptor.get(notiLog.get_entityId())
                                if (themeNew.get_id() != -1L && themeNew.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        // The theme parser is given the log's action center id in
                                        // addition to the response data.
                                        val theme = ActionCenterParsers.parseThemeFromJSON(responseInfo.get_data(), notiLog.get_fkActionCenterId())
                                        if (themeNew.get_id() == -1L) {
                                            if (!theme.is_deleted()) {
                                                db.themeAdaptor.add(theme)
                                            }
                                        } else {
                                            db.themeAdaptor.add(theme)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of theme for refresh
                                        addToModifiedObjects(currentActionCenterId, "Theme", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "CapacityUnit" -> {
                                // Capacity units follow the standard stale, fetch and store
                                // pattern.
                                val cu = db.capacityUnitAdaptor.get(notiLog.get_entityId())
                                if (cu.get_id() != -1L && cu.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val capacityUnit = ActionCenterParsers.parseCapacityUnitFromJSON(responseInfo.get_data())
                                        if (cu.get_id() == -1L) {
                                            if (!capacityUnit.is_deleted()) {
                                                db.capacityUnitAdaptor.add(capacityUnit)
                                            }
                                        } else {
                                            db.capacityUnitAdaptor.add(capacityUnit)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of capacity units for refresh
                                        addToModifiedObjects(currentActionCenterId, "CapacityUnit", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "Event" -> {
                                // Events follow the standard pattern, keyed by the log's entity
                                // id.
                                val event = db.eventAdaptor.get(notiLog.get_entityId())
                                // Unlike most branches, existence here means an id greater than 0,
                                // so an event with id 0 counts as absent and is always fetched.
                                if (event.get_id() > 0 && event.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val ev = ActionCenterParsers.parseEventFromJSON(responseInfo.get_data())
                                        // Uses the same id-greater-than-0 rule: only a deleted
                                        // event with no local row is kept out of the table.
                                        if (event.get_id() <= 0) {
                                            if (!ev.is_deleted()) {
                                                db.eventAdaptor.add(ev)
                                            }
                                        } else {
                                            db.eventAdaptor.add(ev)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of Event for refresh
                                        addToModifiedObjects(currentActionCenterId, "Event", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "EventList" -> {
                                // This adaptor returns null for a missing row instead of a record
                                // with id -1.
                                val eventList = db.eventListAdaptor.get(notiLog.get_entityId())
                                if (eventList != null && (eventList.get_dateModified() >= notiLog.get_dateModified())) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        // The log's entity id is passed to the parser along with
                                        // the response data.
                                        val evList = ActionCenterParsers.parseEventListFromJSON(responseInfo.get_data(), notiLog.get_entityId())
                                        if (eventList == null) {
                                            if (!evList.is_deleted()) {
                                                db.eventListAdaptor.add(evList)
                                            }
                                        } else {
                                            db.eventListAdaptor.add(evList)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of EventList for refresh
                                        addToModifiedObjects(currentActionCenterId, "EventList", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "SubEvent" -> {
                                // Sub-events use the null-for-missing convention, and they need a
                                // parent id before they can be stored.
                                val subEvent = db.subEventAdaptor.get(notiLog.get_entityId())
                                if (subEvent != null && subEvent.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        // The parser does not read the parent, so a parent id of
                                        // -1 triggers a separate lookup below.
                                        var subEv = ActionCenterParsers.parseSubEventFromJSON_withoutParent(responseInfo.get_data())
                                        //Fetch parent
                                        if (subEv.get_parentId() == -1L) {
                                            var successedParent = true
                                            // The parent is requested using the id of the parsed
                                            // sub-event.
                                            val responseSubEvent = ActionCenterCallManager.Get_SubeventParentId(applicationContext, subEv.get_id())

                                            if (responseSubEvent.is_successful()) {
                                                subEv.set_parentId(ActionCenterParsers.parseSubeventListIdFromJSON(responseSubEvent.get_data()))
                                            } else {
                                                successedParent = false
                                            }

                                            // If the lookup succeeds but still yields -1, nothing
                                            // is stored and the log is not deleted. Because
                                            // responseInfo is successful, the date is still marked
                                            // after the when, and the log is revisited on a later
                                            // run.
                                            if (successedParent) {
                                                if (subEv.get_parentId() != -1L) {
                                                    if (subEvent == null) {
                                                        if (!subEv.is_deleted()) {
                                                            db.subEventAdaptor.add(subEv)
                                                        }
                                                    } else {
                                                        db.subEventAdaptor.add(subEv)
                                                    }
                                                    db.notificationLogAdaptor.delete(notiLog.get_id())

                                                    //Mark activity of subEvents for refresh
                                                    addToModifiedObjects(currentActionCenterId, "SubEvent", notiLog, currentNotificationConnection)
                                                }
                                            } else {
                                                // A failed parent lookup flags the whole log as
                                                // failed, so it is re-queued with a higher retry
                                                // count and the run returns retry.
                                                responseInfo.set_successful(false)
                                            }
                                        } else {
                                            // This is the usual rule written in one condition:
                                            // store unless there is no local row and the server
                                            // copy is deleted.
                                            if (subEvent != null || !subEv.is_deleted()) {
                                                db.subEventAdaptor.add(subEv)
                                            }
                                            db.notificationLogAdaptor.delete(notiLog.get_id())

                                            //Mark activity of subEvents for refresh
                                            addToModifiedObjects(currentActionCenterId, "SubEvent", notiLog, currentNotificationConnection)
                                        }
                                    }
                                }
                            }
                            "SubEventList" -> {
                                // Sub-event lists follow the null-for-missing convention and pass
                                // the log's entity id to the parser.
                                val subEventList = db.subEventListAdaptor.get(notiLog.get_entityId())
                                if (subEventList != null && subEventList.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val subEvList = ActionCenterParsers.parseSubEventListFromJSON(responseInfo.get_data(), notiLog.get_entityId())
                                        if (subEventList == null) {
                                            if (!subEvList.is_deleted()) {
                                                db.subEventListAdaptor.add(subEvList)
                                            }
                                        } else {
                                            db.subEventListAdaptor.add(subEvList)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of subEventLists for refresh
                                        addToModifiedObjects(currentActionCenterId, "SubEventList", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "Vehicle" -> {
                                // Vehicles follow the standard pattern, with a cascade applied
                                // when the server reports a deletion.
                                val vehicle = db.vehicleAdaptor.get(notiLog.get_entityId())
                                if (vehicle.get_id() != -1L && vehicle.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val veh = ActionCenterParsers.parseVehicleFromJSON(responseInfo.get_data())
                                        if (vehicle.get_id() == -1L) {
                                            if (!veh.is_deleted()) {
                                                db.vehicleAdaptor.add(veh)
                                            }
                                        } else {
                                            db.vehicleAdaptor.add(veh)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of vehicles for refresh
                                        addToModifiedObjects(currentActionCenterId, "Vehicle", notiLog, currentNotificationConnection)

                                        // When the fetched vehicle is deleted, the link to the
                                        // agent and its infos are marked deleted as well, whether
                                        // or not the vehicle row was stored.
                                        if (veh.is_deleted()) {
                                            deleteInvalidAgentVehicleAndInfo(db, veh)
                                        }
                                    }
                                }
                            }
                            "VehicleInfo" -> {
                                // Vehicle infos follow the standard stale, fetch and store
                                // pattern.
                                val vehicleInfo = db.vehicleInfoAdaptor.get(notiLog.get_entityId())
                                if (vehicleInfo.get_id() != -1L && vehicleInfo.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val vehicleInf = ActionCenterParsers.parseVehicleInfoFromJSON(responseInfo.get_data())
                                        if (vehicleInfo.get_id() == -1L) {
                                            if (!vehicleInf.is_deleted()) {
                                                db.vehicleInfoAdaptor.add(vehicleInf)
                                            }
                                        } else {
                                            db.vehicleInfoAdaptor.add(vehicleInf)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of vehicleInfos for refresh
                                        addToModifiedObjects(currentActionCenterId, "VehicleInfo", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "DriverCertification" -> {
                                // Driver certifications follow the standard stale, fetch and store
                                // pattern.
                                val driverCert = db.driverCertificationAdaptor.get(notiLog.get_entityId())
                                if (driverCert.get_id() != -1L && driverCert.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val driverCertification = ActionCenterParsers.parseDriverCertificationFromJSON(responseInfo.get_data())
                                        if (driverCert.get_id() == -1L) {
                                            if (!driverCertification.is_deleted()) {
                                                db.driverCertificationAdaptor.add(driverCertification)
                                            }
                                        } else {
                                            db.driverCertificationAdaptor.add(driverCertification)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of driverCertifications for refresh
                                        addToModifiedObjects(currentActionCenterId, "DriverCertification", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "BarcodeRule" -> {
                                // Barcode rules follow the standard stale, fetch and store
                                // pattern.
                                val barcodeRuleNew = db.barcodeRuleAdaptor.get(notiLog.get_entityId())
                                if (barcodeRuleNew.get_id() != -1L && barcodeRuleNew.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val barcodeRule = ActionCenterParsers.parseBarcodeRuleFromJSON(responseInfo.get_data())
                                        if (barcodeRuleNew.get_id() == -1L) {
                                            if (!barcodeRule.is_deleted()) {
                                                db.barcodeRuleAdaptor.add(barcodeRule)
                                            }
                                        } else {
                                            db.barcodeRuleAdaptor.add(barcodeRule)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of BarcodeRule for refresh
                                        addToModifiedObjects(currentActionCenterId, "BarcodeRule", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "TemplateItem" -> {
                                // Template items follow the standard stale, fetch and store
                                // pattern.
                                val templateItem = db.templateItemAdaptor.get(notiLog.get_entityId())
                                if (templateItem.get_id() != -1L && templateItem.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val tempItem = ActionCenterParsers.parseTemplateItemFromJSON(responseInfo.get_data())
                                        if (templateItem.get_id() == -1L) {
                                            if (!tempItem.is_deleted()) {
                                                db.templateItemAdaptor.add(tempItem)
                                            }
                                        } else {
                                            db.templateItemAdaptor.add(tempItem)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of TemplateItem for refresh
                                        addToModifiedObjects(currentActionCenterId, "TemplateItem", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "EventsTemplate" -> {
                                // Events templates follow the standard stale, fetch and store
                                // pattern.
                                val eventsTemplate = db.eventsTemplateAdaptor.get(notiLog.get_entityId())
                                if (eventsTemplate.get_id() != -1L && eventsTemplate.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val evTemplate = ActionCenterParsers.parseEventsTemplateFromJSON(responseInfo.get_data())
                                        if (eventsTemplate.get_id() == -1L) {
                                            if (!evTemplate.is_deleted()) {
                                                db.eventsTemplateAdaptor.add(evTemplate)
                                            }
                                        } else {
                                            db.eventsTemplateAdaptor.add(evTemplate)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of EventsTemplate for refresh
                                        addToModifiedObjects(currentActionCenterId, "EventsTemplate", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "CustomProperty" -> {
                                // Custom properties follow the standard stale, fetch and store
                                // pattern.
                                val customProp = db.customPropertyAdaptor.get(notiLog.get_entityId())
                                if (customProp.get_id() != -1L && customProp.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val customProperty = ActionCenterParsers.parseCustomPropertyFromJSON(responseInfo.get_data())
                                        if (customProp.get_id() == -1L) {
                                            if (!customProperty.is_deleted()) {
                                                db.customPropertyAdaptor.add(customProperty)
                                            }
                                        } else {
                                            db.customPropertyAdaptor.add(customProperty)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of CustomProperty for refresh
                                        addToModifiedObjects(currentActionCenterId, "CustomProperty", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            "BarcodeAlert" -> {
                                // Barcode alerts follow the standard pattern; their parser also
                                // takes the log's action center id.
                                val barcodeAlert = db.barcodeAlertAdaptor.get(notiLog.get_entityId())
                                if (barcodeAlert.get_id() != -1L && barcodeAlert.get_dateModified() >= notiLog.get_dateModified()) {
                                    db.notificationLogAdaptor.delete(notiLog.get_id())
                                    NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                                } else {
                                    responseInfo = ActionCenterCallManager.Get_Entity(applicationContext, notiLog.get_entityName(), notiLog.get_entityId())

                                    if (responseInfo.is_successful()) {
                                        val barcodeAl = ActionCenterParsers.parseBarcodeAlertFromJSON(responseInfo.get_data(), notiLog.get_fkActionCenterId())
                                        if (barcodeAlert.get_id() == -1L) {
                                            if (!barcodeAl.is_deleted()) {
                                                db.barcodeAlertAdaptor.add(barcodeAl)
                                            }
                                        } else {
                                            db.barcodeAlertAdaptor.add(barcodeAl)
                                        }
                                        db.notificationLogAdaptor.delete(notiLog.get_id())

                                        //Mark activity of barcode alerts for refresh
                                        addToModifiedObjects(currentActionCenterId, "BarcodeAlert", notiLog, currentNotificationConnection)
                                    }
                                }
                            }
                            else -> {
                                // Entity names not handled by any branch are simply discarded, so
                                // they never block the queue.
                                db.notificationLogAdaptor.delete(notiLog.get_id())
                            }
                        }
                        //Mark the latest updated datetime of the action center.
                        if (responseInfo.get_id() != -1) {
                            // The date is set here on success, including branches that already
                            // deleted the log. Setting the same date twice leaves the table
                            // unchanged.
                            if (responseInfo.is_successful()) {
                                NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                            } else {
                                //if the data is failed we delete the entry and then add it again to the database so it refires at a later time.
                                db.notificationLogAdaptor.delete(notiLog.get_id())
                                // The retry count is incremented and the log stored again, but the
                                // count is not compared with any limit here. The retry return
                                // below leaves every later log in the snapshot unprocessed until
                                // WorkManager runs the worker again.
                                notiLog.set_retryCount(notiLog.get_retryCount() + 1)
                                db.notificationLogAdaptor.add(notiLog)

                                return Result.retry()
                            }
                        }
                    } else {
                        // Logs for connections that are not showable, and that pass none of the
                        // other exemptions, count as handled without any fetch.
                        NotificationsAuxiliaryTable.SetLastUpdated(notificationsAuxiliaryTables, notiLog.get_fkActionCenterId(), notiLog.get_dateModified())
                        db.notificationLogAdaptor.delete(notiLog.get_id())
                    }
                } catch (e: Exception) {
                    // An exception from any branch, including the database and parsing calls, ends
                    // the run here. The log stays queued unless its branch had already deleted it.
                    Logger.LogError(tag, e.message)
                    return Result.retry()
                }
            }
            if (receivedMessages) {
                // Sending message statuses needs a network connection, and REPLACE keeps at most
                // one such job pending.
                val workerStatus = OneTimeWorkRequest.Builder(SendMessageStatusWorker::class.java)
                        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build()
                WorkManager.getInstance()
                        .enqueueUniqueWork(WorkDistributor.Workers.SendMessageStatusWorker.name, ExistingWorkPolicy.REPLACE, workerStatus)
            }

            //Save the date modified of the ActionCenters that where processed from this batch.
            NotificationsAuxiliaryTable.SaveNAT_Array(applicationContext, notificationsAuxiliaryTables)

            // Runs after the loop, so logs that were re-queued in this run are subject to the same
            // age limit.
            db.notificationLogAdaptor.cleanUpOldData(expirationTimerInDays)

            // New logs that arrived during this run cause another run to be appended behind this
            // one, under the same unique name.
            val allNewNotiLogs = db.notificationLogAdaptor.allNew
            if (allNewNotiLogs.size > 0) {
                // APPEND queues the next run after any existing work with this name instead of
                // replacing it, so chained runs execute one after another.
                val workerNotiLogs = OneTimeWorkRequest.Builder(ProcessNotificationLogsWorker::class.java)
                        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build()
                WorkManager.getInstance()
                        .enqueueUniqueWork("ProcessNotificationLogsWorker", ExistingWorkPolicy.APPEND, workerNotiLogs)
            } else if (modifiedObjects.size > 0) {
                //Broadcast refresh to activities if its last worker and there are refreshable activities
                signalActivitiesToRefresh()
            }
            // The badge broadcast is sent on every run that stored a counted message, and it does
            // not depend on the chaining decision above.
            if (receivedMessages) {
                applicationContext.sendBroadcast(Intent("UPDATE_PRODUCTION_BADGES"))
                // A local notification is raised only when neither message screen is currently
                // open.
                if (!MessagesActivity.active && !ReadMessageActivity.active) {
                    LocalNotificationManager.notify_newMessage_extra(applicationContext)
                }
            }
            // The timestamp is logged under the NotificationsWorker name, not under this worker's
            // own name.
            AcUtils.LogTime(applicationContext, WorkDistributor.Workers.NotificationsWorker.name, System.currentTimeMillis())
            return Result.success()
        } catch (e: Exception) {
            // Failures outside the per-log loop, such as database init or the preference and
            // WorkManager calls, also request a retry.
            Logger.LogError(tag, e.message)
            return Result.retry()
        }
    }

    /**
     * Sends one broadcast carrying every collected entity type under the same key as the action,
     * so receivers can check whether their own type is in the list.
     */
    private fun signalActivitiesToRefresh() {
        val intent = Intent()
        intent.action = "REFRESH_ACTIVITY"
        intent.putStringArrayListExtra("REFRESH_ACTIVITY", modifiedObjects)
        applicationContext.sendBroadcast(intent)
    }

    /**
     * Fetches all capacity units and upserts every entry with a real id. A failed call is silently
     * ignored and does not mark the invite as failed.
     */
    private fun getCapacityUnits(db: DatabaseManager) {
        val responseCapUnits = ActionCenterCallManager.Get_CapacityUnits_Call(applicationContext)
        if (responseCapUnits.is_successful()) {
            val capacityUnitList = ActionCenterParsers.parseCapacityUnitsFromJSON(responseCapUnits.get_data())
            for (cu in capacityUnitList) {
                if (cu.get_id() != -1L) {
                    db.capacityUnitAdaptor.add(cu)
                }
            }
        }
    }

    /**
     * Fetches the templates named by the accumulated "&id=" filter and upserts entries with a real
     * id. A failed call is ignored, just as in getCapacityUnits.
     */
    private fun getEventsTemplates(sbConnectionsList: StringBuilder, db: DatabaseManager) {
        val responseEventsTemplate = ActionCenterCallManager.Get_EventsTemplate_Call(applicationContext, sbConnectionsList.toString())
        if (responseEventsTemplate.is_successful()) {
            val eventsTemplates = ActionCenterParsers.parseEventsTemplateArrayFromJSON(responseEventsTemplate.get_data())
            for (et in eventsTemplates) {
                if (et.get_id() != -1L) {
                    db.eventsTemplateAdaptor.add(et)
                }
            }
        }
    }

    /**
     * Merges the server connection list into the local one by id, comparing each server entry with
     * each local entry. A server copy replaces a matching local row only when that row's entity
     * state is 0; otherwise the local row is kept. Connections missing locally are inserted. Every
     * write queues a "Connection" refresh for the current action center.
     */
    private fun addConnectionsToDb(serverConnectionsList: ArrayList<Connection>, localConnectionsList: ArrayList<Connection>, currentlySelectedAcId: Long, notificationLog: NotificationLog, currentNotificationConnection: Connection) {
        for (serverConn in serverConnectionsList) {
            var found = false
            for (localConn in localConnectionsList) {
                if (localConn.get_id() == serverConn.get_id()) {
                    found = true
                    if (localConn.get_entityState() == 0) {
                        val db = DatabaseManager.Instance()
                        db.connectionAdaptor.add(serverConn)
                        addToModifiedObjects(currentlySelectedAcId, "Connection", notificationLog, currentNotificationConnection)
                    }
                    break
                }
            }
            if (!found) {
                val db = DatabaseManager.Instance()
                db.connectionAdaptor.add(serverConn)
                addToModifiedObjects(currentlySelectedAcId, "Connection", notificationLog, currentNotificationConnection)
            }
        }
    }

    /**
     * Cascades a vehicle deletion to local data. If an agent-vehicle link exists and is not yet
     * deleted, it is marked deleted and saved, and then each of its not-yet-deleted infos is
     * marked and saved too. An already-deleted link stops the cascade, so its infos are left
     * untouched.
     */
    private fun deleteInvalidAgentVehicleAndInfo(dbManager: DatabaseManager, vehicle: Vehicle) {
        val agentVehicle = dbManager.agentVehicleAdaptor.getByVehicleId(vehicle.get_id())

        if (agentVehicle.get_id() != -1L && !agentVehicle.is_deleted()) {
            agentVehicle.set_deleted(true)
            dbManager.agentVehicleAdaptor.add(agentVehicle)
            //Also mark AgentVehicleInfo as deleted when its parent is marked deleted
            val agentVehicleInfoList = dbManager.agentVehicleInfoAdaptor.getAllByAgentVehicleId(agentVehicle.get_id())

            for (agentVehicleInfo in agentVehicleInfoList) {
                if (!agentVehicleInfo.is_deleted()) {
                    agentVehicleInfo.set_deleted(true)
                    dbManager.agentVehicleInfoAdaptor.add(agentVehicleInfo)
                }
            }
        }
    }


    /**
     * Adds the type only when the log belongs to the action center that was current at the start
     * of the run, and never twice. For example, with current center 12, a "Theme" log for center
     * 12 adds "Theme", while one for center 15 adds nothing. The flag adds "AllActionCenters"
     * once, when the log's connection is showable.
     */
    private fun addToModifiedObjects(currentlySelectedAcId: Long, objectType: String, notificationLog: NotificationLog, currentNotificationConnection: Connection, concernsAllActionCenters: Boolean = false) {
        if (currentlySelectedAcId == notificationLog.get_fkActionCenterId() && !modifiedObjects.contains(objectType)) {
            modifiedObjects.add(objectType)
        }
        if (concernsAllActionCenters && !modifiedObjects.contains("AllActionCenters") && currentNotificationConnection.isShowable()) {
            modifiedObjects.add("AllActionCenters")
        }
    }

    /**
     * A log passes when its connection is showable, or when the entity is "Connection" or "Invite"
     * (ignoring case), or when the action center id is 0. Because the when in doWork matches exact
     * case, a log for "invite" passes here but is then deleted by the else branch.
     */
    private fun shouldProcessItem(currentNotificationConnection: Connection, notificationLog: NotificationLog): Boolean {
        return (currentNotificationConnection.isShowable() || notificationLog.get_entityName().equals("Connection", true) ||
                notificationLog.get_fkActionCenterId() == 0L || notificationLog.get_entityName().equals("Invite", true))
    }
}
