/*
 * Holds the state of the shipment-history screen: filter values as LiveData that the view edits, a
 * page counter, and the last page fetched. ibApplyAction writes the edited filters to preferences,
 * and runGetShipmentPreviews builds its request from those preferences only, so an unapplied edit
 * never reaches the server. ibFilterAction discards unapplied edits by reloading the LiveData from
 * preferences. Requests run in a coroutine scope that ends with the ViewModel.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils

import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.melvetor.mobile.scanapp.constants.SharedPrefsKeys
import com.melvetor.mobile.scanapp.engine.entities.ShipmentPreview
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.Utils
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Shipment history: pages of previews from History/Get and the filters, which are kept in the
 * default preferences once applied. A date of 0 means no limit.
 */
class HistoryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Parent of every coroutine launched here; cancelling it in onCleared stops a request that is
     * still running when the screen goes away.
     */
    private val job = Job()
    private val mainScope = CoroutineScope(Dispatchers.Main + job)

    /** The last page received */
    val shipmentPreviewsList = MutableLiveData<ArrayList<ShipmentPreview>>()

    /** What the list shows: date header Strings, each followed by that day's ShipmentPreviews */
    val localShipmentsList = ArrayList<Any>()

    /**
     * Page number sent as PageNo, starting at 1; ibApplyAction resets it to 1.
     */
    var pageNo = 1

    val onlyOpenShipments = MutableLiveData<Boolean>()
    val groupByShipment = MutableLiveData<Boolean>()
    val fromDate = MutableLiveData<Long>()
    val toDate = MutableLiveData<Long>()

    /**
     * A null value counts as false, so the first tap sets true.
     */
    val onlyOpenShipmentsListener = View.OnClickListener { onlyOpenShipments.value = onlyOpenShipments.value != true }
    val groupByShipmentListener = View.OnClickListener { groupByShipment.value = groupByShipment.value != true }

    /**
     * When nothing is saved, both switches start off and both dates start at 0.
     */
    fun loadFilerPreferences(context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        onlyOpenShipments.value = preferences.getBoolean("history_only_open", false)
        groupByShipment.value = preferences.getBoolean("history_group_by_shipment", false)
        fromDate.value = preferences.getLong("history_from_date", 0L)
        toDate.value = preferences.getLong("history_to_date", 0L)
    }

    private fun saveFilterPreferences(context: Context) {
        // A null LiveData value is saved as false or 0. apply writes to disk later but updates the
        // in-memory values at once, so the read in runGetShipmentPreviews right after
        // ibApplyAction already sees them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("history_only_open", onlyOpenShipments.value == true)
            .putBoolean("history_group_by_shipment", groupByShipment.value == true)
            .putLong("history_from_date", fromDate.value ?: 0L)
            .putLong("history_to_date", toDate.value ?: 0L)
            .apply()
    }

    /**
     * Requests page pageNo with the saved filters and posts it to shipmentPreviewsList.
     */
    fun runGetShipmentPreviews(activity: Activity) {
        // Without a connection only a toast is shown, and shipmentPreviewsList keeps its previous
        // page.
        if (!Utils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, LanguageManager.getString(activity, "no_internet"), Toast.LENGTH_SHORT).show()
            return
        }

        // Filters are read from preferences, not from the LiveData fields; the page size defaults
        // to 20.
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val body = JSONObject()
            .put("FromDate", ActionCenterParsers.getISOACTimeFromUnixTimestamp(preferences.getLong("history_from_date", 0L)))
            .put("ToDate", ActionCenterParsers.getISOACTimeFromUnixTimestamp(preferences.getLong("history_to_date", 0L)))
            .put("OnlyOpen", preferences.getBoolean("history_only_open", false))
            .put("GroupByShipment", preferences.getBoolean("history_group_by_shipment", false))
            .put("PageNo", pageNo)
            .put("PageSize", preferences.getInt(SharedPrefsKeys.SP_history_page_size, 20))
            .put("AgentId", AcUtils.GetCurrentAgentId_optimized(activity))
            .put("ActionCenterId", AcUtils.GetCurrentActionCenterId(activity))
            .toString()

        val progressDialog = KotlinUtils.showProgressDialog(activity, LanguageManager.getString(activity, "downloading_data"))
        progressDialog.show()

        mainScope.launch {
            // The network call runs on the IO dispatcher, while the rest of the block, including
            // the LiveData update and the toast, runs on the main thread.
            val response = async(Dispatchers.IO) { ActionCenterCallManager.Get_ShipmentPreview_List(activity, body) }.await()
            if (response.is_successful()) {
                // Setting value directly rather than posting is allowed because this coroutine
                // runs on Dispatchers.Main.
                shipmentPreviewsList.value = ActionCenterParsers.parseShipmentPreviewArrayListFromJSON(response.get_data())
            } else {
                Toast.makeText(activity, LanguageManager.getString(activity, "failed_to_get_data"), Toast.LENGTH_LONG).show()
            }
            if (progressDialog.isShowing) progressDialog.dismiss()
        }
    }

    /**
     * Null or 0 leaves the field empty, which matches the no-limit meaning of 0.
     */
    fun setDateInEditText(editText: EditText, date: Long?) {
        editText.setText(
            if (date == null || date == 0L) ""
            else AcUtils.formatDateToPreferred(date, editText.context.getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE))
        )
    }

    fun etFromAction(activity: Activity) {
        // The picked day is widened to its first millisecond to form the start of the range.
        pickDate(activity, fromDate.value) { fromDate.value = dayBounds(it).first }
    }

    fun etToAction(activity: Activity) {
        // The end of the range is the last millisecond of the picked day, so that whole day is
        // included.
        pickDate(activity, toDate.value) { toDate.value = dayBounds(it).second }
    }

    fun bTodayAction() {
        setDay(Calendar.getInstance())
    }

    fun bYesterdayAction() {
        setDay(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) })
    }

    /**
     * Saves the filters, closes the panel and reloads the list from the first page.
     */
    fun ibApplyAction(activity: Activity, filterView: View) {
        saveFilterPreferences(activity)
        filterView.visibility = View.GONE
        filterView.isEnabled = false
        // Starts again from page 1 with an empty list, since earlier pages were fetched with the
        // old filters.
        pageNo = 1
        localShipmentsList.clear()
        runGetShipmentPreviews(activity)
    }

    /**
     * Opens the filter panel, or closes it and puts back the saved filters.
     */
    fun ibFilterAction(filterView: View) {
        // isEnabled doubles as the flag that the panel is open.
        if (filterView.isEnabled) {
            filterView.visibility = View.GONE
            filterView.isEnabled = false
            loadFilerPreferences(filterView.context)
        } else {
            filterView.visibility = View.VISIBLE
            filterView.isEnabled = true
        }
    }

    private fun setDay(day: Calendar) {
        val bounds = dayBounds(day)
        fromDate.value = bounds.first
        toDate.value = bounds.second
    }

    /** First and last millisecond of the given day */
    private fun dayBounds(day: Calendar): Pair<Long, Long> {
        val start = day.clone() as Calendar
        start.set(Calendar.HOUR_OF_DAY, 0)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        val end = start.clone() as Calendar
        end.add(Calendar.DAY_OF_MONTH, 1)
        // The start of the next day minus 1 ms. For example, a Calendar at 14:30 on some day gives
        // that day's 00:00:00.000 and 23:59:59.999 in local time, even on a day with a clock
        // change, because the next day is added by calendar rather than by hours.
        return Pair(start.timeInMillis, end.timeInMillis - 1)
    }

    private fun pickDate(activity: Activity, current: Long?, onPicked: (Calendar) -> Unit) {
        val calendar = Calendar.getInstance()
        // A missing or 0 date opens the picker on today.
        if (current != null && current > 0) calendar.timeInMillis = current
        // The picker's month is 0-based like Calendar.MONTH, so it is passed through unchanged;
        // the time of day left by getInstance is cleared later by dayBounds.
        DatePickerDialog(activity, { _, year, month, dayOfMonth ->
            onPicked(Calendar.getInstance().apply { set(year, month, dayOfMonth) })
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }
}
