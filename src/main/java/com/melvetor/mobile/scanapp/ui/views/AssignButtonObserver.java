/*
 * Keeps the assign-to-me button in step with the container selected in the all-available list. The
 * button is hidden when no real container is selected, half transparent when the container already
 * belongs to the fragment's currentAgentTag, and fully opaque otherwise.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;

class AssignButtonObserver implements Observer<Container> {
    final AllAvailableFragment fragment;
    final Button bAssignToMe;

    AssignButtonObserver(AllAvailableFragment fragment, Button bAssignToMe) {
        this.fragment = fragment;
        this.bAssignToMe = bAssignToMe;
    }

    @Override
    public void onChanged(Container container) {
        // The literal string "null" is treated the same as an empty tag, meaning nothing is
        // selected.
        if (container.get_tag().equals("") || container.get_tag().equals("null"))
            bAssignToMe.setVisibility(View.INVISIBLE);
        else {
            // Dimmed when the container is already assigned to the current agent
            if (container.get_assignedToTag().equals(fragment.currentAgentTag)) {
                bAssignToMe.setVisibility(View.VISIBLE);
                bAssignToMe.setAlpha(0.5f);
            } else {
                bAssignToMe.setVisibility(View.VISIBLE);
                bAssignToMe.setAlpha(1.0f);
            }
        }
    }

}
