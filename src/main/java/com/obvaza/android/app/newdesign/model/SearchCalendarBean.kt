/*
 * Maps one calendar event found by a search. Dates, colour, description and location are nullable
 * Strings, kept unparsed, while eventId and userId fall back to 0 and eventName to an empty string
 * when their JSON keys are missing.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SearchCalendarBean : Serializable {
    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("eventEndDate")
    var eventEndDate: String? = null

    @Expose
    @SerializedName("eventId")
    var eventId = 0

    @Expose
    @SerializedName("eventStartDate")
    var eventStartDate: String? = null

    @Expose
    @SerializedName("eventTypeColour")
    var eventTypeColour: String? = null

    @Expose
    @SerializedName("location")
    var location: String? = null

    @Expose
    @SerializedName("userId")
    var userId = 0

    @Expose
    @SerializedName("eventName")
    var eventName = ""
}
