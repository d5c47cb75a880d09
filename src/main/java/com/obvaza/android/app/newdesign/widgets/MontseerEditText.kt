/*
 * Provides a text input field that draws its text in the Montserrat Medium font, which it loads
 * from the app's bundled assets.
 */
package com.obvaza.android.app.newdesign.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

class MontseerEditText : TextInputEditText {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * All three constructors call this once the view is built. The font is read from assets each
     * time a field is created.
     */
    fun init() {
        typeface = Typeface.createFromAsset(
            context.assets,
            "fonts/Montserrat_Medium.otf"
        )
    }

}
