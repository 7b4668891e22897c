package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores every barcode in one preference string, each entry prefixed with "\n". For example,
 * adding "ABC" then "DEF" gives "\nABC\nDEF", so a non-empty value always starts with a newline.
 */
public class BarcodeFailSafeManager {

    // We save all the Barcodes to this list. Each one splitted with "\n"
    private static final String KEY_BARCODES_FAIL_SAFE = "fail_safe_barcodes" ;

    // Add one Barcode at the List
    public static void addBarcodeToFailSafe(Context context, String barcode) {
        // Null input and barcodes shorter than 3 characters are dropped silently.
        if (context == null || barcode == null || barcode.length() < 3) { return; }

        // Hint: Each one split with "\n"
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // 1 - Get the Current List
        String failSafeBarcodes = settings.getString(KEY_BARCODES_FAIL_SAFE, "") ;

        // 2 - Add new Barcode
        failSafeBarcodes = failSafeBarcodes + "\n" + barcode ;

        // 3 - Save the List again
        settings.edit().putString(KEY_BARCODES_FAIL_SAFE, failSafeBarcodes).apply();
    }

    // Clear Fail Safe List
    public static void clearBarcodeFailSafe(Context context) {

        if (context == null) { return; }
        // Clears by storing "", which reads back the same as a missing key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_BARCODES_FAIL_SAFE, "").apply();

    }

    // Get Full Fail Safe List
    public static String getAllFailSafeBarcodes(Context context) {
        if (context == null) { return "" ; }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_BARCODES_FAIL_SAFE, "");
    }


}
