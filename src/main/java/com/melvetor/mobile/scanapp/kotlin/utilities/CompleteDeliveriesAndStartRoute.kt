/*
 * Sets a new status on stored route addresses whose barcodes match the completed deliveries,
 * choosing the status by event type, with the database work on the IO dispatcher. It then starts
 * the delivery route activity once that work ends, but only if at least one address matched.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.Context
import com.melvetor.mobile.scanapp.kotlin.databases.RouteAddressDatabase
import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress
import com.melvetor.mobile.scanapp.kotlin.entities.enums.EventType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

// Updates the planned route addresses matching the completed barcodes and reopens the route when any changed
internal suspend fun completeDeliveriesAndStartRoute(
        applicationContext: Context,
        completedDeliveries: ArrayList<String?>,
        eventType: Int) {

    // Awaiting this IO job suspends the caller until every update is written, so the activity
    // starts only after the writes.
    val job = GlobalScope.async(Dispatchers.IO) {

        var bStartRoute = false
        val ras = RouteAddressDatabase.getDatabase(applicationContext).routeAddressDao().getAllAsList()

        // A null or empty table skips all work and leaves the flag false.
        if(!ras.isNullOrEmpty()) {

            for (barcode in completedDeliveries) {

                // The match ignores case and takes only the first hit. Barcodes with no stored
                // address are skipped.
                val routeAddress = ras.firstOrNull { s -> s.barcode.equals(barcode, true) }

                // Any other event type keeps the current status.
                routeAddress?.status = when (eventType) {
                    EventType.Closed.value -> RouteAddress.Status.Delivered.value
                    EventType.Exception.value -> RouteAddress.Status.Exception.value
                    EventType.CarrierException.value -> RouteAddress.Status.Exception.value
                    else -> routeAddress!!.status
                }

                // Each matched address is written back and sets the flag, even when its status was
                // kept.
                routeAddress?.let {
                    RouteAddressDatabase.getDatabase(applicationContext).routeAddressDao().update(it)

                    bStartRoute = true
                }
            }
        }
        return@async bStartRoute
    }

    val bStartRoute = job.await()

    if(bStartRoute)
        KotlinUtils.startDeliveryRouteActivity(applicationContext, false)
}
