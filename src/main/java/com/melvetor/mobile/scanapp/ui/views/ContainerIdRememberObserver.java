/*
 * Mirrors the view model's remember flag onto the fragment's checkbox. The change listener is
 * removed while setChecked runs and reattached afterwards, because setChecked would otherwise call
 * it, writing preferences and setting the same LiveData again.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

class ContainerIdRememberObserver implements Observer<Boolean> {

    final ContainerIdFragment fragment;
    final CompoundButton.OnCheckedChangeListener val$cbChangedListener;

    ContainerIdRememberObserver(ContainerIdFragment fragment, CompoundButton.OnCheckedChangeListener cbChangedListener) {
        this.fragment = fragment;
        val$cbChangedListener = cbChangedListener;
    }

    @Override
    public void onChanged(@NonNull Boolean shouldRemember) {
        fragment.cbRememberSelection.setOnCheckedChangeListener(null);
        fragment.cbRememberSelection.setChecked(shouldRemember);
        fragment.cbRememberSelection.setOnCheckedChangeListener(val$cbChangedListener);
    }
}
