/*
 * Shares a list of container templates through a ViewModel; the getter supplies an empty list when
 * none has been set.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ContainerTemplate;

import java.util.ArrayList;

public class ContainerTemplateViewModel extends ViewModel {

    /**
     * The field is public, so code that reads it directly can still see a null value that the
     * getter would have replaced.
     */
    public MutableLiveData<ArrayList<ContainerTemplate>> containerTemplates = new MutableLiveData<>();

    public MutableLiveData<ArrayList<ContainerTemplate>> getContainerTemplates() {
        if (containerTemplates == null) { containerTemplates = new MutableLiveData<>(); }
        if (containerTemplates.getValue() == null) { containerTemplates.setValue(new ArrayList<>()); }
        return containerTemplates;
    }
}
