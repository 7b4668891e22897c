package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.ws.MelvetorMobileService

/**
 * Asks the back end whether this app version must update or is blocked and stores the answer in
 * the device details; retries on an unsuccessful response or an exception.
 */
class AppBlockWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    private val tag = "AppBlockWorker"

    override fun doWork(): Result {
        try {
            val response = MelvetorMobileService(applicationContext).CheckVersionForUpdate()

            if (!response.is_successful) return Result.retry()
            AcUtils.ParseAppBlockerCheckData(applicationContext, response.get_data())
            AcUtils.LogTime(applicationContext, tag, System.currentTimeMillis())
            return Result.success()
        } catch (ex: Exception) {
            Logger.LogError(tag, ex.message)
            return Result.retry()
        }
    }
}
