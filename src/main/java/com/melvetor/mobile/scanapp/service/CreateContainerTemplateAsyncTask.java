/*
 * Sends the new template's name with the current action center, the current agent and the current
 * time. It closes or toasts through the helper in DeleteContainerTemplateAsyncTask.
 */
package com.melvetor.mobile.scanapp.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;

/**
 * Creates a container template in the current action center; on success the screen closes with
 * RESULT_OK so the template list reloads.
 */
public class CreateContainerTemplateAsyncTask extends AsyncTask<Void, Void, RESTResponse> {

    private final Activity activity;
    private final String name;

    public CreateContainerTemplateAsyncTask(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    protected RESTResponse doInBackground(Void... voids) {
        // The creation time is the moment the background call runs, in the action center's ISO
        // form.
        return ActionCenterCallManager.Create_ContainerTemplate(activity, AcUtils.GetCurrentActionCenter(activity).get_tag(),
                AcUtils.GetCurrentAgent(activity).get_tag(), name,
                ActionCenterParsers.getISOACTimeFromUnixTimestamp(System.currentTimeMillis()));
    }

    @Override
    protected void onPostExecute(RESTResponse response) {
        // The shared helper's return value is not needed here, because there is nothing to restore
        // on failure.
        DeleteContainerTemplateAsyncTask.finishOrShowError(activity, response);
    }
}
