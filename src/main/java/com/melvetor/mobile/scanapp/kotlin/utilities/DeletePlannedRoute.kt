/*
 * Deletes all stored route addresses in a fire-and-forget IO coroutine. It returns before deletion
 * completes and gives callers no completion or failure signal.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.Context
import com.melvetor.mobile.scanapp.kotlin.databases.RouteAddressDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun deletePlannedRoute(applicationContext: Context) {

    GlobalScope.launch(Dispatchers.IO) {
        RouteAddressDatabase.getDatabase(applicationContext).routeAddressDao().deleteAll()
    }
}
