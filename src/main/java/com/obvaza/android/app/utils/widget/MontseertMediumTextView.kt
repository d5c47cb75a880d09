package com.obvaza.android.app.utils.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView in the Montserrat Medium asset font.
 */
class MontseertMediumTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        // The font is loaded from assets each time a view is constructed.
        applyAssetFont("fonts/Montserrat_Medium.otf")
    }
}

/**
 * Sets an asset font; a font that cannot be loaded leaves the default typeface.
 */
internal fun TextView.applyAssetFont(path: String) {
    try {
        // createFromAsset throws RuntimeException for a missing or unreadable font. Catching it
        // lets the view still inflate.
        typeface = Typeface.createFromAsset(context.assets, path)
    } catch (e: RuntimeException) {
    }
}
