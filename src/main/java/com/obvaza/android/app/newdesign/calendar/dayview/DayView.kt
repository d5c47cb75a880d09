/*
 * The hour label views the caller supplies go down the left edge, and event views go to their
 * right at heights taken from their minute ranges. getHourTop is the vertical scale that
 * measuring, layout and drawing share. columns splits each run of overlapping events into
 * side-by-side columns and is recomputed in both onMeasure and onLayout.
 */
package com.obvaza.android.app.newdesign.calendar.dayview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Day timeline from startHour to endHour: an hour label and a line per hour, and event views
 * placed by their minute range (minutes from midnight), overlapping events side by side.
 */
class DayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    class EventTimeRange(val startMinute: Int, val endMinute: Int)

    var startHour = 0
    var endHour = 23
    private val density = resources.displayMetrics.density
    private val hourHeight = (60 * density).toInt()
    private val gap = (4 * density).toInt()
    private val hourLabels = ArrayList<View>()
    private val eventViews = ArrayList<View>()
    private val eventRanges = ArrayList<EventTimeRange>()
    private var labelWidth = 0
    /**
     * Tallest label height. Hour lines start half of it below the top padding, so the first label
     * is centred on its line.
     */
    private var labelHeight = 0
    private val line = Paint().apply { color = 0xFFE0E0E0.toInt() }

    init {
        setWillNotDraw(false)
    }

    fun setHourLabelViews(views: List<View>) {
        hourLabels.forEach { removeView(it) }
        hourLabels.clear()
        hourLabels.addAll(views)
        views.forEach { addView(it) }
    }

    fun setEventViews(views: List<View>, ranges: List<EventTimeRange>) {
        val newViews = ArrayList(views)
        val newRanges = ArrayList(ranges)
        removeEventViews()
        eventViews.addAll(newViews)
        eventRanges.addAll(newRanges)
        newViews.forEach { addView(it) }
    }

    /** Takes the event views out and hands them back for reuse. */
    fun removeEventViews(): List<View>? {
        val removed = ArrayList(eventViews)
        removed.forEach { removeView(it) }
        eventViews.clear()
        eventRanges.clear()
        return removed
    }

    /**
     * For example, density 2 gives an hourHeight of 120 px, so with no padding and a 40 px label,
     * hour 2 starts at 20 + 240 = 260.
     */
    fun getHourTop(hour: Int): Int = paddingTop + labelHeight / 2 + hour * hourHeight

    fun getHourBottom(hour: Int): Int = getHourTop(hour) + hourHeight

    private fun minuteY(minute: Int): Int {
        // Clamps to the shown span, then counts from startHour, e.g. with startHour 8, minute 570
        // gives 90 minutes, which is 1.5 hour heights below hour 0.
        val m = Math.max(startHour * 60, Math.min((endHour + 1) * 60, minute)) - startHour * 60
        return getHourTop(0) + m * hourHeight / 60
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        labelWidth = 0
        labelHeight = 0
        for (label in hourLabels) {
            label.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            labelWidth = Math.max(labelWidth, label.measuredWidth)
            labelHeight = Math.max(labelHeight, label.measuredHeight)
        }
        val columns = columns()
        val area = width - paddingLeft - paddingRight - labelWidth - gap
        for (i in eventViews.indices) {
            // Views and ranges are paired by index, and a view without a range is neither measured
            // nor placed.
            val range = eventRanges.getOrNull(i) ?: continue
            // At least 20dp tall, so a zero-length event still shows.
            val h = Math.max((20 * density).toInt(), minuteY(range.endMinute) - minuteY(range.startMinute))
            // Width is the event area split by the group's column count, minus the gap, e.g. 300
            // px over 2 columns with a gap of 8 gives 142 px.
            eventViews[i].measure(MeasureSpec.makeMeasureSpec(Math.max(0, area / columns[i].second - gap), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        }
        // The height runs to the line after endHour plus half a label, which leaves room for the
        // last label below its line.
        setMeasuredDimension(width, getHourTop(endHour - startHour + 1) + labelHeight / 2 + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in hourLabels.indices) {
            val label = hourLabels[i]
            val top = getHourTop(i) - label.measuredHeight / 2
            label.layout(paddingLeft, top, paddingLeft + label.measuredWidth, top + label.measuredHeight)
        }
        val columns = columns()
        val left = paddingLeft + labelWidth + gap
        val area = width - paddingRight - left
        for (i in eventViews.indices) {
            val range = eventRanges.getOrNull(i) ?: continue
            val x = left + area * columns[i].first / columns[i].second
            val y = minuteY(range.startMinute)
            eventViews[i].layout(x, y, x + eventViews[i].measuredWidth, y + eventViews[i].measuredHeight)
        }
    }

    /** For each event its column and the number of columns of its group of overlapping events. */
    private fun columns(): List<Pair<Int, Int>> {
        // n covers views and ranges of different lengths. Views past n keep column 0 of 1.
        val n = Math.min(eventViews.size, eventRanges.size)
        val result = MutableList(eventViews.size) { Pair(0, 1) }
        val ends = ArrayList<Int>()
        val group = ArrayList<Int>()
        var groupEnd = Int.MIN_VALUE
        for (i in (0 until n).sortedBy { eventRanges[it].startMinute }) {
            val range = eventRanges[i]
            // An event starting at or after the group's latest end closes that group, and every
            // member then gets the group's final column count.
            if (range.startMinute >= groupEnd) {
                group.forEach { result[it] = Pair(result[it].first, ends.size) }
                group.clear()
                ends.clear()
                groupEnd = range.endMinute
            }
            // Reuses the first column whose last event has ended, or else opens a new one, e.g.
            // minutes 540-600, 570-660 and 600-630 get columns 0, 1 and 0 in a group of 2.
            var column = ends.indexOfFirst { it <= range.startMinute }
            if (column < 0) {
                column = ends.size
                ends.add(range.endMinute)
            } else {
                ends[column] = range.endMinute
            }
            result[i] = Pair(column, 1)
            group.add(i)
            groupEnd = Math.max(groupEnd, range.endMinute)
        }
        group.forEach { result[it] = Pair(result[it].first, ends.size) }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = (paddingLeft + labelWidth + gap / 2).toFloat()
        // One line per hour boundary, including the one after endHour, e.g. hours 0..23 draw 25
        // lines.
        for (h in 0..endHour - startHour + 1) {
            val y = getHourTop(h).toFloat()
            canvas.drawLine(left, y, (width - paddingRight).toFloat(), y, line)
        }
    }
}
