/*
 * Shared stateless click listener that only dismisses the dialog, ignoring which button was
 * pressed.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.DialogInterface

// Class DismissClickListener
internal object DismissClickListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
