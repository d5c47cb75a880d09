/*
 * Reads a source Uri from the launching Intent, decodes it at reduced size and hands it to
 * ImageCropView. Back returns RESULT_CANCELED. Done saves the crop and returns RESULT_OK with a
 * file Uri. A failure while loading or saving returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with
 * the exception in the extras.
 */
package com.obvaza.android.app.utils.widget.cropper

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.naver.android.helloyako.imagecrop.view.ImageCropView
import com.obvaza.android.app.R
import java.io.File
import java.io.FileOutputStream

/**
 * Shows the source picture under an adjustable crop frame; Done writes the part inside the frame
 * as a JPEG to the cache dir and returns its Uri.
 */
class CropImageActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var cropImageView: ImageCropView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image)
        cropImageView = findViewById(R.id.cropImageView)
        cropImageView.setGridInnerMode(1)
        cropImageView.setGridOuterMode(1)
        findViewById<View>(R.id.imgCropBack).setOnClickListener(this)
        findViewById<View>(R.id.txtCropDone).setOnClickListener(this)
        val source: Uri? = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE)
        val bitmap = source?.let { decode(it) }
        if (bitmap == null) {
            // A missing extra or an undecodable stream ends the activity at once with the error
            // result, instead of showing an empty crop view.
            finishWithError(IllegalArgumentException("Cannot decode image: $source"))
            return
        }
        cropImageView.setImageBitmap(bitmap)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgCropBack -> {
                setResult(RESULT_CANCELED)
                finish()
            }
            R.id.txtCropDone -> try {
                val cropped = cropImageView.getCroppedImage() ?: throw IllegalStateException("Nothing to crop")
                // The millisecond timestamp gives each crop its own file name in the cache dir.
                val file = File(cacheDir, "cropped_" + System.currentTimeMillis() + ".jpg")
                // use closes the stream even when compress throws; 95 is the JPEG quality on a
                // 0..100 scale.
                FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                setResult(RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(file)))
                finish()
            } catch (e: Exception) {
                finishWithError(e)
            }
        }
    }

    // Large pictures are sampled down so the longer side stays within 2048 pixels.
    private fun decode(uri: Uri): Bitmap? = try {
        // This first pass only reads the dimensions into bounds and allocates no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // Doubling keeps inSampleSize a power of two. For a 5000-pixel side, 5000 and 2500 both
        // exceed 2048 but 1250 does not, so sample ends at 4.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        // The stream is opened a second time because the first pass consumed it; a null stream or
        // a failed decode yields null.
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    } catch (e: Exception) {
        null
    }

    private fun finishWithError(e: Exception) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, e))
        finish()
    }
}
