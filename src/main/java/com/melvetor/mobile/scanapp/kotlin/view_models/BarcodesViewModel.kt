/*
 * Loads a shipment and its packages from the server by tag and exposes them, along with selection
 * flags, as LiveData for the UI. callForShipment checks connectivity and shipmentTag, shows a
 * progress dialog, runs the request on an IO coroutine and awaits it on the main scope.
 * parseSeverResponse turns the reply into BarcodeInfo items, posting the shipment itself and
 * returning the packages. Both scopes share one SupervisorJob, so clearing the view model cancels
 * every call still running. addButtonEnabled is derived in init from the two selection flags.
 */
package com.melvetor.mobile.scanapp.kotlin.view_models

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.Utils
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers
import com.melvetor.mobile.scanapp.kotlin.entities.BarcodeInfo
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import com.melvetor.mobile.scanapp.kotlin.utilities.NonNullMutableLiveData

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONObject

class BarcodesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Shared parent of both scopes; as a SupervisorJob, a failed child does not cancel its
     * siblings, and onCleared cancels all of them at once.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)
    private val mainScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * This tag identifies the Shipment to request from the server
     */
    var shipmentTag: String = ""

    /**
     * This Live Data object represents the Shipment Barcode
     */
    var shipment = MutableLiveData<BarcodeInfo>()

    /**
     * This Live Data represents the Shipment Packages
     */
    var packages = MutableLiveData<ArrayList<BarcodeInfo>>()


    /**
     * This Live Data represents Non Null Shipment Packages List
     */
    var localPackagesList = NonNullMutableLiveData(arrayListOf<BarcodeInfo>())


    /**
     * This Live Data reflects that the Shipment is Selected
     */
    var shipmentSelected = MutableLiveData<Boolean>()

    /**
     * This Live Data reflects that the Packages are Selected
     */
    var packagesSelected = MutableLiveData<Boolean>()


    /**
     * True while shipmentSelected or packagesSelected is true; its sources are wired in init.
     */
    var addButtonEnabled = MediatorLiveData<Boolean>()

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }


    /**
     * Seeds every LiveData with a non-null value before the sources are added, since each source
     * lambda posts only when the other flag's value is non-null.
     */
    init {
        shipment.value = BarcodeInfo()
        packages.value = arrayListOf()
        shipmentSelected.value = false
        packagesSelected.value = false

        addButtonEnabled.value = false

        // The add button is enabled while either the shipment or the packages are selected
        addButtonEnabled.addSource(shipmentSelected) { sourceValue ->
            packagesSelected.value?.let {
                // Logical OR of the two flags: packages false and shipment true gives true, both
                // false gives false, and a null source value counts as false.
                addButtonEnabled.postValue(when(it) {
                    false -> {
                        when (sourceValue) {
                            true -> {
                                true
                            }
                            else -> {
                                false
                            }
                        }
                    }
                    true -> {
                        true
                    }
                })
            }
        }

        // Same rule as the block above, with the roles of the two flags swapped.
        addButtonEnabled.addSource(packagesSelected) { sourceValue ->
            shipmentSelected.value?.let {
                addButtonEnabled.postValue(when(it) {
                    false -> {
                        when (sourceValue) {
                            true -> {
                                true
                            }
                            else -> {
                                false
                            }
                        }
                    }
                    true -> {
                        true
                    }
                })
            }

        }

    }

    /**
     * Requires shipmentTag to be set first; on success shipment and packages are posted, and on a
     * failed response or a thrown error a toast is shown instead of posting packages.
     */
    fun callForShipment(activity: Activity) {

        val context = activity

        // Returns before any dialog is shown when offline or when no tag is set.
        if (!Utils.isNetworkAvailable(context)) {
            Toast.makeText(context, LanguageManager.getString(context,"no_internet"), Toast.LENGTH_SHORT)
                    .show()
            return
        }

        if (shipmentTag.isEmpty())
        {
            Toast.makeText(context, LanguageManager.getString(context,"msg_ws_call_failed"), Toast.LENGTH_SHORT)
                    .show()
            return
        }

        val message = LanguageManager.getString(context,"downloading_data")

        val progressDialog = KotlinUtils.showProgressDialog(context,message,"",false,true){}

        progressDialog.show()

        mainScope.launch(Dispatchers.Main) {
            val requestBody = createRequestBody(shipmentTag)
            val deferred = getBarcodeInfosAsync(context, requestBody)

            // Cancelling the dialog dismisses it, cancels the IO request and then this launched
            // coroutine, so the await below ends with CancellationException.
            progressDialog.setOnCancelListener {

                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }

                deferred.cancel()

                val mainJob = this.coroutineContext[Job]
                if(mainJob != null)
                {
                    mainJob.cancel()
                }
                else
                {
                    error("Scope cannot be cancelled because it does not have a job: $this")
                }
            }


            try {
                val response = deferred.await()

                if(!response.is_successful())
                {
                    Toast.makeText(context, LanguageManager.getString(context,"failed_to_get_data"), Toast.LENGTH_LONG)
                            .show()
                }
                else
                {
                    // Awaiting the already completed Deferred again returns the same response
                    // without a second request.
                    packages.postValue(parseSeverResponse(deferred.await().get_data()))
                }
            } catch (e: CancellationException) {
                // Rethrown so a user cancel ends the coroutine quietly instead of showing the
                // failure toast; the cancel listener has already dismissed the dialog.
                throw e
            } catch (e: Exception) {
                // Reached for thrown errors such as a JSONException from parsing or a failing
                // server call.
                Toast.makeText(context, LanguageManager.getString(context,"failed_to_get_data"), Toast.LENGTH_LONG)
                        .show()
            }

            // Reached only when the coroutine was not cancelled, after both success and failure.
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }

        }
    }

    /**
     * Produces a one-field JSON body, so a tag A1 gives {"ShipmentTag":"A1"}.
     */
    private fun createRequestBody(shipmentTag : String) : String
    {
        var jsonObject = JSONObject()
        jsonObject.put("ShipmentTag", shipmentTag)
        return jsonObject.toString()
    }


    /**
     * Starts the server call on the IO scope right away and hands back a Deferred that the caller
     * awaits on the main thread.
     */
    private fun getBarcodeInfosAsync(context: Context, body : String): Deferred<RESTResponse> = ioScope.async {
        ActionCenterCallManager.Get_BarcodeInfos(context,body)
    }

    /**
     * Expects an object with a Shipment entry and a Packages array; either missing throws
     * JSONException, which callForShipment catches. Posts the shipment as a side effect and
     * returns only the packages.
     */
    private fun parseSeverResponse(data : String) : ArrayList<BarcodeInfo>
    {
        var result : java.util.ArrayList<BarcodeInfo> = java.util.ArrayList<BarcodeInfo>()

        var jsonObject = JSONObject(data)

        shipment.postValue(parseBarcodeInfo(jsonObject.getString("Shipment")))

        val jsonArray = jsonObject.getJSONArray("Packages")


        // An empty array gives the range 0..-1, so the loop is skipped and an empty list is
        // returned.
        for (i in 0..jsonArray.length()-1)
        {
            val package_infoStr = jsonArray.getString(i);

            var barcodeInfo = parseBarcodeInfo(package_infoStr);

            // Packages without a barcode are dropped, so the list can be shorter than the array.
            if(barcodeInfo.barcode.length > 0)
            {
                result.add(barcodeInfo);
            }

        }


        return result;
    }

    /**
     * Missing fields fall back to empty strings, so a sparse entry still yields a BarcodeInfo,
     * with an empty barcode.
     */
    private fun parseBarcodeInfo(data : String): BarcodeInfo
    {
        var barcodeInfo = BarcodeInfo()

        var jsonObject = JSONObject(data)


        barcodeInfo.barcode = jsonObject.optString("Barcode", "")

        barcodeInfo.lastEventName = jsonObject.optString("LastEventName", "")

        barcodeInfo.lastEventDateTime = ActionCenterParsers.getUnixTimestampFromISO(jsonObject.optString("LastEventDateTimeUtc", ""))


        return barcodeInfo
    }

    /**
     * Builds text such as "Arrived - " followed by the formatted time; returns an empty string
     * when the event name is empty or the literal "null".
     */
    fun getShipmentDetailsText(context : Context, lastEventName : String, eventTimeStamp : Long) : String {

        var details = ""

        if(lastEventName.length > 0 && !lastEventName.equals("null",ignoreCase = true))
        {
            details += lastEventName
        }

        // The time is appended only after a name and only for a positive timestamp, so a timestamp
        // on its own yields an empty string.
        if(eventTimeStamp > 0 && details.length > 0) {
            details += " - "

            val preferences = context.getSharedPreferences("preferred_measurement_units",
                    Context.MODE_PRIVATE)

            // With no stored preference the pattern becomes "dd.MM.yyyy HH:mm".
            val format = preferences.getString("settings_datetime_format", "dd.MM.yyyy") + " HH:mm"

            details += AcUtils.format_UnixTimestamp_to_preferred(format ,eventTimeStamp)

        }

        return details
    }


}
