/*
 * Adapts a Kotlin lambda into a dialog cancel listener, calling it on each cancel.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.DialogInterface

// Class DialogCancelListener
internal class DialogCancelListener(private val onCancelLambda: () -> Unit): DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        onCancelLambda()
    }
}
