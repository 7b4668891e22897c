/*
 * Shows a progress dialog, fetches all templates of the current action center in the background,
 * then posts the parsed list to the view model's LiveData. On failure it shows the shared error
 * toast from GetContainersAsyncTask instead.
 */
package com.melvetor.mobile.scanapp.service;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerTemplateViewModel;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;

/**
 * Loads the container templates of the current action center into the view model.
 */
public class GetContainerTemplatesAsyncTask extends AsyncTask<Void, Void, RESTResponse> {

    private final Activity activity;
    private final ContainerTemplateViewModel containerTemplateViewModel;
    /**
     * Assigned in onPreExecute, so it is never null when onPostExecute runs.
     */
    private Dialog progressDialog;

    public GetContainerTemplatesAsyncTask(Activity activity, ContainerTemplateViewModel containerTemplateViewModel) {
        this.activity = activity;
        this.containerTemplateViewModel = containerTemplateViewModel;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = KotlinUtils.createSimpleProgressDialog(activity, LanguageManager.getString(activity, "loading"), false);
        progressDialog.show();
    }

    @Override
    protected RESTResponse doInBackground(Void... voids) {
        // The action center is read when the task runs, not when it is created.
        return ActionCenterCallManager.GetAll_ContainerTemplates(activity, AcUtils.GetCurrentActionCenter(activity).get_tag());
    }

    @Override
    protected void onPostExecute(RESTResponse response) {
        // The dialog is not dismissed when the activity is already finishing, since its window is
        // going away.
        if (progressDialog.isShowing() && !activity.isFinishing()) progressDialog.dismiss();
        // On failure the previous list stays in the view model unchanged.
        if (response.is_successful())
            containerTemplateViewModel.getContainerTemplates().setValue(ActionCenterParsers.parseContainerTemplateArrayFromJSON(response.get_data()));
        else GetContainersAsyncTask.showError(activity, response);
    }
}
