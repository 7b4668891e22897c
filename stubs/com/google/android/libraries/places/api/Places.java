// Plain stand-in for the Google Places SDK widget's Places (not served in a version that has it).
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }
}
