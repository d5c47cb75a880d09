package com.obvaza.android.app.utils.image

import android.content.Context
import android.graphics.Bitmap
import com.obvaza.android.app.utils.AppUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImagePicker {
    /**
     * Writes bitmap as JPEG dir/fileName, turned as the EXIF orientation of originalPath says, and
     * returns the new file's path.
     */
    @JvmStatic
    fun saveImage(bitmap: Bitmap, dir: File, fileName: String, quality: Int, context: Context?, originalPath: String?): String {
        val image = try {
            // Any IOException while reading the orientation saves the bitmap unturned.
            if (originalPath.isNullOrEmpty()) bitmap else AppUtils.modifyOrientation(bitmap, originalPath)
        } catch (e: IOException) {
            bitmap
        }
        // mkdirs creates missing parents. An existing file with this name is overwritten.
        dir.mkdirs()
        val file = File(dir, fileName)
        // quality runs from 0 to 100. use closes the stream even if compress throws.
        FileOutputStream(file).use { image.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return file.absolutePath
    }
}
