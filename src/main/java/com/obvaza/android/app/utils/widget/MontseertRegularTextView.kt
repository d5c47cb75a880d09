/*
 * Text view that loads the Montserrat Regular asset font when it is built; if applyAssetFont
 * cannot load the font, the default typeface stays.
 */
package com.obvaza.android.app.utils.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView in the Montserrat Regular asset font.
 */
class MontseertRegularTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        applyAssetFont("fonts/Montserrat_Regular.otf")
    }
}
