package com.melvetor.mobile.scanapp.kotlin.utilities.recycleViewHelpers

/**
 * An interface provide two callback methods to let the ItemTouchHelper know that an item is selected or is
 * cleared, so that you can change it's UI for better UX.
 */
interface ItemTouchHelperViewHolder {

    /**
     * Called when the ItemTouchHelper first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    fun onItemSelected()


    /**
     * Called when the ItemTouchHelper has completed the move or swipe, and the active item
     * state should be cleared.
     */
    fun onItemClear()
}
