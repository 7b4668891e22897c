/*
 * Pages a RecyclerView as it scrolls. onScrolled calls the subclass's onLoadMore when the list end
 * nears, then stays blocked until the item count grows.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class LazyScrollListener : RecyclerView.OnScrollListener() {

    /**
     * mLoading starts true, so the first scroll only records the current count in mPreviousTotal.
     */
    private var mPreviousTotal = 0
    private var mLoading = true

    abstract fun onLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = recyclerView.childCount
        val totalItemCount = recyclerView.layoutManager?.itemCount
        var firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        if (totalItemCount != null) {
            // If the count has not grown (still 20 after a load at 20), loading stays set, so
            // repeated scrolls fire no duplicate loads.
            if (mLoading && totalItemCount > mPreviousTotal) {
                mLoading = false
                mPreviousTotal = totalItemCount
            }
            // load the next page once the end of the list is within 5 items of the visible range
            if (!mLoading && totalItemCount - visibleItemCount <= firstVisibleItem + 5) {
                onLoadMore()
                mLoading = true
            }
        }
    }
}
