/*
 * Holds the full detail of one event as a Gson and Serializable model with no methods. Gson fills
 * it through the implicit no-arg constructor, so each key missing from the JSON keeps the default
 * written beside it. Only the last seven fields carry @Expose, so a Gson that excludes unexposed
 * fields reads just those.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.obvaza.android.app.modal.ContactBean
import java.io.Serializable

class EventDetailBean : Serializable {

    @SerializedName("calendarID")
    var calendarID = ""

    @SerializedName("eventName")
    var eventName = ""

    @SerializedName("eventStartDate")
    var eventStartDate = ""

    @SerializedName("eventEndDate")
    var eventEndDate = ""

    @SerializedName("attendStatus")
    var attendStatus = 0

    @SerializedName("reminder")
    var reminder = ""

    @SerializedName("isModify")
    var isModify = false

    /**
     * Private and read-only with no getter here, so the value Gson sets through reflection cannot
     * be read from outside the class.
     */
    @SerializedName("userID")
    private val userId = ""

    @SerializedName("notificationID")
    var notificationID = 0

    @SerializedName("privacy")
    var privacy = 0

    @SerializedName("userEmailID")
    var userEmailID = ""

    @SerializedName("description")
    var description = ""

    @SerializedName("videoUrl")
    var videoUrl = ""

    @SerializedName("thumbnail")
    var thumbnail = ""

    @SerializedName("location")
    var location = ""

    /**
     * Defaults to true, unlike in CalEventBean, so a response without this key marks the event as
     * an app event.
     */
    @SerializedName("isAppEvent")
    var isAppEvent = true

    @SerializedName("RSVP")
    var rsvp = ""

    @SerializedName("pending")
    var pending = ""

    @SerializedName("eventTypeColour")
    var eventTypeColour = ""

    @SerializedName("eventReccurrence")
    var eventReccurrence = 0

    @SerializedName("eventReccurDisplay")
    var eventReccurDisplay = ""

    @SerializedName("reccurrenceTillDate")
    var reccurrenceTillDate = ""

    @SerializedName("isCompleted")
    var isCompleted = false

    /**
     * Null when the key is missing, unlike the empty list CalEventBean starts with, so readers
     * must check it for null.
     */
    @SerializedName("lstuser")
    var lstuser: ArrayList<ContactBean>? = null


    @SerializedName("isMultipleDay")
    @Expose
    var isMultipleDay = ""

    @SerializedName("groupId")
    @Expose
    var groupId = 0

    @SerializedName("multipleGroupId")
    @Expose
    var multipleGroupId = ""

    @SerializedName("eventLatitude")
    @Expose
    var eventLatitude = ""

    @SerializedName("eventLongitude")
    @Expose
    var eventLongitude = ""

    @SerializedName("eventTimeZone")
    @Expose
    var eventTimeZone = ""

    @SerializedName("isRecurring")
    @Expose
    var isRecurring = false
}
