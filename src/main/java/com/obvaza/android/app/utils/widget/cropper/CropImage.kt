package com.obvaza.android.app.utils.widget.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Starts CropImageActivity for a picture and reads back the cropped file it wrote.
 */
object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    /**
     * This result code is distinct from RESULT_OK and RESULT_CANCELED, so callers can tell an
     * error apart.
     */
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    const val CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    const val CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT"
    const val CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR"

    @JvmStatic
    fun activity(uri: Uri?) = ActivityBuilder(uri)

    /**
     * A null data Intent gives a result with both uri and error null, for example after Back.
     */
    @JvmStatic
    fun getActivityResult(data: Intent?) = ActivityResult(
        data?.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT),
        data?.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR) as Exception?
    )

    class ActivityBuilder(private val source: Uri?) {
        fun start(activity: Activity) {
            // The result arrives in the activity's onActivityResult under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            activity.startActivityForResult(
                Intent(activity, CropImageActivity::class.java).putExtra(CROP_IMAGE_EXTRA_SOURCE, source),
                CROP_IMAGE_ACTIVITY_REQUEST_CODE
            )
        }
    }

    // Callers read both `uri` and `getUri()`, so the property getter is renamed on the JVM.
    class ActivityResult(@get:JvmName("uri") val uri: Uri?, private val error: Exception?) {
        /**
         * Both getters exist so Java and Kotlin callers compile unchanged.
         */
        fun getUri() = uri
        fun getError() = error
    }
}
