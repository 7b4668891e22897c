/*
 * Writes each container template name the view model publishes into the TextView given at
 * construction. This includes the current value that LiveData delivers when observation starts, so
 * the label follows the chosen template.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

class ContainerNameSpinnerObserver implements Observer<String> {

    final ContainerNameFragment fragment;
    final TextView val$tvContainerSpinner;

    ContainerNameSpinnerObserver(ContainerNameFragment fragment, TextView tvContainerSpinner) {
        this.fragment = fragment;
        val$tvContainerSpinner = tvContainerSpinner;
    }

    @Override
    public void onChanged(@NonNull String containerTemplateName) {
        val$tvContainerSpinner.setText(containerTemplateName);
    }
}
