/*
 * Mirrors each non-null container list into the fragment's localAssignedToMeList, then redraws the
 * list view and shows or hides the error text. The fragment owns that list and the adapter is
 * built on it, so the observer changes the list in place instead of replacing it. Whether the
 * error shows also depends on the static ContainersActivity.callMade flag.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;
import com.melvetor.mobile.scanapp.ui.core.ContainerListAdapter;

import java.util.ArrayList;

/**
 * Observes the assigned-to-me container list and copies each update, empty or not, into the fragment's
 * list, which the adapter displays.
 */
class AssignedToMeObserver implements Observer<ArrayList<Container>> {

    final AssignedToMeFragment fragment;
    final ListView lvContainers;
    final ContainerViewModel containerViewModel;
    final TextView tvError;

    AssignedToMeObserver(AssignedToMeFragment fragment, ListView lvContainers, ContainerViewModel containerViewModel, TextView tvError){
        this.fragment = fragment;
        this.lvContainers = lvContainers;
        this.containerViewModel = containerViewModel;
        this.tvError = tvError;
    }

    @Override
    public void onChanged(@Nullable ArrayList<Container> containers) {
        // An empty update clears the fragment's list as well, so items no longer assigned leave
        // the screen.
        if (containers != null) {
            // Refilled in place because this same list object is handed to the adapter below, and
            // notifyDataSetChanged then redraws from it.
            fragment.localAssignedToMeList.clear();
            fragment.localAssignedToMeList.addAll(containers);
            if (lvContainers.getAdapter() != null) {
                ((ContainerListAdapter) (lvContainers.getAdapter())).notifyDataSetChanged();
            } else {
                lvContainers.setAdapter(new ContainerListAdapter(fragment.getContext(), fragment.localAssignedToMeList, containerViewModel, "assigned_to_me"));
            }
        }
        // Runs even for a null update; an empty list shows no error while callMade is false.
        if (fragment.localAssignedToMeList.size()==0 && ContainersActivity.callMade) {
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }
    }
}
