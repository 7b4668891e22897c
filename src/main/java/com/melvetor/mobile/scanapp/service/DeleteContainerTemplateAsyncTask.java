/*
 * Sends the delete call for one template with the current agent's tag. finishOrShowError, shared
 * with the create and edit tasks, turns the response into a closed screen or a toast.
 */
package com.melvetor.mobile.scanapp.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;

/**
 * Deletes a container template; on success the screen closes with RESULT_OK so the template list
 * reloads.
 */
public class DeleteContainerTemplateAsyncTask extends AsyncTask<Void, Void, RESTResponse> {

    private final Activity activity;
    private final String templateTag;

    public DeleteContainerTemplateAsyncTask(Activity activity, String templateTag) {
        this.activity = activity;
        this.templateTag = templateTag;
    }

    @Override
    protected RESTResponse doInBackground(Void... voids) {
        return ActionCenterCallManager.Delete_ContainerTemplate(activity, templateTag, AcUtils.GetCurrentAgent(activity).get_tag());
    }

    @Override
    protected void onPostExecute(RESTResponse response) {
        finishOrShowError(activity, response);
    }

    /**
     * Returns whether the screen was closed. EditContainerTemplateAsyncTask uses false to restore
     * the old name.
     */
    static boolean finishOrShowError(Activity activity, RESTResponse response) {
        if (!response.is_successful()) {
            GetContainersAsyncTask.showError(activity, response);
            return false;
        }
        // The result is set before finish so that it reaches the calling screen.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return true;
    }
}
