/*
 * Wraps a Callable as a Kotlin function. Invoking it calls the Callable and discards the result.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import java.util.concurrent.Callable

internal class CreateSimpleProgressDialogCancel(
        private val onCancelCallable: Callable<*>)
    : () -> Unit {

    override fun invoke() {
        onCancelCallable.call()
    }
}
