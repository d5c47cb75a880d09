/*
 * Shows calendar events grouped by day in a sticky-header grid, with one section per date string
 * and one row per event in that day's list. `getSectionCount` and `getSectionItemCount` read the
 * two parallel lists `datelist` and `nodesitems`, so section i takes its header from `datelist[i]`
 * and its rows from `nodesitems[i]`. Each row bind fills in title, description, colour, invitees
 * and times, then attaches click handlers that open detail or edit screens or show popup menus.
 * Accept, reject, reminder and delete choices are not carried out here but passed to the host
 * through `EventListCallback`. The `eventStart*` and `eventEnd*` fields are scratch state that
 * every row bind overwrites.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.newdesign.model.CalEventBean
import com.obvaza.android.app.newdesign.ui.activity.NewCreateCalEventActivity
import com.obvaza.android.app.newdesign.ui.activity.NewEventDetailActivity
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.newdesign.ui.dialog.ReminderPopupView
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class LatestStickyEventAdapter(context: Activity, items: List<List<CalEventBean>>, dateitems: List<String>?) : StickyHeaderGridAdapter() {
    /**
     * Per-day event lists, indexed by section; must stay the same length as `datelist` or the
     * section lookups fall out of range.
     */
    var nodesitems: List<List<CalEventBean>>
    /**
     * Header date strings in "yyyy-MM-dd HH:mm:ss" form, one per section; null means the grid has
     * no sections.
     */
    var datelist: List<String>? = null
    /**
     * Used to load avatar images, build intents and start activities, including the edit screen
     * that returns a result.
     */
    var context: Activity
    /**
     * Holds the section index of the most recently bound row; only this adapter can change it.
     */
    var lastPosition = 0
        private set
    var contactList: MutableList<ContactBean>
    private var eventId: String? = null
    /**
     * This and the following date and time fields are overwritten by every row bind, so after
     * binding they describe whichever row was bound last, not any particular event.
     */
    var eventStartDateTime: String? = null
    var eventEndDateTime: String? = null
    var eventStartDate: String? = null
    var eventEndDate: String? = null
    var eventStartShow: String? = null
    var eventEndShow: String? = null
    var eventStartTime: String? = null
    var eventEndTimeWithHour: String? = null
    var eventStartTimeWithHour: String? = null
    /**
     * Time zone id captured once in the init block from the device default.
     */
    private val currentTimeZone: String
    /**
     * Null until `setCallback` is called; every handler that reaches the host checks it and does
     * nothing when it is unset.
     */
    private var eventListCallback: EventListCallback? = null
    /**
     * Assigned only when a reminder is picked, just before it is passed to `onReminder`.
     */
    private lateinit var reminderBefore: String

    fun setCallback(callback: EventListCallback) {
        eventListCallback = callback
    }

    /**
     * The section count follows the header list alone, so a null `datelist` yields an empty grid
     * whatever `nodesitems` holds.
     */
    override fun getSectionCount(): Int {
        return datelist?.size ?: 0
    }

    /**
     * Returns the size of the section's list; if the index is past the end of `nodesitems`, the
     * caught exception turns that into zero rows instead of a crash.
     */
    override fun getSectionItemCount(section: Int): Int {
        return try {
            Logger.d(" nodesitems", nodesitems[section].toString() + " section " + section)
            if (nodesitems[section].size == 0) 0 else nodesitems[section].size
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Inflated with attachToRoot false because the grid attaches the view itself.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int): HeaderViewHolder {
        val headerView = LayoutInflater.from(parent.context).inflate(R.layout.event_header_item, parent, false)
        return MyHeaderViewHolder(headerView)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.single_caleventlist, parent, false)
        return MyItemViewHolder(itemView)
    }

    override fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder, section: Int) {
        // The cast holds because `onCreateHeaderViewHolder` only ever returns
        // `MyHeaderViewHolder`.
        val holder = viewHolder as MyHeaderViewHolder
        try {
            val cal = Calendar.getInstance()
            val todayCal = Calendar.getInstance()
            // Reformats the stored date to weekday, month name and day for display; the same
            // string is parsed again below to compare it with today.
            val date: String = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "EEEE, MMMM dd", datelist!![section])
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val formatDate = simpleDateFormat.parse(datelist!![section])
            cal.timeInMillis = formatDate.time
            // The number of days that separates today from tomorrow or yesterday.
            val todaysDate = 1
            // The Today, Tomorrow and Yesterday prefixes are only tried when year and month both
            // match today. For example, header day 15 and today 14 give 15 - 14 = 1, so the text
            // becomes "Tomorrow - " plus the date. Any other case shows the plain date.
            if (cal[Calendar.YEAR] == todayCal[Calendar.YEAR]) {
                if (cal[Calendar.MONTH] == todayCal[Calendar.MONTH]) {
                    if (cal[Calendar.DATE] - todayCal[Calendar.DATE] == todaysDate) holder.tvSelectedDate.setText("Tomorrow - ".plus(date)) else if (todayCal[Calendar.DATE] == cal[Calendar.DATE]) holder.tvSelectedDate.setText("Today - ".plus(date)) else if (todayCal[Calendar.DATE] - cal[Calendar.DATE] == todaysDate) holder.tvSelectedDate.setText("Yesterday - ".plus(date)) else holder.tvSelectedDate.setText(
                            date
                        )
                } else holder.tvSelectedDate.setText(date)
            } else holder.tvSelectedDate.setText(date)


        } catch (e: ParseException) {
            // Only a parse failure is caught; the header then keeps whatever text its recycled
            // view last had.
            e.printStackTrace()
        }
    }

    override fun onBindItemViewHolder(viewHolder: ItemViewHolder, section: Int, position: Int) {
        val holder = viewHolder as MyItemViewHolder
        // Cleared on every row bind.
        contactList.clear()

        lastPosition = section
        Logger.d("Position adapter", position.toString() + " section " + position + " lastPosition Jordan " + lastPosition)

        Logger.d("INDEX ", position.toString() + " SECTION " + nodesitems[section][position].eventName)
        // This bean is captured by the click listeners below, so each handler acts on the event of
        // the row it was bound with.
        val eventBean: CalEventBean = nodesitems[section][position]
        holder.txtTitle.setText(eventBean.eventName)
        // Description and location rows are hidden when the string is null or empty, so recycled
        // views do not show another event's text.
        if (AppUtils.isStrNotNull(eventBean.description) && !eventBean.description.equals("", ignoreCase = true)) {
            holder.txtDescription.setText(eventBean.description)
            holder.txtDescription.setVisibility(View.VISIBLE)
        } else {
            holder.txtDescription.setVisibility(View.GONE)
        }

        // Colour strings of five characters or fewer are skipped, and the icon keeps any filter it
        // already has. Strings that `Color.parseColor` rejects fall back to a fixed colour instead
        // of throwing.
        if (nodesitems[section][position].eventTypeColour!!.length > 5) {
            try {
                holder.imgTypeEvent.setColorFilter(Color.parseColor(nodesitems[section][position].eventTypeColour), PorterDuff.Mode.SRC_ATOP)
            } catch (e: IllegalArgumentException) {
                holder.imgTypeEvent.setColorFilter(Color.parseColor("#2ad4df"), PorterDuff.Mode.SRC_ATOP)
            }
        }
        // An attend status of 0 shows the accept/reject row; any other value hides it.
        if (eventBean.attendStatus == 0) {
            holder.layaccept_reject.setVisibility(View.VISIBLE)
        } else {
            holder.layaccept_reject.setVisibility(View.GONE)
        }

        if (AppUtils.isStrNotNull(eventBean.location) && !eventBean.location.equals("", ignoreCase = true)) {
            holder.txtLocation.setVisibility(View.VISIBLE)
            holder.txtLocation.setText(eventBean.location)
        } else {
            holder.txtLocation.setVisibility(View.GONE)
        }
        // The overflow menu appears only for events that can be modified, are not completed and
        // are app events.
        if (eventBean.isModify && !eventBean.isIscompleted && eventBean.isAppEvent) {
            holder.btnMenu.setVisibility(View.VISIBLE)
        } else {
            holder.btnMenu.setVisibility(View.GONE)
        }
        // Made visible again on each bind because a recycled row may have hidden it for an event
        // with no invitees.
        holder.linInvitee.setVisibility(View.VISIBLE)
        // Up to five avatar slots are filled in list order and the rest are hidden. With seven
        // invitees only the first five appear, and with none the whole invitee row is hidden.
        if (eventBean.lstUser.size == 1) {
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee1, eventBean.lstUser[0].userImage, eventBean.lstUser[0].displayName, eventBean.lstUser[0].userId, R.drawable.default_user, R.drawable.default_user)
            holder.imgInvitee1.setVisibility(View.VISIBLE)
            holder.imgInvitee2.setVisibility(View.GONE)
            holder.imgInvitee3.setVisibility(View.GONE)
            holder.imgInvitee4.setVisibility(View.GONE)
            holder.imgInvitee5.setVisibility(View.GONE)
        } else if (eventBean.lstUser.size == 2) {
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee1, eventBean.lstUser[0].userImage, eventBean.lstUser[0].displayName, eventBean.lstUser[0].userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee2, eventBean.lstUser[1].userImage, eventBean.lstUser[1].displayName, eventBean.lstUser[1].userId, R.drawable.default_user, R.drawable.default_user)
            holder.imgInvitee1.setVisibility(View.VISIBLE)
            holder.imgInvitee2.setVisibility(View.VISIBLE)
            holder.imgInvitee3.setVisibility(View.GONE)
            holder.imgInvitee4.setVisibility(View.GONE)
            holder.imgInvitee5.setVisibility(View.GONE)
        } else if (eventBean.lstUser.size == 3) {
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee1, eventBean.lstUser[0].userImage, eventBean.lstUser[0].displayName, eventBean.lstUser[0].userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee2, eventBean.lstUser[1].userImage, eventBean.lstUser[1].displayName, eventBean.lstUser[1].userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee3, eventBean.lstUser[2].userImage, eventBean.lstUser[2].displayName, eventBean.lstUser[2].userId, R.drawable.default_user, R.drawable.default_user)
            holder.imgInvitee1.setVisibility(View.VISIBLE)
            holder.imgInvitee2.setVisibility(View.VISIBLE)
            holder.imgInvitee3.setVisibility(View.VISIBLE)
            holder.imgInvitee4.setVisibility(View.GONE)
            holder.imgInvitee5.setVisibility(View.GONE)
        } else if (eventBean.lstUser.size == 4) {
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee1, eventBean.lstUser[0].userImage, eventBean.lstUser[0].displayName, eventBean.lstUser[0].userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee2, eventBean.lstUser[1].userImage, eventBean.lstUser[1].displayName, eventBean.lstUser[1].userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee3, eventBean.lstUser[2].userImage, eventBean.lstUser[2].displayName, eventBean.lstUser[2].userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee4, eventBean.lstUser[3].userImage, eventBean.lstUser[3].displayName, eventBean.lstUser[3].userId, R.drawable.default_user, R.drawable.default_user)
            holder.imgInvitee1.setVisibility(View.VISIBLE)
            holder.imgInvitee2.setVisibility(View.VISIBLE)
            holder.imgInvitee3.setVisibility(View.VISIBLE)
            holder.imgInvitee4.setVisibility(View.VISIBLE)
            holder.imgInvitee5.setVisibility(View.GONE)
        } else if (eventBean.lstUser.size >= 5) {
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee1, eventBean.lstUser[0].userImage, eventBean.lstUser[0].displayName, eventBean.lstUser[0].userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee2, eventBean.lstUser[1].userImage, eventBean.lstUser[1].displayName, eventBean.lstUser[1].userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee3, eventBean.lstUser[2].userImage, eventBean.lstUser[2].displayName, eventBean.lstUser[2].userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee4, eventBean.lstUser[3].userImage, eventBean.lstUser[3].displayName, eventBean.lstUser[3].userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, holder.imgInvitee5, eventBean.lstUser[4].userImage, eventBean.lstUser[4].displayName, eventBean.lstUser[4].userId, R.drawable.default_user, R.drawable.default_user)
            holder.imgInvitee1.setVisibility(View.VISIBLE)
            holder.imgInvitee2.setVisibility(View.VISIBLE)
            holder.imgInvitee3.setVisibility(View.VISIBLE)
            holder.imgInvitee4.setVisibility(View.VISIBLE)
            holder.imgInvitee5.setVisibility(View.VISIBLE)
        } else {
            holder.linInvitee.setVisibility(View.GONE)
        }

        //here we will update event time
        eventStartDateTime = eventBean.eventStartDate
        // The concatenation always produces a non-null String, so the `!!` uses below do not fail
        // on it.
        eventEndDateTime = "" + eventBean.eventEndDate


        // Both stored times use the "yyyy-MM-dd HH:mm:ss" pattern. A start at 09:30 gives "09:30
        // AM" for the hh:mm a form and "09:30" for the HH:mm form. The full-date form is used only
        // to decide whether start and end fall on the same day.
        eventStartDate = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "EEE, MMMM dd, yyyy", eventStartDateTime!!)
        eventStartShow = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", eventStartDateTime!!)
        eventStartTimeWithHour = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a", eventStartDateTime!!)
        eventStartTime = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "HH:mm", eventStartDateTime!!)


        eventEndDate = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "EEE, MMMM dd, yyyy", eventEndDateTime!!)
        eventEndShow = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", eventEndDateTime!!)
        eventEndTimeWithHour = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a", eventEndDateTime!!)


        // Shows a 12-hour range such as "09:30 AM - 11:00 AM", whatever the dates are.
        holder.txtEventTime.text = eventStartTimeWithHour + " - " + eventEndTimeWithHour

        Logger.e("eventEndShoweventEndShow", eventStartDate + "=====" + eventEndDate + "====" + eventStartShow + "==" + eventEndShow)
        // When start and end fall on the same day, only the short start date appears; otherwise
        // both short dates are joined by a dash.
        holder.txtEventDate.setText(if (eventStartDate.equals(eventEndDate, ignoreCase = true)) eventStartShow else "$eventStartShow - $eventEndShow")

        // Listeners are replaced on every bind, so a recycled view never keeps a handler that
        // points at an earlier event.
        holder.layDetail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Logger.e("getEventId", eventBean.eventId)
                // Called before starting the detail screen to guard the row against a second tap
                // launching it twice.
                AppUtils.preventTwoClick(holder.layDetail)
                val intent = Intent(context, NewEventDetailActivity::class.java)
                // The id is sent as a String extra here, while `editEvent` sends the edit screen
                // an Int.
                intent.putExtra("eventId", eventBean.eventId.toString())
                context.startActivity(intent)
            }

        })
        // keep this item's start date and time; the fields are overwritten by later binds
        val itemStartDate = eventStartDate
        val itemStartTime = eventStartTime
        holder.btnMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                // Passes the captured values instead of the fields, which may already hold another
                // row's dates by the time of the tap.
                showEditRemiderDeleteMenu(context, holder.btnMenu, position, eventBean, itemStartDate, itemStartTime)

            }
        })

        // The position given to the callback is the row index inside its section, not a position
        // in the whole grid.
        holder.txtAccept.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (eventListCallback != null) {
                    eventListCallback!!.onAceeptReject(position, "accept", eventBean)
                }
            }
        })

        holder.txtReject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (eventListCallback != null) {
                    eventListCallback!!.onAceeptReject(position, "reject", eventBean)
                }
            }
        })


    }

    /**
     * Opens a three-entry popup under the menu button. The selected index decides the action: 0
     * edits, 1 picks a reminder, 2 deletes. Reordering `categoryList` would therefore change which
     * action each entry starts.
     */
    private fun showEditRemiderDeleteMenu(activity: Activity, btnMenu: View, pos: Int, eventBean: CalEventBean, eventStartDate: String?, eventStartTime: String?) {
        val categoryList = ArrayList<String>()
        categoryList.add("Edit")
        categoryList.add("Reminder")
        categoryList.add("Delete")
        val mylistpopup = CustomPopupDialog(activity, categoryList)
        mylistpopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        mylistpopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        mylistpopup.setOutsideTouchable(true)
        mylistpopup.setFocusable(true)
        mylistpopup.showAsDropDown(btnMenu)
        mylistpopup.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(position: Int, category: String) {
                if (position == 0) {
                    if (!eventBean.isModify || eventBean.isIscompleted) {
                        Toast.makeText(activity, activity.resources.getString(R.string.editWarning), Toast.LENGTH_SHORT).show()
                    }
                    editEvent(eventBean.eventId, eventStartDate)
                } else if (position == 1) {
                    // The reminder picker only opens when both the formatted start date and time
                    // are non-empty; otherwise choosing Reminder does nothing.
                    if (eventStartDate!!.isNotEmpty() && eventStartTime!!.isNotEmpty()) {
                        val categoryList = ArrayList<String>()
                        // Seven lead-time choices, which the popup turns into an hour and minute
                        // count passed to `onReminderSelected`.
                        categoryList.add(activity.resources.getString(R.string.fifteenminutBefore))
                        categoryList.add(activity.resources.getString(R.string.thirtyBefore))
                        categoryList.add(activity.resources.getString(R.string.onehourBefore))
                        categoryList.add(activity.resources.getString(R.string.sixhourBefore))
                        categoryList.add(activity.resources.getString(R.string.onedayBefore))
                        categoryList.add(activity.resources.getString(R.string.threedayBefore))
                        categoryList.add(activity.resources.getString(R.string.customBefore))
                        val mylistpopup = ReminderPopupView(activity, categoryList, eventStartDate, eventStartTime)
                        mylistpopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        mylistpopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        mylistpopup.setOutsideTouchable(true)
                        mylistpopup.setFocusable(true)
                        mylistpopup.showAsDropDown(btnMenu)
                        mylistpopup.setReminderCallback(object : ReminderPopupView.ConvertToHourListener {
                            override fun onReminderSelected(timeHr: Int, timeMin: Int, type: String) {
                                mylistpopup.dismiss()
                                Logger.d("reminderrr", timeHr.toString() + "==" + timeMin + "==" + type)
                                // Builds a zero-padded "HH:MM" offset, so 1 hour and 5 minutes
                                // becomes "01:05" before it goes to the host.
                                reminderBefore = String.format("%02d", timeHr) + ":" + String.format("%02d", timeMin)
                                if (eventListCallback != null) {
                                    eventListCallback!!.onReminder(pos, reminderBefore, eventBean)
                                }
                            }
                        })
                    }
                } else if (position == 2) {
                    // Recurring events ask whether to delete this occurrence or the whole series.
                    // The chosen index (0 or 1, in the list order) is passed as the delete type,
                    // so 0 means the single event.
                    if (eventBean.isRecurring) {
                        val categoryList = ArrayList<String>()
                        categoryList.add(activity.resources.getString(R.string.thisEvent))
                        categoryList.add(activity.resources.getString(R.string.seriesOfAll))
                        val mylistpopup = CustomPopupDialog(activity, categoryList)
                        mylistpopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        mylistpopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        mylistpopup.setOutsideTouchable(true)
                        mylistpopup.setFocusable(true)
                        mylistpopup.showAsDropDown(btnMenu)
                        mylistpopup.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
                            override fun onCategorySelected(positionSelected: Int, category: String) {
                                mylistpopup.dismiss()
                                if (eventListCallback != null) {
                                    eventListCallback!!.onDelete(pos, positionSelected, eventBean)
                                }
                            }
                        })
                    } else {
                        // Non-recurring events get a confirmation dialog instead of the second
                        // popup.
                        getConfirmationforDelete(pos, eventBean)
                    }
                    Logger.e("deletemenuList", "$pos==${eventBean.eventId}")
                }
            }
        })

    }

    /**
     * Asks for confirmation before deleting and, only on the positive button, forwards type 0 (the
     * single event, the same as the first recurring choice). Cancelling does nothing.
     */
    fun getConfirmationforDelete(pos: Int, bean: CalEventBean) {
        AlertHelper.showAlertDialogOKCancel(context, context.getString(R.string.delete_event), "Are you sure you want to delete event from list?", true, true, "DELETE", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                if (eventListCallback != null) {
                    eventListCallback!!.onDelete(pos, 0, bean)
                }
            }

            override fun onNegative() {}
        })
    }

    /**
     * Opens the edit screen for a result under `Constant.REQUEST_ADD_EVENT`, so the host
     * activity's result handler receives the outcome. `showStarEndDate` carries the formatted
     * start date taken at bind time.
     */
    fun editEvent(eventId: Int, selectedshow: String?) {
        val intent = Intent(context, NewCreateCalEventActivity::class.java)
        intent.putExtra("groupMode", 1)
        intent.putExtra("eventId", eventId)
        intent.putExtra("showStarEndDate", selectedshow)
        context.startActivityForResult(intent, Constant.REQUEST_ADD_EVENT)
    }

    /**
     * Replaces both lists together so sections and headers stay paired. It does not tell the grid
     * to redraw, so the caller must trigger a refresh after calling it.
     */
    fun setEventList(nodes: List<List<CalEventBean>>, dateList: List<String>?) {
        nodesitems = nodes
        datelist = dateList
        Logger.d("nodes", "$datelist Size ${nodesitems.size}")
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets text, images
     * and visibility.
     */
    class MyItemViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val txtEventTime: TextView = itemView.findViewById(R.id.txtEventTime)
        val btnMenu: ImageView = itemView.findViewById(R.id.btnMenu)
        val imgTypeEvent: ImageView = itemView.findViewById(R.id.imgTypeEvent)
        val txtLocation: TextView = itemView.findViewById(R.id.txtLocation)
        val txtEventDate: TextView = itemView.findViewById(R.id.txtEventDate)
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        private val txtTitleDemo: TextView = itemView.findViewById(R.id.txtTitleDemo)
        val txtDescription: TextView = itemView.findViewById(R.id.txtDescription)
        val txtAccept: TextView = itemView.findViewById(R.id.txtAccept)
        val txtReject: TextView = itemView.findViewById(R.id.txtReject)
        val imgInvitee1: ImageView = itemView.findViewById(R.id.imgInvitee1)
        val imgInvitee2: ImageView = itemView.findViewById(R.id.imgInvitee2)
        val imgInvitee3: ImageView = itemView.findViewById(R.id.imgInvitee3)
        val imgInvitee4: ImageView = itemView.findViewById(R.id.imgInvitee4)
        val imgInvitee5: ImageView = itemView.findViewById(R.id.imgInvitee5)
        val layDetail: LinearLayout = itemView.findViewById(R.id.layDetail)
        val linInvitee: LinearLayout = itemView.findViewById(R.id.linInvitee)
        val layaccept_reject: LinearLayout = itemView.findViewById(R.id.layaccept_reject)
    }

    class MyHeaderViewHolder(itemView: View) : HeaderViewHolder(itemView) {
        var tvSelectedDate: TextView = itemView.findViewById(R.id.tvSelectedDate)
    }

    /**
     * Implemented by the host, which carries out the actions this adapter only collects.
     * `onDelete` receives 0 for a single event and 1 for a whole series, and `onReminder` receives
     * the "HH:MM" offset.
     */
    interface EventListCallback {
        fun onAceeptReject(pos: Int, acceptRejectFlag: String, bean: CalEventBean)
        fun onEditEvent(position: Int)
        fun onDelete(pos: Int, type: Int, bean: CalEventBean)
        fun onReminder(pos: Int, reminderBefore: String, bean: CalEventBean)
    }

    /**
     * The lists start as the ones passed to the constructor, and setEventList can replace them
     * later.
     */
    init {
        // Assigns the properties that have no initializer, which Kotlin accepts because each is
        // definitely set here before use.
        this.context = context
        val tz = TimeZone.getDefault()
        currentTimeZone = tz.id
        datelist = dateitems
        nodesitems = items
        contactList = ArrayList()
    }

}
