/*
 * Reads the last known fix of every enabled provider and keeps the newest by fix time. No fresh
 * fix is requested, and nothing is written when no provider has a fix.
 */
package com.obvaza.android.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.LocationManager

/** Stores the last known device location in the "lat"/"long" preferences (permission granted). */
class LocationHelper(private val activity: Activity) {
    /**
     * The caller must already hold a location permission; without it, getLastKnownLocation throws
     * a SecurityException.
     */
    @SuppressLint("MissingPermission")
    fun getLocation() {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: return
        PreferenceManager.setStringPreference(activity, PreferenceManager.STR_LATITUDE, location.latitude.toString())
        PreferenceManager.setStringPreference(activity, PreferenceManager.STR_LONGITUDE, location.longitude.toString())
    }
}
