package com.melvetor.mobile.scanapp.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.EditText;

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;

import melvetor.mobile.scanapp.app.R;

/**
 * Renames a container template. On success the screen closes with RESULT_OK; on failure the name
 * field goes back to the old name, as the screen does for an invalid name.
 */
public class EditContainerTemplateAsyncTask extends AsyncTask<Void, Void, RESTResponse> {

    private final Activity activity;
    private final String templateTag, newName, oldName;

    public EditContainerTemplateAsyncTask(Activity activity, String templateTag, String newName, String oldName) {
        this.activity = activity;
        this.templateTag = templateTag;
        this.newName = newName;
        this.oldName = oldName;
    }

    @Override
    protected RESTResponse doInBackground(Void... voids) {
        return ActionCenterCallManager.Update_ContainerTemplate(activity, templateTag, AcUtils.GetCurrentAgent(activity).get_tag(), newName);
    }

    @Override
    protected void onPostExecute(RESTResponse response) {
        if (!DeleteContainerTemplateAsyncTask.finishOrShowError(activity, response)) {
            EditText etContainer = activity.findViewById(R.id.etContainer);
            etContainer.setText(oldName);
            etContainer.setSelection(etContainer.getText().length());
        }
    }
}
