/*
 * Pages the all-available container list. onScroll copies the list's position counts into the
 * fragment's fields. onScrollStateChanged reads them back and starts a GetContainersAsyncTask for
 * more containers when the last row is visible and scrolling has stopped.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.os.AsyncTask;
import android.widget.AbsListView;

import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;
import com.melvetor.mobile.scanapp.service.GetContainersAsyncTask;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

class ContainerScrollListener implements AbsListView.OnScrollListener {

    final AllAvailableFragment fragment;
    final ContainerViewModel containerViewModel;

    ContainerScrollListener(AllAvailableFragment fragment, ContainerViewModel containerViewModel) {
        this.fragment = fragment;
        this.containerViewModel = containerViewModel;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load more containers once scrolling stops at the end of the list
        if((fragment.firstVisibleItem+fragment.visibleItemCount) == fragment.totalItemCount && scrollState == 0) {
            // Scroll state 0 is SCROLL_STATE_IDLE. For example, first 10 plus 8 visible equals a
            // total of 18, which triggers a fetch. There is no guard here, so every idle stop at
            // the bottom starts another task. A list short enough to fit fully on screen also
            // matches on every idle stop.
            GetContainersAsyncTask task = new GetContainersAsyncTask(fragment.getActivity(),
                    containerViewModel,"call_for_all_available",true,
                    false, true);

            if (!(task instanceof AsyncTask)) task.execute();
            else AsyncTaskInstrumentation.execute(task);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored on the fragment because onScrollStateChanged does not receive these counts.
        fragment.firstVisibleItem = firstVisibleItem;
        fragment.visibleItemCount = visibleItemCount;
        fragment.totalItemCount = totalItemCount;
    }
}
