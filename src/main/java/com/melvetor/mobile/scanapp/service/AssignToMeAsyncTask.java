/*
 * Runs the assignment call off the main thread. It then hands the result either to
 * GetContainersAsyncTask for the reload or to its shared error toast.
 */
package com.melvetor.mobile.scanapp.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;

/**
 * Assigns a container to the current agent, then reloads both tabs and switches to "assigned to
 * me". The all-available selection is cleared either way, as the list row already was.
 */
public class AssignToMeAsyncTask extends AsyncTask<Void, Void, RESTResponse> {

    private final Context context;
    private final String containerTag;
    private final ContainerViewModel containerViewModel;

    public AssignToMeAsyncTask(Context context, String containerTag, ContainerViewModel containerViewModel) {
        this.context = context;
        this.containerTag = containerTag;
        this.containerViewModel = containerViewModel;
    }

    @Override
    protected RESTResponse doInBackground(Void... voids) {
        // The current agent is read on the background thread, at the moment the task runs.
        return ActionCenterCallManager.Assign_Container_toAgent(context, containerTag, AcUtils.GetCurrentAgent(context).get_tag());
    }

    @Override
    protected void onPostExecute(RESTResponse response) {
        // Cleared before the result is checked, so a failed assignment also loses the selection.
        containerViewModel.getSelectedContainer_allAvailable().setValue(new Container());
        // The arguments reload both lists (loadMore false), switch to the assigned tab, and show
        // progress. The Activity cast means the context passed in must be an activity.
        if (response.is_successful())
            new GetContainersAsyncTask((Activity) context, containerViewModel, "call_for_both", false, true, true).execute();
        else GetContainersAsyncTask.showError(context, response);
    }
}
