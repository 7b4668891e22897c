/*
 * Holds two container tabs, assigned to me and all available, each with its own list, selected
 * container and page number, plus a flag asking the UI to switch to the assigned tab. Getters fill
 * a missing value with an empty list, a new Container or false.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;

import java.util.ArrayList;

public class ContainerViewModel extends ViewModel {

    public MutableLiveData<ArrayList<Container>> assignedToMe = new MutableLiveData<>();
    public MutableLiveData<ArrayList<Container>> allAvailable = new MutableLiveData<>();

    public MutableLiveData<Container> selectedContainer_assignedToMe = new MutableLiveData<>();
    public MutableLiveData<Container> selectedContainer_allAvailable = new MutableLiveData<>();

    /**
     * Page counters start at 1 and are plain ints rather than LiveData, so changes to them are not
     * observed.
     */
    public int assignedToMePageNo = 1;
    public int allAvailablePageNo = 1;

    public MutableLiveData<Boolean> switchToAssignedToMeTab = new MutableLiveData<>();


    /**
     * Returns a newly constructed Container when nothing is set, so callers never get a null
     * selection.
     */
    public MutableLiveData<Container> getSelectedContainer_assignedToMe() {
        if (selectedContainer_assignedToMe == null) {
            selectedContainer_assignedToMe = new MutableLiveData<>();
        }
        if (selectedContainer_assignedToMe.getValue() == null) {
            selectedContainer_assignedToMe.setValue(new Container());
        }
        return selectedContainer_assignedToMe;
    }

    public MutableLiveData<Container> getSelectedContainer_allAvailable() {
        if (selectedContainer_allAvailable == null) {
            selectedContainer_allAvailable = new MutableLiveData<>();
        }
        if (selectedContainer_allAvailable.getValue() == null) {
            selectedContainer_allAvailable.setValue(new Container());
        }
        return selectedContainer_allAvailable;
    }

    /**
     * Unlike the other getters, this one does not recreate the field if it is null; it only fills
     * in a missing value.
     */
    public MutableLiveData<ArrayList<Container>> getAssignedToMe() {
        if (assignedToMe.getValue() == null) { assignedToMe.setValue(new ArrayList<>()); }
        return assignedToMe;
    }

    public MutableLiveData<ArrayList<Container>> getAllAvailable() {
        if (allAvailable.getValue() == null) { allAvailable.setValue(new ArrayList<>()); }
        return allAvailable;
    }

    public MutableLiveData<Boolean> getSwitchToAssignedToMeTab() {
        if (switchToAssignedToMeTab == null) { switchToAssignedToMeTab = new MutableLiveData<>(); }
        if (switchToAssignedToMeTab.getValue() == null) { switchToAssignedToMeTab.setValue(false); }
        return switchToAssignedToMeTab;
    }
}
