package com.obvaza.android.app.modal

/**
 * One event row of the day view: title, place, start hour and minute, length in minutes, colour.
 */
data class EventDayBean(
    val appointment: String?,
    val address: String?,
    val startTime: Int,
    val minute: Int,
    val duration: Int,
    val color: Int
)
