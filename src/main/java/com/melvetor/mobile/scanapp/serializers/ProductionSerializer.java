/*
 * Saves the package currently being worked on so it can be restored later. Most fields go to a
 * private preferences file named "current_package_save", while the four dimension values go to the
 * app's default preferences. Loading rebuilds a MobilePackage from both stores, resolving the
 * event by code through CacheManager and decoding the Base64 signature image. It also sets
 * ProductionActivity.containerModeActive as a side effect. Both clear methods touch only the
 * private file, so the dimension values survive clearing.
 */
package com.melvetor.mobile.scanapp.serializers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.MobileSignature;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;

public class ProductionSerializer {
	
	// Shared Preferences
	private Context _context;
	private SharedPreferences sharedPref;
    
    public ProductionSerializer(Context context){
    	_context = context;
    	// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
    	sharedPref = _context.getSharedPreferences("current_package_save", 0);
    }
	
	public void saveCurrentPackageToSettings(MobilePackage mp) {
		SharedPreferences.Editor editor = sharedPref.edit();
        
		editor.putString("numbers", mp.getNumbersString());
        editor.putString("image", mp.get_image());
        editor.putInt("image_size", mp.get_imageSize());
        // The event is stored only as its code; on load a code of 0 means no event.
        if(mp.get_event() != null)
        	editor.putInt("event", mp.get_event().get_code());
        
        if(mp.get_signature() != null){
        	// The signature bytes are kept as Base64 text because preferences hold only strings
        	// and primitives.
        	editor.putString("signature", ByteArrayToString(mp.get_signature().get_image()));
        	editor.putString("signature_name", mp.get_signature().get_name());
        }
        
        editor.putString("comments", mp.get_comments());

        editor.putString("scan_time", mp.get_scanTimeJSON());

        editor.putString("container_TAG", mp.get_containerTag());
        editor.putString("container_template_tag", mp.get_containerTemplateTag());



        // apply commits in memory at once and writes to disk in the background.
        editor.apply();

		// Dimensions are written to the default preferences under "selected_*_value" keys rather
		// than to the package file.
		SharedPreferences.Editor spEditor = PreferenceManager.getDefaultSharedPreferences(_context).edit();
		spEditor.putString("selected_weight_value", mp.get_weight());
		spEditor.putString("selected_height_value", mp.get_height());
		spEditor.putString("selected_width_value", mp.get_width());
		spEditor.putString("selected_length_value", mp.get_length());
		spEditor.apply();
        
    }
	
	public MobilePackage loadCurrentPackageFromSettings(){
    	MobilePackage mp = new MobilePackage();    	
    	mp.setNumbers(sharedPref.getString("numbers", ""));
    	
    	mp.set_image(sharedPref.getString("image", null));
    	mp.set_imageSize(sharedPref.getInt("image_size", 0));
    	
    	
    	MobileEvent event = null;
    	try{
    		// The code is looked up in CacheManager; any exception during lookup leaves the
    		// package without an event.
    		int code = sharedPref.getInt("event", 0);
    		if(code != 0)
    			event =  CacheManager.getEvent(code, null);
    	}catch(Exception e){
    		event = null;
    	}
    	mp.set_event(event);
    	
    	try{
    		// With no saved signature, the image decodes to null and the signature gets an empty
    		// name; an exception here is only printed and leaves the signature unset.
    		mp.set_signature(new MobileSignature(sharedPref.getString("signature_name", ""), StringToByteArray(sharedPref.getString("signature", null))));
    	}catch(Exception e){e.printStackTrace();}

		SharedPreferences spPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
		// When a dimension was never saved, it defaults to "0".
		mp.set_weight(String.valueOf(spPreferences.getString("selected_weight_value", "0")));
		mp.set_height(String.valueOf(spPreferences.getString("selected_height_value", "0")));
		mp.set_width(String.valueOf(spPreferences.getString("selected_width_value", "0")));
		mp.set_length(String.valueOf(spPreferences.getString("selected_length_value", "0")));
    	mp.set_comments(sharedPref.getString("comments", ""));

		mp.set_scanTimes(sharedPref.getString("scan_time", ""));

		mp.set_containerTag(sharedPref.getString("container_TAG", ""));
		mp.set_containerTemplateTag(sharedPref.getString("container_template_tag", ""));



		// Container mode is on when either tag is non-empty; for example, a containerTag of "C1"
		// with an empty template tag gives true, and two empty tags give false.
		ProductionActivity.containerModeActive = mp.get_containerTemplateTag().length() > 0 || mp.get_containerTag().length() > 0;
    	
    	return mp;
    }

    public void clearCurrentPackageSignatureFromSettings(){
    	SharedPreferences.Editor editor = sharedPref.edit();
    	
    	// Removes only the two signature keys, leaving the rest of the saved package in place.
    	editor.remove("signature");
        editor.remove("signature_name");
        editor.apply();
    }
    
    public void clearCurrentPackageFromSettings(){
    	SharedPreferences.Editor editor = sharedPref.edit();
    	
    	// Empties only the private package file; the dimension values in the default preferences
    	// stay.
    	editor.clear();
        editor.apply();
    }
    
    // Base64 encoding for storing bytes in preferences
    private String ByteArrayToString(byte[] ba)
    {
      return new String(Base64.encodeToString( ba , Base64.DEFAULT));
    }

    private byte[] StringToByteArray(String s){
    	if( s != null)
    		return Base64.decode(s, Base64.DEFAULT);
    	else
    		return null;
    }

}
