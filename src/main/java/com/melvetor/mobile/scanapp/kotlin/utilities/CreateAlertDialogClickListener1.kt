/*
 * Dialog button listener that ignores the dialog and button index and just runs its lambda.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.DialogInterface

internal class CreateAlertDialogClickListener1(
        private val b1Lambda: () ->Unit)
    : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        b1Lambda.invoke()
    }
}
