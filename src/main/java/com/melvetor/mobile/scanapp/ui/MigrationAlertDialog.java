/*
 * Shows one alert asking the user to install another app, and its positive button opens the given
 * store link with an ACTION_VIEW intent. Closing it by back press, outside touch or either button
 * clears the static guard and records the close time, so the prompt can be shown again.
 */
package com.melvetor.mobile.scanapp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.melvetor.mobile.scanapp.engine.util.LanguageManager;

public class MigrationAlertDialog {
    /**
     * Static, so the guard spans all instances: a second show() does nothing until closing the
     * dialog clears it.
     */
    private static boolean isDisplayed = false;
    private Context context;
    private String playStoreUrl;

    public MigrationAlertDialog(Context context, String playStoreUrl){
        this.context = context;
        this.playStoreUrl = playStoreUrl;
    }

    /**
     * Stores the current epoch time in milliseconds, which is UTC-based as the key says, in the
     * default shared preferences. apply writes to disk asynchronously, and any exception is only
     * printed.
     */
    private void setLastTimeDisplayed() {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

            sharedPrefEditor.putLong("migration_lastTimeDisplayedUTC", System.currentTimeMillis());
            sharedPrefEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        if (!isDisplayed) {
            // The flag is set before building, so a second call made while this dialog is open
            // returns at once.
            isDisplayed = true;

            AlertDialog.Builder builder;

            // From API 21 the light Material alert theme is used; older versions get the context's
            // default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }

            builder.setMessage(LanguageManager.getString(context, "text_install_scanappx"))
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isDisplayed = false;
                            setLastTimeDisplayed();
                        }
                    })
                    .setPositiveButton(LanguageManager.getString(context, "button_text_install"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // cancel fires the OnCancelListener above, so the flag is cleared and
                            // the time is written there as well as on the next lines.
                            dialog.cancel();
                            isDisplayed = false;
                            setLastTimeDisplayed();
                            // Uri.parse does not validate the string; the system opens the URI
                            // with whichever app handles it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(LanguageManager.getString(context, "button_text_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            isDisplayed = false;
                            setLastTimeDisplayed();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
