/*
 * Sends device information to the server once per run through MelvetorMobileService. It logs the
 * run time on success and asks WorkManager to retry on an unsuccessful response or any exception.
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.ws.MelvetorMobileService

class SendDeviceInfoWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    private val tag = "SendDeviceInfoWorker"

    override fun doWork(): Result {
        try {
            val response = MelvetorMobileService(applicationContext).SendDeviceInfo()

            // Retry lets WorkManager reschedule the job with its backoff until the server accepts.
            if (response.is_successful) {
                AcUtils.LogTime(applicationContext, tag, System.currentTimeMillis())
                return Result.success()
            } else {
                return Result.retry()
            }
        } catch (ex: Exception) {
            Logger.LogError(tag, ex.message)
            return Result.retry()
        }
    }
}
