/*
 * Plain stand-in for the Zebra EMDK device SDK (profile manager), which no registry serves. Applying a
 * profile marks DataWedge as set up, which EMDKManager.presentBarcode needs.
 */
package com.symbol.emdk;

public class ProfileManager {
    public enum PROFILE_FLAG { SET }

    private final EMDKManager _manager;

    ProfileManager(EMDKManager manager) {
        _manager = manager;
    }

    public EMDKResults processProfile(String profileName, PROFILE_FLAG flag, String[] extraData) {
        if (profileName == null || profileName.isEmpty()) return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE);
        _manager.profileApplied();
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }
}
