/*
 * Runs Android runtime permission checks for one Activity. checkPermission sorts each permission
 * that is not yet granted into one of three lists: permissions to send to the app settings,
 * permissions that need a rationale, and permissions being asked for the first time. A
 * per-permission flag in SharedPreferences tells first-time asks apart from blocked ones. Only one
 * action is then taken: a settings dialog, a rationale dialog followed by a request, or a plain
 * system request. The granted callback runs directly only when nothing is missing. After a system
 * request, the grant results are meant to be passed to onRequestResultHandler, which chooses the
 * callback to run.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.Manifest
import android.app.Activity
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager

import androidx.core.app.ActivityCompat

import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.LanguageManager

import java.util.concurrent.Callable

class PermissionsManager(val activity: Activity) {
    /**
     * Holds one boolean per permission name, keyed by the permission string itself; a missing key
     * reads as true, meaning the permission was never asked for.
     */
    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)

    fun checkPermission(permissions: Array<String>, requestCode: Int, callbackForGranted: Callable<Void>) {

        val permissionsThatNeedToBeAsked = mutableListOf<String>()
        val permissionsThatNeedToHaveRationale = mutableListOf<String>()
        val permissionsThatNeedToSendUserToPlatformSettings = mutableListOf<String>()

        // Below API 23 shouldAskForPermission is always false, so all three lists stay empty and
        // control falls through to the granted callback.
        permissions.forEach { permission ->
            if (shouldAskForPermission(permission)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    permissionsThatNeedToHaveRationale.add(permission)
                } else {
                    // Asked before without a rationale being offered: the user has to grant it in the settings
                    if (isFirstTimeAsking(permission)) {
                        // The flag is cleared before the system request is made. A later call that
                        // gets no rationale for this permission, which is how the platform reports
                        // a permanent denial, then falls into the settings list.
                        setFirstTimeAsking(permission, false)
                        permissionsThatNeedToBeAsked.add(permission)
                    } else {
                        permissionsThatNeedToSendUserToPlatformSettings.add(permission)
                    }
                }
            }
        }

        // The settings dialog takes precedence over rationale and plain requests, and it lists
        // only the blocked permissions.
        if (permissionsThatNeedToSendUserToPlatformSettings.isNotEmpty()) {
            showSettingsDialog(ArrayList(permissionsThatNeedToSendUserToPlatformSettings))
            return
        }

        if (permissionsThatNeedToHaveRationale.isNotEmpty()) {
            showRationale(ArrayList(permissionsThatNeedToHaveRationale)) {
                // Runs only if the user presses OK. The whole original array is requested, already
                // granted permissions included, not just the ones that needed a rationale.
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            }
            return
        }

        if (permissionsThatNeedToBeAsked.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
            return
        }

        // Reached only when every permission is already granted or the device runs below API 23;
        // no system callback follows in this case.
        callbackForGranted.call()
    }

    private fun showSettingsDialog(permissions: ArrayList<String>) {
        // Builds a string such as ", Camera, Storage." and then drops the first character. Fine
        // and coarse location share one label, so Location is listed once. An unknown permission
        // maps to "", and contains("") is always true, so it is skipped.
        var permissionsDenied = ""
        permissions.forEach { permission ->
            if (!permissionsDenied.contains(getReadablePermissionText(permission)))
                permissionsDenied += ", ${getReadablePermissionText(permission)}"
        }
        permissionsDenied += "."

        AcUtils.initAlertDialogBuilder(activity).setTitle(LanguageManager.getString(activity,"missing_permissions"))
                .setMessage(LanguageManager.getString(activity,"denied_permissions_warning")+": " + permissionsDenied.substring(1))
                .setCancelable(false)
                .setNegativeButton(LanguageManager.getString(activity,"button_text_cancel")) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(LanguageManager.getString(activity,"open_location_settings")) { dialog, _ ->
                    goToSettings()
                    dialog.dismiss()
                }
                .show()
    }

    private fun shouldAskForPermission(permission: String): Boolean {
        return needToAskForPermissions() && ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
    }

    private fun needToAskForPermissions(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    private fun isFirstTimeAsking(permission: String): Boolean {
        // Defaults to true, so a permission that has never been stored counts as a first-time ask.
        return sharedPreferences.getBoolean(permission, true)
    }

    private fun setFirstTimeAsking(permission: String, isFirstTime: Boolean) {
        sharedPreferences.edit().putBoolean(permission, isFirstTime).apply()
    }

    private fun getRationale(permission: String): String {
        return when (permission) {
            // Both location permissions map to the same text, which lets showRationale's contains
            // check list location only once.
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> LanguageManager.getString(activity,"location_always_and_in_use")
            Manifest.permission.READ_PHONE_STATE -> LanguageManager.getString(activity,"phone_rationale")
            Manifest.permission.CAMERA -> LanguageManager.getString(activity,"camera_rationale")
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> LanguageManager.getString(activity,"storage_rationale")
            else -> ""
        }
    }

    /**
     * Entries are deduplicated by rationale text, not by label. A permission whose rationale is ""
     * is always skipped, because every string contains "".
     */
    private fun showRationale(permissions: ArrayList<String>, callback: () -> Unit) {
        var message = ""
        permissions.forEach { permission ->
            if (!message.contains(getRationale(permission))) {
                message += getReadablePermissionText(permission) + "\n"
                message += getRationale(permission) + "\n"
            }
        }

        val builder = AcUtils.initAlertDialogBuilder(activity)
        builder.setTitle(LanguageManager.getString(activity,"missing_permissions"))
                .setCancelable(false)
                .setMessage(message)
        // OK runs the callback, the system request, before dismissing. Cancel only dismisses, so
        // no request is made and neither result handler is ever called.
        builder.setPositiveButton(LanguageManager.getString(activity,"button_text_ok")) { dialog, _ ->
            callback();
            dialog.dismiss()
        }.setNegativeButton(LanguageManager.getString(activity,"button_text_cancel")) { dialog, _ ->
            dialog.dismiss()
        }
        builder.create().show()
    }

    private fun goToSettings() {
        val myAppSettings = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI points the details screen at this app, where the user can switch on the
        // blocked permissions.
        myAppSettings.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(myAppSettings)
    }

    /**
     * Calls the granted callback only when the results are non-empty and none is
     * PERMISSION_DENIED. On an empty or partly denied result, nothing is called.
     */
    fun onRequestResultHandler(grantedResults: IntArray, callbackForGranted: Callable<Void>) {
        val deniedPermissions = grantedResults.filter { it == PackageManager.PERMISSION_DENIED }
        // True when no entry is denied, despite its name.
        val permissionsDenied = deniedPermissions.isEmpty()

        if (grantedResults.isNotEmpty() && permissionsDenied) {
            callbackForGranted.call()
        }
    }

    /**
     * Like the two-argument handler, except that any denied entry runs callbackForDenied. An empty
     * results array runs neither callback.
     */
    fun onRequestResultHandler(grantedResults: IntArray, callbackForGranted: Callable<Void>, callbackForDenied: Callable<Void>) {
        val deniedPermissions = grantedResults.filter { it == PackageManager.PERMISSION_DENIED }
        val permissionsDenied = deniedPermissions.isEmpty()

        if (grantedResults.isNotEmpty()) {
            if (permissionsDenied) {
                callbackForGranted.call()
            } else {
                callbackForDenied.call()
            }
        }
    }

    private fun getReadablePermissionText(permission: String): String {
        return when (permission) {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> LanguageManager.getString(activity,"title_location")
            Manifest.permission.READ_PHONE_STATE -> LanguageManager.getString(activity, "phone")
            Manifest.permission.CAMERA -> LanguageManager.getString(activity,"camera")
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> LanguageManager.getString(activity,"storage")
            else -> ""
        }
    }

    /**
     * Fixed request codes 1111 to 1116, all distinct, read through value.
     */
    enum class RequestCodes(val value: Int) {
        WriteExternal(1111),
        PhoneState(1112),
        UseBarcodeScanner(1113),
        TakePhoto(1114),
        LocationStart(1115),
        LocationShareMyPosition(1116)
    }
}
