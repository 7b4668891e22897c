/*
 * Opens the delivery route screen only when saved route addresses exist, and otherwise shows an
 * alert. It counts the addresses on the IO dispatcher and waits for that count. It then sets the
 * optimize and directions extras. A pending "route_last_address_changed" flag forces both to true
 * and is cleared; otherwise the caller's arguments pass through.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.kotlin.activities.DeliveryRouteActivity
import com.melvetor.mobile.scanapp.kotlin.databases.RouteAddressDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

suspend fun startDeliveryRouteActivity(context: Context, shouldOptimize: Boolean, makeDirectionsCall: Boolean) {
    // The count is the size of the full list from the DAO, and await suspends the caller until the
    // query ends.
    val savedRoutesSize = GlobalScope.async(Dispatchers.IO) {
        RouteAddressDatabase
            .getDatabase(context)
            .routeAddressDao()
            .getAllAsList().size
    }.await()

    if (savedRoutesSize == 0) {

        val dialogBuilder = AcUtils.initAlertDialogBuilder(context)
        dialogBuilder.setMessage(LanguageManager.getString(context, "no_route_planning"))
        // With no saved addresses no activity starts, and OK only dismisses the dialog.
        dialogBuilder.setPositiveButton(LanguageManager.getString(context, "button_text_ok"), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        val dialog = dialogBuilder.create()
        dialog.show()

    } else {

        val intent = Intent(context, DeliveryRouteActivity::class.java)

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (preferences.getBoolean("route_last_address_changed", false)) {

            intent.putExtra("shouldOptimize", true)
            intent.putExtra("makeDirectionsCall", true)
            // Clearing the flag means the forced optimization runs only on the next start after a
            // change.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("route_last_address_changed", false).apply()

        } else {

            intent.putExtra("shouldOptimize", shouldOptimize)
            intent.putExtra("makeDirectionsCall", makeDirectionsCall)

        }

        context.startActivity(intent)
    }
}
