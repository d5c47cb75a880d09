/*
 * Keeps three Calendars: month (day 1 of the shown month), selected and today. Every way of moving
 * (arrow, day tap, view toggle) first updates month and the position counter by the same delta. It
 * then calls render, which rewrites all 42 cells and hides rows in week view, and reports a month
 * change only when the month moved. Event icons are cached per resource id.
 */
package com.obvaza.android.app.newdesign.calendar

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.calendar.listener.OnDayClickListener
import com.obvaza.android.app.newdesign.calendar.util.EventDay
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Month calendar built in code: a header with the month and arrows, the weekday names and a
 * 6 x 7 grid of days. Days with events show their icon under the number; a tap selects the day
 * and reports it. The week view shows only the selected day's row and the arrows move by a week.
 * Every change of the shown month is reported with its "yyyy-MM" and its offset from the first
 * month shown.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface EventDotListCallback {
        fun onDotview(position: Int, monthYear: String)
    }

    private val density = resources.displayMetrics.density
    private val accent = ContextCompat.getColor(context, R.color.colorAccent)
    private val title = TextView(context)
    private val rows = ArrayList<LinearLayout>()
    private val cells = ArrayList<TextView>()
    private val month = Calendar.getInstance()
    /**
     * Replaced with a clone on each selection and never mutated, so the Calendars in the cell tags
     * are not changed through it.
     */
    private var selected = Calendar.getInstance()
    private val today = Calendar.getInstance()
    private var events: List<EventDay> = ArrayList()
    private var onDayClickListener: OnDayClickListener? = null
    private var callback: EventDotListCallback? = null
    private var weekView = false
    /**
     * Month offset from the month shown at construction. Every move adds to it the same delta it
     * adds to month.
     */
    private var position = 0
    private val icons = HashMap<Int, Drawable>()

    init {
        orientation = VERTICAL
        // render counts back from this day to the start of its week, so month must stay on day 1.
        month.set(Calendar.DAY_OF_MONTH, 1)
        val header = LinearLayout(context)
        header.gravity = Gravity.CENTER_VERTICAL
        header.addView(arrow("\u2039", -1))
        title.gravity = Gravity.CENTER
        title.setTypeface(title.typeface, Typeface.BOLD)
        header.addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        header.addView(arrow("\u203A", 1))
        addView(header)
        val names = LinearLayout(context)
        val symbols = DateFormatSymbols.getInstance().shortWeekdays
        // Rotates the 1-based shortWeekdays array to start at the locale's first weekday, e.g.
        // firstDayOfWeek 2 gives indexes 2..7 and then 1.
        for (i in 0 until 7) names.addView(cell(symbols[(month.firstDayOfWeek - 1 + i) % 7 + 1]))
        addView(names)
        for (r in 0 until 6) {
            val row = LinearLayout(context)
            for (c in 0 until 7) {
                val day = cell("")
                // render replaces each cell's tag with its date, so a tap reads the day the cell
                // shows at that moment.
                day.setOnClickListener { selectDay(day.tag as Calendar) }
                cells.add(day)
                row.addView(day)
            }
            rows.add(row)
            addView(row)
        }
        render()
    }

    private fun cell(text: String): TextView {
        val view = TextView(context)
        view.text = text
        view.gravity = Gravity.CENTER
        view.compoundDrawablePadding = (2 * density).toInt()
        view.setPadding(0, (6 * density).toInt(), 0, (6 * density).toInt())
        view.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        return view
    }

    private fun arrow(text: String, step: Int): TextView {
        val view = TextView(context)
        view.text = text
        view.textSize = 24f
        view.setPadding((16 * density).toInt(), 0, (16 * density).toInt(), 0)
        view.setOnClickListener {
            // In week view the arrows move the selection by seven days, and selectDay shifts the
            // month when the new day lies in another month.
            if (weekView) {
                val day = selected.clone() as Calendar
                day.add(Calendar.DAY_OF_MONTH, 7 * step)
                selectDay(day)
            } else {
                month.add(Calendar.MONTH, step)
                position += step
                render()
                monthChanged()
            }
        }
        return view
    }

    fun setEvents(events: MutableList<EventDay>) {
        this.events = ArrayList(events)
        render()
    }

    fun setOnDayClickListener(listener: OnDayClickListener) {
        onDayClickListener = listener
    }

    fun setCallback(callback: EventDotListCallback) {
        this.callback = callback
    }

    fun toggleView(isWeekView: Boolean) {
        weekView = isWeekView
        // Entering week view moves the grid to the selected day's month so that day's row can be
        // shown, e.g. selected in March of the next year while November is shown gives 1*12 + 2 -
        // 10 = 4. Leaving week view keeps the month.
        val moved = if (isWeekView) (selected.get(Calendar.YEAR) - month.get(Calendar.YEAR)) * 12 + selected.get(Calendar.MONTH) - month.get(Calendar.MONTH) else 0
        if (moved != 0) {
            month.add(Calendar.MONTH, moved)
            position += moved
        }
        render()
        if (moved != 0) monthChanged()
    }

    private fun selectDay(day: Calendar) {
        selected = day.clone() as Calendar
        val moved = (day.get(Calendar.YEAR) - month.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - month.get(Calendar.MONTH)
        if (moved != 0) {
            month.add(Calendar.MONTH, moved)
            position += moved
        }
        render()
        if (moved != 0) monthChanged()
        // Passes the first event on that day, or a new EventDay with icon 0 when there is none, so
        // the listener never gets null from here.
        onDayClickListener?.onDayClick(events.firstOrNull { sameDay(it.calendar, day) } ?: EventDay(selected, 0))
    }

    private fun monthChanged() {
        callback?.onDotview(position, SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(month.time))
    }

    /**
     * Compares year and day of year only, so the time of day is ignored.
     */
    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    private fun icon(id: Int): Drawable {
        // Cached per id. An id of 0 or an unknown resource falls back to a 6dp accent dot, and
        // that dot is cached under the failing id.
        return icons.getOrPut(id) {
            val drawable = try {
                if (id != 0) ContextCompat.getDrawable(context, id) else null
            } catch (e: Resources.NotFoundException) {
                null
            } ?: GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(accent)
            }
            val size = (6 * density).toInt()
            drawable.setBounds(0, 0, size, size)
            drawable
        }
    }

    private fun render() {
        title.text = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.time)
        val day = month.clone() as Calendar
        // Steps back to the first cell's date, e.g. a month starting on weekday 4 with weeks
        // starting on 1 goes (4-1+7)%7 = 3 days back.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.firstDayOfWeek + 7) % 7))
        var selectedRow = -1
        for (i in cells.indices) {
            val view = cells[i]
            val date = day.clone() as Calendar
            view.tag = date
            view.text = date.get(Calendar.DAY_OF_MONTH).toString()
            view.alpha = if (date.get(Calendar.MONTH) == month.get(Calendar.MONTH)) 1f else 0.4f
            val isSelected = sameDay(date, selected)
            if (isSelected) selectedRow = i / 7
            view.background = if (isSelected) GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(accent)
            } else null
            // The selected style wins over today, which wins over plain grey.
            view.setTextColor(if (isSelected) Color.WHITE else if (sameDay(date, today)) accent else Color.DKGRAY)
            val event = events.firstOrNull { sameDay(it.calendar, date) }
            view.setCompoundDrawables(null, null, null, event?.let { icon(it.imageDrawable) })
            // an unmarked day keeps the height of a marked one (6dp dot, 2dp gap)
            view.setPadding(0, (6 * density).toInt(), 0, ((if (event == null) 14 else 6) * density).toInt())
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        // In week view only the selected day's row is shown. If the selection is not on this grid,
        // selectedRow stays -1 and the first row is shown.
        for (r in rows.indices) rows[r].visibility = if (!weekView || r == Math.max(0, selectedRow)) VISIBLE else GONE
    }
}
