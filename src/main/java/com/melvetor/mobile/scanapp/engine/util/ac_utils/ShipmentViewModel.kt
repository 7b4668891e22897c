/*
 * Holds LiveData for a shipment screen: the loaded shipments, the selected shipment and the
 * shipments picked for a trip. It also switches that screen's action and edit buttons. Getters
 * install an empty value on first access, so callers get a non-null value after calling them.
 * populateSelectedTripShipments matches previousRouteAddresses to loaded shipments by barcode and
 * appends them to the trip list. plusButtonAction hands the selected barcode to ProductionActivity
 * through a static field and then starts it.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Shipment
import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress
import com.melvetor.mobile.scanapp.ui.ProductionActivity
import com.melvetor.mobile.scanapp.ui.ThemeManager

import melvetor.mobile.scanapp.app.R

@Suppress("NAME_SHADOWING")
class ShipmentViewModel(application: Application) : AndroidViewModel(application) {

   private var shipmentsListLiveData = MutableLiveData<ArrayList<Shipment>>()
   private var selectedShipment = MutableLiveData<Shipment>()

   private var  selectedTripShipments = MutableLiveData<java.util.ArrayList<Shipment>>()
   /**
    * Read by populateSelectedTripShipments to choose which loaded shipments join the trip.
    */
   val previousRouteAddresses = arrayListOf<RouteAddress>()

   var firstCallExecuted = false
   @JvmField
   var pageNo : Int = 1

    fun populateSelectedTripShipments() {

        // Each address adds at most its first matching shipment, and repeated barcodes add the
        // same shipment again. If getSelectedTripShipments has not yet created the list, the add
        // is skipped.
        previousRouteAddresses.forEach { routeAddresses ->
            val shipments = shipmentsListLiveData.value
            // first shipment whose barcode matches the route address
            val shipment : Shipment? = shipments?.firstOrNull { it.get_barcode() == routeAddresses.barcode }

            if (shipment != null) {
                selectedTripShipments.value?.add(shipment)
            }
        }
        // The list was changed in place, which LiveData does not notice, so the same list is
        // posted again to notify observers; postValue delivers the update later, on the main
        // thread.
        selectedTripShipments.postValue(selectedTripShipments.value)
    }

    fun getSelectedShipment() : MutableLiveData<Shipment> {
       if (selectedShipment.value == null) {
           // A blank Shipment is installed so that value?.let in plusButtonAction always has a
           // value to inspect.
           selectedShipment.value = Shipment()
       }
        return selectedShipment
    }

    fun getShipmentsListLiveData() : MutableLiveData<ArrayList<Shipment>>{
        if (shipmentsListLiveData.value == null) {
            shipmentsListLiveData.value = ArrayList()
        }
        return shipmentsListLiveData
    }

    fun getSelectedTripShipments() : MutableLiveData<ArrayList<Shipment>> {
        if (selectedTripShipments.value == null) {
            selectedTripShipments.value = ArrayList()
        }
        return selectedTripShipments
    }



    fun plusButtonAction(activity: Activity) {

        getSelectedShipment().value?.let {
            // Only a shipment with a non-empty container tag starts production.
            if (it.get_containerTag().isNotEmpty()) {
                // The static field is set before startActivity.
                ProductionActivity.barcodeFromShipmentActivity = it.get_barcode()
                activity.setResult(Activity.RESULT_OK)
                val intent = Intent(activity, ProductionActivity::class.java).apply {
                    // With CLEAR_TOP, if ProductionActivity is already in the task, the activities
                    // above it are finished.
                    this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                activity.startActivity(intent)
            }
        }
    }

    fun editButtonAction(imageButton: ImageButton, button: Button) {
        imageButton.visibility = View.GONE
        button.visibility = View.VISIBLE
    }

    /**
     * Restores the image button according to the tag, hides the button and empties the trip list.
     */
    fun cancelButtonAction(imageButton: ImageButton, button: Button, containerTemplateTag: String) {

        if (containerTemplateTag.isNotEmpty()) {
            imageButton.visibility = View.VISIBLE
        } else {
            imageButton.visibility = View.GONE
        }
        button.visibility = View.GONE

        if (getSelectedTripShipments().value != null) {
            getSelectedTripShipments().value?.clear()
        }
        // Setting the same list again after clearing it in place notifies observers; setValue must
        // run on the main thread.
        getSelectedTripShipments().value = getSelectedTripShipments().value
    }

    fun barcodeRowClicked(context: Context, rowSelected: Boolean, imageButton: ImageButton,
                                  editClickListener: View.OnClickListener, plusClickListener: View.OnClickListener, containerTemplateTag: String) {

        // Same tag rule as in cancelButtonAction.
        if (containerTemplateTag.isNotEmpty()) {
            imageButton.visibility = View.VISIBLE
        } else {
            imageButton.visibility = View.GONE
        }

        // A selected row gets the plus icon and the plus listener; otherwise it gets the
        // create-route icon and the edit listener.
        if (rowSelected) {
            imageButton.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(context, R.drawable.ic_plus))
            imageButton.setOnClickListener(plusClickListener)

        } else {
            imageButton.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(context, R.drawable.ic_create_route))
            imageButton.setOnClickListener(editClickListener)
        }
    }
}
