/*
 * Holds an optional AlertDialog assigned from outside; showImageAlertDialog shows it and does
 * nothing while it is null.
 */
package com.melvetor.mobile.scanapp.kotlin.view_models

import android.app.AlertDialog
import android.app.Application

import androidx.lifecycle.AndroidViewModel

class CertificationsViewModel(application: Application) : AndroidViewModel(application) {
    var imageAlertDialog: AlertDialog?=null
    fun showImageAlertDialog(){
        this.imageAlertDialog?.show();
    }
}
