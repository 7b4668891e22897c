/*
 * Stores and reads push-notification state as booleans in the default shared preferences. There
 * are four flags: whether the server pushed back, whether the push-me web service was called,
 * whether push is active, and whether the Firebase token should be uploaded. Each setter writes
 * its key with apply and logs the new value, and each reader returns the stored value or its
 * default. initApp_resetPush puts all four flags into their starting state.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvetor.mobile.scanapp.engine.util.Logger;

public class PushNotificationManager {
    
    /**
     * Clears the three status flags and requests a token upload, so after this call
     * shouldUploadToken depends only on whether a token is stored.
     */
    public static void initApp_resetPush( Context context ) {
        set_ServerPushedBack( context, false );
        set_calledWS_PushMe( context, false );
        set_isPushNotificationsActive( context, false );
        set_shouldUploadFirebaseToken( context, true );
    }
    
    /**
     * Unlike the other setters, this one catches and prints failures instead of passing them to
     * the caller.
     */
    public static void set_ServerPushedBack( Context context, boolean pushedBack ) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean( "server_pushed_back", pushedBack );
            edit.apply();
            Logger.LogError( "PushNotificationManager", "set_ServerPushedBack = " + String.valueOf( pushedBack ) );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
    public static void set_calledWS_PushMe( Context context, boolean calledPushMe ) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean( "called_ws_push_me", calledPushMe );
        edit.apply();
        Logger.LogError( "PushNotificationManager", "called_ws_push_me = " + String.valueOf( calledPushMe ) );
    }
    
    public static void set_isPushNotificationsActive( Context context, boolean isCurrentlyActive ) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean( "push_notifications_active", isCurrentlyActive );
        edit.apply();
        Logger.LogError( "PushNotificationManager", "set_isPushNotificationsActive = " + String.valueOf( isCurrentlyActive ) );
    }
    
    public static void set_shouldUploadFirebaseToken( Context context, boolean shouldUploadToken ) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean( "should_upload_firebase_token", shouldUploadToken );
        edit.apply();
        Logger.LogError( "PushNotificationManager", "should_upload_firebase_token = " + String.valueOf( shouldUploadToken ) );
    }
    
    
    
    /**
     * Needs both the upload flag, which defaults to true when never written, and a non-empty token
     * stored under latest_firebase_token. This class reads that key but never writes it, so with
     * no token stored the result is false even right after initApp_resetPush.
     */
    public static boolean shouldUploadToken( Context context ) {
        boolean area_active = PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( "should_upload_firebase_token", true );
        boolean token_valid = !PreferenceManager.getDefaultSharedPreferences( context ).getString( "latest_firebase_token", "" ).equalsIgnoreCase( "" );
        
        Logger.LogError( "PushNotificationManager", "should_upload_firebase_token = " + String.valueOf( area_active && token_valid ) );
        
        return area_active && token_valid;
    }
    
    public static boolean is_serverPushedBack( Context context ) {
        
        // Reads the preference twice, once for the log and once for the result. The default false
        // covers a key that was never written.
        Logger.LogError( "PushNotificationManager", "server_pushed_back = " + String.valueOf( PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( "server_pushed_back", false ) ) );
        return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( "server_pushed_back", false );
    }
    
    public static boolean is_calledWS_PushMe( Context context ) {
        
        Logger.LogError( "PushNotificationManager", "called_ws_push_me = " + String.valueOf( PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( "called_ws_push_me", false ) ) );
        // Like the other readers, it returns false until the matching setter has stored true.
        return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( "called_ws_push_me", false );
    }
    
    public static boolean is_PushNotificationsActive( Context context ) {
        
        // This reader logs at debug level, while the other readers and setters log through
        // LogError.
        Logger.LogDebug( "PushNotificationManager", "push_notifications_active = " + String.valueOf( PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( "push_notifications_active", false ) ) );
        return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( "push_notifications_active", false );
    }
    
}
