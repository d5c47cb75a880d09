/*
 * Works like the mention span: a click reads this span's own range from the TextView text, strips
 * "#" and passes the tag to onHAshtag. Drawing uses colorAccent with no underline.
 */
package com.obvaza.android.app.utils.widget.hasthtag

import android.content.Context
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvaza.android.app.R

/**
 * Clickable "#tag" span in the accent colour; a click passes the tag without "#".
 */
class HashtagColor(private val context: Context, private val hashtagClick: HashtagClick) : ClickableSpan() {

    interface HashtagClick {
        fun onHAshtag(hashtag: String)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(context, R.color.colorAccent)
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // Text that is not Spanned cannot hold this span, so the click is dropped.
        val spanned = (widget as TextView).text as? Spanned ?: return
        val start = spanned.getSpanStart(this)
        val end = spanned.getSpanEnd(this)
        if (start < 0 || end <= start) return
        // removePrefix strips only one leading "#", so "##x" gives "#x".
        hashtagClick.onHAshtag(spanned.subSequence(start, end).toString().removePrefix("#"))
    }
}
