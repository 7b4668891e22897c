/*
 * Releases packages that have stayed in upload too long. Each package from
 * packageAdaptor.getAll(0) that has package status 0 and started uploading at least 900,000 ms ago
 * gets package status 1. Its image status also moves from 0 to 1 if it was 0, and each change is
 * saved through the adaptor.
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger

class UploadingFlagsResetWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val tag = "UploadingFlagsResetWorker"

    override fun doWork(): Result {
        try {
            // The time is logged before the scan, so it is recorded even when the run then fails
            // and retries.
            AcUtils.LogTime(applicationContext, tag, System.currentTimeMillis())

            val dbManager = DatabaseManager.Instance()
            val packages = dbManager.packageAdaptor.getAll(0)
            // Resets packages that have been stuck uploading for 15 minutes or more
            for (mp in packages) {
                val timeClosed = System.currentTimeMillis()
                val delta = timeClosed - mp.get_timeStartedUploading()
                // For example, a start 960,000 ms before now gives a delta over 900,000 and is
                // reset, while 600,000 ms is left alone. Packages not in status 0 are never
                // changed.
                if (delta >= 15 * 60 * 1000 && mp.get_packageStatus() == 0) {
                    mp.set_packageStatus(1)
                    DatabaseManager.Instance().packageAdaptor.setDBPackageStatus(mp)
                    if (mp.get_imageStatus() == 0) {
                        mp.set_imageStatus(1)
                        DatabaseManager.Instance().packageAdaptor.setDBImageStatus(mp)
                    }
                }
            }

            return Result.success()
        } catch (e: Exception) {
            Logger.LogError(tag, e.message)
            return Result.retry()
        }
    }
}
