/*
 * Shows saved route addresses as list rows, each with a check mark on the selected one and an edit
 * button, and keeps the selection in default shared preferences. getView inflates or reuses a row
 * and caches its child views in a ViewHolder stored as the row's tag. initRows then fills the
 * text, visibility and click handlers, and setUpRoundedCorners picks a background by position.
 * Tapping a row stores its id and sets a change flag. The edit button opens a dialog that either
 * starts a Places autocomplete screen or deletes the address through the view model.
 */
package com.melvetor.mobile.scanapp.kotlin.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.Utils
import com.melvetor.mobile.scanapp.kotlin.activities.RouteOptionsActivity
import com.melvetor.mobile.scanapp.kotlin.entities.LastRouteAddress
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import com.melvetor.mobile.scanapp.kotlin.view_models.RouteOptionsViewModel
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

import melvetor.mobile.scanapp.app.R

/**
 * selectedAddressId starts at -1, the same value the delete handler writes, so no row with a
 * positive id shows the check mark until one is tapped.
 */
class LastRouteAddressesAdapter(val data: ArrayList<LastRouteAddress>,
                                val activity: Activity,
                                private var selectedAddressId: Long = -1,
                                var routeOptionsViewModel: RouteOptionsViewModel) :
        ArrayAdapter<LastRouteAddress>(activity.applicationContext, R.layout.view_last_route_item, data) {

    private val inflater: LayoutInflater = activity.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * One holder field is shared by all rows and overwritten on each getView call, so initRows
     * must run right after getView sets it.
     */
    private lateinit var viewHolder: ViewHolder

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Create a new view of my layout and inflate it in the row
        val view: View = if (convertView == null) {
            inflater.inflate(R.layout.view_last_route_item, null).also { rowView ->
                viewHolder = ViewHolder().also { holder ->
                    holder.ivCheck = rowView.findViewById(R.id.ivCheck)
                    holder.tvAddress = rowView.findViewById(R.id.tvAddress)
                    holder.ibEdit = rowView.findViewById(R.id.ibEdit)
                }
                rowView.tag = viewHolder
            }
        } else {
            // A recycled row already carries the holder set as its tag when it was first inflated.
            viewHolder = convertView.tag as ViewHolder
            convertView
        }

        initRows(view, position)
        setUpRoundedCorners(position, view)
        return view
    }

    private fun initRows(view: View, position: Int) {
        // INVISIBLE rather than GONE keeps the icon's space, so text lines up whether or not the
        // row is selected.
        viewHolder.ivCheck.visibility = if (getItem(position).id == selectedAddressId) View.VISIBLE else View.INVISIBLE
        if (getItem(position).id > 0) {
            // With no address text, coordinates are shown to four decimals using the default
            // locale, so latitude 52.123456 becomes "52.1235" (or "52,1235").
            viewHolder.tvAddress.text = if (getItem(position).address.isNotEmpty())
                "${getItem(position).name} - ${getItem(position).address}"
            else
                "${"%.4f".format(getItem(position).latitude)}, ${"%.4f".format(getItem(position).longitude)}"
            // The listener is replaced on every bind so a recycled button acts on its current
            // position; rows with id not above zero keep any old listener but hide the button.
            viewHolder.ibEdit.setOnClickListener {
                if (Utils.isNetworkAvailable(activity)) {
                    buildEditDialog(position)
                } else {
                    KotlinUtils.createAlertDialog(activity, "internet_error", "button_text_ok").show()
                }
            }
        } else {
            viewHolder.tvAddress.text = LanguageManager.getString(activity, "text_none")
        }
        viewHolder.ibEdit.visibility = if (getItem(position).id > 0) View.VISIBLE else View.INVISIBLE

        // Each tap writes the id and the change flag, then redraws every row so the check mark
        // moves to the tapped one.
        view.setOnClickListener {
            selectedAddressId = getItem(position).id
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putLong("selected_last_route_address_id", selectedAddressId).apply()
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("route_last_address_changed", true).apply()
            notifyDataSetChanged()
        }
    }

    /**
     * Reads straight from the same list given to ArrayAdapter, so an out-of-range position throws.
     */
    override fun getItem(position: Int): LastRouteAddress {
        return data[position]
    }

    private fun buildEditDialog(position: Int) {
        val builder = AcUtils.initAlertDialogBuilder(activity)
        builder.setMessage(
                if (getItem(position).address.isNotEmpty())
                    "${getItem(position).name} - ${getItem(position).address}"
                else
                    "${"%.4f".format(getItem(position).latitude)}, ${"%.4f".format(getItem(position).longitude)}")
        builder.setNeutralButton(LanguageManager.getString(activity, "button_text_cancel")) { _, _ ->

        }
        // The clicked id goes into a static field on RouteOptionsActivity, and the autocomplete
        // screen asks for id, name, address and coordinates; its result returns to the activity
        // under request code 1224.
        builder.setPositiveButton(LanguageManager.getString(activity, "button_text_edit")) { dialog, which ->
            // Set up the fields to retrieve from places API.
            RouteOptionsActivity.clickedAddressId = getItem(position).id
            val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
            // Start the autocomplete intent.
            val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(activity)
            activity.startActivityForResult(intent, 1224)
        }
        // Deleting the selected address first resets the selection to -1 and sets the change flag;
        // the rows themselves are removed only through the view model.
        builder.setNegativeButton(LanguageManager.getString(activity, "button_text_delete")) { _, _ ->
            if (getItem(position).id == selectedAddressId) {
                selectedAddressId = -1
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("selected_last_route_address_id", -1).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("route_last_address_changed", true).apply()
                this.notifyDataSetChanged()
            }
            routeOptionsViewModel.delete(getItem(position))
        }

        // Create the AlertDialog
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * With three rows, position 0 gets top corners, 2 gets bottom corners and 1 plain white; a
     * single row is rounded all round and an empty list changes nothing.
     */
    private fun setUpRoundedCorners(position: Int, v: View) {
        when {
            count == 1 -> {
                v.setBackgroundResource(R.drawable.actioncenter_rounded_corners)
            }
            count > 1 -> {
                when (position) {
                    0 -> {
                        v.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners)
                    }
                    count - 1 -> {
                        v.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners)
                    }
                    else -> {
                        v.setBackgroundResource(R.color.white1)
                    }
                }
            }
        }
    }

    /**
     * Child views are looked up once per inflated row and reused on every later bind.
     */
    private class ViewHolder {
        lateinit var ivCheck: ImageView
        lateinit var tvAddress: TextView
        lateinit var ibEdit: ImageButton
    }
}
