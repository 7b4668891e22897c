/*
 * Loads the localized strings from a file through LanguageManager, then marks loading as complete,
 * logging and retrying on any exception.
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.Logger

class LoadLocalizationJsonWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    val tag = "LoadLocalizationJsonWorker"

    override fun doWork(): Result {
        return try {

            LanguageManager.loadStringsFromFile(applicationContext)
            // Runs only after the file load returns without throwing.
            LanguageManager.loadStringsComplete()

            Result.success()

        } catch (e: Exception) {
            Logger.LogError(tag, e.message)
            Result.retry()
        }
    }
}
