/*
 * Keeps the user's selected sub events in a static list and stores them as a JSON array string
 * under the "subEventsList" key of the default SharedPreferences. getSelectedSubEvents reads that
 * string only once, rebuilding each entry from the sub event cache and then writing its id, type
 * and typed value onto it. Later calls return the same list object, which callers change in place.
 * saveSelectedSubEvents serializes that same list, so getSelectedSubEvents must have run first in
 * the process. deleteSelectedSubEvents stores an empty string, which the loader treats as nothing
 * saved, and empties the shared list.
 */
package com.melvetor.mobile.scanapp.serializers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.melvetor.mobile.scanapp.constants.ImageType;
import com.melvetor.mobile.scanapp.constants.SubEventType;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEvent;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectedSubEventsJSONSerializer {

	/**
	 * Shared by every caller. It is null until the first getSelectedSubEvents and is never
	 * reassigned after that, only cleared.
	 */
	private static ArrayList<MobileSubEvent> selectedSubEvents;
	private static String SUBEVENT_TAG = "subEventsList";

	public static void saveSelectedSubEvents(Context context) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(SUBEVENT_TAG, SubeventsToString(selectedSubEvents));
		editor.apply();
	}

	public static ArrayList<MobileSubEvent> getSelectedSubEvents(Context context) {

		// Disk is read only while the list is null, so once the list is loaded the in-memory copy
		// wins over whatever is stored.
		if (selectedSubEvents == null) {

			SharedPreferences _prefs = PreferenceManager
					.getDefaultSharedPreferences(context);

			String eventString = _prefs.getString(SUBEVENT_TAG, null);

			if (eventString != null && eventString.length() > 0) {

				selectedSubEvents = loadJSONSubevents(eventString);
			}

			// A missing or empty stored string, or one that is not a JSON array, leaves an empty
			// list rather than null.
			if (selectedSubEvents == null)
				selectedSubEvents = new ArrayList<MobileSubEvent>();
		}

		return selectedSubEvents;
	}

	private static ArrayList<MobileSubEvent> loadJSONSubevents(
			String eventString) {
		ArrayList<MobileSubEvent> eventList = null;

		try {
			if (eventString != null && eventString.length() > 0) {
				JSONArray eventsJSONArray = new JSONArray(eventString);
				eventList = new ArrayList<MobileSubEvent>();
				for (int i = 0; i < eventsJSONArray.length(); i++) {

					MobileSubEvent event = new MobileSubEvent();
					// JSONObject holding a single sub event
					JSONObject eventObj = eventsJSONArray.getJSONObject(i);

					// The fresh MobileSubEvent created above is dropped for the cached instance
					// with this Id, and the fields below are written onto that cached object.
					event = CacheManager
							.getSubEventFromCache(eventObj.getInt("Id"));

					event.set_id(eventObj.getInt("Id"));

					event.set_type(SubEventType.get_type(eventObj
							.getString("Type")));

					// The JSON type of Value depends on the sub event type and must match what
					// SubeventsToString wrote. A missing Value for Date, DateTime or Time, or a
					// missing ImageType, throws JSONException. That ends the loop, and the entries
					// read so far are returned.
					switch (event.get_type()) {
					case Number:
						// A Number is saved as the text of its double value, for example "2.5".
						// getDouble parses numeric strings, so this reads it back.
						if (eventObj.has("Value"))
							event.set_inputNumber(eventObj.getDouble("Value"));
						break;
					case Text:
						event.set_inputText(eventObj.has("Value") ? eventObj
								.getString("Value") : null);
						break;
					case DateTime:
					case Date:
					case Time:
						event.set_inputDateTime(eventObj.getLong("Value"));
						break;
					case Image:
						event.set_imageType(ImageType.get_type(eventObj
								.getString("ImageType")));
						// Signature images carry their bytes as NO_WRAP Base64 text, while other
						// image types carry a photo path.
						if (event.get_imageType() == ImageType.Signature)
							event.set_inputImage(Base64.decode(
									eventObj.getString("Value"), Base64.NO_WRAP));
						else {
							event.set_inputPhotoPath(eventObj.has("Value") ? eventObj
									.getString("Value") : null);
						}
						break;
					default:
						break;
					}
					eventList.add(event);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return eventList;
	}

	public static void deleteSelectedSubEvents(Context context) {

		Logger.LogDebug("SelectedSubEvents", "CLEAR DISK");

		SharedPreferences _prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor prefEditor = _prefs.edit();
		// The empty string fails the length check in getSelectedSubEvents, so it reads back as
		// nothing saved.
		prefEditor.putString(SUBEVENT_TAG, "");
		prefEditor.apply();

		if (selectedSubEvents != null) {
			// Cleared in place so that callers still holding the list from getSelectedSubEvents
			// see it empty.
			selectedSubEvents.clear();
		}
	}

	/**
	 * Builds one JSON object per event with Id, Type, ParentId when the database lookup succeeds,
	 * and a Value whose form depends on the type. Returns an empty string if building the JSON
	 * throws.
	 */
	private static String SubeventsToString(ArrayList<MobileSubEvent> events) {

		JSONArray eventsJSONArray = new JSONArray();

		String serializedEvents = "";

		try {

			for (MobileSubEvent event : events) {

				// create a object for storing single events parameters
				JSONObject eventObj = new JSONObject();

				eventObj.put("Id", event.get_id());

				// A failed parent lookup is only logged, so the event is still written, just
				// without ParentId.
				try {

					SubEvent s_event = DatabaseManager.Instance()
							.getSubEventAdaptor().get(event.get_id());

					eventObj.put("ParentId", s_event.get_parentId());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				eventObj.put("Type", event.get_type().toString());
				switch (event.get_type()) {
				case Number:
					Number value = event.get_inputNumber();
					if (value != null) {
						// For example, an input of 2 is stored as the string "2.0", and a null
						// number writes no Value key at all.
						eventObj.put("Value", String.valueOf(value.doubleValue()));
					}
					break;
				case Text:
					eventObj.put("Value", event.get_inputText());
					break;
				case DateTime:
				case Date:
				case Time:
					eventObj.put("Value", event.get_inputDateTime());
					break;
				case Image:
					if (event.get_imageType() == ImageType.Signature) {
						// A null signature is written as an empty Base64 string, which loads back
						// as an empty byte array rather than null.
						byte[] byteArray = event.get_inputImage() != null ? event
								.get_inputImage() : new byte[0];
						eventObj.put("Value",
								Base64.encodeToString(byteArray, Base64.NO_WRAP));
					}
					else{
						eventObj.put("Value", event.get_inputPhotoPath());
					}
					eventObj.put("ImageType", event.get_imageType().toString());
					break;
				default:
					break;
				}
				eventsJSONArray.put(eventObj);
			}

			serializedEvents = JSONArrayInstrumentation.toString(eventsJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
			serializedEvents = "";
		}

		return serializedEvents;
	}
}
