/*
 * Fetches more assigned containers when scrolling stops with the last row visible. onScroll stores
 * the scroll positions in fields of the fragment, and onScrollStateChanged reads them back because
 * it receives only the new state.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.widget.AbsListView;

import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;
import com.melvetor.mobile.scanapp.service.GetContainersAsyncTask;

//ListView ScrollListener for AssignedToMeFragment ListView
class AssignedToMeScrollListener implements AbsListView.OnScrollListener {

    final AssignedToMeFragment fragment;
    final ContainerViewModel containerViewModel;

    AssignedToMeScrollListener(AssignedToMeFragment fragment, ContainerViewModel containerViewModel){
        this.fragment = fragment;
        this.containerViewModel = containerViewModel;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // For example, first 10, visible 5 and total 15 give 10+5 == 15, so stopping there
        // fetches; a list short enough to fit on screen matches too.
        if(fragment.firstVisibleItem + fragment.visibleItemCount == fragment.totalItemCount && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            //CALL FOR CONTAINERS ASSIGNED TO ME
            GetContainersAsyncTask gcasync = new GetContainersAsyncTask(fragment.getActivity(), containerViewModel, "call_for_assigned_to_me", true, false, true);
            // A new task is built each time because an AsyncTask instance runs only once.
            gcasync.execute();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        fragment.firstVisibleItem = firstVisibleItem;
        fragment.visibleItemCount = visibleItemCount;
        fragment.totalItemCount = totalItemCount;
    }
}
