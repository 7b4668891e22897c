/*
 * Persists the selected sub event list with Java object serialization: the ArrayList goes through
 * ObjectOutputStream, is Base64-encoded, and is stored under the "subEventsList" key of the
 * default SharedPreferences, the same key the JSON serializer uses. The list lives in a static
 * field that getSelectedSubEvents loads lazily and saveSelectedSubEvents writes back, so get must
 * run before save. The store can be cleared two ways: through the static deleteSelectedSubEvents,
 * which takes a Context, or through the instance method clearDisk, which uses the Context captured
 * by the constructor.
 */
package com.melvetor.mobile.scanapp.serializers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SelectedSubEventsSerializer {

	private static ArrayList<MobileSubEvent> selectedSubEvents;
	private static String SUBEVENT_TAG = "subEventsList";

	/**
	 * Static, but set by the constructor, so clearDisk needs an instance to have been created and
	 * uses the last Context passed in.
	 */
	private static Context _context;

	public SelectedSubEventsSerializer(Context context) {
		_context = context;
	}

	public static void saveSelectedSubEvents(Context context) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SUBEVENT_TAG, ByteArrayToString(ArrayToByteArray(selectedSubEvents)));
		editor.apply();

		// An empty list is first written in serialized form and then overwritten with an empty
		// string, so an empty selection leaves nothing for the next load to decode.
		if (selectedSubEvents.size() == 0)
			deleteSelectedSubEvents(context);

	}

	public static ArrayList<MobileSubEvent> getSelectedSubEvents(Context context) {

		if (selectedSubEvents == null) {

			SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String eventString = _prefs.getString(SUBEVENT_TAG, null);

			// An empty string, or a payload whose deserialization fails, leaves the field null,
			// and the check below turns that into an empty list.
			if (eventString != null && eventString.length() > 0)
				selectedSubEvents = ArrayFromByteArray(StringToByteArray(eventString));

		}

		if (selectedSubEvents == null)
			selectedSubEvents = new ArrayList<>();

		return selectedSubEvents;
	}

	public static void deleteSelectedSubEvents(Context context) {
		Logger.LogDebug("SelectedSubEvents", "CLEAR DISK");

		SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = _prefs.edit();
		prefEditor.putString(SUBEVENT_TAG, "");
		prefEditor.apply();

		if (selectedSubEvents != null) {
			selectedSubEvents.clear();
		}
	}

	public void clearDisk() {
		Logger.LogDebug("SelectedSubEvents", "CLEAR DISK");

		SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor prefEditor = _prefs.edit();
		prefEditor.putString(SUBEVENT_TAG, "");
		prefEditor.apply();

		if (selectedSubEvents != null) {
			selectedSubEvents.clear();
		}

	}

	private static String ByteArrayToString(final byte[] byteArray) {
		// Base64.DEFAULT inserts line breaks, and the matching decode in StringToByteArray accepts
		// them.
		return new String(Base64.encodeToString(byteArray, Base64.DEFAULT));
	}

	private static byte[] StringToByteArray(final String byteArrayString) {

		if (byteArrayString != null)
			return Base64.decode(byteArrayString, Base64.DEFAULT);
		else
			return null;
	}

	// 2. Convert ArrayList to byte[]
	private static byte[] ArrayToByteArray(ArrayList<MobileSubEvent> x) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutput o = null;
		try {
			o = new ObjectOutputStream(b);
			o.writeObject(x);
			// The bytes are taken before the finally block closes both streams. An IOException
			// falls through to return null.
			return b.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				o.close();
				b.close();

			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return null;

	}

	// 3. Convert byte[] to ArrayList
	private static ArrayList<MobileSubEvent> ArrayFromByteArray(byte[] y) {
		ArrayList<MobileSubEvent> z = null;
		// An empty array skips deserialization and returns null. I/O and class-lookup errors are
		// logged and also give null.
		if (y.length > 0) {
			ByteArrayInputStream bi = null;
			try {
				bi = new ByteArrayInputStream(y);
				ObjectInputStream os = new ObjectInputStream(bi);
				z = (ArrayList<MobileSubEvent>) os.readObject();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

		return z;
	}

}
