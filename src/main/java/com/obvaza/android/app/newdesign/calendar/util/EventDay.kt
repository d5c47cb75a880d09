package com.obvaza.android.app.newdesign.calendar.util

import androidx.annotation.DrawableRes
import java.util.Calendar

/**
 * A day marked on the CalendarView with the given icon (0: the default dot).
 */
class EventDay(val calendar: Calendar, @DrawableRes val imageDrawable: Int)
