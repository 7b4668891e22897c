/*
 * Gathers the absolute path of each package image and sub-event photo still stored in the
 * database, then makes one pass over the top level of the public Pictures folder, deleting the
 * app's pictures that are past the age cut-off and not in that set. A file that fails to delete is
 * skipped silently. Any exception is logged and the work is retried.
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import android.os.Environment
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvetor.mobile.scanapp.constants.Time
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.util.Utils
import java.io.File

/**
 * Deletes the app's own pictures (Utils.isScanAppPicture; kept "saImage_" pictures are not
 * touched) in the public Pictures folder that are older than Time.Intervals.DELETE_OLD_PHOTOS.
 * Photos of packages still waiting for upload stay; PackageUploadWorker deletes them once sent.
 */
class DeleteOldPhotosWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    private val tag = "DeleteOldPhotosWorker"

    override fun doWork(): Result {
        try {
            val pending = HashSet<String>()
            for (mp in DatabaseManager.init(applicationContext).packageAdaptor.all) {
                // Both sides go through File.absolutePath, so a stored path matches the
                // absolutePath of the listed file. A package with no image, or a sub-event with no
                // photo, adds nothing.
                mp.get_image()?.let { pending.add(File(it).absolutePath) }
                for (subEvent in mp.get_selectedSubEvents()) subEvent.get_inputPhotoPath()?.let { pending.add(File(it).absolutePath) }
            }
            // Example: with an interval of 7 days, a picture last modified 8 days ago is below
            // olderThan and goes; one modified 6 days ago stays.
            val olderThan = System.currentTimeMillis() - Time.Intervals.DELETE_OLD_PHOTOS
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()?.forEach {
                if (it.isFile && Utils.isScanAppPicture(it.name) && it.lastModified() < olderThan && !pending.contains(it.absolutePath)) {
                    if (it.delete()) Logger.LogDebug(tag, "Deleted old photo " + it.name)
                }
            }
            AcUtils.LogTime(applicationContext, tag, System.currentTimeMillis())
            return Result.success()
        } catch (ex: Exception) {
            Logger.LogError(tag, ex.message)
            return Result.retry()
        }
    }
}
