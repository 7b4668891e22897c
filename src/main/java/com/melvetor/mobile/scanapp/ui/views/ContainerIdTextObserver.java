/*
 * Copies a new container ID from the view model into the fragment's text field, skipping the write
 * when it already equals the field's trimmed text.
 */
package com.melvetor.mobile.scanapp.ui.views;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

class ContainerIdTextObserver implements Observer<String> {

    final ContainerIdFragment fragment;

    ContainerIdTextObserver(ContainerIdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(@NonNull String newContainerId) {
        if (!newContainerId.equals(fragment.etContainerId.getText().toString().trim()))
            fragment.etContainerId.setText(newContainerId);
    }
}
