/*
 * Dialog button listener that ignores the dialog and button index and simply runs its lambda.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.DialogInterface

internal class CreateAlertDialogClickListener2(
        private val b2Lambda: () ->Unit)
    : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        b2Lambda.invoke()
    }
}
