/*
 * Keeps parsed server-validation settings in a shared static list and registers a package's event
 * on the server, turning the response into a ServerValidationResult. LoadServerValidationSettings
 * must run before lookups, since ServerValidationUtils reads that list and finds nothing while it
 * is empty.
 */
package com.melvetor.mobile.scanapp.validators;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;

import java.util.ArrayList;

public class ServerValidationEngine
{
	/**
	 * Each load replaces the list rather than merging into it. A missing or empty preference
	 * leaves the previous list in place.
	 */
	public static ArrayList<ServerValidationEPISetting> _serverValidationSettings = new ArrayList<ServerValidationEPISetting>();

	public static void LoadServerValidationSettings(Context ctx)
	{
		SharedPreferences epis = PreferenceManager.getDefaultSharedPreferences(ctx);
		String savedSpettings = epis.getString("ServerValidationSettings", "");
		if (savedSpettings != null && !savedSpettings.equals(""))
		{
			ServerValidationUtils utils = new ServerValidationUtils();
			_serverValidationSettings = utils.parseServerValidationSettingsFromJson(savedSpettings);
		}
	}

	/**
	 * Register event and parse server results for validation
	 */
	public static ServerValidationResult ValidateOnServer
		(Context context, MobilePackage currentPackage, boolean create)
	{
		ServerValidationResult result = new ServerValidationResult();

		currentPackage.set_selectedSubEvents
			(SelectedSubEventsJSONSerializer.getSelectedSubEvents(context));

		// The package's own EPI number and event code win. The event's values are used when the
		// number is empty or the code is zero or less, e.g. code 0 with event code 12 sends "12".
		String epi = currentPackage.get_epiNumber().equals("") ? currentPackage.get_event()
			.get_epiNumber() : currentPackage.get_epiNumber();
		String evtCode = String.valueOf(currentPackage.get_event_code() <= 0 ? currentPackage
			.get_event().get_code() : currentPackage.get_event_code());

		ServerValidationUtils utils = new ServerValidationUtils();
		ServerValidationEPISetting epiSettings = utils.getSpecificEPISetting(epi, evtCode);

		RESTResponse webResult = ActionCenterCallManager.RegisterEvent
			(context, currentPackage, new byte[0], create);

		// Any HTTP code other than 200 counts as a failed call.
		result.set_callSuccessful(webResult.getResponse_code() == 200);

		if (result.is_callSuccessful())
		{
			// The parsed result replaces the first one. Its call flag defaults to true, so success
			// survives the swap.
			result = utils.parseServerValidationJSON(webResult.get_data());
			result.set_EpiSetting(epiSettings);

			if (!webResult.get_msg().equalsIgnoreCase("OK"))
			{
				result.set_msg(webResult.get_msg()); //use webservice error message
			}

			// A response id of 1 forces the result valid even when the parsed IsValid was false.
			if (webResult.get_id() == 1)
			{
				result.set_valid(true);
			}
		}
		else
		{
			result.set_msg(LanguageManager.getString(context, "server_error"));
		}
		return result;
	}
}
