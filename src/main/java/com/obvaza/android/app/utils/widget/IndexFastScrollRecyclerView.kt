/*
 * The index letters come from the adapter's SectionIndexer and are cached in sections. An adapter
 * observer clears the cache on changes, so the letters are reloaded lazily. draw() paints the bar
 * over the rows. onInterceptTouchEvent claims downs that land inside the bar. onTouchEvent maps
 * the finger's height within the bar to a section and scrolls there for as long as the bar touch
 * lasts.
 */
package com.obvaza.android.app.utils.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SectionIndexer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView with an A-Z index bar on its right edge, drawn from the sections of a
 * SectionIndexer adapter; touching a letter jumps to the first row of that section.
 */
class IndexFastScrollRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val density = resources.displayMetrics.density
    private val bar = RectF()
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x22000000 }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        textSize = 11 * density
    }
    private var barVisible = true
    private var sections: Array<out Any?>? = null
    private var touching = false
    /**
     * Clears the cache so the next draw or touch rereads the sections. Insert and remove callbacks
     * are routed to onChanged as well.
     */
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() {
            sections = null
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
    }

    fun setIndexBarVisibility(shown: Boolean) {
        barVisible = shown
        invalidate()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // The old adapter is unhooked before the switch, so it no longer clears this view's cache.
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        sections = null
    }

    private fun sections(): Array<out Any?>? {
        if (sections == null) sections = (adapter as? SectionIndexer)?.sections
        // Returns null when the bar is hidden or has no sections, which turns off both drawing and
        // touch handling. The cache is kept in either case.
        return sections?.takeIf { barVisible && it.isNotEmpty() }
    }

    private fun updateBar() {
        val margin = 4 * density
        // The bar is 20 dp wide and inset 4 dp from the right edge and from the padded top and
        // bottom.
        bar.set(width - 20 * density - margin, paddingTop + margin, width - margin, height - paddingBottom - margin)
    }

    override fun draw(c: Canvas) {
        super.draw(c)
        val items = sections() ?: return
        updateBar()
        c.drawRoundRect(bar, bar.width() / 2, bar.width() / 2, barPaint)
        // Each section gets an equal slice of the bar; for example, 26 letters on a 520 px bar get
        // 20 px each.
        val step = bar.height() / items.size
        for (i in items.indices) {
            // ascent is negative, so this baseline puts the middle of the glyph at the middle of
            // its slice.
            c.drawText(items[i].toString(), bar.centerX(), bar.top + step * i + (step - textPaint.ascent() - textPaint.descent()) / 2, textPaint)
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Only a down inside the bar is taken from the children; other gestures pass through
        // normally.
        if (e.actionMasked == MotionEvent.ACTION_DOWN && sections() != null) {
            updateBar()
            if (bar.contains(e.x, e.y)) return true
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val items = sections()
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                updateBar()
                touching = items != null && bar.contains(e.x, e.y)
            }
            // The end of a bar touch is consumed, so the list sees no stray fling or click.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (touching) {
                touching = false
                return true
            }
        }
        // A touch that began outside the bar is ordinary list scrolling.
        if (!touching || items == null) return super.onTouchEvent(e)
        // A touch 100 px below the bar top with 20 px slices picks section 5. Touches above or
        // below the bar clamp to the first or last section.
        val section = ((e.y - bar.top) / (bar.height() / items.size)).toInt().coerceIn(0, items.size - 1)
        val position = (adapter as SectionIndexer).getPositionForSection(section)
        val manager = layoutManager
        // A LinearLayoutManager puts the section's row at the very top; scrollToPosition alone
        // only brings the row into view.
        if (manager is LinearLayoutManager) manager.scrollToPositionWithOffset(position, 0) else scrollToPosition(position)
        return true
    }
}
