/*
 * Bridges ItemTouchHelper gestures to an ItemTouchHelperAdapter: drag moves and swipes are
 * forwarded by adapter position, and the holder is told when it is picked up and when the gesture
 * ends.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities.recycleViewHelpers

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Moves and dismisses the rows whose holder is an ItemTouchHelperViewHolder; other rows stay put.
 * Drags start only through OnStartDragListener, never by long press.
 */
class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // 0 means this row can neither be dragged nor swiped.
        if (viewHolder !is ItemTouchHelperViewHolder) return 0
        // Vertical drag reorders rows, and a sideways swipe in either direction dismisses one.
        return makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.START or ItemTouchHelper.END
        )
    }

    override fun canDropOver(
        recyclerView: RecyclerView,
        current: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = adapter.canDropOver(recyclerView, current, target)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // The idle call comes when a gesture ends, often with a null holder, so only the start is
        // reported here; clearView reports the end.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is ItemTouchHelperViewHolder) {
            viewHolder.onItemSelected()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // super first resets the view left by the drag or swipe, and then the holder is told the
        // gesture is over.
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is ItemTouchHelperViewHolder) {
            viewHolder.onItemClear()
        }
    }
}
