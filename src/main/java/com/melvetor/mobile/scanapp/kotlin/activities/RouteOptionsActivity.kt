/*
 * Shows the user's saved route addresses and a service-time setting. onCreate reads the remembered
 * selected address id, gets RouteOptionsViewModel and observes its LiveData, so that
 * createOrUpdateAdapter copies each emitted list into the view model's mutable list, which backs
 * the ListView adapter. Autocomplete results come back through onActivityResult. Depending on the
 * request code, they go to addNewAddressToDb or modifyAddressFromDb, which check that same list
 * for duplicates before calling insert or update on the view model. The service time lives in
 * default shared preferences, and the plus and minus buttons change it within 0 to 60.
 */
package com.melvetor.mobile.scanapp.kotlin.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager
import com.melvetor.mobile.scanapp.engine.entities.ESActivity
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.Utils
import com.melvetor.mobile.scanapp.kotlin.adapters.LastRouteAddressesAdapter
import com.melvetor.mobile.scanapp.kotlin.entities.LastRouteAddress
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import com.melvetor.mobile.scanapp.kotlin.view_models.RouteOptionsViewModel
import com.melvetor.mobile.scanapp.ui.ThemeManager
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

import melvetor.mobile.scanapp.app.R

class RouteOptionsActivity : ESActivity() {

    companion object {
        const val GET_NEW_LAST_ADDRESS_CODE = 3342
        /**
         * The two request codes let onActivityResult tell a new pick apart from an edit.
         */
        const val placePickerRequestCode = 1223
        const val placeEditRequestCode = 1224
        /**
         * Kept in the companion, so it is shared by all instances. -1 means no address;
         * modifyAddressFromDb acts only when the value is above 0.
         */
        var clickedAddressId = -1L
    }

    private lateinit var lvPlaces: ListView
    private lateinit var routeOptionsViewModel: RouteOptionsViewModel
    /**
     * Mirrors the "route_service_time_value" preference. The plus and minus handlers keep it
     * within 0..60 and write it back after each change.
     */
    private var serviceTimeValue = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_route_options)

        lvPlaces = findViewById(R.id.lvPlaces)

        // Read once here, with -1 when nothing is stored, and passed to the adapter when the
        // observer first builds it.
        val lastSelectedRouteAddressId = PreferenceManager.getDefaultSharedPreferences(this)
            .getLong("selected_last_route_address_id", -1)
        routeOptionsViewModel = ViewModelProviders.of(this).get(RouteOptionsViewModel::class.java)
        // The observer receives the current list once registered and again on each database change
        // while the activity is started.
        routeOptionsViewModel.getAllLastRouteAddressesLiveData().observe(this, Observer {
            createOrUpdateAdapter(it, lastSelectedRouteAddressId)
        })

        setUpButtons()
    }

    override fun onBackPressed() {
        // Sets RESULT_OK so the caller gets the same result on Back as on the toolbar Up button.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    private fun setUpButtons() {
        findViewById<Button>(R.id.bNewAddress).setOnClickListener {
            // The autocomplete screen is opened only when a network is available. Otherwise an
            // alert is built from the "internet_error" and "button_text_ok" keys.
            if (Utils.isNetworkAvailable(this)) {

                // LAT_LNG must be requested because addNewAddressToDb and modifyAddressFromDb do
                // nothing for a place without coordinates.
                val requiredFields = listOf(
                    Place.Field.ID,
                    Place.Field.NAME,
                    Place.Field.ADDRESS,
                    Place.Field.LAT_LNG
                )

                val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, requiredFields)
                    .build(this)

                startActivityForResult(intent, placePickerRequestCode)
            } else {
                val alertDialog = KotlinUtils.createAlertDialog(this, "internet_error", "button_text_ok")
                alertDialog.show()
            }
        }

        // Defaults to 5 when the preference has never been saved.
        serviceTimeValue = PreferenceManager.getDefaultSharedPreferences(this@RouteOptionsActivity)
            .getInt("route_service_time_value", 5)
        findViewById<TextView>(R.id.tvValue).text = serviceTimeValue.toString()

        val activeTheme = DatabaseManager.Instance().themeAdaptor.getByActionCenterId(AcUtils.GetCurrentActionCenterId(this))
        // Falls back to the app's blue when no theme is found for the current action center (id
        // -1) or the theme has no nav bar text color. Otherwise both buttons take the theme's
        // color.
        if (activeTheme._id == -1L || activeTheme._navBarTextColor == "") {
            // SRC_IN paints the background drawable in the given color while keeping its shape.
            findViewById<Button>(R.id.bPlus).background.setColorFilter(
                ResourcesCompat.getColor(resources, R.color.event_nav_blue, null),
                PorterDuff.Mode.SRC_IN
            )
            findViewById<Button>(R.id.bPlus)
                .setTextColor(ResourcesCompat.getColor(resources, R.color.event_nav_blue, null))

            findViewById<Button>(R.id.bMinus).background.setColorFilter(
                ResourcesCompat.getColor(resources, R.color.event_nav_blue, null),
                PorterDuff.Mode.SRC_IN
            )
            findViewById<Button>(R.id.bMinus)
                .setTextColor(ResourcesCompat.getColor(resources, R.color.event_nav_blue, null))
        } else {
            findViewById<Button>(R.id.bPlus).background.setColorFilter(
                Color.parseColor(activeTheme._navBarTextColor),
                PorterDuff.Mode.SRC_IN
            )
            findViewById<Button>(R.id.bPlus)
                .setTextColor(Color.parseColor(activeTheme._navBarTextColor))

            findViewById<Button>(R.id.bMinus).background.setColorFilter(
                Color.parseColor(activeTheme._navBarTextColor),
                PorterDuff.Mode.SRC_IN
            )
            findViewById<Button>(R.id.bMinus)
                    .setTextColor(Color.parseColor(activeTheme._navBarTextColor))
        }

        findViewById<Button>(R.id.bPlus).setOnClickListener {
            // Upper bound 60. At 59 a tap shows and stores 60; at 60 the tap does nothing. The
            // prefix increment updates the field before it is shown and saved.
            if (serviceTimeValue < 60) {
                findViewById<TextView>(R.id.tvValue).text = (++serviceTimeValue).toString()
                PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putInt("route_service_time_value", serviceTimeValue).apply()
            }
        }
        findViewById<Button>(R.id.bMinus).setOnClickListener {
            // Lower bound 0, mirroring the plus button. At 1 a tap stores 0, and further taps do
            // nothing.
            if (serviceTimeValue > 0) {
                findViewById<TextView>(R.id.tvValue).text = (--serviceTimeValue).toString()
                PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putInt("route_service_time_value", serviceTimeValue).apply()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Done in onResume rather than onCreate, so the toolbar and texts are rebuilt each time
        // the screen returns to the foreground.
        enableToolbar()
        updateLanguage()
    }

    private fun enableToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back))
            actionBar.setDisplayHomeAsUpEnabled(true)

            // The action bar title is blanked because the localized title is shown in
            // tvToolbarTitle instead.
            actionBar.title = ""
            findViewById<TextView>(R.id.tvToolbarTitle).text = LanguageManager.getString(applicationContext, "route_options")
            ThemeManager.RecolorTextView(this, findViewById(R.id.tvToolbarTitle))
        }
    }


    private fun updateLanguage() {
        findViewById<Button>(R.id.bNewAddress).text = LanguageManager.getString(this, "new_address")
        findViewById<TextView>(R.id.tvServiceTime).text = "${LanguageManager.getString(this, "service_time")}: "
        findViewById<TextView>(R.id.tvRouteLastAddress).text = LanguageManager.getString(this, "route_last_address")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up sets RESULT_OK and finishes, then still defers to the superclass for the
                // return value.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK with a data intent is handled; a cancelled pick or edit changes nothing.
        if (requestCode == RouteOptionsActivity.placePickerRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                addNewAddressToDb(this, data)
            }
        } else if (requestCode == RouteOptionsActivity.placeEditRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                modifyAddressFromDb(this, data)
            }
        }
    }

    private fun modifyAddressFromDb(context: Context, data: Intent) {
        val place = Autocomplete.getPlaceFromIntent(data)
        // Without an id above 0 there is no target row, so the picked place is ignored.
        if (clickedAddressId > 0) {
            // The duplicate check skips the row being edited. That way, picking the same place
            // again for that row is not rejected as already added.
            val isAddressThere = routeOptionsViewModel.getAllLastRouteAddresses().firstOrNull {
                it.name == place.name && it.address == place.address && it.id != clickedAddressId
            }
            if (isAddressThere != null) {
                showAlreadyAddedError(context)
                return
            }

            val address = routeOptionsViewModel.getAllLastRouteAddresses().firstOrNull { it.id == clickedAddressId }
            // If the row is gone or the place has no coordinates, nothing is updated. Name and
            // address go through string templates, so a null becomes the text "null".
            if (address != null && place.latLng != null) {
                address.name = "${place.name}"
                address.address = "${place.address}"
                address.latitude = place.latLng!!.latitude
                address.longitude = place.latLng!!.longitude

                // The list on screen refreshes only when the LiveData emits again and
                // createOrUpdateAdapter rebuilds the list.
                routeOptionsViewModel.update(address)
            }
        }
    }

    private fun addNewAddressToDb(context: Context, data: Intent) {
        val place = Autocomplete.getPlaceFromIntent(data)
        // A place with no coordinates is dropped without a message.
        place.latLng?.let { latLng ->
            val lastAddress = LastRouteAddress(
                name = "${place.name}",
                address = "${place.address}",
                latitude = latLng.latitude,
                longitude = latLng.longitude
            )

            // A duplicate means the same name and address; coordinates are not compared.
            val isAlreadyAdded = routeOptionsViewModel.getAllLastRouteAddresses().any {
                it.name == lastAddress.name && it.address == lastAddress.address
            }

            if (isAlreadyAdded) {
                showAlreadyAddedError(context)
                // Because let is inline, this return leaves addNewAddressToDb itself, so insert is
                // skipped.
                return
            }

            routeOptionsViewModel.insert(lastAddress)
        }
    }

    private fun showAlreadyAddedError(context: Context) {
        val builder = AcUtils.initAlertDialogBuilder(context)
        builder.setMessage(LanguageManager.getString(context, "address_exists"))
        builder.setPositiveButton(LanguageManager.getString(context, "button_text_ok")) { dialog, _ ->
            dialog.dismiss()
        }
        builder.create().show()
    }

    /**
     * The adapter is given the view model's list object itself. Later emissions therefore refill
     * that same list in place and call notifyDataSetChanged instead of creating a new adapter.
     */
    private fun createOrUpdateAdapter(it: List<LastRouteAddress>?, lastSelectedId: Long) {
        if (lvPlaces.adapter == null) {
            routeOptionsViewModel.getAllLastRouteAddresses().addAll(it as ArrayList<LastRouteAddress>)

            lvPlaces.adapter = LastRouteAddressesAdapter(
                routeOptionsViewModel.getAllLastRouteAddresses(),
                this,
                lastSelectedId,
                routeOptionsViewModel
            )
        } else if (it != null) {
            // Each later emission rebuilds the rows with a placeholder first: id -1, the
            // "text_none" label, an empty address and coordinates -1.0. For example, two stored
            // addresses give three rows.
            routeOptionsViewModel.getAllLastRouteAddresses().clear()
            routeOptionsViewModel.getAllLastRouteAddresses().add(
                LastRouteAddress(-1, LanguageManager.getString(this, "text_none"), "", -1.0, -1.0))
            routeOptionsViewModel.getAllLastRouteAddresses().addAll(it)

            (lvPlaces.adapter as LastRouteAddressesAdapter).notifyDataSetChanged()
        }
    }
}
