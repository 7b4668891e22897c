package com.melvetor.mobile.scanapp.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;

import melvetor.mobile.scanapp.app.R;

/**
 * Announces a new message. In the background it posts a system notification; in the foreground it
 * sends a DISPLAY_BANNER broadcast, unless the inbox sits on the toolbar.
 */
public class LocalNotificationManager {

	public static final String START_ACTIVITY = "StartActivity";
	
    public static void notify_newMessage_extra(Context _context) {
        if (!KotlinUtils.isAppInForeground()) {
        	
        	// On API 26+ the channel must exist before notifying. Calling this on every
        	// notification is allowed, because an existing channel with the same id is kept.
        	buildNotificationChannel(_context);
        	
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context).setContentText(LanguageManager.getString(_context, "new_message"));

            // Below Lollipop it uses the full-colour icon with an explicit title. From Lollipop on
            // it uses a white icon tinted black, with no title set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.ic_launcher_push);
                mBuilder.setContentTitle(LanguageManager.getString(_context, "app_name"));
            } else {
                mBuilder.setSmallIcon(R.drawable.ic_launcher_white);
                mBuilder.setColor(0xFF000000);
            }

            mBuilder.setAutoCancel(true);

            //Setting default flags so that the phone vibrates and lights up when getting the notification
            mBuilder.setDefaults(Notification.DEFAULT_ALL);

            // Sets an ID for the notification, so it can be updated
            int notifyID = 1;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            	 mBuilder.setChannelId(CHANNEL_ID);
            }

            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(_context, ProductionActivity.class);

            resultIntent.putExtra(START_ACTIVITY, "MessagesActivity");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(_context);
            // Adds the Intent to the back stack
            stackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras. Together with the fixed notifyID 1, each new message replaces the earlier
            // notification instead of stacking.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotifyMgr = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds the notification and issues it.
            mNotifyMgr.notify(notifyID, mBuilder.build());
        } else {

        //The application is in the foreground, sending a broadcast to the main activity so that we display a banner while updating the unread messages counter
            final SharedPreferences sharedPref = _context.getSharedPreferences("button_shared_prefs", Context.MODE_PRIVATE);

            Boolean inboxIsOnToolbar = AcUtils.isInboxOnToolbar(sharedPref);

            // When the inbox is on the toolbar, a foreground message produces no banner and no
            // broadcast.
            if (!inboxIsOnToolbar) {
            Intent i = new Intent();
            i.setAction("DISPLAY_BANNER");

            //Data you need to pass to activity
            i.putExtra("DISPLAY_BANNER", LanguageManager.getString(_context, "new_message"));
            _context.sendBroadcast(i);
        }
    }


}

    /**
     * Shared by channel creation and setChannelId. Changing it creates a new channel, and user
     * settings on the old one do not carry over.
     */
    private static final  String CHANNEL_ID = "channel_01";
    
    private static void buildNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
        	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	
        	 // The user-visible name of the channel.
            CharSequence name = context.getString(R.string.app_name);
          
            // LOW importance silences sound on API 26+, whatever setDefaults requests.
            int importance = NotificationManager.IMPORTANCE_LOW; 
          
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        	
          
            notificationManager.createNotificationChannel(mChannel);									
        }
    				
    }
}
