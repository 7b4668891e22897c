package com.melvetor.mobile.scanapp.kotlin.utilities.recycleViewHelpers

import androidx.recyclerview.widget.RecyclerView

/**
 * Implemented by the adapter whose rows SimpleItemTouchHelperCallback moves or dismisses.
 */
interface ItemTouchHelperAdapter {

    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(position: Int)

    fun canDropOver(
        recyclerView: RecyclerView,
        current: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean
}
