/*
 * Replaces each URLSpan in a Spannable with a subclass that keeps the link's colour and click
 * handling but draws the text without an underline.
 */
package com.obvaza.android.app.utils

import android.text.Spannable
import android.text.TextPaint
import android.text.style.URLSpan

class URLSpanNoUnderline(url: String?) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

    companion object {
        @JvmStatic
        fun removeUnderlines(text: Spannable) {
            for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                text.removeSpan(span)
                // The replacement covers the same range and url, but its flags are set to 0 rather
                // than copied from the old span.
                text.setSpan(URLSpanNoUnderline(span.url), start, end, 0)
            }
        }
    }
}
