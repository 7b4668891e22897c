/*
 * Keeps a last-updated timestamp for each action center id, in a list stored as a JSON array under
 * one key in the default shared preferences. Callers load the list with GetNAT_Array, then read or
 * change entries with GetLastUpdated and SetLastUpdated. They must call SaveNAT_Array for the
 * changes to outlast the in-memory list. Instances are created only inside the class, either by
 * parsing or by SetLastUpdated.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAuxiliaryTable {
    // fields
    private long               _acId        = -1;
    /**
     * -1 marks an unset time. GetLastUpdated also returns -1 for an unknown id, so callers cannot
     * tell the two cases apart.
     */
    private long               _lastUpdated = -1;
    
    // constructors
    private NotificationsAuxiliaryTable () {
    }
    
    // helper methods
    public static long GetLastUpdated( ArrayList<NotificationsAuxiliaryTable> NAT_array, long acId ) {
        // A linear scan that returns the first entry with a matching id, so any later duplicates
        // are never reached.
        for ( NotificationsAuxiliaryTable item : NAT_array ) {
            if ( item.get_acId() == acId ) {
                return item.get_lastUpdated();
            }
        }
        
        return -1;
    }
    
    /**
     * Updates the first entry with the id in place or appends a new one. The list changes, but
     * nothing is written until SaveNAT_Array runs.
     */
    public static void SetLastUpdated( ArrayList<NotificationsAuxiliaryTable> NAT_array, long acId, long lastUpdated ) {
        // set lastUpdated to Pojo if it exists
        for ( NotificationsAuxiliaryTable item : NAT_array ) {
            if ( item.get_acId() == acId ) {
                item.set_lastUpdated( lastUpdated );
                return;
            }
        }
        
        // otherwise add a new entry
        NotificationsAuxiliaryTable new_NAT = new NotificationsAuxiliaryTable();
        new_NAT.set_acId( acId );
        new_NAT.set_lastUpdated( lastUpdated );
        NAT_array.add( new_NAT );
    }
    
    public static ArrayList<NotificationsAuxiliaryTable> GetNAT_Array( Context context ) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        // A missing key yields an empty string, which the parser turns into an empty list.
        String saved_serverationCenterNotifications = prefs.getString( "notification_auxiliary_table_storage", "" );
        
        return parse_NAT_Array_FromJSON( saved_serverationCenterNotifications );
    }
    
    public static void SaveNAT_Array( Context context, ArrayList<NotificationsAuxiliaryTable> NAT_array ) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString( "notification_auxiliary_table_storage", serialize_NAT_Array_toJSON( NAT_array ) );
        // apply writes asynchronously, so the stored value may trail this call for a short time.
        edit.apply();
    }
    
    // JSON parsers
    private static ArrayList<NotificationsAuxiliaryTable> parse_NAT_Array_FromJSON( String json ) {
        ArrayList<NotificationsAuxiliaryTable> NAT_array = new ArrayList<NotificationsAuxiliaryTable>();
        
        // An empty string, null, or the text "null" each give an empty list.
        if ( json == null || json.equals( "" ) || json.equals( "null" ) ) { return NAT_array; }
        
        try {
            JSONArray jsonArray = new JSONArray( json );
            
            // Set the data into the list
            for ( int i = 0; i < jsonArray.length(); i++ ) {
                // Each element is read as a string and parsed separately. A JSONException stops
                // the loop, and the entries already added are kept.
                NotificationsAuxiliaryTable temp_act = parse_NAT_FromJSON( jsonArray.getString( i ) );
                
                NAT_array.add( temp_act );
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        
        return NAT_array;
    }
    
    private static NotificationsAuxiliaryTable parse_NAT_FromJSON( String json ) {
        NotificationsAuxiliaryTable item = new NotificationsAuxiliaryTable();
        
        if ( json == null || json.equals( "" ) || json.equals( "null" ) ) { return item; }
        
        try {
            JSONObject jObj = new JSONObject( json );
            
            // A missing acId becomes 0 through optLong's default, while a missing lastUpdated
            // becomes -1 to match the unset value.
            item.set_acId( jObj.optLong( "acId" ) );
            item.set_lastUpdated( jObj.optLong( "lastUpdated", -1 ) );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        
        return item;
    }
    
    private static String serialize_NAT_Array_toJSON( ArrayList<NotificationsAuxiliaryTable> NAT_Array ) {
        String response = "";
        
        try {
            JSONArray jo = new JSONArray();
            
            for ( NotificationsAuxiliaryTable item : NAT_Array ) {
                JSONObject jsonObject = new JSONObject();
                
                jsonObject.put( "acId", item.get_acId() );
                jsonObject.put( "lastUpdated", item.get_lastUpdated() );
                
                jo.put( jsonObject );
            }
            
            // The array text is produced through the New Relic instrumentation helper. On a
            // JSONException the method returns an empty string, which the parser later reads as an
            // empty list.
            response = ( jo instanceof JSONArray ? JSONArrayInstrumentation.toString( jo ) : jo.toString() );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return response;
    }
    
    
    
    // setters/getters
    private long get_acId() {
        return _acId;
    }
    
    private void set_acId( long _acId ) {
        this._acId = _acId;
    }
    
    private long get_lastUpdated() {
        return _lastUpdated;
    }
    
    private void set_lastUpdated( long _lastUpdated ) {
        this._lastUpdated = _lastUpdated;
    }
    // end class NotificationsAuxiliaryTable
}
