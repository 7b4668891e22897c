/*
 * Keeps a delivery route list ready for display and asks the action center server to put its stops
 * in order. Rows from routeAddressDao arrive through dbRouteAddresses, and each non-null emission
 * passes through sortItemsToDisplay into displayRouteAddresses, which also refills the shared
 * topListItems and bottomListItems. calculateRoutes shows a progress dialog and runs
 * findOptimizedRoute on the IO dispatcher inside scope. For every result except Success, it then
 * re-sorts the routes it was given on the main thread. findOptimizedRoute builds JSON requests,
 * may validate addresses and retry once, then writes legs and order indexes back through
 * routeAddressDao. All coroutines hang off parentJob, which onCleared cancels.
 */
package com.melvetor.mobile.scanapp.kotlin.view_models

import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Location
import android.preference.PreferenceManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers
import com.melvetor.mobile.scanapp.kotlin.dao.LastRouteAddressDao
import com.melvetor.mobile.scanapp.kotlin.dao.RouteAddressDao
import com.melvetor.mobile.scanapp.kotlin.databases.LastRouteAddressDatabase
import com.melvetor.mobile.scanapp.kotlin.databases.RouteAddressDatabase
import com.melvetor.mobile.scanapp.kotlin.entities.LastRouteAddress
import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import com.melvetor.mobile.scanapp.service.AcLocationManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class DeliveryRouteViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Coroutine setup for code that is initiated by the ViewModel
     * pure Kotlin
     */

    private val parentJob = Job()

    /**
     * The getter is read once, when scope is built, so scope runs on the main dispatcher under
     * parentJob unless a launch names another dispatcher.
     */
    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main

    internal val scope = CoroutineScope(coroutineContext)

    override fun onCleared() {
        super.onCleared()
        // Cancelling the parent job cancels every coroutine started through scope, including
        // pending DAO writes and route requests.
        parentJob.cancel()
    }

    /**
     * Database setup
     */

    private val lastRouteAddressDao: LastRouteAddressDao =
        LastRouteAddressDatabase.getDatabase(application).lastRouteAddressDao()

    internal val routeAddressDao: RouteAddressDao =
        RouteAddressDatabase.getDatabase(application).routeAddressDao()

    /**
     * Replaced when a stored last route id is found, and reset to an empty instance otherwise;
     * the id > 0 check below tells a loaded row from this empty one.
     */
    private var selectedLastRouteAddress = LastRouteAddress()

    /**
     * Context variables
     */
    var editModeEnabled = false
    var itemDeletedFromList = false
    var clickedItemId: Long = 0
    private val dbRouteAddresses: LiveData<List<RouteAddress>> = routeAddressDao.getAll()
    /**
     * Starts as an empty list in init and is replaced wholesale on every sort, so observers always
     * get a fresh list object rather than an in-place edit.
     */
    val displayRouteAddresses: MediatorLiveData<ArrayList<RouteAddress>> = MediatorLiveData()
    /**
     * Shared state that sortItemsToDisplay clears and refills on every call, so its contents
     * describe only the most recent sort.
     */
    val topListItems = ArrayList<RouteAddress>()
    val bottomListItems = ArrayList<RouteAddress>()
    /**
     * Set in init from the inverse of the route_optimized preference, and reset to false once an
     * optimized route has been stored.
     */
    var listReordered = false

    /**
     * Builds the sectioned list the screen shows. First comes a deliveries header with active,
     * unprocessed and not-found routes. Then come a spacer, a finished header, and delivered or
     * exception routes. Timing labels are set only on active routes.
     */
    internal fun sortItemsToDisplay(
        context: Context,
        routesToOrder: ArrayList<RouteAddress>
    ): ArrayList<RouteAddress> {
        val routeToSort = ArrayList<RouteAddress>()
        // The routes are copied so that the caller's list is not reordered, but the RouteAddress
        // objects are shared, so status and display_duration changes reach the caller's items too.
        val initialRoutes: ArrayList<RouteAddress> = ArrayList(routesToOrder)

        topListItems.clear()
        topListItems.addAll(initialRoutes.filter { routeAd ->
            (routeAd.status == RouteAddress.Status.NextDelivery.value ||
                    routeAd.status == RouteAddress.Status.PendingDelivery.value)
        })

        // Together with the next block, this moves NextDelivery onto the first active item. For
        // example, [Pending a, Next b] first becomes [Pending, Pending] and then [Next a, Pending
        // b], while [Next a, Pending b] ends up unchanged.
        topListItems.firstOrNull { routeAd ->
            routeAd.status == RouteAddress.Status.NextDelivery.value
        }?.run {
            status = RouteAddress.Status.PendingDelivery.value
        }

        topListItems.firstOrNull { routeAd ->
            routeAd.status == RouteAddress.Status.PendingDelivery.value
        }?.run {
            status = RouteAddress.Status.NextDelivery.value
        }

        /**
         * Get the service time preference
         */
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // The preference holds minutes and is turned into seconds. The default of 5 gives 300.
        val serviceDuration = preferences.getInt("route_service_time_value", 5) * 60

        var accumulatedDuration = 0

        for (i in 0 until topListItems.size) {
            // Service time is added only before stops after the first. For example, durations of
            // 600 and 900 with 300 of service give running totals of 600 and 1800, shown as now
            // plus 10 and now plus 30 minutes.
            accumulatedDuration += if (i == 0) topListItems[i].duration else
                topListItems[i].duration + serviceDuration
            topListItems[i].display_duration =
                AcUtils.format_UnixTimestamp_to_preferred(
                    "HH:mm",
                    System.currentTimeMillis() + accumulatedDuration * 1000
                )
        }
        // Unprocessed and NotFound routes are appended after the timing loop, so this method gives
        // them no display_duration.
        topListItems.addAll(initialRoutes.filter { route -> route.status == RouteAddress.Status.Unprocessed.value })
        topListItems.addAll(initialRoutes.filter { route -> route.status == RouteAddress.Status.NotFound.value })

        bottomListItems.clear()
        bottomListItems.addAll(initialRoutes.filter { routeAd ->
            (routeAd.status == RouteAddress.Status.Delivered.value ||
                    routeAd.status == RouteAddress.Status.Exception.value)
        })

        /**
         * Create route sorting
         */
        if (topListItems.size > 0) {
            // Placeholder rows whose status marks them as section headers or spacers; they carry
            // no address data and are never sent to the server.
            routeToSort.add(
                RouteAddress(status = RouteAddress.Status.HeaderDeliveries.value)
            )
            routeToSort.addAll(topListItems)
        }
        // A finished section alone still gets the spacer row, so an empty deliveries section
        // leaves a gap at the top.
        if (bottomListItems.size > 0) {
            routeToSort.add(
                RouteAddress(status = RouteAddress.Status.Empty.value)
            )
            routeToSort.add(
                RouteAddress(status = RouteAddress.Status.HeaderFinished.value)
            )
            routeToSort.addAll(bottomListItems)
        }

        // This runs after routeToSort is filled, but the items are the same objects, so the
        // returned list shows the new NotFound status in the Unprocessed position.
        topListItems.forEach { route ->
            if (route.status == RouteAddress.Status.Unprocessed.value && route.address.isEmpty()) {
                route.status = RouteAddress.Status.NotFound.value
            }
        }

        return routeToSort
    }

    /**
     * Never returns null: if the LiveData has no value yet, an empty list is stored first and then
     * returned.
     */
    fun getDisplayRouteAddresses(): ArrayList<RouteAddress> {
        if (displayRouteAddresses.value == null) {
            displayRouteAddresses.value = ArrayList()
        }
        return displayRouteAddresses.value!!
    }

    init {
        displayRouteAddresses.value = ArrayList()

        // Places is initialized only once per process; the value passed comes from two nested
        // KotlinUtils.understand calls.
        if (!Places.isInitialized()) {
            KotlinUtils.run {
                understand(understand("UVVsNllWTjVRelp2VFZsYVVtRlljazlaUm5ablh6WXhaWGczWW01R05ERTVhR3N6UlVJMAo")).let {
                    Places.initialize(application, it)
                }
            }
        }

        /**
         * Sort items for displaying
         */

        displayRouteAddresses.addSource(dbRouteAddresses) { routeAddresses ->
            routeAddresses?.let {
                // The sort reads the LiveData's current value instead of the callback argument; it
                // runs on the main thread, as MediatorLiveData delivers there.
                displayRouteAddresses.value =
                    sortItemsToDisplay(application, ArrayList(dbRouteAddresses.value!!))
            }
        }
        /**
         * Get the status of the preferred route optimization type
         */
        val preferences = PreferenceManager.getDefaultSharedPreferences(application)
        // The default of true means listReordered starts false when the preference was never
        // written.
        listReordered = !preferences.getBoolean("route_optimized", true)
    }

    /**
     * Returns the first non-empty parentContainerTag among the routes, or an empty string when
     * none has one, and that empty string is then sent as ContainerTag.
     */
    private fun findContainerTag(initialRoutes: ArrayList<RouteAddress>): String {
        var contTag = ""
        initialRoutes.firstOrNull { routeAddress ->
            routeAddress.parentContainerTag.isNotEmpty()
        }?.run {
            contTag = parentContainerTag
        }
        return contTag
    }

    /**
     * Fire-and-forget on the IO dispatcher; the returned Job lets a caller wait for the delete.
     */
    fun deleteRoute(route: RouteAddress) = scope.launch(Dispatchers.IO) {
        routeAddressDao.delete(route)
    }

    /**
     * When routesToOrder is left empty, it is filled from the database inside the IO block and
     * then reused for the re-sort, so the default list is a fresh one for each call.
     */
    fun calculateRoutes(
        activity: Activity,
        routesToOrder: ArrayList<RouteAddress> = ArrayList(),
        optimize: Boolean
    ) {
        /**
         * Show progress dialog
         */
        val progressDialog = KotlinUtils.showProgressDialog(
            activity,
            LanguageManager.getString(activity, "requesting_data"), cancelable = true
        )
        progressDialog.show()

        // The request is awaited inside this main-thread coroutine; because the async block is its
        // child, cancelling this coroutine also cancels that block.
        scope.launch(Dispatchers.Main) {
            progressDialog.setOnCancelListener {
                try {
                    // Cancelling this coroutine stops the pending request only.
                    this@launch.cancel()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            val deferredRoutes: Deferred<CallStatus> = async(Dispatchers.IO) {
                /**
                 * Load all stored routes when none were passed in.
                 */
                if (routesToOrder.size == 0) {
                    routesToOrder.addAll(
                        routeAddressDao.getAllAsList()
                    )
                }
                // With no active or unprocessed route, the server is not contacted and the list is
                // only re-sorted.
                if (shouldRunDirectionsCall(routesToOrder)) {
                    findOptimizedRoute(
                        activity,
                        routesToOrder,
                        optimize
                    )
                } else CallStatus.Unnecessary
            }
            // Success updates nothing here, because findOptimizedRoute has already written the new
            // order through routeAddressDao.update.
            when (deferredRoutes.await()) {
                CallStatus.NoRoute -> {
                    displayRouteAddresses.value = sortItemsToDisplay(activity, routesToOrder)
                    KotlinUtils.createAlertDialog(
                        activity,
                        "route_planning_not_found",
                        "button_text_ok"
                    ).show()
                }
                CallStatus.Failed -> {
                    displayRouteAddresses.value = sortItemsToDisplay(activity, routesToOrder)
                    KotlinUtils.createAlertDialog(
                        activity,
                        "refresh_data_not_ok",
                        "button_text_ok"
                    ).show()
                }
                CallStatus.Unnecessary -> {
                    displayRouteAddresses.value = sortItemsToDisplay(activity, routesToOrder)
                }
                else -> {
                }
            }
            // Not reached when the dialog's cancel listener cancels the coroutine; in that case
            // the dialog is already closed by the cancel.
            progressDialog.let {
                if (it.isShowing) it.dismiss()
            }
        }
    }

    /**
     * Returns true when at least one route is PendingDelivery, NextDelivery or Unprocessed; an
     * empty list gives false.
     */
    internal fun shouldRunDirectionsCall(routes: ArrayList<RouteAddress>): Boolean {
        return routes.any { route ->
            route.status == RouteAddress.Status.PendingDelivery.value ||
                    route.status == RouteAddress.Status.NextDelivery.value ||
                    route.status == RouteAddress.Status.Unprocessed.value
        }
    }


    /**
     * Success means the routes were stored, Failed means a call was unsuccessful, Unnecessary
     * means nothing needed routing, and NoRoute means the server could not build a route.
     */
    enum class CallStatus {
        Success, Failed, Unnecessary, NoRoute
    }

    /**
     * Blocking network and database calls, so it is only called from the IO async block in
     * calculateRoutes. It mutates the statuses of initialRoutes and returns how the request ended.
     */
    internal fun findOptimizedRoute(
        context: Context,
        initialRoutes: ArrayList<RouteAddress>,
        optimize: Boolean
    ): CallStatus {


        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // A missing preference gives -1, which takes the empty-instance branch below.
        val lastRouteId = preferences.getLong("selected_last_route_address_id", -1L)

        /**
         * Get last route address status from database or create an empty instance
         */
        if (lastRouteId > 0) {
            selectedLastRouteAddress = lastRouteAddressDao.getById(lastRouteId)
        } else {
            selectedLastRouteAddress = LastRouteAddress()
        }

        /**
         * Check if last route is active and set its address or set device
         * lat/lng as destination, if needed.
         */

        val lastRouteAddress = selectedLastRouteAddress

        val agent: Agent = AcUtils.GetCurrentAgent(context)
        val agentTag: String = agent.get_tag()

        val actionCenter: ActionCenter = AcUtils.GetCurrentActionCenter(context)
        val actionCenterTag: String = actionCenter.get_tag()

        val containerTag = findContainerTag(initialRoutes)

        /**
         * Routes to store: invalid addresses first, then the optimized order
         */

        val orderedRoutes = ArrayList<RouteAddress>()

        /**
         * Get last location from cache within the app scope
         * and if not existent, fall back to an empty value
         */

        val deviceCurrentLocation: Location =
            AcLocationManager.lastKnownLocation ?: Location("GPS")


        val waypointsInitialArray = ArrayList<RouteAddress>()
        lateinit var validationResponse: RESTResponse

        for (i in 0 until initialRoutes.size) {
            initialRoutes[i].run {
                // Routes without an address are relabelled NotFound and go first in orderedRoutes.
                // The new status keeps them out of the waypoint list built next.
                if (address.isEmpty() && status < 100) {
                    status = RouteAddress.Status.NotFound.value
                    orderedRoutes.add(initialRoutes[i])
                }
                if (status == RouteAddress.Status.PendingDelivery.value ||
                    status == RouteAddress.Status.NextDelivery.value ||
                    status == RouteAddress.Status.Unprocessed.value
                ) {
                    waypointsInitialArray.add(initialRoutes[i])
                }
            }
        }

        // An empty LastRouteAddress has an id that does not pass this check, so only a loaded row
        // selects its address as the destination.
        val lastRouteAddressFound = selectedLastRouteAddress.id > 0

        /**
         * If there is a custom destination (last route), pass it on.
         * If not, use the current location, so the route ends at its starting point.
         */
        val lastRouteDestinationString =
            if (lastRouteAddressFound) lastRouteAddress.address else
                "${deviceCurrentLocation.latitude},${deviceCurrentLocation.longitude}"


        // The waypoint strings come from waypointsInitialArray in order, so server indexes in
        // later replies map straight back onto that list.
        var routeResponse = ActionCenterCallManager.Get_Optimize_Route(
            context,
            serializeRouteToJSON(
                context,
                agentTag,
                actionCenterTag,
                containerTag,
                LatLng(deviceCurrentLocation.latitude, deviceCurrentLocation.longitude),
                optimize,
                getWaypointsFromArray(waypointsInitialArray),
                lastRouteDestinationString
            )
        )
        val responseMessage = routeResponse.get_msg()
        // Checked before the success flag, so this message yields NoRoute even on an unsuccessful
        // response.
        if (responseMessage.contains("No addresses provided for route optimization"))
            return CallStatus.NoRoute
        when {
            !routeResponse.is_successful() -> {
                return CallStatus.Failed
            }
            /**
             * Some addresses could not be routed: validate them,
             * drop the invalid ones and request the route again.
             */
            routeResponse.get_data()
                .contains("ZERO_RESULTS") || routeResponse.get_data()
                .contains("NOT_FOUND") -> {
                validationResponse = ActionCenterCallManager.Validate_Addresses(
                    context,
                    serializeWaypointsToJSON(
                        agentTag,
                        actionCenterTag,
                        containerTag,
                        LatLng(deviceCurrentLocation.latitude, deviceCurrentLocation.longitude),
                        getWaypointsFromArray(waypointsInitialArray)
                    )
                )
                if (!validationResponse.is_successful()) {
                    return CallStatus.Failed
                }
                // One entry per submitted waypoint; an empty string marks an address the server
                // could not resolve, and its index is used directly in waypointsInitialArray.
                val destinationsWaypoints =
                    ActionCenterParsers.parseDestinationsFromJSON(validationResponse.get_data())
                var validationCheck = false
                try {
                    for (p in destinationsWaypoints.indices) {
                        if (destinationsWaypoints[p] == "") {
                            waypointsInitialArray[p].status = RouteAddress.Status.NotFound.value
                            orderedRoutes.add(waypointsInitialArray[p])
                            validationCheck = true
                        }
                    }
                    waypointsInitialArray.removeAll { route ->
                        route.status == RouteAddress.Status.NotFound.value
                    }
                } catch (ex: Exception) {
                }
                // If validation found no bad address, a retry would fail the same way, so the
                // result is NoRoute.
                if (!validationCheck) return CallStatus.NoRoute
                // Single retry with only the waypoints that passed validation; the origin and
                // destination are unchanged.
                routeResponse = ActionCenterCallManager.Get_Optimize_Route(
                    context,
                    serializeRouteToJSON(
                        context,
                        agentTag,
                        actionCenterTag,
                        containerTag,
                        LatLng(
                            deviceCurrentLocation.latitude,
                            deviceCurrentLocation.longitude
                        ),
                        optimize,
                        getWaypointsFromArray(waypointsInitialArray),
                        lastRouteDestinationString
                    )
                )
                when {
                    !routeResponse.is_successful() -> {
                        return CallStatus.Failed
                    }
                    routeResponse.get_data().contains("ZERO_RESULTS") -> {
                        return CallStatus.NoRoute
                    }
                    routeResponse.get_data().contains("NOT_FOUND") -> {
                        return CallStatus.NoRoute
                    }
                }
            }
        }

        /**
         * Parse legs and waypoint order
         */
        val journeyLegs = ActionCenterParsers.parseJourneyLegsFromJSON(routeResponse.get_data())
        val waypointsOrder =
            ActionCenterParsers.parseWaypointOrderFromJSON(routeResponse.get_data())
        // waypointsOrder[i] is the index in waypointsInitialArray of the i-th stop, and
        // journeyLegs[i] is the leg ending there. With two NotFound routes and order [2,0,1],
        // waypoint 2 gets orderIndex 2, waypoint 0 gets 3, and waypoint 1 gets 4.
        for (i in waypointsOrder.indices) {
            waypointsInitialArray[waypointsOrder[i].toInt()].apply {
                journeyLegs[i].let { journeyLeg ->
                    distance = journeyLeg.distance
                    duration = journeyLeg.duration
                    latitude = journeyLeg.end_latitude
                    longitude = journeyLeg.end_longitude
                    orderIndex = orderedRoutes.size
                    // Once a route has a computed leg, it is no longer Unprocessed.
                    if (status == RouteAddress.Status.Unprocessed.value) {
                        status = RouteAddress.Status.PendingDelivery.value
                    }
                }
                orderedRoutes.add(this)
            }
        }
        // Stored before Success is returned, so clearing the view model can't drop the order.
        for (route: RouteAddress in orderedRoutes) {
            routeAddressDao.update(route)
        }
        // Only an optimized request records that the stored order is optimized; a non-optimized
        // request leaves listReordered and the preference as they were.
        if (optimize) {
            listReordered = false
            preferences.edit().putBoolean("route_optimized", true).apply()
        }

        return CallStatus.Success
    }

    /**
     * Keeps the input order, which findOptimizedRoute relies on to match server indexes back to
     * routes.
     */
    private fun getWaypointsFromArray(waypointsArray: ArrayList<RouteAddress>): ArrayList<String> {
        val waypointsInitialArray = ArrayList<String>()
        for (waypoint: RouteAddress in waypointsArray) {
            waypointsInitialArray.add(waypoint.address)
        }
        return waypointsInitialArray
    }


    /**
     * Builds the route request body with origin, waypoint list, optimize flag, preferred units and
     * LastAddress destination; any JSON error is printed and an empty string is returned.
     */
    private fun serializeRouteToJSON(
        context: Context,
        agentTag: String,
        actionCenterTag: String,
        containerTag: String,
        originLatLang: LatLng,
        optimize: Boolean,
        waypointsArray: List<String>,
        lastAddressValue: String
    ): String {
        try {
            val jo = JSONObject()
            jo.put("AgentTag", agentTag)
            jo.put("ActionCenterTag", actionCenterTag)
            jo.put("ContainerTag", containerTag)
            jo.put("OriginLat", originLatLang.latitude)
            jo.put("OriginLong", originLatLang.longitude)
            jo.put("Optimize", optimize)
            jo.put("Units", KotlinUtils.getPreferredUnitTypes(context))
            val jArray = JSONArray()
            for (waypoint: String? in waypointsArray) {
                jArray.put(waypoint)
            }
            jo.put("Waypoints", jArray)
            jo.put("LastAddress", lastAddressValue)

            return jo.toString()

        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        }
    }


    /**
     * Same identity and origin fields as the route request, but with no Optimize, Units or
     * LastAddress, for the address validation call.
     */
    private fun serializeWaypointsToJSON(
        agentTag: String,
        actionCenterTag: String,
        containerTag: String,
        originLatLang: LatLng,
        waypointsArray: List<String>
    ): String {
        try {
            val jo = JSONObject()
            jo.put("AgentTag", agentTag)
            jo.put("ActionCenterTag", actionCenterTag)
            jo.put("ContainerTag", containerTag)
            jo.put("OriginLat", originLatLang.latitude)
            jo.put("OriginLong", originLatLang.longitude)
            val jArray = JSONArray()
            for (waypoint: String? in waypointsArray) {
                jArray.put(waypoint)
            }
            jo.put("Waypoints", jArray)

            return jo.toString()

        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        }
    }

    /**
     * Writes each route on the IO dispatcher in list order; the returned Job lets a caller wait
     * for all updates.
     */
    fun updateOrderedRoutes(routes: ArrayList<RouteAddress>) =
        scope.launch(Dispatchers.IO) {
            for (route: RouteAddress in routes) {
                routeAddressDao.update(route)
            }
        }
}
