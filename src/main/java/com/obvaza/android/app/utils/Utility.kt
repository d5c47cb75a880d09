/*
 * Checks READ_EXTERNAL_STORAGE at runtime and, when it is missing, starts a permission request
 * that the calling Activity gets back through its permission result callback.
 */
package com.obvaza.android.app.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import kotlin.jvm.JvmStatic

object Utility {
    /**
     * Returns true below API 23 or when the permission is already granted. Returns false once a
     * request or rationale dialog has been started, so callers must wait for the permission
     * result. When the permission is missing, context must be a non-null Activity. When a
     * rationale is due, the request starts only on the dialog's positive button. The negative
     * button does nothing, and the method has already returned false.
     */
    @JvmStatic
    fun checkPermission(context: Context?): Boolean {
        val currentAPIVersion = Build.VERSION.SDK_INT
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context!!,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertHelper.showAlertDialogOKCancel(context, "Permission necessary",
                            "External storage permission is necessary",
                            true, false, "YES", "",
                            object : AlertHelper.AlertButtonCallBacks() {
                                override fun onPositive() {
                                    ActivityCompat.requestPermissions((context as Activity?)!!,
                                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
                                }

                                override fun onNegative() {}
                            })
                } else {
                    ActivityCompat.requestPermissions(context,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
                }
                return false
            } else {
                return true
            }
        } else {
            return true
        }
    }

    /**
     * This request code is passed to requestPermissions, and the Activity's permission result
     * arrives with the same code.
     */
    const val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123
}
