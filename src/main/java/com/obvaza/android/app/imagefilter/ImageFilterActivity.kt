/*
 * onCreate decides once whether the GL path is used. select either hands the filter to PhotoEditor
 * for a GL preview or shows a software render from apply. The chosen filter is kept for Done,
 * which saves through PhotoEditor when GL is used and otherwise renders with apply. Back and an
 * undecodable image end with RESULT_CANCELED.
 */
package com.obvaza.android.app.imagefilter

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ColorMatrix
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.obvaza.android.app.R
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.PhotoFilter
import java.io.File
import java.io.FileOutputStream

/**
 * Filters the app-private PNG named by "ImageUrl". With OpenGL ES 2 the photoeditor GL filter
 * previews and saves it; without it the same filter is applied to the pixels. The saved PNG's
 * Uri goes back under "data".
 */
class ImageFilterActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var photoEditorView: PhotoEditorView
    private lateinit var photoEditor: PhotoEditor
    private var source: Bitmap? = null
    private var filter = PhotoFilter.NONE
    private var fromScreen: String? = null
    private var useGl = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_filter)
        fromScreen = intent.getStringExtra("fromScreen")
        photoEditorView = findViewById(R.id.photoEditorView)
        photoEditor = PhotoEditor.Builder(this, photoEditorView).build()
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x20000 is ES 2.0.
        useGl = (getSystemService(ACTIVITY_SERVICE) as ActivityManager).deviceConfigurationInfo.reqGlEsVersion >= 0x20000
        findViewById<View>(R.id.imgFilterBack).setOnClickListener(this)
        findViewById<View>(R.id.txtFilterDone).setOnClickListener(this)
        // The extra is a file name resolved inside the app's private files directory. A missing
        // extra or an undecodable file leaves source null.
        source = intent.getStringExtra("ImageUrl")?.let { BitmapFactory.decodeFile(getFileStreamPath(it).path) }
        if (source == null) {
            Toast.makeText(this, "Cannot open image", Toast.LENGTH_SHORT).show()
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        photoEditorView.source.setImageBitmap(source)
        val list: LinearLayout = findViewById(R.id.filterList)
        for (f in FILTERS) {
            val item = TextView(this)
            item.text = f.name.replace('_', ' ')
            item.setPadding(24, 16, 24, 16)
            item.setOnClickListener { select(f) }
            list.addView(item)
        }
    }

    private fun select(f: PhotoFilter) {
        filter = f
        // source!! holds because list items, the only callers, are created after the null check in
        // onCreate has passed. Each software preview starts from the original, so filters never
        // stack.
        if (useGl) photoEditor.setFilterEffect(f) else photoEditorView.source.setImageBitmap(apply(source!!, f))
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgFilterBack -> {
                setResult(RESULT_CANCELED)
                finish()
            }
            R.id.txtFilterDone -> {
                // The timestamped name gives saves made in different milliseconds distinct files.
                val out = File(filesDir, "filtered_" + System.currentTimeMillis() + ".png")
                if (useGl) {
                    // If the GL save fails, save(out) redoes the filter in software to the same
                    // path, so the caller still gets a result.
                    photoEditor.saveAsFile(out.path, object : PhotoEditor.OnSaveListener {
                        override fun onSuccess(imagePath: String) = done(File(imagePath))
                        override fun onFailure(exception: Exception) = save(out)
                    })
                } else {
                    save(out)
                }
            }
        }
    }

    private fun save(out: File) {
        // use closes the stream even if compression throws. PNG is lossless, so the quality of 100
        // has no effect.
        FileOutputStream(out).use { apply(source!!, filter).compress(Bitmap.CompressFormat.PNG, 100, it) }
        done(out)
    }

    private fun done(out: File) {
        setResult(RESULT_OK, Intent().putExtra("data", Uri.fromFile(out)).putExtra("fromScreen", fromScreen))
        finish()
    }

    companion object {
        val FILTERS = arrayOf(
            PhotoFilter.NONE, PhotoFilter.BLACK_WHITE, PhotoFilter.GRAY_SCALE, PhotoFilter.SEPIA,
            PhotoFilter.NEGATIVE, PhotoFilter.BRIGHTNESS, PhotoFilter.CONTRAST, PhotoFilter.SATURATE,
            PhotoFilter.TEMPERATURE, PhotoFilter.TINT, PhotoFilter.FLIP_HORIZONTAL,
            PhotoFilter.FLIP_VERTICAL, PhotoFilter.ROTATE
        )

        /**
         * Builds the 4x5 colour matrix for a filter. NONE and the flip and rotate filters get the
         * identity, so apply only moves their pixels.
         */
        private fun matrix(f: PhotoFilter): ColorMatrix {
            val m = ColorMatrix()
            when (f) {
                PhotoFilter.GRAY_SCALE -> m.setSaturation(0f)
                PhotoFilter.BLACK_WHITE -> {
                    m.setSaturation(0f)
                    // After desaturation each channel is doubled and shifted by -128, so grey 64
                    // becomes 0 and grey 192 becomes 256, which is clamped to 255.
                    m.postConcat(ColorMatrix(floatArrayOf(2f, 0f, 0f, 0f, -128f, 0f, 2f, 0f, 0f, -128f, 0f, 0f, 2f, 0f, -128f, 0f, 0f, 0f, 1f, 0f)))
                }
                PhotoFilter.SEPIA -> {
                    m.setSaturation(0f)
                    // Scales the grey's red, green and blue by 1, 0.95 and 0.82, e.g. grey 200
                    // becomes (200, 190, 164).
                    m.postConcat(ColorMatrix().apply { setScale(1f, 0.95f, 0.82f, 1f) })
                }
                PhotoFilter.NEGATIVE -> m.set(floatArrayOf(-1f, 0f, 0f, 0f, 255f, 0f, -1f, 0f, 0f, 255f, 0f, 0f, -1f, 0f, 255f, 0f, 0f, 0f, 1f, 0f))
                PhotoFilter.BRIGHTNESS -> m.setScale(1.3f, 1.3f, 1.3f, 1f)
                // Stretches values around 128: 128 stays at 128, 100 becomes 86 and 200 becomes
                // 236.
                PhotoFilter.CONTRAST -> m.set(floatArrayOf(1.5f, 0f, 0f, 0f, -64f, 0f, 1.5f, 0f, 0f, -64f, 0f, 0f, 1.5f, 0f, -64f, 0f, 0f, 0f, 1f, 0f))
                PhotoFilter.SATURATE -> m.setSaturation(2f)
                PhotoFilter.TEMPERATURE -> m.setScale(1.15f, 1f, 0.85f, 1f)
                PhotoFilter.TINT -> m.setScale(1.1f, 0.85f, 1.1f, 1f)
                else -> {}
            }
            return m
        }

        /**
         * Computes one output channel. The row at offset o of the row-major matrix (0 red, 5
         * green, 10 blue, 15 alpha) is dotted with R, G, B, A, its offset is added, and the sum is
         * truncated and clamped to 0..255.
         */
        private fun ch(a: FloatArray, o: Int, c: Int) = (a[o] * Color.red(c) + a[o + 1] * Color.green(c) +
            a[o + 2] * Color.blue(c) + a[o + 3] * Color.alpha(c) + a[o + 4]).toInt().coerceIn(0, 255)

        // Pixel by pixel, so the result is the same whatever canvas backend draws.
        fun apply(src: Bitmap, f: PhotoFilter): Bitmap {
            val w = src.width
            val h = src.height
            val px = IntArray(w * h)
            src.getPixels(px, 0, w, 0, 0, w, h)
            val a = matrix(f).array
            val out = IntArray(w * h)
            for (i in px.indices) {
                val c = px[i]
                val x = i % w
                val y = i / w
                // Destination index for the geometric filters. ROTATE maps i to w*h-1-i, a
                // 180-degree turn, e.g. in a 3x2 image pixel 0 lands at 5.
                val j = when (f) {
                    PhotoFilter.FLIP_HORIZONTAL -> y * w + (w - 1 - x)
                    PhotoFilter.FLIP_VERTICAL -> (h - 1 - y) * w + x
                    PhotoFilter.ROTATE -> w * h - 1 - i
                    else -> i
                }
                out[j] = Color.argb(ch(a, 15, c), ch(a, 0, c), ch(a, 5, c), ch(a, 10, c))
            }
            return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
        }
    }
}
