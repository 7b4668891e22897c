/*
 * Holds the add-to-container form state as LiveData: a container id, a template name and tag, and
 * a remember flag. Each getter recreates its LiveData if it is null and seeds an empty string or
 * false when no value is set, so observers never start from null.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AddToContainerViewModel extends ViewModel {

    private MutableLiveData<String> containerId = new MutableLiveData<>();
    private MutableLiveData<String> containerTemplateName = new MutableLiveData<>();
    private MutableLiveData<String> containerTemplateTag = new MutableLiveData<>();
    private MutableLiveData<Boolean> shouldRememberIdOrName = new MutableLiveData<>();


    /**
     * Writes its default with setValue, so the first call that finds no value must run on the main
     * thread, as LiveData requires.
     */
    public MutableLiveData<Boolean> getShouldRememberIdOrName() {
        if (shouldRememberIdOrName == null) { shouldRememberIdOrName = new MutableLiveData<>(); }
        if (shouldRememberIdOrName.getValue() == null) { shouldRememberIdOrName.setValue(false); }
        return shouldRememberIdOrName;
    }

    public MutableLiveData<String> getContainerTemplateName() {
        if (containerTemplateName == null) {
            containerTemplateName = new MutableLiveData<>();
        }
        if (containerTemplateName.getValue() == null) {
            containerTemplateName.setValue("");
        }
        return containerTemplateName;
    }

    public MutableLiveData<String> getContainerTemplateTag() {
        if (containerTemplateTag == null) {
            containerTemplateTag = new MutableLiveData<>();
        }
        if (containerTemplateTag.getValue() == null) {
            containerTemplateTag.setValue("");
        }
        return containerTemplateTag;
    }

    public MutableLiveData<String> getContainerId() {
        if (containerId == null) {
            containerId = new MutableLiveData<>();
        }
        if (containerId.getValue() == null) {
            containerId.setValue("");
        }
        return containerId;
    }


}
