/*
 * Builds the all-available tab. It inflates the list, the empty-data text and the assign button,
 * then wires them to the ContainerViewModel owned by the hosting activity. The scroll listener,
 * the click listener and both observers are each handed this fragment and that view model. The
 * observers follow the view's lifecycle, so they stop when the view is destroyed even if the
 * fragment lives on.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * "All available" tab of ContainersActivity: every container of the action center, paged on
 * scroll, with "assign to me" for the selected one.
 */
public class AllAvailableFragment extends Fragment {

    /**
     * The current agent's tag, read again each time the view is created.
     */
    String currentAgentTag;
    final ArrayList<Container> localAllAvailableList = new ArrayList<>();
    int firstVisibleItem, visibleItemCount, totalItemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_available, container, false);
        // Scoped to the activity rather than the fragment, so this tab shares its containers and
        // selection with the activity and the other tab.
        ContainerViewModel containerViewModel = ViewModelProviders.of(getActivity()).get(ContainerViewModel.class);
        currentAgentTag = AcUtils.GetCurrentAgent(getContext()).get_tag();

        ListView lvContainers = view.findViewById(R.id.lvContainers);
        TextView tvError = view.findViewById(R.id.tvError);
        tvError.setText(LanguageManager.getString(getContext(), "no_data_found"));
        Button bAssignToMe = view.findViewById(R.id.bAssignToMe);
        bAssignToMe.setText(LanguageManager.getString(getContext(), "assign_to_me"));

        bAssignToMe.setOnClickListener(new AssignToMeClickListener(this, containerViewModel, lvContainers));
        lvContainers.setOnScrollListener(new ContainerScrollListener(this, containerViewModel));
        containerViewModel.getAllAvailable().observe(getViewLifecycleOwner(), new ContainerListObserver(this, lvContainers, containerViewModel, tvError));
        containerViewModel.getSelectedContainer_allAvailable().observe(getViewLifecycleOwner(), new AssignButtonObserver(this, bAssignToMe));
        return view;
    }
}
