package com.obvaza.android.app.utils.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/**
 * Material text field in the Montserrat Medium asset font.
 */
class MaterialMontseertMediumEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextInputEditText(context, attrs) {
    init {
        // This goes through applyAssetFont, so a missing font keeps the default typeface.
        applyAssetFont("fonts/Montserrat_Medium.otf")
    }
}
