/*
 * Builds the container name tab on the same activity-scoped view model as the id tab. The chosen
 * template's name and tag are held in that view model's LiveData. onActivityResult writes both
 * values when a pick comes back, and an observer updates tvContainerSpinner with them.
 * finishedPackage reads both values to return the tag and, if asked, remember the pair.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.AddToContainerViewModel;

import melvetor.mobile.scanapp.app.R;

/**
 * "Container name" tab of AddToContainerActivity: a container template is picked in
 * AvailableContainersActivity (request 1358) and its tag is returned to the caller.
 */
public class ContainerNameFragment extends Fragment {

    SharedPreferences preferences;
    /**
     * Shared with ContainerIdFragment through getActivity(), so the remember setting is one value
     * for both tabs.
     */
    AddToContainerViewModel addToContainerViewModel;
    CheckBox cbRememberSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_name, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        addToContainerViewModel = ViewModelProviders.of(getActivity()).get(AddToContainerViewModel.class);

        TextView tvContainerSpinner = view.findViewById(R.id.tvContainerSpinner);
        tvContainerSpinner.setHint(LanguageManager.getString(getContext(), "available_containers"));
        // The text view serves as the picker's button; its click goes to
        // ContainerNameAvailableContainersClickListener.
        tvContainerSpinner.setOnClickListener(new ContainerNameAvailableContainersClickListener(this));
        // The observer is given the text view, and it is registered on the view's lifecycle so it
        // stops when the view is destroyed.
        addToContainerViewModel.getContainerTemplateName().observe(getViewLifecycleOwner(), new ContainerNameSpinnerObserver(this, tvContainerSpinner));

        cbRememberSelection = view.findViewById(R.id.cbRememberSelection);
        cbRememberSelection.setText(LanguageManager.getString(getContext(), "remember_selection"));
        ContainerNameRememberCheckListener checkListener = new ContainerNameRememberCheckListener(this);
        addToContainerViewModel.getShouldRememberIdOrName().observe(getViewLifecycleOwner(), new ContainerNameRememberObserver(this, checkListener));

        Button bDone = view.findViewById(R.id.bDone);
        bDone.setText(LanguageManager.getString(getContext(), "button_text_done"));
        bDone.setOnClickListener(new ContainerNameFinishClickListener(this));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass, so a cancelled pick, a null intent or a reply without
        // templateTag keeps the previous choice. Only templateTag is checked, so name is written
        // even when it is absent.
        if (requestCode == 1358 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("templateTag")) {
            // Name is set before tag, so observers of the name see the new name while the tag
            // still holds the old one.
            addToContainerViewModel.getContainerTemplateName().setValue(data.getStringExtra("name"));
            addToContainerViewModel.getContainerTemplateTag().setValue(data.getStringExtra("templateTag"));
        }
    }

    /** Returns the chosen template's tag to the caller, remembering the choice when asked to. */
    void finishedPackage() {
        String name = addToContainerViewModel.getContainerTemplateName().getValue();
        String tag = addToContainerViewModel.getContainerTemplateTag().getValue();
        // An empty tag means no template was picked, so a toast is shown and the tab stays open.
        if (tag.length() == 0) {
            Toast.makeText(getContext(), LanguageManager.getString(getContext(), "no_container_alert"), Toast.LENGTH_LONG).show();
            return;
        }
        AcUtils.DeleteSavedContainerData(getContext());
        // Name and tag are written in one edit, so the remembered pair cannot be half updated.
        if (cbRememberSelection.isChecked())
            preferences.edit().putString("selected_container_template_name", name)
                    .putString("selected_container_template_tag", tag).apply();
        Intent result = new Intent();
        // Only the tag goes back to the caller; the name serves for display and remembering.
        result.putExtra(AddToContainerActivity.TEMPLATE_TAG, tag);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
