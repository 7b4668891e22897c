/*
 * Pushes each all-available container list from the view model into the fragment's
 * localAllAvailableList and its ListView. It also toggles tvError depending on whether anything
 * can be shown.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;
import com.melvetor.mobile.scanapp.ui.core.ContainerListAdapter;

import java.util.ArrayList;

class ContainerListObserver implements Observer<ArrayList<Container>> {
    final AllAvailableFragment fragment;
    final ListView lvContainers;
    final TextView tvError;
    final ContainerViewModel containerViewModel;

    ContainerListObserver(AllAvailableFragment fragment, ListView lvContainers,
                          ContainerViewModel containerViewModel, TextView tvError) {
        this.fragment = fragment;
        this.lvContainers = lvContainers;
        this.containerViewModel = containerViewModel;
        this.tvError = tvError;
    }
    @Override
    public void onChanged(ArrayList<Container> containers) {
        // An empty update clears the previous local list. The adapter is created once, and later
        // updates only notify it, since it holds that same list.
        if (containers.size() > 0 ) {
            fragment.localAllAvailableList.clear();
            fragment.localAllAvailableList.addAll(containers);
            if (lvContainers.getAdapter() != null)
                ((ContainerListAdapter)lvContainers.getAdapter()).notifyDataSetChanged();
            else
                lvContainers.setAdapter(new ContainerListAdapter(fragment.getContext(),
                        fragment.localAllAvailableList, containerViewModel, "all_available"));
        } else {
            fragment.localAllAvailableList.clear();
            if (lvContainers.getAdapter() != null)
                ((ContainerListAdapter)lvContainers.getAdapter()).notifyDataSetChanged();
        }
        // The empty message appears only when the list is empty and the static
        // ContainersActivity.callMade flag is set. An empty list before that flag is true keeps
        // the message hidden.
        if (fragment.localAllAvailableList.size() == 0 && ContainersActivity.callMade)
            tvError.setVisibility(View.VISIBLE);
        else tvError.setVisibility(View.GONE);
    }
}
