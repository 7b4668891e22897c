/*
 * Builds the container id tab. The text box, the scan button, the remember checkbox and the done
 * button all work through an AddToContainerViewModel taken from
 * ViewModelProviders.of(getActivity()). The name tab gets its view model the same way, so both
 * tabs read and write the same LiveData values. Every edit of the box is trimmed and pushed into
 * the view model's container id. finishedPackage reads the box again, validates the id and ends
 * the host activity with that id as its result.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.AddToContainerViewModel;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.BarcodeScannerActivity;

import melvetor.mobile.scanapp.app.R;

/**
 * "Container id" tab of AddToContainerActivity: the id is typed or scanned (the scan result comes
 * back to the activity under SCAN_BARCODE_ACTIVITY_REQUEST_CODE, which writes it into etContainer).
 */
public class ContainerIdFragment extends Fragment {

    SharedPreferences preferences;
    /**
     * Scoped to the activity rather than this fragment, so its values survive this fragment's view
     * and are shared with ContainerNameFragment.
     */
    AddToContainerViewModel addToContainerViewModel;
    CheckBox cbRememberSelection;
    /**
     * Assigned only in onCreateView, so finishedPackage must not run before the view exists.
     */
    AcEditText etContainerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_id, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        addToContainerViewModel = ViewModelProviders.of(getActivity()).get(AddToContainerViewModel.class);

        etContainerId = view.findViewById(R.id.etContainer);
        etContainerId.setHint(LanguageManager.getString(getContext(), "container_id"));
        // Keeps the view model in step with each keystroke, trimmed; typing "  C12 " stores "C12".
        etContainerId.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                addToContainerViewModel.getContainerId().setValue(s.toString().trim());
            }
        });
        // Tied to the view's lifecycle, not the fragment's, so the observer is dropped when the
        // view is destroyed and re-added when it is rebuilt.
        addToContainerViewModel.getContainerId().observe(getViewLifecycleOwner(), new ContainerIdTextObserver(this));

        view.findViewById(R.id.ibScan).setOnClickListener(new ContainerIdCameraClickListener(this));

        cbRememberSelection = view.findViewById(R.id.cbRememberSelection);
        cbRememberSelection.setText(LanguageManager.getString(getContext(), "remember_selection"));
        // The check listener is not set on the checkbox here; it is handed to the observer of
        // getShouldRememberIdOrName instead.
        ContainerIdRememberCheckListener checkListener = new ContainerIdRememberCheckListener(this);
        addToContainerViewModel.getShouldRememberIdOrName().observe(getViewLifecycleOwner(), new ContainerIdRememberObserver(this, checkListener));

        Button bDone = view.findViewById(R.id.bDone);
        bDone.setText(LanguageManager.getString(getContext(), "button_text_done"));
        bDone.setOnClickListener(new ContainerIdFinishClickListener(this));
        return view;
    }

    /** Returns the valid id to the caller, remembering it for next time when asked to. */
    void finishedPackage() {
        // Reads the box itself rather than the view model value; both are trimmed the same way, so
        // they match.
        String containerId = etContainerId.getText().toString().trim();
        // An invalid id returns here, so nothing is cleared, stored or returned and the activity
        // stays open.
        if (!AddToContainerActivity.validateContainerId(getContext(), containerId)) return;
        // Clearing runs before the remembered id is written below, so the new id is written after
        // it.
        AcUtils.DeleteSavedContainerData(getContext());
        // Unchecked leaves selected_container_template_id as the clearing step left it.
        if (cbRememberSelection.isChecked())
            preferences.edit().putString("selected_container_template_id", containerId).apply();
        Intent result = new Intent();
        result.putExtra(AddToContainerActivity.CONTAINER_ID, containerId);
        // The result must be set before finish so the caller receives RESULT_OK with the
        // CONTAINER_ID extra.
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    void startBarcodeScannerActivity() {
        // Without camera hardware, only a toast is shown and no scanner is started.
        if (!KotlinUtils.checkCameraHardware(getContext())) {
            Toast.makeText(getContext(), LanguageManager.getString(getContext(), "no_camera_found"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        intent.putExtra("intent_multi_scan", false);
        // Started from the activity, not the fragment, which is why the request code is delivered
        // to the activity's onActivityResult.
        getActivity().startActivityForResult(intent, ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
    }
}
