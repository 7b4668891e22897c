package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers
import com.melvetor.mobile.scanapp.service.SyncManager

/**
 * While push notifications are off, refreshes the agent (with its vehicle, licences, properties
 * and photo) and the agent's action centers from the back end, then re-checks the current action
 * center. An agent with local changes not yet sent is left for SyncManagerWorker.
 */
class AgentUpdateWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    private val tag = "AgentUpdateWorker"

    override fun doWork(): Result {
        try {
            val db = DatabaseManager.init(applicationContext)
            val agentId = AcUtils.GetCurrentAgentId_optimized(applicationContext)
            val localAgent = db.agentAdaptor.get(agentId)

            val agentResponse = ActionCenterCallManager.Get_Agent_Call(applicationContext, localAgent.get_inviteKey())
            if (!agentResponse.is_successful) return Result.retry()
            // Only what the server has newer is filled in; an unchanged agent row keeps id -1 and
            // only its newer children are written.
            if (localAgent.get_entityState() == 0)
                db.agentAdaptor.add(ActionCenterParsers.parseAgentFromJSON_byDateModified(applicationContext, agentResponse.get_data()))

            val acResponse = ActionCenterCallManager.Get_ActionCenters_Call(applicationContext, agentId)
            if (!acResponse.is_successful) return Result.retry()
            for (ac in ActionCenterParsers.parseArrayActionCenterFromJSON(acResponse.get_data())) {
                if (ac.get_id() != -1L) db.actionCenterAdaptor.add(ac)
            }
            SyncManager.storeAcEpiSettings(applicationContext, db.actionCenterAdaptor.all)
            SyncManager.selectValidActionCenter(applicationContext)

            AcUtils.LogTime(applicationContext, tag, System.currentTimeMillis())
            return Result.success()
        } catch (ex: Exception) {
            Logger.LogError(tag, ex.message)
            return Result.retry()
        }
    }
}
