/*
 * Shows a driver's delivery route as a drag-reorderable list of stops, with a panel that details
 * the next stop to serve. The screen is driven by the view model's displayRouteAddresses LiveData.
 * Each emission rebuilds the list adapter, decides whether every stop is finished, and fills the
 * next-stop panel. Route calculation is requested from the view model in three places: on create
 * when the intent allows it, from the toolbar refresh button, and after an address is edited
 * through a Places Autocomplete result. The panel buttons open navigation, open ProductionActivity
 * with the stop's barcode, or dial the stop's phone number.
 */
package com.melvetor.mobile.scanapp.kotlin.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvetor.mobile.scanapp.engine.entities.ESActivity
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.Utils
import com.melvetor.mobile.scanapp.kotlin.adapters.RouteAddressAdapter
import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import com.melvetor.mobile.scanapp.kotlin.utilities.recycleViewHelpers.OnStartDragListener
import com.melvetor.mobile.scanapp.kotlin.utilities.recycleViewHelpers.SimpleItemTouchHelperCallback
import com.melvetor.mobile.scanapp.kotlin.view_models.DeliveryRouteViewModel
import com.melvetor.mobile.scanapp.ui.ProductionActivity
import com.melvetor.mobile.scanapp.ui.ThemeManager
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import melvetor.mobile.scanapp.app.R

class DeliveryRouteActivity : ESActivity(), OnStartDragListener {

    /**
     * Assigned in onCreate before the observer, buttons or onResume read it.
     */
    private lateinit var deliveryRouteViewModel: DeliveryRouteViewModel
    /**
     * Read from the "makeDirectionsCall" extra, which defaults to true; when false, onCreate shows
     * whatever list the view model already holds without requesting a calculation.
     */
    private var makeDirectionsCall: Boolean = true
    /**
     * Optimize flag for the calculation in onCreate only; the refresh button reads the
     * "route_optimized" preference instead.
     */
    private var shouldOptimize: Boolean = true
    /**
     * Updated by setNextDeliveryText from the shown stop's barcode, so that
     * setScreenAsAllDelivered keeps the complete button hidden for a stop without one.
     */
    private var nextDeliveryHasBarcode: Boolean = true
    /**
     * Replaced every time the adapter is rebuilt; the previous helper is detached first.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Views are resolved lazily on first access, so none may be touched before setContentView runs
     * in onCreate.
     */
    private val tvError by lazy { findViewById<TextView>(R.id.tvError) }
    private val tvName by lazy { findViewById<TextView>(R.id.tvName) }
    private val tvAddress by lazy { findViewById<TextView>(R.id.tvAddress) }
    private val tvETA by lazy { findViewById<TextView>(R.id.tvETA) }
    private val tvDetails by lazy { findViewById<TextView>(R.id.tvDetails) }
    private val tvDriverInstruction by lazy { findViewById<TextView>(R.id.tvDriverInstruction) }
    private val ibComplete by lazy { findViewById<ImageButton>(R.id.ibComplete) }
    private val ibStartDrive by lazy { findViewById<ImageButton>(R.id.ibStartDrive) }
    private val ibToolbarButton by lazy { findViewById<ImageButton>(R.id.ibToolbarButton) }
    private val rvDestinations by lazy { findViewById<RecyclerView>(R.id.rvDestinations) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val tvToolbarTitle by lazy { findViewById<TextView>(R.id.tvToolbarTitle) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_delivery_route)

        shouldOptimize = intent.getBooleanExtra("shouldOptimize", true)
        makeDirectionsCall = this.intent.getBooleanExtra("makeDirectionsCall", true)
        // Scoped to this activity, so the same view model instance survives configuration changes.
        this.deliveryRouteViewModel = ViewModelProviders.of(this).get(DeliveryRouteViewModel::class.java)

        // Each emission refreshes the screen in a fixed order: first the list, then the
        // all-delivered state, then the next-stop panel, which overwrites visibilities with the
        // new stop's values.
        deliveryRouteViewModel.displayRouteAddresses.observe(this,
                Observer {
                    run {
                        if (it != null) {
                            setupRecycleViewAdapter()
                            // Check if all items are complete of outcome
                            val isAllDelivered = isAllDelivered(deliveryRouteViewModel.getDisplayRouteAddresses())
                            setScreenAsAllDelivered(isAllDelivered)
                            setupNextDelivery()
                        }
                    }
                })
        if (makeDirectionsCall) {
            deliveryRouteViewModel.calculateRoutes(this, optimize = this.shouldOptimize)
        }
        // The adapter is built right away so existing data shows before the first calculation
        // result arrives.
        setupRecycleViewAdapter()
        setupButtons()
    }

    /**
     * When everything is done, hides the panel, greys out and disables refresh, turns off edit
     * mode and redraws the list; the adapter holds the view model, so it can pick up the
     * editModeEnabled change. Otherwise it restores the panel, but details and start-drive come
     * back only if their text is non-empty, and complete only if the stop has a barcode.
     */
    private fun setScreenAsAllDelivered(isAllDelivered: Boolean) {
        if(isAllDelivered) {
            tvError.visibility = View.VISIBLE
            tvError.text = LanguageManager.getString(this, "no_more_deliveries")
            tvName.visibility = View.INVISIBLE
            tvAddress.visibility = View.INVISIBLE
            tvETA.visibility = View.INVISIBLE
            tvDetails.visibility = View.INVISIBLE
            tvDriverInstruction.visibility = View.INVISIBLE
            ibComplete.visibility = View.INVISIBLE
            ibStartDrive.visibility = View.INVISIBLE
            ibToolbarButton.isEnabled = false
            ibToolbarButton.alpha = 0.8f
            ibToolbarButton.setImageDrawable(ThemeManager.RecolorButtonDrawableToSpecificColor(this, R.drawable.ic_refresh, "#b5b5b5"))
            deliveryRouteViewModel.editModeEnabled = false
            rvDestinations.adapter?.notifyDataSetChanged()
        } else {
            tvError.visibility = View.INVISIBLE
            tvError.text = ""
            tvName.visibility = View.VISIBLE
            tvAddress.visibility = View.VISIBLE
            tvETA.visibility = View.VISIBLE
            // The text is empty when setNextDeliveryText found no phone number.
            if(tvDetails.text.isNotEmpty()) {
                tvDetails.visibility = View.VISIBLE
            }
            tvDriverInstruction.visibility = View.VISIBLE

            ibComplete.visibility = if (nextDeliveryHasBarcode) View.VISIBLE else View.INVISIBLE
            if(tvAddress.text.isNotEmpty()) {
                ibStartDrive.visibility = View.VISIBLE
            }

            ibToolbarButton.isEnabled = true
            ibToolbarButton.alpha = 1f
            ibToolbarButton.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_refresh))
        }
    }

    /**
     * Returns true when no stop has any of the four open statuses, and any other status counts as
     * finished. An empty list also yields true, so an empty route shows "no_more_deliveries".
     */
    private fun isAllDelivered(displayRouteAddresses: ArrayList<RouteAddress>) : Boolean {
        return displayRouteAddresses.none {
            (it.status == RouteAddress.Status.Unprocessed.value) ||
                    (it.status == RouteAddress.Status.NextDelivery.value) ||
                    (it.status == RouteAddress.Status.PendingDelivery.value) ||
                    (it.status == RouteAddress.Status.NotFound.value)
        }
    }

    /**
     * Gives the adapter this activity as its drag listener, so drag handles reach onStartDrag; the
     * old touch helper is detached so two helpers never handle gestures on the same RecyclerView.
     */
    private fun setupRecycleViewAdapter() {
        rvDestinations.adapter = RouteAddressAdapter(this, deliveryRouteViewModel.getDisplayRouteAddresses(), this, this.deliveryRouteViewModel)
        rvDestinations.layoutManager = LinearLayoutManager(this)

        val adapter = rvDestinations.adapter as RouteAddressAdapter
        val callback = SimpleItemTouchHelperCallback(adapter)
        if (this::itemTouchHelper.isInitialized) {
            this.itemTouchHelper.attachToRecyclerView(null)
        }
        this.itemTouchHelper = ItemTouchHelper(callback)
        this.itemTouchHelper.attachToRecyclerView(rvDestinations)
    }

    /**
     * Relies on itemTouchHelper, which setupRecycleViewAdapter has already set in onCreate.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }

    private fun setupButtons() {
        // start drive
        ibStartDrive.setOnClickListener {
            // Only a NextDelivery stop is used here, even when the panel shows an Unprocessed or
            // NotFound stop; a null LiveData value also means no action.
            val nextRouteAddress = deliveryRouteViewModel.displayRouteAddresses.value?.firstOrNull {
                it.status == RouteAddress.Status.NextDelivery.value
            }

            if(nextRouteAddress != null) {
                var address = nextRouteAddress.address
                var mapIntent: Intent?
                if (Utils.isAppInstalled("com.google.android.apps.maps", this.applicationContext)
                        && address.isNotEmpty()) {
                    // Uri.encode percent-escapes the address, so "12 Main St" becomes
                    // "12%20Main%20St" inside the navigation URI.
                    var uri = "google.navigation:q=" + Uri.encode(address)
                    mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    startActivity(mapIntent)
                } else {
                    Toast.makeText(this.applicationContext, LanguageManager.getString(this,"viewer_need_gmaps"), Toast.LENGTH_LONG).show()
                }
            }
        }
        // complete
        ibComplete.setOnClickListener {
            // Falls back to the first Unprocessed stop; NotFound stops are not considered.
            var routeAddressItem = deliveryRouteViewModel.getDisplayRouteAddresses().firstOrNull {
                it.status == RouteAddress.Status.NextDelivery.value
            }

            if (routeAddressItem == null) {
                routeAddressItem = deliveryRouteViewModel.getDisplayRouteAddresses().firstOrNull {
                    it.status == RouteAddress.Status.Unprocessed.value
                }
            }

            if (routeAddressItem != null) {
                val intent = Intent(this, ProductionActivity::class.java)
                intent.putExtra("route_barcode", routeAddressItem.barcode)
                // With CLEAR_TOP, if ProductionActivity is already in the task, the activities
                // above it are cleared instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        }
    }

    /**
     * The toolbar is built first, which sets the normal refresh icon; setScreenAsAllDelivered then
     * greys it out if nothing is left, so swapping these calls would lose the disabled look.
     */
    override fun onResume() {
        super.onResume()
        enableToolbar()
        setScreenAsAllDelivered(isAllDelivered(deliveryRouteViewModel.getDisplayRouteAddresses()))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen, and the result of super is still returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun enableToolbar() {
        setSupportActionBar(toolbar)

        // Without an action bar, the title and refresh button setup are skipped.
        val actionBar: ActionBar = supportActionBar ?: return
        // changes the default back button
        actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back))

        // Display the up button
        actionBar.setDisplayHomeAsUpEnabled(true)
        // The title is shown in the custom tvToolbarTitle view instead.
        actionBar.title = ""

        tvToolbarTitle.text = LanguageManager.getString(this.applicationContext, "route_planning")
        ThemeManager.RecolorTextView(this, tvToolbarTitle)

        ibToolbarButton.visibility = View.VISIBLE
        ibToolbarButton.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(this,
                R.drawable.ic_refresh))

        ibToolbarButton.setOnClickListener {
            // Recalculates with the current list and the stored optimize preference, which
            // defaults to true; when offline, it shows an alert and leaves the route untouched.
            if (Utils.isNetworkAvailable(this)) {
                deliveryRouteViewModel.calculateRoutes(this,
                        deliveryRouteViewModel.getDisplayRouteAddresses(),
                        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("route_optimized", true)
                )
            } else {
                KotlinUtils.createAlertDialog(this, "internet_error", "button_text_ok").show()
            }
        }
    }

    /**
     * Picks the stop to show by status priority, not by list position: with the statuses
     * [NotFound, Unprocessed], the Unprocessed stop wins. If no stop matches, the panel keeps its
     * previous contents.
     */
    private fun setupNextDelivery() {
        /**
         * NextDelivery -> Unprocessed -> NotFound
         */

        var nextActiveRouteAddress = deliveryRouteViewModel.getDisplayRouteAddresses().firstOrNull {
            it.status == RouteAddress.Status.NextDelivery.value
        }
        if(nextActiveRouteAddress != null) {
            setNextDeliveryText(nextActiveRouteAddress)
            return
        }

        nextActiveRouteAddress = deliveryRouteViewModel.getDisplayRouteAddresses().firstOrNull {
            it.status == RouteAddress.Status.Unprocessed.value
        }
        if(nextActiveRouteAddress != null) {
            setNextDeliveryText(nextActiveRouteAddress)
            return
        }

        nextActiveRouteAddress = deliveryRouteViewModel.getDisplayRouteAddresses().firstOrNull {
            it.status == RouteAddress.Status.NotFound.value
        }
        if(nextActiveRouteAddress != null) {
            setNextDeliveryText(nextActiveRouteAddress)
        }
    }

    private fun setNextDeliveryText(routeAddress: RouteAddress) {
        tvName.text = routeAddress.name
        tvAddress.text = routeAddress.address
        // An Unprocessed stop has no calculated duration, so the previous ETA text is left in
        // place.
        if (routeAddress.status != RouteAddress.Status.Unprocessed.value) {
            tvETA.text = routeAddress.display_duration
        }
        val phoneNumberLength = routeAddress.phone_number.length
        if (phoneNumberLength > 0) {
            tvDetails.visibility = View.VISIBLE
            // ACTION_DIAL with a "tel:" URI opens the dialer prefilled without placing the call.
            tvDetails.setOnClickListener {
                val number = "tel:" + routeAddress.phone_number
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse(number)
                startActivity(intent)
            }
            tvDetails.text = routeAddress.phone_number
        } else {
            tvDetails.visibility = View.INVISIBLE
            tvDetails.text = ""
        }
        val driverMessage = if (routeAddress.messageToDriver.isNotEmpty()) routeAddress.messageToDriver else ""
        tvDriverInstruction.text = driverMessage
        // Stored so later calls to setScreenAsAllDelivered(false) keep the complete button
        // consistent with this stop.
        nextDeliveryHasBarcode = routeAddress.barcode.isNotEmpty()
        ibComplete.visibility = if (nextDeliveryHasBarcode) View.VISIBLE else View.INVISIBLE
        ibStartDrive.visibility = if (routeAddress.address.isNotEmpty()) View.VISIBLE else View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 1224 with an OK result that carries data.
        if (requestCode == 1224 && resultCode == Activity.RESULT_OK && data != null) {
            modifyRouteAddress(this@DeliveryRouteActivity, data)
        }
    }

    /**
     * Replaces the address of the stop marked as clicked in the view model with the place's
     * address and resets it to Unprocessed. It then saves the stop through updateOrderedRoutes and
     * recalculates the whole list with optimization on.
     */
    private fun modifyRouteAddress(activity: Activity, data: Intent) {
        val place: Place = Autocomplete.getPlaceFromIntent(data)
        val address  = place.address

        // Skipped when no positive clicked id is set or the place has a null or empty address.
        if (deliveryRouteViewModel.clickedItemId > 0L && address != null && address.isNotEmpty()) {
            val routeAddress = deliveryRouteViewModel.getDisplayRouteAddresses().firstOrNull {
                it.id == deliveryRouteViewModel.clickedItemId
            }
            if (routeAddress != null) {
                routeAddress.address = address
                routeAddress.status = RouteAddress.Status.Unprocessed.value
                deliveryRouteViewModel.updateOrderedRoutes(arrayListOf(routeAddress))
                deliveryRouteViewModel.calculateRoutes(activity, deliveryRouteViewModel.getDisplayRouteAddresses(), true)
            }
        }
    }
}
