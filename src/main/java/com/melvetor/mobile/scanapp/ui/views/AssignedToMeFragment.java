/*
 * Builds the assigned-to-me tab: a list and an empty-data text. A scroll listener and an observer
 * of the assigned containers are attached, each handed this fragment and the ContainerViewModel
 * owned by the hosting activity. The observer is tied to the view's lifecycle, so a recreated view
 * registers a new one and the old one stops.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * "Assigned to me" tab of ContainersActivity: the agent's containers, paged on scroll; a selected
 * one is returned by the activity's plus button.
 */
public class AssignedToMeFragment extends Fragment {

    final ArrayList<Container> localAssignedToMeList = new ArrayList<>();
    int firstVisibleItem, visibleItemCount, totalItemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assigned_to_me, container, false);
        // Taken from the activity, so it is the same instance the all-available tab uses.
        ContainerViewModel containerViewModel = ViewModelProviders.of(getActivity()).get(ContainerViewModel.class);

        ListView lvContainers = view.findViewById(R.id.lvContainers);
        TextView tvError = view.findViewById(R.id.tvError);
        tvError.setText(LanguageManager.getString(getContext(), "no_data_found"));

        lvContainers.setOnScrollListener(new AssignedToMeScrollListener(this, containerViewModel));
        containerViewModel.getAssignedToMe().observe(getViewLifecycleOwner(), new AssignedToMeObserver(this, lvContainers, containerViewModel, tvError));
        return view;
    }
}
