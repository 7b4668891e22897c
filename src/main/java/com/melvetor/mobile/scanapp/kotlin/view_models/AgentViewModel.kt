/*
 * Holds an optional image dialog and three photo request codes for the agent screen, and shows the
 * dialog only after something has assigned it.
 */
package com.melvetor.mobile.scanapp.kotlin.view_models

import android.app.AlertDialog
import android.app.Application

import androidx.lifecycle.AndroidViewModel

class AgentViewModel(application: Application): AndroidViewModel(application) {

    var imageAlertDialog: AlertDialog? = null

    val avatarPhotoRequestCode = 1100
    val customPhotoRequestCode = 1101
    val licensePhotoRequestCode = 1102

    fun showImageAlertDialog() {
        if (imageAlertDialog != null) {
            imageAlertDialog!!.show()
        }
    }

}
