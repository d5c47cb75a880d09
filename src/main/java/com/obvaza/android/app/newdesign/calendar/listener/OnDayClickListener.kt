/*
 * Callback for a calendar day tap, given that day's event.
 */
package com.obvaza.android.app.newdesign.calendar.listener

import com.obvaza.android.app.newdesign.calendar.util.EventDay

interface OnDayClickListener {
    fun onDayClick(eventDay: EventDay?)
}
