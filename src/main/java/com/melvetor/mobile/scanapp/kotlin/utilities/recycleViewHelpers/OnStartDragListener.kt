/*
 * Callback through which a RecyclerView view holder is handed over to start a drag.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities.recycleViewHelpers

import androidx.recyclerview.widget.RecyclerView

interface OnStartDragListener {

    fun onStartDrag(viewHolder : RecyclerView.ViewHolder)


}
