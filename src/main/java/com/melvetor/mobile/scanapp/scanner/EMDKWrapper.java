package com.melvetor.mobile.scanapp.scanner;

import android.content.Context;
import android.content.Intent;

import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.ProfileManager;

/**
 * Wraps the EMDK manager, which arrives asynchronously in onOpened; profile switching works only
 * after that callback has stored it.
 */
public class EMDKWrapper implements EMDKManager.EMDKListener {
	public static String EMDK_PROFILE_1 = "ScanAppProfile_1";
	public static String EMDK_PROFILE_2 = "ScanAppProfile_2";

	private Context _context = null;
	private static final String TAG = "ScanApp.EMDKWrapper";

	// EMDK classes
	private ProfileManager _emdkProfileManager = null;
	private EMDKManager _emdkManager = null;

	// Constructor
	public EMDKWrapper(Context context) {
		_context = context;

		// The EMDKManager object will be created and returned in the callback.
		EMDKResults results = EMDKManager.getEMDKManager(_context, this);

		// Check the return status of getEMDKManager.
		if (results.statusCode == EMDKResults.STATUS_CODE.SUCCESS) {
			// EMDKManager object creation succeeded.
			Logger.LogDebug(TAG, "EMDKResult init status code: SUCCESS");
		}
		else {
			// EMDKManager object creation failed.
			Logger.LogDebug(TAG, "EMDKResult init status code: FAILED");
		}
	}

	// Helper to toggle the scanning in DataWedge
	public void toggleScan(){
		// This broadcast goes to DataWedge directly, so it is sent even when getEMDKManager failed
		// or onOpened has not run yet.
		Intent in = new Intent();
		in.setAction("com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER");
		in.putExtra("com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER", "TOGGLE_SCANNING");
		_context.sendBroadcast(in);
	}

	@Override
	public void onOpened(EMDKManager emdkManager) {
		// Store the emdkManager object
		_emdkManager = emdkManager;

		// Get an instance of ProfileManager object
		_emdkProfileManager = (ProfileManager)_emdkManager.getInstance(EMDKManager.FEATURE_TYPE.PROFILE);

		// The single entry stays null, so no modification data goes with the profile name.
		String[] modifyDataBundle = new String[1];

		// Apply configurations
		EMDKResults results = _emdkProfileManager.processProfile(EMDK_PROFILE_1, ProfileManager.PROFILE_FLAG.SET, modifyDataBundle);

		// Now check the return status of processProfile
		if (results.statusCode == EMDKResults.STATUS_CODE.SUCCESS) {
			// Profile creation succeeded
			Logger.LogDebug(TAG, "EMDK Profile open: SUCCESS");
		} else {
			// Profile creation failed
			Logger.LogDebug(TAG, "EMDK Profile open: FAILED");
		}
	}

	@Override
	public void onClosed() {
		// This callback will be issued if the EMDK closes unexpectedly.
		Logger.LogDebug(TAG, "EMDK forced close, releasing resources");
		// onClosed can arrive before onOpened or more than once; the null check makes repeat calls
		// harmless.
		if (_emdkManager != null) {
			_emdkManager.release();
			_emdkManager = null;
		}
	}

	public void EMDKSwitchProfile(String profileName) {
		// Switch DataWedge default profile
		try {
			// Both managers must be set, so calls before onOpened or after onClosed are ignored
			// without any log.
			if (_emdkManager != null && _emdkProfileManager != null) {
				Intent dataWedgeIntent = new Intent();
				dataWedgeIntent.setAction("com.motorolasolutions.emdk.datawedge.api.ACTION_SETDEFAULTPROFILE");
				dataWedgeIntent.putExtra("com.motorolasolutions.emdk.datawedge.api.EXTRA_PROFILENAME", profileName);

				_context.sendBroadcast(dataWedgeIntent);
			}
		} catch(Exception ex) {
			Logger.LogDebug(TAG, "EMDK - failed to switch profile.");
		}
	}
}
