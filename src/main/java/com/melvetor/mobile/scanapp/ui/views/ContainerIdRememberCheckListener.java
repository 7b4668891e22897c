/*
 * Saves each change of the remember-selection checkbox to the fragment's SharedPreferences under
 * the key also written by ContainerNameRememberCheckListener. The write uses asynchronous apply,
 * and the value is then pushed into the view model's shouldRememberIdOrName LiveData.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class ContainerIdRememberCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ContainerIdFragment fragment;

    ContainerIdRememberCheckListener(ContainerIdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferences.Editor preferencesEditor = fragment.preferences.edit();

        preferencesEditor.putBoolean("remember_selection_container_id_or_name", isChecked);
        preferencesEditor.apply();
        fragment.addToContainerViewModel.getShouldRememberIdOrName().setValue(isChecked);
    }
}
