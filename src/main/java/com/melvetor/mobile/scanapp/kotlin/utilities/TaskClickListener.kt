/*
 * Dismisses the dialog, then calls the optional Callable; a null task is skipped and any exception
 * it throws is printed.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.DialogInterface

import java.util.concurrent.Callable

internal class TaskClickListener(private val task: Callable<Void>?): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        try {
            task?.call()
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }
}
