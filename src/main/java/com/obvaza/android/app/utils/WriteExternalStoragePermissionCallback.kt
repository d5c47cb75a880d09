/*
 * A permission callback that requests write-storage access when asked. When access is already
 * granted, it immediately downloads and shares the image through AppUtils.
 */
package com.obvaza.android.app.utils

import android.app.Activity
import android.content.Context

class WriteExternalStoragePermissionCallback(private var context: Context, private var thumb: String,
                                             private var message: String) : PermissionHelper.PermissionCallback {

    override fun onPermissionAsk() {
        // context must be an Activity, or this cast throws ClassCastException.
        PermissionHelper.requestPermission(context as Activity,
                "android.permission.WRITE_EXTERNAL_STORAGE",
                503)
    }

    override fun onPermissionAlreadyGranted() {
        AppUtils.downloadImageFile(context, thumb,message)
    }
}
