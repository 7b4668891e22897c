package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.Context
import android.content.Intent

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Shipment
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.kotlin.activities.DeliveryRouteActivity

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

// Class: SaveSelectedShipmentsTask
internal class SaveSelectedShipmentsTask(
        private val context: Context,
        private val selectedTripShipments: ArrayList<Shipment>,
        private val parentContainerTag: String) {

    /**
     * Shows a dialog and starts an activity, so it must be called from a coroutine on the main
     * thread.
     */
    @Suppress("deprecation")
    @Throws
    suspend fun run(scope: CoroutineScope) {
        // Show progress bar
        val loadingString = LanguageManager.getString(context, "loading")
        val progressDialog = KotlinUtils.showProgressDialog(context, loadingString, cancelable = true)
        progressDialog.show()

        // Save shipments to our local database
        val shipmentsSavedJob = scope.async(Dispatchers.IO) {
            KotlinUtils.shipmentsToRouteAddressesDb(context, selectedTripShipments, parentContainerTag)
        }

        // Cancel any job when the dialog is cancelled by the user
        progressDialog.setOnCancelListener(CancelScopeOnCancelListener(scope))

        // If the user cancels the dialog and so cancels the scope, this await throws
        // CancellationException, which skips the dismissal and the activity start.
        shipmentsSavedJob.await()

        // Dismiss dialog if it is still showing
        if(progressDialog.isShowing)
            progressDialog.dismiss()

        // Go to DeliveryRouteActivity page
        context.startActivity(Intent(context, DeliveryRouteActivity::class.java))
    }
}
