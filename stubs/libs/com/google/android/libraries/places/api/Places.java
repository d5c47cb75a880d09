// Stand-in for Google Places SDK (legacy API) Places: keeps the API key; places are looked up with the platform Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

public class Places {
    private static String apiKey;

    public static void initialize(Context context, String key) { apiKey = key; }

    public static boolean isInitialized() { return apiKey != null; }
}
