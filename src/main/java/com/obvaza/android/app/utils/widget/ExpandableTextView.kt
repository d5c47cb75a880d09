package com.obvaza.android.app.utils.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Caption text shown collapsed to a few lines; toggle() expands it to full length and back.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var expanded = false

    init {
        // The collapsed height is set in init so that inflated views start collapsed.
        maxLines = COLLAPSED_LINES
        ellipsize = TextUtils.TruncateAt.END
    }

    fun toggle() {
        expanded = !expanded
        // Int.MAX_VALUE removes the line limit. The END ellipsis shows only while the text exceeds
        // maxLines.
        maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
    }

    companion object {
        private const val COLLAPSED_LINES = 3
    }
}
