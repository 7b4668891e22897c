/*
 * Wraps android.util.Log behind a static enabled switch, which starts true and is never changed in
 * this class. LogDebug splits long messages into numbered chunks, and the exception variants log
 * the localized message followed by the cause.
 */
package com.melvetor.mobile.scanapp.engine.util;

import android.util.Log;

public class Logger {
	private static boolean enabled = true;
	
	public static void LogInfo(String tag, String message) {
		if(enabled)
			Log.i(tag, message);
	}
	
	public static void LogDebug(String tag, String message) {
		
		if(enabled) {
			// A message of length 9500 gives chunkCount 2: chunks 0 and 1 hold 4000 characters
			// each and chunk 2 holds the last 1500. At exactly 8000 characters, the final chunk is
			// logged empty.
			if(message.length()>4000) {
				// This recursive call takes the short path, because its message is well under 4000
				// characters.
				LogDebug(tag, "message.length = " +  message.length());
			    int chunkCount = message.length()/ 4000;     // integer division
			    for (int i = 0; i <= chunkCount; i++) {
			        int max = 4000 * (i + 1);
			        if (max >= message.length()) {
			        	Log.d(tag, "chunk " + i + " of " + chunkCount + ":" +  message.substring(4000 * i));
			        } else {
			        	Log.d(tag, "chunk " + i + " of " + chunkCount + ":" +  message.substring(4000 * i, max));
			        }
			    }
			}
			else
			{
				Log.d(tag, message);	
			}
			
		}
	}
	
	public static void LogDebug(String tag, Exception ex) {
		if(enabled)
			Log.d(tag, ex.getLocalizedMessage() + " " + ex.getCause());
	}
	
	public static void LogError(String tag, String message) {
		if(enabled) {
			// A null or empty message is replaced, so an entry still appears in the log.
			if(message == null || message.equals(""))
				message = "no error message";
			Log.e(tag, message);
		}
	}
	
	public static void LogError(String tag, Exception ex) {
		if(enabled && ex != null)
			Log.e(tag, ex.getLocalizedMessage() + " " + ex.getCause());
	}
	
	public static void LogError(String tag, String message, Exception ex) {
		if(enabled && ex != null)
			Log.e(tag, message + " | " + ex.getLocalizedMessage() + " " + ex.getCause());
	}
	
}
