/*
 * Feeds a sticky-header grid of calendar search results. Each section is one date string from
 * datelist, and its rows are the SearchCalendarBean list at the same index of nodesitems. Both
 * lists start empty and are replaced together by setEventList, which does not itself trigger a
 * redraw. Headers parse the section date and may prefix Today, Tomorrow or Yesterday. Rows format
 * the start and end timestamps through shared adapter fields, and a tap opens
 * NewEventDetailActivity with that row's event id.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.SearchCalendarBean
import com.obvaza.android.app.newdesign.ui.activity.NewEventDetailActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The grid reads only from the lists that init sets and setEventList replaces, so the section and
 * item counts stay at zero until setEventList is called.
 */
class SearchCalendarModuleAdapter(
    context: Activity,
    items: List<List<SearchCalendarBean>>?,
    dateitems: List<String>?

) : StickyHeaderGridAdapter() {
    /**
     * Holds the single date label of a section header, filled in by onBindHeaderViewHolder.
     */
    class MyHeaderViewHolder(itemView: View) : HeaderViewHolder(itemView) {
        var tvSelectedDate: TextView = itemView.findViewById<View>(R.id.tvSelectedDate) as TextView
    }

    /**
     * Looks up all row views once when the holder is created, so binding does no view lookups.
     */
    class MyItemViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val imgTypeEvent = itemView.findViewById<View>(R.id.imgTypeEvent) as ImageView
        val txtLocation = itemView.findViewById<View>(R.id.txtLocation) as TextView
        val txtEventTime = itemView.findViewById<View>(R.id.txtEventTime) as TextView
        val txtEventDate = itemView.findViewById<View>(R.id.txtEventDate) as TextView
        val txtTitleDemo = itemView.findViewById<View>(R.id.txtTitleDemo) as TextView
        val txtTitle = itemView.findViewById<View>(R.id.txtTitle) as TextView
        val txtDescription = itemView.findViewById<View>(R.id.txtDescription) as TextView
        val txtAccept = itemView.findViewById<View>(R.id.txtAccept) as TextView
        val txtReject = itemView.findViewById<View>(R.id.txtReject) as TextView
        val imgInvitee1 = itemView.findViewById<View>(R.id.imgInvitee1) as ImageView
        val imgInvitee2 = itemView.findViewById<View>(R.id.imgInvitee2) as ImageView
        val imgInvitee3 = itemView.findViewById<View>(R.id.imgInvitee3) as ImageView
        val imgInvitee4 = itemView.findViewById<View>(R.id.imgInvitee4) as ImageView
        val imgInvitee5 = itemView.findViewById<View>(R.id.imgInvitee5) as ImageView
        val btnMenu = itemView.findViewById<View>(R.id.btnMenu) as ImageView
        val layDetail = itemView.findViewById<View>(R.id.layDetail) as LinearLayout
        val linInvitee = itemView.findViewById<View>(R.id.linInvitee) as LinearLayout
        val layaccept_reject =
            itemView.findViewById<View>(R.id.layaccept_reject) as LinearLayout

        /**
         * Binding never changes these two rows, so the invitee row and the accept/reject row stay
         * hidden for every item.
         */
        init {
            linInvitee.visibility = View.GONE
            layaccept_reject.visibility = View.GONE
        }
    }

    /**
     * Both are assigned on each item bind, so reading them before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var eventStartDateTime: String
    lateinit var eventEndDateTime: String
    var context: Activity = context
    private val currentTimeZone: String
    /**
     * These formatted values are shared by the whole adapter and are overwritten on every bind, so
     * they only ever hold the most recently bound row's dates.
     */
    var eventStartDate: String? = null
    var eventStartTime: String? = null
    var eventEndDate: String? = null
    var eventStartShow: String? = null
    var eventStartTimeWithHour: String? = null
    var eventEndTimeWithHour: String? = null
    var eventEndShow: String? = null
    private var eventId: String? = null
    var reminderBefore: String? = null
    var datelist: List<String>? = null
    var nodesitems: List<List<SearchCalendarBean>>
    /**
     * Records the section index of the most recently bound item, not a position inside that
     * section.
     */
    var lastPosition = 0
        private set

    init {
        // Stores the device's default zone id once, when the adapter is created.
        currentTimeZone = TimeZone.getDefault().id
        datelist = ArrayList()
        nodesitems = ArrayList()
    }

    override fun getSectionCount(): Int {
        return if (datelist != null) datelist!!.size else 0
    }

    /**
     * If nodesitems has fewer entries than datelist, the index error is caught and that section
     * gets a header with zero rows instead of crashing the grid.
     */
    override fun getSectionItemCount(section: Int): Int {
        return try {
            Logger.d(" nodesitems", nodesitems[section].toString() + " section " + section)
            if (nodesitems[section].size != 0) nodesitems[section].size else 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.event_header_item, parent, false)
        return MyHeaderViewHolder(view)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_caleventlist, parent, false)
        return MyItemViewHolder(view)
    }

    /**
     * A date that fails to parse is only logged, so a recycled header keeps the text from its
     * previous section.
     */
    override fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder, section: Int) {
        val holder = viewHolder as MyHeaderViewHolder
        try {
            val todayDate = Calendar.getInstance()
            val selectedDate = Calendar.getInstance()
            val datedisplay =
                AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "EEEE, MMMM dd", datelist!![section])
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val strDate = sdf.parse(datelist!![section])
            selectedDate.timeInMillis = strDate.time
            // A relative label is chosen only when the year and month both match today. For
            // example, if today is the 14th, an entry on the 15th of the same month reads
            // "Tomorrow - …", the 13th reads "Yesterday - …", and any other day shows the plain
            // "EEEE, MMMM dd" text.
            if (selectedDate[Calendar.YEAR] == todayDate[Calendar.YEAR]) {
                if (selectedDate[Calendar.MONTH] == todayDate[Calendar.MONTH]) {
                    if (selectedDate[Calendar.DAY_OF_MONTH] - todayDate[Calendar.DAY_OF_MONTH] == 1) {
                        holder.tvSelectedDate.text = "Tomorrow - $datedisplay"
                    } else if (todayDate[Calendar.DAY_OF_MONTH] == selectedDate[Calendar.DAY_OF_MONTH]) {
                        holder.tvSelectedDate.text = "Today - $datedisplay"
                    } else if (todayDate[Calendar.DAY_OF_MONTH] - selectedDate[Calendar.DAY_OF_MONTH] == 1) {
                        holder.tvSelectedDate.text = "Yesterday - $datedisplay"
                    } else {
                        holder.tvSelectedDate.text = datedisplay
                    }
                } else {
                    holder.tvSelectedDate.text = datedisplay
                }
            } else {
                holder.tvSelectedDate.text = datedisplay
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    override fun onBindItemViewHolder(
        viewHolder: ItemViewHolder,
        section: Int,
        position: Int
    ) {
        val holder = viewHolder as MyItemViewHolder
        // Updated on every bind, so lastPosition follows scrolling as well as data changes.
        lastPosition = section
        val e = nodesitems[section][position]
        holder.txtTitle.text = e.eventName
        // The description is shown only when AppUtils accepts it as non-null and it is not empty.
        // Otherwise it is set to GONE so a recycled row does not keep another event's text.
        if (AppUtils.isStrNotNull(e.description) && !e.description.equals("", ignoreCase = true)) {
            holder.txtDescription.visibility = View.VISIBLE
            holder.txtDescription.text = e.description
        } else {
            holder.txtDescription.visibility = View.GONE
        }
        // A null colour or one of fewer than six characters means no tint is applied, so a
        // recycled view keeps its previous colour. A longer string that Color.parseColor rejects
        // gets getColorCodeInt's default grey.
        if ((nodesitems[section][position].eventTypeColour?.length ?: 0) > 5) {
            holder.imgTypeEvent.setColorFilter(
                    AppUtils.getColorCodeInt(nodesitems[section][position].eventTypeColour),
                    PorterDuff.Mode.SRC_ATOP)
        }
        if (AppUtils.isStrNotNull(e.location) && !e.location.equals("", ignoreCase = true)) {
            holder.txtLocation.visibility = View.VISIBLE
            holder.txtLocation.text = e.location
        } else {
            holder.txtLocation.visibility = View.GONE
        }
        // The menu button is hidden again on every bind, so no row ever shows it.
        holder.btnMenu.visibility = View.GONE
        // A null start date throws here. Concatenating the end date with an empty string turns a
        // null end date into the text "null".
        eventStartDateTime = e.eventStartDate!!
        eventEndDateTime = e.eventEndDate + ""
        eventStartDate = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", eventStartDateTime)
        eventStartShow = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", eventStartDateTime)
        eventStartTimeWithHour = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a",
            eventStartDateTime)
        eventStartTime = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "HH:mm", eventStartDateTime)
        eventEndDate = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", eventEndDateTime)
        eventEndShow = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", eventEndDateTime)
        eventEndTimeWithHour = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a", eventEndDateTime)
        holder.txtEventTime.text = "$eventStartTimeWithHour - $eventEndTimeWithHour"
        // Days are compared in MM/dd/yyyy form, not the displayed "MMM dd" form. This means an
        // event ending on the same month and day in a later year still shows a range. For example,
        // a start of 09:00 and an end of 17:00 on one day shows a single "MMM dd", with the time
        // text reading "09:00 AM - 05:00 PM".
        if (eventStartDate.equals(eventEndDate, ignoreCase = true)) {
            holder.txtEventDate.text = eventStartShow
        } else {
            holder.txtEventDate.text = "$eventStartShow - $eventEndShow"
        }
        // The listener captures this row's bean e rather than the shared fields, so a tap opens
        // the event of the tapped row even after other rows have been bound.
        holder.layDetail.setOnClickListener {
            AppUtils.preventTwoClick(holder.layDetail)

            val intent= Intent(context, NewEventDetailActivity::class.java)
            // The id is always passed as a String, and a null id becomes the text "null".
            intent.putExtra("eventId",""+e.eventId)
            context.startActivity(intent)

        }
    }

    /**
     * Replaces both lists as a pair. The lists must stay index-aligned, with entry i of dateList
     * being the header for nodes[i].
     */
    fun setEventList(nodes: List<List<SearchCalendarBean>>, dateList: List<String>?) {
        nodesitems = nodes
        datelist = dateList
    }
}
