package com.obvaza.android.app.utils

import android.text.InputFilter
import android.text.Spanned

/** Allows at most digitsBefore digits before the decimal point and digitsAfter after it. */
class DecimalFilter(digitsBefore: Int, digitsAfter: Int) : InputFilter {
    private val pattern = Regex("\\d{0,$digitsBefore}(\\.\\d{0,$digitsAfter})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Checks the text as it would read after the edit, so pastes and mid-string inserts are
        // judged whole.
        val result = dest.toString().replaceRange(dstart, dend, source.subSequence(start, end))
        // Null keeps the edit and "" drops it; with (3, 2), "12.34" passes and "1234" is refused.
        return if (pattern.matches(result)) null else ""
    }
}
