/*
 * Holds one calendar event: its name, date and time as strings, members, reminder, participant,
 * rsvp and pending counts, and completion flags.
 */
package com.obvaza.android.app.modal

class CalenderEventModal {
    var eventName = ""
    var eventDate = ""
    var eventTime = ""
    var reminder = ""
    var eventMembers = ""
    var id = 0
    var isDrag = false
    var allParticipant = 0
    var rsvp = 0
    var pending = 0
    var displayTime = ""
    var isCompleted = false
    var remainingDays = ""
    var description = ""
    var notificationId = 0
    var isModification = false

}
