/*
 * Reads server-validation JSON. It parses the stored EPISettings document into the static settings
 * list, finds the enabled setting for an EPI number and event, reads a QR scanning flag, and
 * parses a server ValidationResult object. The parsers print JSON errors and return whatever they
 * had built.
 */
package com.melvetor.mobile.scanapp.validators;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerValidationUtils
{
	/**
	 * Returns the first enabled setting, in list order, whose EPI number matches and whose event
	 * id is "all" or equals eventId. With no match it returns a new disabled setting rather than
	 * null.
	 */
	public ServerValidationEPISetting getSpecificEPISetting(String epiNumber, String eventId)
	{
		for (ServerValidationEPISetting setting : ServerValidationEngine._serverValidationSettings)
		{
			if (setting.get_EPInumber().equals(epiNumber) && setting.is_enabled())
			{
				if (setting.get_eventId().equals("all") || setting.get_eventId().equals(eventId))
				{
					return setting;
				}
			}
		}
		return new ServerValidationEPISetting();
	}

	/**
	 * Uses the same test as getSpecificEPISetting but reports only whether a match exists.
	 */
	public boolean hasSpecificEPISetting(String epiNumber, String eventId)
	{
		for (ServerValidationEPISetting setting : ServerValidationEngine._serverValidationSettings)
		{
			if (setting.get_EPInumber().equals(epiNumber) && setting.is_enabled())
			{
				if (setting.get_eventId().equals("all") || setting.get_eventId().equals(eventId))
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean getQRCodeScanningStatusForEpi(String epiSettingsJson, String epiNumber){
		try{
			if (epiSettingsJson != null && !epiSettingsJson.equals(""))
			{
				JSONObject jsonObject = new JSONObject(epiSettingsJson);
				JSONObject epis = jsonObject.optJSONObject("EPISettings");

				// The EPI entry is read as text and parsed again, so it works whether the entry is
				// a nested object or a JSON string.
				if(epis.has(epiNumber))
				{

					if (!epis.optString(epiNumber).equals("")) {
						JSONObject epiSetting = new JSONObject(epis.optString(epiNumber));
						if(epiSetting.has("Scan"))
						{
							JSONObject scan = epiSetting.optJSONObject("Scan");
							// Boolean.parseBoolean yields true only for "true" in any case, so
							// "yes", "1" or a missing QR key give false.
							return 	Boolean.parseBoolean(scan.optString("QR"));
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	ArrayList<ServerValidationEPISetting> parseServerValidationSettingsFromJson(String jsonString)
	{
		ArrayList<ServerValidationEPISetting> toReturn = new ArrayList<ServerValidationEPISetting>();
		try
		{
			if (jsonString != null && !jsonString.equals(""))
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONObject epis = jsonObject.optJSONObject("EPISettings");

				// Each key of EPISettings is an EPI number. Entries without a ServerValidation
				// object are skipped.
				Iterator<String> it = epis.keys();
				while (it.hasNext())
				{
					ServerValidationEPISetting setting = new ServerValidationEPISetting();
					String epiId = it.next();
					JSONObject epiSetting = new JSONObject(epis.optString(epiId));
					if(epiSetting.has("ServerValidation"))
					{
						JSONObject serverValidation = epiSetting.optJSONObject("ServerValidation");
						setting.set_EPInumber(epiId);
						// Enabled is read as text, so both JSON true and "true" enable the
						// setting.
						setting.set_enabled(Boolean.parseBoolean(serverValidation.optString("Enabled")));
						setting.set_eventId(serverValidation.optString("EventId"));
						setting.set_OnFailActions(serverValidation.optString("OnFailActions"));
						setting.set_OnValidateActions(serverValidation.optString("OnValidateActions"));
						toReturn.add(setting);
					}
				}
			}
		} catch (JSONException e)
		{
			// A parse error stops the loop, but settings added before it are still returned.
			e.printStackTrace();
		}
		return toReturn;
	}

	ServerValidationResult parseServerValidationJSON(String jsonString)
	{
		ServerValidationResult toReturn =  new ServerValidationResult();
		try
		{
			if (jsonString != null && !jsonString.equals(""))
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONObject serverValidation = jsonObject.optJSONObject("ValidationResult");
				// A missing IsValid reads as false and a missing Message as empty text.
				toReturn.set_valid(serverValidation.optBoolean("IsValid"));
				toReturn.set_msg(serverValidation.optString("Message"));
				JSONArray vrItems = serverValidation.optJSONArray("Items");
				// Without an Items array, the result keeps its default empty list.
				if(vrItems != null)
				{
					ArrayList<ServerValidationResult.ValidationResultItem> resultItems = new ArrayList<ServerValidationResult.ValidationResultItem>();
					for (int i = 0; i < vrItems.length(); i++)
					{
						JSONObject jobj = vrItems.getJSONObject(i);
						ServerValidationResult.ValidationResultItem item = new ServerValidationResult.ValidationResultItem();
						item.set_value(jobj.optString("Value"));
						item.set_msg(jobj.optString("Message"));
						resultItems.add(item);
					}
					toReturn.set_validationResultItems(resultItems);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return toReturn;
	}

}
