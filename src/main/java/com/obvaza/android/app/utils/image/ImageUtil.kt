/*
 * Bitmap helpers: decode a file path into a bitmap, make a screen-sized solid-colour bitmap, and
 * blur an image after downscaling it. The blur scales the source first and copies it into a
 * mutable ARGB_8888 bitmap. It then replaces each pixel with the average of a square window around
 * it, clipped at the image edges.
 */
package com.obvaza.android.app.utils.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.math.max
import kotlin.math.roundToInt

object ImageUtil {
    @JvmStatic
    fun getBitmapFromPath(path: String?): Bitmap? = if (path.isNullOrEmpty()) null else BitmapFactory.decodeFile(path)

    /** A screen-sized bitmap filled with color. */
    @JvmStatic
    fun getBitmap(context: Context, color: Int): Bitmap {
        val metrics = context.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(max(1, metrics.widthPixels), max(1, metrics.heightPixels), Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        return bitmap
    }

    /** Scales bitmap by scale, then box-blurs it with the given radius (in pixels). */
    @JvmStatic
    fun fastBlur(bitmap: Bitmap, scale: Float, radius: Int): Bitmap {
        // Each size is raised to at least 1 so that a tiny scale cannot give a zero-sized bitmap.
        // For example, 40 px at a scale of 0.01 rounds to 0 and becomes 1.
        val w = max(1, (bitmap.width * scale).roundToInt())
        val h = max(1, (bitmap.height * scale).roundToInt())
        val result = Bitmap.createScaledBitmap(bitmap, w, h, false).copy(Bitmap.Config.ARGB_8888, true)
        // A radius below 1 skips the averaging and returns only the scaled, mutable copy.
        if (radius < 1) return result
        val src = IntArray(w * h)
        result.getPixels(src, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            val sum = IntArray(4)
            var n = 0
            for (yy in max(0, y - radius)..minOf(h - 1, y + radius)) for (xx in max(0, x - radius)..minOf(w - 1, x + radius)) {
                val c = src[yy * w + xx]
                // k = 0..3 reads the channels A, R, G and B, shifting right by 24, 16, 8 and 0.
                for (k in 0..3) sum[k] += (c ushr (24 - 8 * k)) and 0xFF
                n++
            }
            // n counts only in-bounds pixels, so edge pixels average a smaller window. With radius
            // 1, pixel (0,0) averages 4 pixels instead of 9.
            out[y * w + x] = (0..3).fold(0) { acc, k -> acc or ((sum[k] / n) shl (24 - 8 * k)) }
        }
        result.setPixels(out, 0, w, 0, 0, w, h)
        return result
    }
}
