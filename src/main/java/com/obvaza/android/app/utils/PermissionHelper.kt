/*
 * Checks one runtime permission and routes the outcome to one of three callback methods. Each
 * method does nothing by default, so callers override only what they need. requestPermission then
 * asks the system, and the answer arrives in the activity's onRequestPermissionsResult with the
 * same requestCode.
 */
package com.obvaza.android.app.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {
    interface PermissionCallback {
        fun onPermissionAsk() {}
        fun onPermissionPreviouslyDenied() {}
        fun onPermissionAlreadyGranted() {}
    }

    /**
     * Granted: onPermissionAlreadyGranted. Refused before (the system would show a rationale):
     * onPermissionPreviouslyDenied. Otherwise onPermissionAsk.
     */
    @JvmStatic
    fun checkPermission(context: Context?, permission: String, callback: PermissionCallback) {
        when {
            checkPermissionGiven(context, permission) -> callback.onPermissionAlreadyGranted()
            // The rationale check needs an Activity, so any other Context goes to onPermissionAsk
            // even after a refusal. The check also returns false both before the first request and
            // after the user chose not to be asked again, so both of those cases end in
            // onPermissionAsk.
            context is Activity && ActivityCompat.shouldShowRequestPermissionRationale(context, permission) ->
                callback.onPermissionPreviouslyDenied()
            else -> callback.onPermissionAsk()
        }
    }

    @JvmStatic
    fun checkPermissionGiven(context: Context?, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun requestPermission(activity: Activity?, permission: String, requestCode: Int) {
        ActivityCompat.requestPermissions(activity!!, arrayOf(permission), requestCode)
    }
}
