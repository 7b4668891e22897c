/*
 * Collects app-wide helpers called from Kotlin and Java. They prepare shipments for route
 * planning, build alert and progress dialogs, read and write shared-preference values, schedule
 * WorkManager jobs, set HTTP headers, and convert dates, units, drawables and barcode lists. The
 * route helpers first check a precondition: a last known location, or live sharing plus enabled
 * location settings. If it fails they show a language-keyed alert; otherwise they hand the work to
 * a coroutine. recordScreenSize must run before showProgressDialog, or the stored screen size
 * reads as 0 and the dialog gets no minimum size.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.util.Base64
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Shipment
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.Utils
import com.melvetor.mobile.scanapp.engine.util.ac_utils.LanguageUtils
import com.melvetor.mobile.scanapp.engine.ws.ActionCenterMobileService
import com.melvetor.mobile.scanapp.kotlin.databases.RouteAddressDatabase
import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress
import com.melvetor.mobile.scanapp.kotlin.entities.enums.HamburgerMenuItemType
import com.melvetor.mobile.scanapp.service.AcLocationManager
import com.melvetor.mobile.scanapp.service.workmanager.PushNotificationsTokenWorker
import com.melvetor.mobile.scanapp.service.workmanager.WorkDistributor

import melvetor.mobile.scanapp.app.R

import java.io.UnsupportedEncodingException
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Callable

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt
import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONArray

class KotlinUtils {

    companion object {

        /**
         * Stops after the location check alone, which already shows its own alert. So a caller
         * gets no return value and must not show a second message when routing does not start.
         */
        fun saveSelectedShipmentsAndStartRouting(context: Context,
                                                 selectedTripShipments: ArrayList<Shipment>,
                                                 parentContainerTag: String) {

            //The last known location is needed to calculate routes so check if is available
            if (!isLastKnownLocationValid(context)) {
                // No coroutine is launched here, so nothing is saved and the stored route
                // addresses stay as they were.
                return
            }

            //Save the shipments in the database and start the routing on the Main thread
            GlobalScope.launch(Dispatchers.Main) {
                // The coroutine scope is passed to the task's run, so that work runs inside this
                // main-thread coroutine.
                SaveSelectedShipmentsTask(context, selectedTripShipments, parentContainerTag).run(this)
            }

        }

        /**
         * Shows the alert itself, so callers only need to react to the returned false.
         */
        private fun isLastKnownLocationValid(context: Context): Boolean {

            // A null last known location is the only case treated as invalid; the location's age
            // and accuracy are not checked.
            if (AcLocationManager.lastKnownLocation == null) {

                //Let the user know that he needs to have the GPS enabled
                createAlertDialog(
                    context,
                    "route_no_gps",
                    "button_text_ok"
                ).show()

                return false
            }

            return true
        }

        //Replaces the stored route addresses with the given shipments converted to RouteAddress entities
        internal fun shipmentsToRouteAddressesDb(
            context: Context,
            selectedTripShipments: ArrayList<Shipment>,
            parentContainerTag: String
        ) {

            // Clearing first means the table ends up holding only this selection, never a mix with
            // an earlier one.
            RouteAddressDatabase.getDatabase(context).routeAddressDao().deleteAll()

            //Save the shipments in the DB after corresponding them to the new entity model
            for (i in 0 until selectedTripShipments.size) {
                // Each shipment becomes one row in list order. An empty list therefore leaves the
                // table empty after the deleteAll above.
                getRouteAddressFromShipment(selectedTripShipments.get(i), parentContainerTag).let {
                    RouteAddressDatabase.getDatabase(context).routeAddressDao().insert(it)
                }
            }

        }

        //Translate every shipment attribute to RouteAddress Entity attributes
        private fun getRouteAddressFromShipment(
            shipment: Shipment,
            parentContainerTag: String
        ): RouteAddress {

            // Trimmed lengths only decide whether a name exists; the untrimmed parts are joined.
            // For example, first "Ann" and last "" give "Ann " with a trailing space, while two
            // blank parts give "".
            val fullName =
                if (shipment._firstName.trim().length
                    + shipment._lastName.trim().length > 0
                ) {
                    shipment._firstName + " " + shipment._lastName
                } else {
                    ""
                }

            // Builds the single-line address stored on the route address from the shipment's
            // separate address fields.
            val routeAddressLocation = formatAddress(
                shipment._number,
                shipment._street,
                shipment._city,
                shipment._postCode,
                shipment._countryISO2
            )

            // Every new route address starts with the Unprocessed status and carries the given
            // parent container tag next to the shipment's own tag.
            return RouteAddress(
                0L,
                0,
                parentContainerTag,                                         //ParentContainerTag
                shipment._tag,                                              //Tag
                fullName,                                                   //FullName : Receiver's First and Last Names
                shipment._barcode,                                          //Barcode
                RouteAddress.Status.Unprocessed.value,                      //Status
                0,
                "",
                "",
                0.0,
                0.0,
                routeAddressLocation,                                       //Formatted full address
                shipment._phone,                                            //Phone
                shipment._messageToDriver,                                  //Message to driver
                shipment._ESId                                              //ESId
            )

        }

        /**
         * Appends only the non-empty parts in a fixed order: number, street, city, post code,
         * country. Each part except the country is followed by ", ". For example, "12", "Main St",
         * "", "1000", "NO" gives "12, Main St, 1000, NO".
         */
        private fun formatAddress(
            number: String,
            street: String,
            city: String,
            postCode: String,
            countryISO: String
        ): String {

            val location = StringBuilder()
            if (number.isNotEmpty()) {
                location.append(number)
                location.append(", ")
            }

            if (street.isNotEmpty()) {
                location.append(street)
                location.append(", ")
            }

            if (city.isNotEmpty()) {
                location.append(city)
                location.append(", ")
            }

            if (postCode.isNotEmpty()) {
                location.append(postCode)
                location.append(", ")
            }

            // The country is appended without a separator because it is the last part.
            if (countryISO.isNotEmpty()) {
                location.append(countryISO)
            }

            return location.toString()

        }

        /**
         * Maps each hamburger menu item to a language key resolved through LanguageManager, so the
         * label follows the current app language rather than Android string resources.
         */
        fun translateHamburgerMenuItem(
            context: Context,
            itemType: HamburgerMenuItemType
        ): String {
            // Any item type not listed below falls to the else branch and gets an empty label.
            return when (itemType) {
                HamburgerMenuItemType.Operator -> LanguageManager.getString(context, "title_agent")
                HamburgerMenuItemType.Invite -> LanguageManager.getString(
                    context,
                    "invite_new_agent"
                )
                HamburgerMenuItemType.Inbox -> LanguageManager.getString(context, "title_messages")
                HamburgerMenuItemType.Containers -> LanguageManager.getString(
                    context,
                    "title_containers"
                )
                HamburgerMenuItemType.RoutePlanning -> LanguageManager.getString(
                    context,
                    "route_planning"
                )
                HamburgerMenuItemType.Vehicle -> LanguageManager.getString(context, "title_vehicle")
                HamburgerMenuItemType.Certifications -> LanguageManager.getString(
                    context,
                    "title_certifications"
                )
                HamburgerMenuItemType.Connections -> LanguageManager.getString(
                    context,
                    "title_connections"
                )
                HamburgerMenuItemType.Capacity -> LanguageManager.getString(
                    context,
                    "title_capacity"
                )
                HamburgerMenuItemType.Outbox -> LanguageManager.getString(context, "tab_outbox")
                HamburgerMenuItemType.Summary -> LanguageManager.getString(context, "summary")
                HamburgerMenuItemType.History ->
                    LanguageManager.getString(context, "title_history")
                HamburgerMenuItemType.Options -> LanguageManager.getString(
                    context,
                    "title_preferences"
                )
                HamburgerMenuItemType.PositionsLog -> LanguageManager.getString(
                    context,
                    "title_positions_log"
                )
                HamburgerMenuItemType.WhatsNew -> LanguageManager.getString(context, "what_is_new")
                HamburgerMenuItemType.About -> LanguageManager.getString(context, "title_about")
                else -> ""
            }

        }

        /**
         * makeDirectionsCall defaults to true, so Kotlin callers can omit it; it is passed through
         * unchanged.
         */
        fun startDeliveryRouteActivity(
            context: Context,
            shouldOptimize: Boolean,
            makeDirectionsCall: Boolean = true
        ) {

            //This can only be called when live broadcasting is enabled and the phone's GPS is enabled
            val isSharedPosition = AcUtils.is_sharedPosition(context)
            // Both conditions are read once, before launching, so a later change in settings does
            // not stop an already started launch.
            val isGPSEnabled = AcUtils.isLocationSettingsEnabled(context)

            // Both live position sharing and enabled location settings are required; if either is
            // off, only the alert is shown.
            if (isSharedPosition && isGPSEnabled) {

                GlobalScope.launch(Dispatchers.Main) {
                    // Calls the package-level function of the same name, not this companion
                    // method, so there is no recursion.
                    com.melvetor.mobile.scanapp.kotlin.utilities.startDeliveryRouteActivity(context, shouldOptimize, makeDirectionsCall)
                }

            } else {

                //Let the user know that he needs live tracking and the GPS enabled
                createAlertDialog(
                    context,
                    "live_tracking_disabled_error",
                    "button_text_ok"
                ).show()

            }

        }

        //Creates an alert dialog with a message and up to two buttons, all given as language keys
        fun createAlertDialog(
            context: Context,
            messageLangKey: String = "",
            b1LangKey: String = "",
            b2LangKey: String = "",
            b1Lambda: () -> Unit = {},
            b2Lambda: () -> Unit = {}
        ): AlertDialog {

            // The Material light alert theme is only requested from API 21 on; older devices get
            // the builder's default theme.
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
            } else {
                AlertDialog.Builder(context)
            }

            // An empty key means that part is left out, so a call with only a message key gives a
            // dialog without buttons.
            if (messageLangKey.isNotEmpty()) {
                builder.setMessage(LanguageManager.getString(context, messageLangKey))
            }

            // The positive button runs b1Lambda, and the negative button below runs b2Lambda. Both
            // default to no-ops, so a button given only a key just closes the dialog.
            if (b1LangKey.isNotEmpty()) {
                builder.setPositiveButton(
                    LanguageManager.getString(context, b1LangKey),
                    DialogInterface.OnClickListener { _, _ -> b1Lambda() }
                )
            }

            if (b2LangKey.isNotEmpty()) {
                builder.setNegativeButton(
                    LanguageManager.getString(context, b2LangKey),
                    DialogInterface.OnClickListener { _, _ -> b2Lambda() }
                )
            }

            // The dialog is created but not shown; callers must call show(), as the route helpers
            // above do.
            return builder.create()

        }

        /**
         * Returns the launched Job so a caller can wait for or cancel the deletion, which the
         * package-level function carries out on the main dispatcher.
         */
        fun deletePlannedRoute(
            context: Context
        ): Job {

            return GlobalScope.launch(Dispatchers.Main) {

                com.melvetor.mobile.scanapp.kotlin.utilities.deletePlannedRoute(
                    context
                )

            }

        }

        /**
         * Returns the Job of the main-thread coroutine that runs the package-level function of the
         * same name.
         */
        fun completeDeliveriesAndStartRoute(
            context: Context,
            completedDeliveries: ArrayList<String>,
            eventType: Int
        ): Job {

            return GlobalScope.launch(Dispatchers.Main) {

                // The list is copied into an ArrayList<String?> only to match that function's
                // parameter type; the caller's list itself is not passed on.
                com.melvetor.mobile.scanapp.kotlin.utilities.completeDeliveriesAndStartRoute(
                    context,
                    ArrayList<String?>(completedDeliveries),
                    eventType
                )

            }

        }

        /**
         * Reduces the stored unit setting to two values. "us_system" and "imperial_system" both
         * give "imperial"; anything else, including a missing setting (which defaults to
         * "metric_system"), gives "metric".
         */
        fun getPreferredUnitTypes(context: Context): String {

            val pref = context
                .getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE)

            val selectedUnitType = pref
                .getString("selected_measurement_units", "metric_system")

            return when (selectedUnitType) {
                "us_system", "imperial_system" -> "imperial"
                else -> "metric"
            }

        }

        /**
         * Base64-decodes the input with the NO_PADDING flag and reads the bytes as UTF-8. "Error"
         * is returned only when an UnsupportedEncodingException is caught.
         */
        fun understand(input: String): String {
            try {
                return (Base64.decode(input, Base64.NO_PADDING)).toString(Charsets.UTF_8)

            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            return "Error"

        }

        /**
         * Returns 0 when the events timestamp has never been stored, so callers can treat 0 as
         * "never updated".
         */
        fun getEventsLastUpdateTimestamp(
            context: Context
        ): Long {

            val timestamp = 0L

            return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getLong("events_last_time_updated", timestamp)

        }

        /**
         * apply() writes asynchronously. Any exception here is swallowed, so a failed save leaves
         * the previous value in place without notice.
         */
        @JvmStatic
        fun setEventsLastUpdateTimestamp(context: Context, timestamp: Long) {
            try {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("events_last_time_updated", timestamp).apply()
            } catch (e: Exception) {
            }
        }

        /**
         * Gives Java callers one place to get a SoundPool whatever the API level. The caller owns
         * the pool and is responsible for releasing it.
         */
        @JvmStatic
        fun compatibilityInitSounds(): SoundPool {
            var mSound: SoundPool

            //The SoundPool constructor has been deprecated in API level 21, so need a different approach
            if (Build.VERSION.SDK_INT >= 21) {

                // The builder is used with its defaults; no audio attributes or stream count are
                // set.
                mSound = SoundPool.Builder()
                    .build()


            } else { //Keep backwards compatibility
                // One stream on the music stream type keeps playback to a single sound at a time
                // on older devices.
                mSound = SoundPool(1, AudioManager.STREAM_MUSIC, 100)
            }

            return mSound
        }

        //Checks if we really need to start the worker which will upload the token , in case it's not necessary, it will not start it
        @JvmStatic
        fun startPushNotificationsTokenWorker(context: Context) {

            // The token is read from default preferences, so it must have been stored there under
            // "latest_firebase_token" before this call can enqueue anything.
            val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val latestFirebaseToken = defaultPreferences.getString("latest_firebase_token", "")

            //Needs the context for the agent id , we also need to have google play store installed
            //We also need the google firebase token
            if (AcUtils.GetCurrentAgentId_optimized(context) > 0L
                && Utils.isGooglePlayStoreInstalled(context)
                && !latestFirebaseToken.isNullOrEmpty()
            ) {

                // The network constraint makes WorkManager hold the upload until the device is
                // connected, rather than letting it run and fail offline.
                val workRequest = OneTimeWorkRequest
                    .Builder(PushNotificationsTokenWorker::class.java)
                    .setConstraints(//Only run while connected to a network
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .build()

                // Unique work with REPLACE means a new request cancels any pending one under the
                // same name, so at most one token upload is queued. The no-argument getInstance()
                // relies on WorkManager already being initialised.
                WorkManager.getInstance().enqueueUniqueWork(
                    WorkDistributor.Workers.PushNotificationsTokenWorker.name,
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )

            }
        }

        /**
         * Runs the request away from the caller's thread. The WebView and context are handed to
         * the request object, which is what uses them.
         */
        @JvmStatic
        fun postUrlWithHeadersShipmentViewer(
            context: Context, webView: WebView,
            urlString: String, body: String
        ) {

            // Launching without a dispatcher uses Dispatchers.Default, so this runs on a
            // background thread rather than the main thread.
            GlobalScope.launch {

                PostUrlWithHeadersShipmentViewer(
                    urlString, context, body,
                    webView
                ).run()

            }

        }

        /**
         * Sets headers only and opens nothing; call it before the connection is connected, because
         * request properties cannot be changed afterwards.
         */
        internal fun setupRequestProperties(
            connection: URLConnection,
            context: Context
        ) {
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Accept", "application/json")
            // The auth token is set before the device block so it is present even if that block
            // stops early.
            connection.setRequestProperty(
                "Consignor-Api-Token",
                ActionCenterMobileService.GetManualAuthToken()
            )
            // If a NameNotFoundException is thrown inside this block, the headers after the
            // throwing call are skipped, while the language and device-id headers below are still
            // set.
            try {
                connection.setRequestProperty("ScanApp-Device-Model", Build.MODEL)
                connection.setRequestProperty("ScaApp-Version", Utils.ObtainScanAppVersion(context))
                connection.setRequestProperty("ScanApp-OS", "Android")
                connection.setRequestProperty("ScanApp-OS-Version", Build.VERSION.RELEASE)
            } catch (ex: PackageManager.NameNotFoundException) {
                ex.printStackTrace()
            }

            // Accept-Language is sent only when a language is set, with full weight ";q=1" on the
            // language-and-culture string.
            if (LanguageManager.getLanguage() != null) {
                connection.setRequestProperty(
                    "Accept-Language",
                    LanguageUtils.constructLanguageAndCultureForServerCall(LanguageManager.getLanguage()) + ";q=1"
                )
            }

            //Android specific information will be sent to WS, one include the device ID
            connection.setRequestProperty("ScanApp-Device-Id", Utils.DeviceID(context))
        }

        //Translates the measurement unit or system value to the one expected by the WS call
        @JvmStatic
        fun translateMeasurementsForWsCall(measurementUnit: String): String {

            // System names are checked first. For example, "us_system" gives "imperialUS", and "uk
            // gal" falls through to the unit table and gives "gal".
            return when (measurementUnit) {
                "metric_system" -> "metric"
                "imperial_system" -> "imperialUK"
                "us_system" -> "imperialUS"
                else -> {

                    // UK and US variants of the same unit map to one short name. Any value not
                    // listed, such as "kg", is returned unchanged.
                    when (measurementUnit) {
                        "inch" -> "in"
                        "foot" -> "ft"
                        "yard" -> "yd"
                        "uk gal" -> "gal"
                        "uk fl oz" -> "fl oz"
                        "us gal" -> "gal"
                        "us fl oz" -> "fl oz"
                        "inch3" -> "in3"
                        "foot3" -> "ft3"
                        else -> measurementUnit
                    }

                }
            }

        }

        /**
         * Despite the name, this only returns a URI and changes no state. With the Play Store
         * installed it returns a market: URI, which opens the store app.
         */
        @JvmStatic
        fun setDeviceUpdateUri(context: Context): String {

            var updateUri: String

            if (!Utils.isGooglePlayStoreInstalled(context)) {

                // Without the Play Store, the device model picks the page. Models not listed get
                // the general download page.
                updateUri = when (Build.MODEL) {
                    "MC67NA" -> "https://play.google.com/store/apps/details?id=melvetor.mobile.scanapp.app"
                    "MC67" -> "https://play.google.com/store/apps/details?id=melvetor.mobile.scanapp.app"
                    "TC55" -> "https://play.google.com/store/apps/details?id=melvetor.mobile.scanapp.app"
                    "D7800AD" -> "http://updates.portal.example/Honeywell.cshtml"
                    else ->
                        "https://www.portal.example/download-app/android/"
                }
            } else {

                updateUri = "market://details?id=melvetor.mobile.scanapp.app"

            }

            return updateUri

        }

        /**
         * Opens the update URI with ACTION_VIEW.
         */
        @JvmStatic
        fun startUpdateIntent(activity: Activity) {
            // Any failure, such as no app being able to handle the URI, is printed and the
            // activity stays where it is.
            try {
                val goToMarket = Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(setDeviceUpdateUri(activity)))
                activity.startActivity(goToMarket)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * The "Update now" button opens the update page. The "Remind" button runs the given task,
         * so the caller decides what reminding means.
         */
        @JvmStatic
        fun showShouldUpdateDialog(activity: Activity, task: Callable<Void>) {
            //Remember when the user was last reminded to update
            activity.getSharedPreferences("deviceDetails", Context.MODE_PRIVATE)
                .edit()
                .putLong("lastReminderUnixTime", System.currentTimeMillis())
                .apply()

            // Starts from the app's shared builder setup, then adds buttons and a message directly
            // on the created dialog.
            val alertDialog: AlertDialog =
                AcUtils.initAlertDialogBuilder(activity).create()

            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                LanguageManager.getString(activity, "button_update_now"),
                DialogInterface.OnClickListener { _, _ -> startUpdateIntent(activity) }
            )

            alertDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                LanguageManager.getString(activity, "button_text_remind"),
                DialogInterface.OnClickListener { _, _ -> task.call() }
            )

            val versionUpdater = Utils.getVersionUpdateSettings(activity)

            // A positive blocked date switches to the message that names when the app will be
            // blocked. Otherwise the plain update message is shown.
            if (versionUpdater.get_dateBlocked() > 0) {

                // The date format comes from the same preference file as the unit settings and
                // defaults to "dd.MM.yyyy". A time is appended, giving for example "dd.MM.yyyy
                // HH:mm".
                val dateFormat = activity
                    .getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE)
                    .getString("settings_datetime_format", "dd.MM.yyyy")

                // The empty time-zone argument formats in the device's default zone. If formatting
                // fails, the date part is empty and only the text and a space remain.
                val blockedDate = formatUnixTimestampToPreferred(
                    "$dateFormat HH:mm",
                    versionUpdater.get_dateBlocked(), ""
                )

                val tempString = (LanguageManager
                    .getString(activity, "error_app_needs_update2")
                        + " " + blockedDate)

                alertDialog.setMessage(tempString)
            } else {
                alertDialog.setMessage(
                    LanguageManager
                        .getString(activity, "error_app_needs_update")
                )
            }

            alertDialog.show()
        }

        //Create a simple progress dialog with a small message in case you pass the message parameter with a not-zero length
        @JvmStatic
        fun createSimpleProgressDialog(
            context: Context, message: String,
            cancelable: Boolean, onCancelCallable: Callable<Void>
        ): Dialog {

            // The Java Callable is wrapped in a lambda so it can be used as showProgressDialog's
            // cancel callback. Its result is ignored.
            return showProgressDialog(
                context,
                message,
                cancelable = cancelable,
                onCancelLambda = { onCancelCallable.call() }
            )

        }

        @JvmStatic
        fun createSimpleProgressDialog(
            context: Context,
            message: String,
            cancelable: Boolean
        ): Dialog {

            // Uses the defaults: a round progress bar, no color filter, and no cancel action even
            // when cancelable.
            return showProgressDialog(
                context,
                message,
                cancelable = cancelable
            )

        }

        /**
         * Builds the dialog from the custom layout but does not show it; the caller calls show()
         * and dismisses it.
         */
        @JvmStatic
        fun showProgressDialog(
            context: Context, message: String,
            progressBarColor: String = "",
            roundStyle: Boolean = true,
            cancelable: Boolean = false,
            onCancelLambda: () -> Unit = {}
        ): Dialog {

            val dialog = Dialog(context)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The content view must be set before the findViewById calls below, or they would find
            // nothing.
            dialog.setContentView(R.layout.custom_progress_dialog)

            val clRoot: ConstraintLayout = dialog.findViewById(R.id.clRoot)

            // Only the chosen bar is looked up and made visible; the other bar in the layout is
            // not changed here.
            val progressBar: ProgressBar =
                if (roundStyle) {
                    dialog.findViewById(R.id.pbProgressRound)
                } else {
                    dialog.findViewById(R.id.pbProgressHorizontal)
                }

            val msgTextView: TextView = dialog.findViewById(R.id.tvMessage)   //Needed to show the msg

            //The progress dialog should be about 86% of the device screen width
            val screenWidth = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt("screen_width", 0)

            val screenHeight = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt("screen_height", 0)

            // For example, a stored width of 1080 gives 929 (1080 × 0.86 = 928.8, rounded).
            val minimalWScreenSize = (screenWidth * 0.86f).roundToInt()
            // A width of 0 means recordScreenSize has not run yet, so no minimum width is set and
            // the layout's own size is used.
            if (screenWidth > 0) {
                clRoot.minWidth = minimalWScreenSize
            }

            val minimalHScreenSize = (screenWidth * 0.115f).roundToInt()
            if (screenHeight > 0) {
                clRoot.minHeight = minimalHScreenSize
            }

            // An empty message hides the text view entirely (GONE), so it takes no space and the
            // dialog shows only the bar.
            if (message.isNotEmpty()) {
                msgTextView.text = message
                msgTextView.visibility = View.VISIBLE
            } else {
                msgTextView.visibility = View.GONE
            }

            progressBar.visibility = View.VISIBLE  //Never hide the progress bar

            // Color.parseColor expects a color string such as "#FF0000"; an empty string leaves
            // the bar's default color.
            if (progressBarColor.isNotEmpty()) {

                // SRC_ATOP tints only the drawable's drawn pixels, keeping its shape and
                // transparency.
                progressBar.indeterminateDrawable.setColorFilter(
                    Color.parseColor(progressBarColor),
                    PorterDuff.Mode.SRC_ATOP
                )

            }

            // Indeterminate mode makes the bar animate without a progress value, because none is
            // ever set here.
            progressBar.isIndeterminate = true


            //The dialog can only be cancelled by the user when requested
            dialog.setCancelable(cancelable)

            // The cancel listener is attached only when cancelable, so onCancelLambda never runs
            // for a dialog the user cannot cancel.
            if (cancelable) {

                /*
         * In case it is cancellable, we need to specify what happens after the user cancels
         * the progress dialog
         * */
                dialog.setOnCancelListener(DialogInterface.OnCancelListener { onCancelLambda() })

            }

            return dialog

        }

        /**
         * Stores the display size in pixels under the keys showProgressDialog reads. It should run
         * once an activity is available, before any progress dialog is built.
         */
        @JvmStatic
        fun recordScreenSize(activity: Activity) {
            val displaymetrics = DisplayMetrics()
            // DisplayMetrics is filled in place by getMetrics; the default display gives the
            // current orientation's width and height.
            activity.windowManager.defaultDisplay.getMetrics(displaymetrics)

            PreferenceManager
                .getDefaultSharedPreferences(activity)
                .edit()
                .putInt("screen_width", displaymetrics.widthPixels)
                .apply()

            // The height is written in a separate edit; both writes are asynchronous apply()
            // calls.
            PreferenceManager
                .getDefaultSharedPreferences(activity)
                .edit()
                .putInt("screen_height", displaymetrics.heightPixels)
                .apply()

        }

        @JvmStatic
        fun startScanAppUploaderService(context: Context) {

            // Runs the package-level function of the same name on Dispatchers.Default, off the
            // caller's thread.
            GlobalScope.launch {
                com.melvetor.mobile.scanapp.kotlin.utilities.startScanAppUploaderService(context)
            }

        }

        @JvmStatic
        fun startObserverForWorkerResult(
            activity: Activity,
            targetWorkerTag: String,
            expectedResult: WorkInfo.State,
            task: Callable<Void>
        ) {

            // The activity must implement LifecycleOwner or the cast fails. Observation stops when
            // the activity is destroyed.
            WorkManager.getInstance().getWorkInfosByTagLiveData(targetWorkerTag)
                .observe(activity as LifecycleOwner, Observer<List<WorkInfo>> { workInfos ->
                    //Run the task once a worker with the tag reaches the expected state
                    if (workInfos != null && workInfos.any { it.state == expectedResult }) {
                        // The task runs on every update in which any worker with the tag is in the
                        // expected state, so it may run more than once.
                        task.call()
                    }
                })

        }

        @JvmStatic
        fun changeDrawableColor(
            drawable: Drawable,
            colorHEX: String
        ): Drawable {

            // An invalid color string makes parseColor throw, and the catch below then returns the
            // drawable passed in.
            try {

                // mutate() gives this drawable its own state, so recoloring does not change other
                // drawables loaded from the same resource.
                var img = drawable.mutate()

                //Each drawable type sets its color differently
                when (img) {

                    is ShapeDrawable -> {

                        img = img as ShapeDrawable //To access attributes
                        img.paint.color = Color.parseColor(colorHEX)

                    }
                    is GradientDrawable -> {
                        img = img as GradientDrawable //To access attributes
                        img.setColor(Color.parseColor(colorHEX))
                    }

                    is ColorDrawable -> {
                        img = img as ColorDrawable //To access attributes
                        img.color = Color.parseColor(colorHEX)
                    }

                }

                // Drawable types other than the three handled above come back mutated but not
                // recolored.
                return img

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return drawable

        }

        /**
         * Each barcode becomes one string element in list order. For example, ["A1","B2"] gives
         * ["A1","B2"] as JSON text; parseBarcodesFromJSON reverses this.
         */
        fun serializeBarcodesToJSON(barcodes: ArrayList<String>): String {

            val jsonArray = JSONArray()
            for (barcode in barcodes) {
                jsonArray.put(barcode)
            }

            return jsonArray.toString()

        }

        //Parses a JSON array of barcodes, returns an empty list when the input is empty or invalid
        fun parseBarcodesFromJSON(data: String): ArrayList<String> {

            // Items are added one at a time, so a failure partway through returns the barcodes
            // read before it.
            val barcodesList = ArrayList<String>()
            try {
                if (data.isNotEmpty()) { //if empty , just return empty list

                    val jsonArray = JSONArray(data)

                    for (i in 0 until jsonArray.length()) {

                        // getString returns the text form of any non-null element, so numbers in
                        // the array also come back as strings.
                        barcodesList.add((jsonArray.getString(i)))

                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return barcodesList

        }

        /**
         * Reads only this process's importance, so other processes in the app are not considered.
         */
        @JvmStatic
        fun isAppInForeground(): Boolean {
            val appProcessInfo = ActivityManager.RunningAppProcessInfo()

            //Get the current process info and existing states
            ActivityManager.getMyMemoryState(appProcessInfo)

            //The app is in foreground when its process has foreground importance
            return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }

        //Gets the provided date as a String and returns the UnixTimeStamp representative in long
        fun getUnixTimeStampFromString(
            inputFormat: String = "dd-MM-yyyy",
            inputDate: String,
            fromTimezone: String = ""
        ): Long {

            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            val formatter = SimpleDateFormat(inputFormat, Locale.getDefault())

            //Parse in the given time zone when one is provided
            if (fromTimezone.isNotEmpty()) {
                // Without a time zone the device default is used. An unknown zone ID makes
                // TimeZone fall back to GMT.
                formatter.timeZone = TimeZone.getTimeZone(fromTimezone)
            }

            // inputDate must match inputFormat; a mismatch throws ParseException to the caller, as
            // it is not caught here. The result is in milliseconds since the epoch.
            return formatter.parse(inputDate)?.time ?: 0L
        }

        /**
         * Expects the timestamp in milliseconds, since it is set as timeInMillis. Any failure,
         * such as an invalid pattern, returns "".
         */
        @JvmStatic
        fun formatUnixTimestampToPreferred(
            outputFormat: String, unixTimestamp: Long,
            toTimezone: String = ""
        ): String {

            return try {

                val value = Calendar.getInstance().apply {
                    timeInMillis = unixTimestamp
                }

                val formatter = SimpleDateFormat(outputFormat, Locale.getDefault())

                // A failure in setting the zone is only printed, and formatting continues in the
                // device's default zone.
                try {
                    if (toTimezone.isNotEmpty()) {
                        formatter.timeZone = TimeZone.getTimeZone(toTimezone)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                formatter.format(value.time)

            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

        }

        @JvmStatic
        fun checkCameraHardware(context: Context): Boolean {
            // Checks only the declared system feature; it does not open or test a camera.
            return context.packageManager.hasSystemFeature(
                PackageManager.FEATURE_CAMERA
            )
        }

        /**
         * Returns the system HTTP agent followed by " AgentTag/<tag>", or "" when either part is
         * missing, so callers must handle an empty result.
         */
        fun getUserAgentWithAgentTag(context: Context): String {

            val byDefaultUserAgent = System.getProperty("http.agent") ?: ""
            // The current agent is read on each call, so the tag reflects whoever is signed in at
            // that moment.
            val agent = AcUtils.GetCurrentAgent(context)
            val agentTag = agent.get_tag() ?: ""

            return if (byDefaultUserAgent.isNotEmpty() && agentTag.isNotEmpty()) {
                "$byDefaultUserAgent AgentTag/$agentTag"
            } else {
                ""
            }

        }

    }
}
