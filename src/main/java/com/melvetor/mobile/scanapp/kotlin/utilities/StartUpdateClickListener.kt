/*
 * Dialog button handler that dismisses the dialog before starting the update intent for the held
 * activity.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.app.Activity
import android.content.DialogInterface

internal class StartUpdateClickListener(private val activity: Activity): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        KotlinUtils.startUpdateIntent(activity)
    }
}
