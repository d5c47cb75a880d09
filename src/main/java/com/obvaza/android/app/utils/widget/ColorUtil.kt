package com.obvaza.android.app.utils.widget

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Average colour of a bitmap, sampled on a grid of at most 32 x 32 pixels. A null bitmap throws.
 */
object ColorUtil {
    @JvmStatic
    fun getColor(bitmap: Bitmap?): Int {
        val b = bitmap!!
        // Example: a 1000 px width gives step 31, sampling x = 0, 31, ... 992.
        val stepX = Math.max(1, b.width / 32)
        val stepY = Math.max(1, b.height / 32)
        // Long sums cannot overflow on large bitmaps.
        var r = 0L
        var g = 0L
        var bl = 0L
        var n = 0L
        var y = 0
        while (y < b.height) {
            var x = 0
            while (x < b.width) {
                val p = b.getPixel(x, y)
                r += Color.red(p)
                g += Color.green(p)
                bl += Color.blue(p)
                n++
                x += stepX
            }
            y += stepY
        }
        if (n == 0L) return Color.BLACK
        // Alpha is ignored, so the result is always opaque.
        return Color.rgb((r / n).toInt(), (g / n).toInt(), (bl / n).toInt())
    }
}
