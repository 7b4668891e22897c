package com.melvetor.mobile.scanapp.kotlin.utilities

import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import java.util.concurrent.Callable

/**
 * Calls task when the first WorkInfo reaches expectedResult; later entries are ignored, and every
 * matching update calls it again.
 */
internal class WorkerResultObserver<T>(private val expectedResult: WorkInfo.State, private val task: Callable<T>) : Observer<MutableList<WorkInfo>> {

    // onChanged accepts nullable argument while workInfoList in code below is nonnull - that is why if works (will show warning)
    override fun onChanged(workInfoList: MutableList<WorkInfo>?) {
        if (workInfoList != null && workInfoList.isNotEmpty() && workInfoList[0] != null) {
            if (workInfoList[0].state == expectedResult) {
                task.call()
            }
        }
    }
}
