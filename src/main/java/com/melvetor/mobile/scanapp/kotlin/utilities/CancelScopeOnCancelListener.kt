package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.DialogInterface

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Class: CancelScopeOnCancelListener
// Purpose: cancels the Job of the given scope, failing if the scope has no Job in its context
internal class CancelScopeOnCancelListener(private val scope: CoroutineScope): DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        try {
            // A scope without a Job throws here and is only logged, so the dialog's cancel then
            // stops nothing.
            scope.coroutineContext[Job]?.cancel()
                ?: throw IllegalStateException("Scope cannot be cancelled because it does not have a job: $scope")
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }
}
