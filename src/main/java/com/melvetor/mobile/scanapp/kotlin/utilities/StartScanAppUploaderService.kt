/*
 * Starts the uploader service, ignoring any Exception from startService, so a failed start goes
 * unreported.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.Context
import android.content.Intent
import com.melvetor.mobile.scanapp.service.ScanAppUploaderService

suspend fun startScanAppUploaderService(context: Context) {
    try {
        context.startService(Intent(context, ScanAppUploaderService::class.java))
    } catch (ignored: Exception) {
    }
}
