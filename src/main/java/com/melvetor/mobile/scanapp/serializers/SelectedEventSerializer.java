/*
 * Saves the currently selected MobileEvent in the app's default preferences under fixed keys and
 * rebuilds it on load. Scalar fields and the mandatory-input flags are written directly. The
 * sub-activity object goes through Java object serialization and is stored as Base64 text.
 * clearDisk writes sentinel values rather than removing keys, so a cleared store and a
 * never-written one both load as an event with code -1, empty strings, false flags and no decoded
 * sub-activity.
 */
package com.melvetor.mobile.scanapp.serializers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubActivity;
import com.melvetor.mobile.scanapp.engine.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SelectedEventSerializer {
	
	private SharedPreferences _preferences;
	private static Context _context;
	
	/**
	 * These strings are preference keys, not values; renaming one orphans data saved under the old
	 * key.
	 */
	private String _selectedEventCode = "selectedEventCode";
	private String _selectedEventName = "selectedEventName";
	private String _selectedEventEPINumber = "selectedEventEPINumber";
	private String _selectedEventSubActivity = "selectedEventSubActivity";
	private String _selectedEventMandatorySignature = "selectedEventMandatorySignature";
	private String _selectedEventMandatoryPicture = "selectedEventMandatoryPicture";
	private String _selectedEventMandatoryDimensions = "selectedEventMandatoryDimensions";
	private String _selectedEventMandatoryWeight =  "selectedEventMandatoryWeight";
	private String _selectedEventMandatoryComment = "selectedEventMandatoryComment";
	private String _selectedEventSignatureClosesEvent = "selectedEventSignatureClosesEvent";
	
	public SelectedEventSerializer(Context context){			
		_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		_context = context;
	}
	
	public void saveToDisk(MobileEvent event){
		// Saving data to device
		Logger.LogDebug("SelectedEvent", "selected event id = " + _selectedEventCode);
		// Unlike clearDisk, this always overwrites every key, including the sub-activity text.
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putInt(_selectedEventCode, event.get_code());
		editor.putString(_selectedEventName, event.get_name());
		editor.putString(_selectedEventEPINumber, event.get_epiNumber());

		// subactivity serialization
		editor.putString(_selectedEventSubActivity, ByteArrayToString(ArrayToByteArray(event.get_subActivity())));

		editor.putBoolean(_selectedEventMandatorySignature, event.is_needSignature());
		editor.putBoolean(_selectedEventMandatoryPicture, event.is_needPicture());
		editor.putBoolean(_selectedEventMandatoryDimensions, event.is_needDimensions());
		editor.putBoolean(_selectedEventMandatoryWeight, event.is_needWeight());
		editor.putBoolean(_selectedEventMandatoryComment, event.is_needComment());
		editor.putBoolean(_selectedEventSignatureClosesEvent, event.is_signatureClosesEvent());
        
		// apply writes asynchronously, so a loadFromDisk right after sees the in-memory values.
		editor.apply();
	}
	
	public MobileEvent loadFromDisk(){
		MobileEvent event = new MobileEvent();
	    
	    // Retrieving event code
		event.set_code(_preferences.getInt(_selectedEventCode, -1));
	    // A missing key falls back to an empty string, matching what clearDisk writes.
	    event.set_name(_preferences.getString(_selectedEventName, ""));
	    event.set_epiNumber(_preferences.getString(_selectedEventEPINumber, ""));
	    
	    // The value is null when never saved and "" after clearDisk; both skip decoding, leaving
	    // whatever sub-activity a new MobileEvent holds.
	    String serializedSubActivity = _preferences.getString(_selectedEventSubActivity, null);
	    if(serializedSubActivity != null && serializedSubActivity.length() > 0){
	    	
	    	// Base64 text is decoded to bytes and then deserialized; any failure inside yields a
	    	// null sub-activity.
	    	event.set_subActivity(ArrayFromByteArray(StringToByteArray(serializedSubActivity)));
	    	
	    }
	    
	    event.set_needSignature(_preferences.getBoolean(_selectedEventMandatorySignature, false));
	    event.set_needPicture(_preferences.getBoolean(_selectedEventMandatoryPicture, false));
	    event.set_needDimensions(_preferences.getBoolean(_selectedEventMandatoryDimensions, false));
	    event.set_needWeight(_preferences.getBoolean(_selectedEventMandatoryWeight, false));
	    event.set_needComment(_preferences.getBoolean(_selectedEventMandatoryComment, false));
	    event.set_signatureClosesEvent(_preferences.getBoolean(_selectedEventSignatureClosesEvent, false));
	    
	    return event;
	}
	
	public void clearDisk(){
		Logger.LogDebug("SelectedEvent", "CLEAR DISK");
	    SharedPreferences.Editor editor = _preferences.edit();
	    
	    // -1 is the code loadFromDisk also uses as its default, so cleared and never-saved states
	    // look the same.
	    editor.putInt(_selectedEventCode, -1);
	    editor.putString(_selectedEventName, "");
	    editor.putString(_selectedEventEPINumber, "");
	    editor.putString(_selectedEventSubActivity, "");
	    editor.putBoolean(_selectedEventMandatorySignature, false);
	    editor.putBoolean(_selectedEventMandatoryPicture, false);
	    editor.putBoolean(_selectedEventMandatoryDimensions, false);
	    editor.putBoolean(_selectedEventMandatoryWeight, false);
	    editor.putBoolean(_selectedEventMandatoryComment, false);
	    editor.putBoolean(_selectedEventSignatureClosesEvent, false);
	    
	    editor.apply();
	}
	
	private static String ByteArrayToString(byte[] ba)
    {
      return new String(Base64.encodeToString( ba , Base64.DEFAULT));
    }
    
    private static byte[] StringToByteArray(String s){
    	if( s != null)
    		return Base64.decode(s, Base64.DEFAULT);
    	else
    		return null;
    }
    
    /**
     * Serializes one MobileSubActivity into a byte array, or returns null when an IOException
     * occurs.
     */
    private static byte[] ArrayToByteArray(MobileSubActivity array) {
    	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	    ObjectOutput out = null;
    	    try {
    	      out = new ObjectOutputStream(bos);   
    	      out.writeObject(array);
    	      byte[] yourBytes = bos.toByteArray();
    	      return yourBytes;
    	    } catch (IOException e) {
    	    	e.printStackTrace();
    	    }finally {
    	      // Both streams are closed whether serialization succeeded or not.
    	      try {
    	        out.close();
    	        bos.close();
    	      } catch (IOException ex) {
    	    	  ex.printStackTrace();
    	      }
    	    }
    	    
    	    return null;
	}
    
	private static MobileSubActivity ArrayFromByteArray(byte[] array){
    	// An empty array returns null without attempting to read an object.
    	if(array.length > 0){
	    	MobileSubActivity result = null;
	    	
	    	ByteArrayInputStream bis;
	    	ObjectInputStream in;
			try {
				bis = new ByteArrayInputStream(array);
				in = new ObjectInputStream(bis);
		    	// The cast assumes the bytes hold a MobileSubActivity; IO, class-not-found and
		    	// null-pointer failures are printed and give null.
		    	result = (MobileSubActivity)in.readObject();
		    	
		    	in.close();
		    	
		    	return result;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException ne){
				ne.printStackTrace();
			}
	    	
    	}	
    	
    	return null;
    }



}
