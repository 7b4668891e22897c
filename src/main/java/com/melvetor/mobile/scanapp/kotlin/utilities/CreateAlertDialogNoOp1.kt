/*
 * Parameterless function object whose invoke does nothing, for empty callbacks.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

internal object CreateAlertDialogNoOp1: () -> Unit {

    override fun invoke() {
    }
}
