/*
 * Singleton no-op lambda for places that need a cancel action.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

// Class EmptyCancelAction
internal object EmptyCancelAction: () -> Unit {
    override fun invoke() {
    }
}
