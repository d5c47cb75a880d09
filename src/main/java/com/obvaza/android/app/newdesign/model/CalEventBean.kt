/*
 * Holds one calendar event as a Gson and Serializable model. Gson can fill it from JSON, or one of
 * two public constructors can set a chosen subset of fields. Its toString builds a JSON-style text
 * with its own capitalised keys, which differ from the @SerializedName keys Gson uses. A Gson that
 * only handles @Expose fields skips lstUser and the four unannotated properties, while a default
 * Gson handles them too.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.obvaza.android.app.modal.ContactBean
import java.io.Serializable

/**
 * Gson model for one calendar event. Gson builds instances through the no-arg constructor, so the
 * initializers below run. Fields missing from the JSON then keep their non-null defaults.
 */
class CalEventBean : Serializable {
    @SerializedName("eventName")
    @Expose
    var eventName = ""

    @SerializedName("description")
    @Expose
    var description = ""

    @SerializedName("eventStartDate")
    @Expose
    var eventStartDate = ""

    @SerializedName("eventEndDate")
    @Expose
    var eventEndDate = ""

    @SerializedName("isMultipleDay")
    @Expose
    var isMultipleDay = ""

    @SerializedName("groupId")
    @Expose
    var groupId = 0

    @SerializedName("multipleGroupId")
    @Expose
    var multipleGroupId = ""

    @SerializedName("eventTypeColour")
    @Expose
    var eventTypeColour = ""

    @SerializedName("lstuser")
    var lstUser: List<ContactBean> = ArrayList()


    @SerializedName("eventId")
    @Expose
    var eventId = 0

    @SerializedName("attendStatus")
    @Expose
    var attendStatus = 0

    @SerializedName("isModify")
    @Expose
    var isModify = false

    @SerializedName("isAppEvent")
    @Expose
    var isAppEvent = false

    /**
     * Maps the JSON key isCompleted, but the Kotlin name differs, so code must read it as
     * isIscompleted.
     */
    @SerializedName("isCompleted")
    @Expose
    var isIscompleted = false

    @SerializedName("isRecurring")
    @Expose
    var isRecurring = false


    /**
     * Private with no accessor in this class, so the value set by Gson or the second constructor
     * is only read back through toString or Gson serialization.
     */
    @SerializedName("eventLatitude")
    @Expose
    private var eventLatitude = ""

    @SerializedName("eventLongitude")
    @Expose
    private var eventLongitude = ""



    /**
     * These four carry no Gson annotations, so a default Gson keys them by their field names and
     * an Expose-only Gson skips them.
     */
    var isPublic: String = ""
    var timeZone: String = ""

    var isSelected = false
    var isDrag = false



    //No-arg constructor used by Gson so that the property initializers run
    private constructor()

    //Constructor with Only Basic Details
    constructor(calId:String,eventName:String,description:String,location:String,
                remindar:String,startDate:String,startTime:String,endDate:String,
                endTime:String)
    {
        // Property initializers run before this body, including those declared below the
        // constructors, so these assignments are not reset to the defaults. Fields not assigned
        // here, such as eventTypeColour and timeZone, stay empty.
        calendarEventId = calId
        this.eventName = eventName
        this.description = description
        this.location = location
        reminder = remindar
        this.startDate = startDate
        this.startTime = startTime
        this.endDate = endDate
        this.endTime = endTime
    }

    //Constructor with colour, time zone, privacy and coordinates
    constructor(calId:String,fEventName:String,fEventDescription:String,fEventLocation:String?,
                reminderTime:String,strStartDate:String,strStartTime:String,strEndDate:String,
                strEndTime:String,hexColor:String,calTimeZone:String,publicEve:String,
                latLocation:String,longLocation:String)
    {
        calendarEventId = calId
        eventName = fEventName
        description = fEventDescription
        // fEventLocation may be null, which location accepts because it is declared String?.
        location = fEventLocation
        reminder = reminderTime
        startDate = strStartDate
        startTime = strStartTime
        endDate = strEndDate
        endTime = strEndTime
        eventTypeColour = hexColor
        timeZone = calTimeZone
        isPublic = publicEve
        eventLatitude = latLocation
        eventLongitude = longLocation

    }



    @SerializedName("calendarEventId")
    @Expose
    var calendarEventId = ""

    @SerializedName("location")
    @Expose
    var location: String? = ""

    @SerializedName("reminder")
    @Expose
    var reminder = ""

    @SerializedName("startDate")
    @Expose
    private var startDate = ""

    @SerializedName("startTime")
    @Expose
    var startTime = ""

    @SerializedName("endDate")
    @Expose
    var endDate = ""

    @SerializedName("endTime")
    @Expose
    var endTime = ""


    override fun toString(): String {
        // Builds the text by plain concatenation in a fixed key order. For example,
        // calendarEventId 7 and eventName Demo start it as
        // {"CalendarEventId":"7","EventName":"Demo". A null location appears as the text null
        // inside quotes, and fields such as eventId, groupId and lstUser are left out.
        val parameters  = "{\"CalendarEventId\":\"" + calendarEventId + "\"" +
                ",\"EventName\":\"" + eventName + "\"" +
                ",\"Description\":\"" + description + "\"" +
                ",\"StartTime\":\"" + startTime + "\"" +
                ",\"StartDate\":\"" + startDate + "\"" +
                ",\"Reminder\":\"" + reminder + "\"" +
                ",\"Location\":\"" + location + "\"" +
                ",\"EndDate\":\"" + endDate + "\"" +
                ",\"EndTime\":\"" + endTime + "\"" +
                ",\"EventColour\":\"" + eventTypeColour+ "\"" +
                ",\"EventTz\":\"" + timeZone+ "\"" +
                ",\"Privacy\":\"" + isPublic+ "\"" +
                ",\"EventLat\":\"" + eventLatitude+ "\"" +
                ",\"EventLon\":\"" + eventLongitude+ "\"}"

        return parameters
    }
}
