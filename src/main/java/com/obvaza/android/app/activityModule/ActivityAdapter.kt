/*
 * Shows a mixed list of activity notifications in a RecyclerView, choosing one of eleven view
 * types from each bean's notificationType string and binding it through a matching inner holder
 * class. Holders pass taps to one ActivityClickCallBack with the row's adapter position, and
 * accept or reject buttons add a key string such as "Accept", "Reject" or "View". Delete mode is
 * shared state across all holders: a long press on a row sets isDeleteOnGoing and seeds
 * selectedActivityList, and plain taps then toggle rows through selectionForDelete. Each change to
 * the selection rebinds every row and reports the list through isDeleteAvailable. The backing list
 * may be null, which shows zero rows, and setActivityList swaps it and empties the selection.
 */
package com.obvaza.android.app.activityModule

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obvaza.android.app.R
import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.SwipeLayout

/**
 * The adapter keeps the ArrayList it is given as activityList and reads beans from it by position.
 * A caller that edits that same list must notify the adapter itself before the rows change.
 */
class ActivityAdapter(val context: Context, private var activityList: ArrayList<ActivityBean>?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type 0 is the fallback. getItemViewType returns it for any notificationType that is not
     * listed, and onCreateViewHolder also builds the simple row for any value it does not
     * recognise.
     */
    private var VIEW_TYPE_SIMPLE = 0
    /**
     * RecyclerView reuses a holder only for rows with the same view type value, so every distinct
     * layout below needs its own number. Several notification types can share one number when they
     * share a layout.
     */
    private val VIEW_TYPE_PORTAL = 1
    private val VIEW_TYPE_FRIEND_REQUEST = 2
    private val VIEW_TYPE_GALLERY = 3
    private val VIEW_TYPE_ALBUM = 4
    private val VIEW_TYPE_EVENT = 5
    private val VIEW_TYPE_FRIEND_OCCATION = 6
    private val VIEW_TYPE_SHOP = 7
    private val VIEW_TYPE_VIEW_DETAIL = 8
    private val VIEW_TYPE_CALL_HISTORY = 9
    private val VIEW_TYPE_VOICE_MAIL = 10

    private var lastPosition = -1
    /**
     * Receiver for every row action. Many holder listeners call it with !!, so it must be set
     * before rows that use those listeners are tapped. The two selection helpers only skip the
     * report when it is null.
     */
    var activityClickCallBack: ActivityClickCallBack? = null
    /**
     * Delete-mode flag read by every holder's listeners. While it is true, taps on a row toggle
     * selection instead of opening the item. In this class only a long press sets it, and nothing
     * here sets it back, so the owner has to reset it to leave delete mode.
     */
    var isDeleteOnGoing = false
    private var isSelectedAll: Boolean = false
    /**
     * Beans picked for deletion, in the order they were picked. The methods below change this list
     * and each bean's isSelected flag together, so row highlighting matches what is reported. The
     * same list object is handed to isDeleteAvailable, so the receiver also sees later changes to
     * it.
     */
    val selectedActivityList = ArrayList<ActivityBean>()

    /**
     * Has the same effect as assigning activityClickCallBack directly. Passing null stops the
     * selection helpers from reporting, while the listeners that use !! will throw on tap.
     */
    fun setActivityCallBack(callBack: ActivityClickCallBack?) {
        this.activityClickCallBack = callBack
    }


    /**
     * Throws if activityList is null or if the bean at this position has no notificationType.
     * getItemViewType depends on this method, so every bean in the list must carry a type.
     */
    private fun getActivityType(position: Int) : String{
        return activityList!![position].notificationType!!
    }

    /**
     * Maps the notificationType string to a view type, with several strings sharing one layout.
     * The match is exact and case-sensitive, so "friendrequest" in lower case falls through to
     * VIEW_TYPE_SIMPLE and gets the plain row.
     */
    override fun getItemViewType(position: Int): Int {
        when (getActivityType(position)) {
            "CreatePortal" -> return VIEW_TYPE_PORTAL
            "FriendRequest" -> return VIEW_TYPE_FRIEND_REQUEST
            "TagGallery", "TagComment", "ReportGallery" -> return VIEW_TYPE_GALLERY
            "AlbumMediaLike", "AlbumMediaComment" -> return VIEW_TYPE_ALBUM
            "CreateCalendarEvent", "UpdateCalendarEvent" -> return VIEW_TYPE_EVENT
            "Birthday", "FriendBirthday", "Anniversary", "FriendAnniversary" -> return VIEW_TYPE_FRIEND_OCCATION
            "ShopItem" -> return VIEW_TYPE_SHOP
            "VersionUpdate", "ShareVideo", "EventReminder", "Subscribe" -> return VIEW_TYPE_VIEW_DETAIL
            "CallHistory" -> return VIEW_TYPE_CALL_HISTORY
            "VoiceMail" -> return VIEW_TYPE_VOICE_MAIL
        }
        return VIEW_TYPE_SIMPLE
    }

    /**
     * Inflates with attachToRoot set to false, as RecyclerView requires, so the parent only
     * supplies layout params. Each view type pairs one layout with one holder class.
     * onBindViewHolder then picks the bind by holder class, so a new type needs an entry in
     * getItemViewType, here and there.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_SIMPLE) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_simple, parent, false)
            return SimpleTypeHolder(view)
        }
        if (viewType == VIEW_TYPE_PORTAL) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_portal, parent, false)
            return PortalTypeHolder(view)
        }
        if (viewType == VIEW_TYPE_FRIEND_REQUEST) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_friend_request, parent, false)
            return FriendRequestTypeHolder(view)
        }
        if (viewType == VIEW_TYPE_GALLERY) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_galley_item, parent, false)
            return GalleryTypeHolder(view)
        }
        if (viewType == VIEW_TYPE_ALBUM) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_album_item, parent, false)
            return AlbumTypeHolder(view)
        }
        if (viewType == VIEW_TYPE_EVENT) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_event, parent, false)
            return EventTypeHolder(view)
        }
        if (viewType == VIEW_TYPE_FRIEND_OCCATION) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_birthday, parent, false)
            return OccasionTypeHolder(view)
        }
        if (viewType == VIEW_TYPE_SHOP) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_shop, parent, false)
            return ShopTypeHolder(view)
        }
        if (viewType == VIEW_TYPE_VIEW_DETAIL) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_row, parent, false)
            return ViewDetailHolder(view)
        }
        if (viewType == VIEW_TYPE_CALL_HISTORY) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_call_history, parent, false)
            return ViewCallHistoryHolder(view)
        }
        if (viewType == VIEW_TYPE_VOICE_MAIL) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_activity_voicemail, parent, false)
            return ViewVoiceMailHolder(view)
        }
        // Reached only for a value outside 0 to 10, which getItemViewType never returns. The row
        // still gets the simple layout instead of failing.
        val view = LayoutInflater.from(context).inflate(R.layout.item_activity_simple, parent, false)

        return SimpleTypeHolder(view)
    }

    /**
     * Dispatches on the holder's class rather than on the view type, so whichever holder
     * onCreateViewHolder built decides how the bean is drawn. activityList?.get could only yield
     * null for a null list, and then getItemCount is 0, so no bind happens.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is SimpleTypeHolder) {
            viewHolder.setData(activityList?.get(position))
        }else if (viewHolder is PortalTypeHolder) {
            viewHolder.setData(activityList?.get(position))
        }else if (viewHolder is FriendRequestTypeHolder) {
            viewHolder.setData(activityList?.get(position))
        }else if (viewHolder is GalleryTypeHolder) {
            viewHolder.setData(activityList?.get(position))
        }else if (viewHolder is AlbumTypeHolder) {
            viewHolder.setData(activityList?.get(position))
        }else if (viewHolder is EventTypeHolder) {
            viewHolder.setData(activityList?.get(position))
        }else if (viewHolder is OccasionTypeHolder) {
            viewHolder.setData(activityList?.get(position))
        }else if (viewHolder is ShopTypeHolder) {
            viewHolder.setData(activityList?.get(position))
        }else if (viewHolder is ViewDetailHolder) {
            viewHolder.setData(activityList?.get(position))
        }else if (viewHolder is ViewCallHistoryHolder) {
            viewHolder.setData(activityList?.get(position))
        }else if (viewHolder is ViewVoiceMailHolder) {
            viewHolder.setData(activityList?.get(position))
        }
    }

    /**
     * A null list counts as empty. This lets the adapter be built before any data arrives.
     */
    override fun getItemCount(): Int {
        return if(activityList == null){
            0
        }else{
            activityList!!.size
        }
    }

    /**
     * Marks every row for deletion and reports the full selection. It needs a non-null list and a
     * registered callback, and throws otherwise. Each bean's isSelected flag is set as well.
     */
    fun selectAll() {
        isSelectedAll = true
        // Cleared first so that the addAll below cannot add a bean a second time if it was already
        // picked by long press. Without the clear, such a bean would appear twice in the reported
        // list.
        selectedActivityList.clear()
        activityList!!.forEach { it.isSelected = true }
        // The selection gets the same bean objects, not copies. A flag changed through either list
        // is therefore seen through both.
        selectedActivityList.addAll(activityList!!)
        // Rebinds every row so each holder repaints its background from the isSelected flag that
        // was just set.
        notifyDataSetChanged()
        activityClickCallBack!!.isDeleteAvailable(selectedActivityList)
    }

    /**
     * This clears the selection set and each selected bean's isSelected flag, so no row is
     * highlighted on the next bind.
     */
    fun unselectall() {
        isSelectedAll = false
        // Only beans in the selection are reset, so the flags have to be cleared before the list
        // is emptied. Swapping these two lines would leave those rows highlighted. isDeleteOnGoing
        // is left unchanged.
        selectedActivityList.forEach { it.isSelected = false }
        selectedActivityList.clear()
        notifyDataSetChanged()
        activityClickCallBack!!.isDeleteAvailable(selectedActivityList)
    }

    /**
     * Seeds the selection from a long press, but only when nothing is selected yet. Example: a
     * long press on row A with an empty selection gives [A]. A later long press on row B leaves
     * [A] unchanged, and further picks go through selectionForDelete.
     */
    fun initialSelectionForDelete(bean: ActivityBean) {
        if (selectedActivityList.isEmpty()) {
            bean.isSelected = true
            selectedActivityList.add(bean)
            notifyDataSetChanged()
            if (activityClickCallBack != null){
                activityClickCallBack!!.isDeleteAvailable(selectedActivityList)
            }
        }
    }

    /**
     * Toggles a bean in or out of the selection, but only while at least one bean is already
     * selected, so a tap alone cannot start a selection. Example: with [A], tapping B gives [A,
     * B], then tapping A gives [B], then tapping B gives []. From then on taps are ignored until a
     * long press seeds again.
     */
    fun selectionForDelete(bean: ActivityBean) {
        if (!selectedActivityList.isEmpty()) {
            if (bean.isSelected) {
                bean.isSelected = false
                // ArrayList.remove drops the first element equal to the bean, so which element
                // goes depends on how ActivityBean defines equality.
                selectedActivityList.remove(bean)
            } else {
                bean.isSelected = true
                selectedActivityList.add(bean)
            }
            notifyDataSetChanged()
            if (activityClickCallBack != null){
                activityClickCallBack!!.isDeleteAvailable(selectedActivityList)
            }
        }

    }

    /**
     * Fixed version string that ViewDetailHolder compares against a bean's newVersion. The update
     * button appears only when newVersion is later than this value.
     */
    val appVersion = "2.0.1223"

    /**
     * Returns -1 when newVersionName is later, 1 when oldVersionName is later, and 0 when they are
     * equal, comparing the dot-separated parts as integers. Example: "2.0.9" against "2.0.10"
     * splits into [2,0,9] and [2,0,10]. The third pair gives 9 < 10, so the result is -1, even
     * though a plain string comparison would put "9" after "10".
     */
    fun compareVersionNames(oldVersionName: String, newVersionName: String): Int {
        var res = 0
        // split here takes a regex, so the dot has to be escaped. An unescaped "." would match
        // every character.
        val oldNumbers =
            oldVersionName.split("\\.".toRegex()).toTypedArray()
        val newNumbers =
            newVersionName.split("\\.".toRegex()).toTypedArray()

        // compare the common leading parts until the first different value
        val min = Math.min(oldNumbers.size, newNumbers.size)
        var i = 0
        while (i < min) {
            var oldVal = 0
            // A part that fails to parse leaves oldVal at 0 instead of stopping the comparison.
            // Example: "2.x" against "2.1" compares x as 0 against 1 and returns -1. The failure
            // is also recorded in Crashlytics.
            try {
                oldVal = Integer.valueOf(oldNumbers[i])
            } catch (e: NumberFormatException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // This parse has no catch, unlike the old side. A part such as "1-beta" in
            // newVersionName ends the method with a NumberFormatException.
            val newVal = Integer.valueOf(newNumbers[i])

            if (oldVal < newVal) {
                res = -1
                break
            } else if (oldVal > newVal) {
                res = 1
                break
            }
            i++
        }

        // the common part is equal, the longer version counts as newer
        if (res == 0 && oldNumbers.size != newNumbers.size) {

            // Example: "2.0" against "2.0.0" gives -1 even though every compared number matches,
            // because only the number of parts differs.
            res = if (oldNumbers.size > newNumbers.size)
                1
            else
                -1
        }
        return res
    }

    /**
     * Replaces the backing list, empties the selection and rebinds every row. isDeleteAvailable is
     * not called here. Beans that were selected keep isSelected true, so if the same objects
     * appear in the new list they are drawn highlighted.
     */
    fun setActivityList(list: ArrayList<ActivityBean>?) {
        activityList = list
        selectedActivityList.clear()
        notifyDataSetChanged()
    }

    /**
     * Ids are simply positions. They only take effect if stable ids are turned on, which this
     * class does not do.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Row for notification types not listed in getItemViewType. It shows the avatar, a fixed
     * notification icon, the name, the message and the date, plus the shared long-press and tap
     * selection handling.
     */
    inner class SimpleTypeHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        /**
         * Gives code that holds only a holder a way back to the owning adapter. Every holder below
         * declares the same getter.
         */
        val adapter: ActivityAdapter get() = this@ActivityAdapter

        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val txtSmallMessage: TextView = itemLayoutView.findViewById(R.id.txtSmallMessage)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)

        /**
         * Expects a non-null bean with a sendDate, since the !! on sendDate throws otherwise. The
         * listeners are set again on every bind and capture this bean, so a recycled holder always
         * acts on the bean it last showed.
         */
        fun setData(activityBean: ActivityBean?) {

            AppUtils.loadUserImageCircleWithName(context, imgProfile, activityBean?.profileImage,
                activityBean?.displayName, activityBean?.userId, R.drawable.default_user,
                R.drawable.default_user)
            imgIcon.setImageResource(R.drawable.ic_bottom_notification_normal)
            // The white tint with SRC_IN keeps the icon's shape but gives it that single colour.
            // Every holder repeats this after choosing its icon.
            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)
            txtName.text = activityBean?.displayName
            txtMessageTitle.text = activityBean?.message
            // Reformats sendDate from the stored yyyy-MM-dd HH:mm:ss pattern into the month-name,
            // day and year pattern for display.
            val timeStamp = AppUtils.displayTime(activityBean?.sendDate!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")
            txtTime.text = timeStamp
            Logger.d(TAG, "DisplayTime SimpleTypeHolder :: $timeStamp  displayName :: ${activityBean!!.displayName}  ")
            // The background is set in both branches because holders are reused. Setting only the
            // highlight would leave it on rows that were later recycled for unselected beans.
            if (activityBean!!.isSelected) {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }
            // Returning false leaves the long press unconsumed, so the view's normal handling may
            // go on after it.
            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }
                // A row whose activityId is -1 can still switch delete mode on but can never be
                // selected.
                if (isDeleteOnGoing && activityBean.activityId != -1) {
                    initialSelectionForDelete(activityBean)
                }
                false
            }

            swipeLayout!!.setOnClickListener {
                // Outside delete mode a tap on a simple row does nothing.
                if (!isDeleteOnGoing) {
                } else {
                    selectionForDelete(activityBean)
                }
            }

            // Profile taps are ignored in delete mode and, unlike in several other holders, are
            // not turned into selection toggles.
            imgProfile.setOnClickListener {
                if (!isDeleteOnGoing) {
                    // adapterPosition is read at tap time, so it reflects moves since the bind. It
                    // is RecyclerView.NO_POSITION if the row has just been removed.
                    activityClickCallBack?.onProfileClick(adapterPosition)
                }
            }
        }
    }

    /**
     * Row for CreatePortal notifications. The extra line and buttons it shows depend on
     * isPortalLive, isCompleted, portalKey, and the saved and missed flags.
     */
    inner class PortalTypeHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: ActivityAdapter get() = this@ActivityAdapter
        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val txtSmallMessage: TextView = itemLayoutView.findViewById(R.id.txtSmallMessage)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        private val llAcceptRejectButtons: LinearLayout = itemLayoutView.findViewById(R.id.llAcceptRejectButtons)
        private val btnReject: TextView = itemLayoutView.findViewById(R.id.btnReject)
        private val btnAccept: TextView = itemLayoutView.findViewById(R.id.btnAccept)

        /**
         * The rules are as follows. A live portal that is not completed shows the buttons and a
         * status line chosen by portalKey. A live portal that is completed hides both. An ended
         * portal shows only a button for the missed session, and only when portalKey is KEY_NA and
         * the portal was saved and missed. Any other state hides both.
         */
        fun setData(bean: ActivityBean?) {
            AppUtils.loadUserImageCircleWithName(context, imgProfile, bean?.profileImage, bean?.displayName,
                bean?.userId, R.drawable.default_user, R.drawable.default_user)
            imgIcon.setImageResource(R.drawable.bottom_portal_new_normal)
            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)

            txtName.text = bean?.displayName
            txtMessageTitle.text = bean?.message
            val timeStamp = AppUtils.displayTime(bean?.sendDate!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")
            txtTime.text = timeStamp
            Logger.d(TAG, "DisplayTime PortalTypeHolder :: $timeStamp  displayName :: ${bean!!.displayName}  ")
            if (bean!!.isSelected) {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }

            // Example: isPortalLive 1 (PORTAL_LIVE), isCompleted false and portalKey 0
            // (KEY_REJECT) give the live text with the join-now text appended, a Join button and
            // no Reject button.
            if (bean.isPortalLive == PORTAL_LIVE && !bean.isCompleted) {
                var secondaryMessage = context.getString(R.string.PortalLive)
                // If portalKey matches none of the three keys, KEY_END for example, the button bar
                // is shown, but the button texts, the Reject visibility and the small message keep
                // whatever this holder's previous bind left.
                llAcceptRejectButtons.visibility = View.VISIBLE
                if (bean.portalKey == KEY_NA) {
                    btnAccept.text = context.resources.getString(R.string.btnJoinPortal)
                    btnReject.text = context.resources.getString(R.string.btnRejectPortalRequest)

                    btnReject.visibility = View.VISIBLE

                    txtSmallMessage.visibility = View.VISIBLE
                    txtSmallMessage.text = secondaryMessage
                } else if (bean.portalKey == KEY_REJECT) {
                    // += appends the join-now string directly after the live text in the single
                    // small-message line.
                    secondaryMessage += context.getString(R.string.joinNow)

                    btnAccept.text = context.resources.getString(R.string.btnJoinPortal)
                    btnReject.text = context.resources.getString(R.string.btnRejectPortalRequest)

                    btnReject.visibility = View.GONE

                    txtSmallMessage.visibility = View.VISIBLE
                    txtSmallMessage.text = secondaryMessage
                } else if (bean.portalKey == KEY_ACCEPT) {
                    secondaryMessage += context.getString(R.string.RejoinNow)

                    btnAccept.text = context.resources.getString(R.string.btnJoinPortal)
                    btnReject.text = context.resources.getString(R.string.btnRejectPortalRequest)

                    btnReject.visibility = View.VISIBLE

                    txtSmallMessage.visibility = View.VISIBLE
                    txtSmallMessage.text = secondaryMessage
                }
            } else if (bean.isPortalLive == PORTAL_LIVE && bean.isCompleted) {
                txtSmallMessage.visibility = View.GONE
                llAcceptRejectButtons.visibility = View.GONE
            } else if (bean.isPortalLive == PORTAL_END) {
                // This is the only case where an ended portal shows the bar, with Accept
                // relabelled for viewing the missed session. txtSmallMessage is left as it was
                // here.
                if (bean.portalKey == KEY_NA && bean.isPortalSave && bean.isMissedSession) {
                    llAcceptRejectButtons.visibility = View.VISIBLE
                    btnAccept.text = context.resources.getString(R.string.btnViewMissedPortal)
                    btnReject.visibility = View.GONE
                } else {
                    txtSmallMessage.visibility = View.GONE
                    llAcceptRejectButtons.visibility = View.GONE
                }
            } else {
                txtSmallMessage.visibility = View.GONE
                llAcceptRejectButtons.visibility = View.GONE
            }


            // Assigning paintFlags replaces all paint flags on the TextView rather than adding the
            // underline to the existing ones.
            btnAccept.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            btnReject.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            // The key is "View" in exactly the missed-and-saved case that relabelled the button,
            // and "Accept" otherwise, so the callback can tell the two apart by the key alone.
            btnAccept.setOnClickListener { activityClickCallBack?.onPortalAcceptReject(adapterPosition,
                if (bean.portalKey == KEY_NA && bean.isPortalSave && bean.isMissedSession) "View"
                else "Accept") }
            btnReject.setOnClickListener { activityClickCallBack?.onPortalAcceptReject(adapterPosition, "Reject") }

            // Unlike SimpleTypeHolder, this profile tap fires the callback even in delete mode.
            imgProfile.setOnClickListener { activityClickCallBack?.onProfileClick(adapterPosition) }

            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }
                // Selection is blocked only when all four hold: portalKey is KEY_ACCEPT, the
                // portal was saved, the session was missed, and the portal ended. The last check,
                // with its !!, runs only when the first three are false, and then a null
                // isPortalLive throws.
                if (bean.portalKey != KEY_ACCEPT || !bean.isPortalSave || !bean.isMissedSession || !bean.isPortalLive!!.equals(PORTAL_END)) {
                    if (isDeleteOnGoing && bean.activityId != -1) {
                        initialSelectionForDelete(bean)
                    }

                }
                false
            }

            // Outside delete mode, a tap anywhere on the row acts as Accept, unless portalKey is
            // KEY_REJECT, in which case the tap does nothing.
            swipeLayout.setOnClickListener {
                if (!isDeleteOnGoing) {
                    if (bean.portalKey != KEY_REJECT) {
                        activityClickCallBack?.onPortalAcceptReject(adapterPosition, "Accept")
                    }


                } else {
                    selectionForDelete(bean)
                }
            }
        }
    }

    /**
     * Row for FriendRequest notifications. friendKey picks one of four states: pending with
     * buttons shown, accepted, rejected, or unknown.
     */
    inner class FriendRequestTypeHolder(itemLayoutView: View):RecyclerView.ViewHolder(itemLayoutView){
        val adapter: ActivityAdapter get() = this@ActivityAdapter
        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val txtSmallMessage: TextView = itemLayoutView.findViewById(R.id.txtSmallMessage)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        private val llAcceptRejectButtons: LinearLayout = itemLayoutView.findViewById(R.id.llAcceptRejectButtons)
        private val btnReject: TextView = itemLayoutView.findViewById(R.id.btnReject)
        private val btnAccept: TextView = itemLayoutView.findViewById(R.id.btnAccept)

        fun setData(bean : ActivityBean?){
            AppUtils.loadUserImageCircleWithName(context,imgProfile,bean?.profileImage,bean?.displayName,bean?.userId,R.drawable.default_user,R.drawable.default_user)
            imgIcon.setImageResource(R.drawable.nw_ic_activity_user)
            imgIcon.setColorFilter(ContextCompat.getColor(context,R.color.white),android.graphics.PorterDuff.Mode.SRC_IN)
            txtName.text = bean?.displayName
            txtMessageTitle.text = bean?.message
            val timeStamp = AppUtils.displayTime(bean?.sendDate!!,"yyyy-MM-dd HH:mm:ss","MMMM d, yyyy")
            txtTime.text = timeStamp
            Logger.d(TAG,"DisplayTime FriendRequestTypeHolder :: $timeStamp  displayName :: ${bean!!.displayName}  ")
            if(bean!!.isSelected){
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.selectionChatMyBGColor))
            }else{
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }
            // KEY_NA means not answered yet. This is the only state in this holder that shows the
            // Accept and Reject buttons.
            if (bean.friendKey == KEY_NA) {

                llAcceptRejectButtons.visibility = View.VISIBLE
                txtSmallMessage.visibility = View.VISIBLE
                txtSmallMessage.text =  context.getString(R.string.respondOnRequest)
                btnAccept.text = context.resources.getString(R.string.btnAcceptFriendRequest)
                btnReject.text = context.resources.getString(R.string.btnRejectFriendRequest)

            } else if (bean.friendKey == KEY_ACCEPT) {
                llAcceptRejectButtons.visibility = View.GONE
                txtSmallMessage.visibility = View.VISIBLE
                txtSmallMessage.text =  context.getString(R.string.uAcceptRequest)
            } else if (bean.friendKey == KEY_REJECT) {
                llAcceptRejectButtons.visibility = View.GONE
                txtSmallMessage.visibility = View.VISIBLE
                txtSmallMessage.text =  context.getString(R.string.uRejectRequest)
            } else {
                llAcceptRejectButtons.visibility = View.GONE
                txtSmallMessage.visibility = View.GONE
            }

            btnAccept.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            btnReject.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            // The keys are the literal strings "Accept" and "Reject". The callback receives only
            // the position and has to look up the bean from its own list.
            btnAccept.setOnClickListener { activityClickCallBack?.onFriendRequestAccept(adapterPosition, "Accept") }
            btnReject.setOnClickListener { activityClickCallBack?.onFriendRequestAccept(adapterPosition, "Reject") }
            imgProfile.setOnClickListener { activityClickCallBack?.onProfileClick(adapterPosition) }

            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }
                // A pending request cannot be selected by long press, although the press still
                // switches delete mode on.
                if (bean.friendKey == KEY_NA) {

                } else {
                    // activityId must be non-null here because of the !!. A row with -1 is
                    // skipped.
                    if (isDeleteOnGoing && bean.activityId!! != -1) {
                        initialSelectionForDelete(bean)
                    }

                }

                false
            }

            // Outside delete mode a row tap does nothing. Only the buttons and the profile picture
            // act.
            swipeLayout.setOnClickListener {
                if (!isDeleteOnGoing) {

                } else {
                    selectionForDelete(bean)
                }
            }
        }
    }

    /**
     * Row for TagGallery, TagComment and ReportGallery. It shows a media thumbnail and an optional
     * bold-italic comment line, with the small badge icon chosen from subType.
     */
    inner class GalleryTypeHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: ActivityAdapter get() = this@ActivityAdapter
        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val txtSmallMessage: TextView = itemLayoutView.findViewById(R.id.txtSmallMessage)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        private val galleryImg: ImageView = itemLayoutView.findViewById(R.id.galleryImg)
        private val btnAccept: TextView = itemLayoutView.findViewById(R.id.btnAccept)


        fun setData(bean : ActivityBean?){
            AppUtils.loadUserImageCircleWithName(context, imgProfile, bean?.profileImage, bean?.displayName, bean?.userId, R.drawable.default_user, R.drawable.default_user)

            // subType picks the badge, with several subtypes sharing one drawable, and an unknown
            // or null subType falls back to the gallery icon. AlbumTypeHolder and ShopTypeHolder
            // hold the same table with only the fallback changed, so a new subtype has to be added
            // in all three.
            if (bean!!.subType != null) {
                when (bean.subType) {
                    "PostLike" -> imgIcon.setImageResource(R.drawable.nw_ic_like_selected)
                    "PostComment" -> imgIcon.setImageResource(R.drawable.nw_tab_chat)
                    "PostReply" -> imgIcon.setImageResource(R.drawable.nw_tab_chat)
                    "LikeComment" -> imgIcon.setImageResource(R.drawable.nw_ic_comment_like)
                    "LikeReply" -> imgIcon.setImageResource(R.drawable.nw_ic_comment_like)
                    "ExtremeLike" -> imgIcon.setImageResource(R.drawable.ic_fire)
                    "MentionPost" -> imgIcon.setImageResource(R.drawable.nw_ic_mention)
                    "MentionComment" -> imgIcon.setImageResource(R.drawable.nw_ic_mention)
                    "MentionReply" -> imgIcon.setImageResource(R.drawable.nw_ic_mention)
                    else -> imgIcon.setImageResource(R.drawable.nw_ic_gallery)
                }
            } else {
                imgIcon.setImageResource(R.drawable.nw_ic_gallery)
            }

            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)
            txtName.text = bean.displayName
            txtMessageTitle.text = bean.message
            val timeStamp = AppUtils.displayTime(bean.sendDate!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")
            txtTime.text = timeStamp
            Logger.d(TAG, "DisplayTime GalleryTypeHolder :: $timeStamp  displayName :: ${bean.displayName}  ")
            // The thumbnail comes from postMedia, with coverpic as both fallback drawables.
            AppUtils.loadChatImage50sdp(context, galleryImg, bean.postMedia, R.drawable.coverpic, R.drawable.coverpic)

            // The comment line is shown only when AppUtils.isStrNotNull accepts commentMessage. It
            // is hidden otherwise, so a recycled row does not keep an older comment.
            if( AppUtils.isStrNotNull(bean.commentMessage)){
                txtSmallMessage.text = bean.commentMessage
                txtSmallMessage.visibility = View.VISIBLE
            }else{
                txtSmallMessage.visibility = View.GONE
            }
            txtSmallMessage.setTypeface(null, Typeface.BOLD_ITALIC)
            if (bean.isSelected) {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }

            btnAccept.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }

                if (isDeleteOnGoing && bean.activityId!! != -1) {
                    initialSelectionForDelete(bean)
                }


                false
            }

            swipeLayout.setOnClickListener {
                if (!isDeleteOnGoing) {

                } else {
                    selectionForDelete(bean)
                }
            }


            // Outside delete mode the thumbnail opens the item through onCallClick. In delete mode
            // it toggles selection, so it behaves like the rest of the row.
            galleryImg.setOnClickListener {
                if (!isDeleteOnGoing) {
                    activityClickCallBack!!.onCallClick(adapterPosition)
                } else {
                    selectionForDelete(bean)
                }
            }
            // The profile picture also goes to onCallClick rather than onProfileClick, and it does
            // so in delete mode too.
            imgProfile.setOnClickListener { activityClickCallBack!!.onCallClick(adapterPosition) }
        }


    }



    /**
     * Row for AlbumMediaLike and AlbumMediaComment. It binds like GalleryTypeHolder, with the
     * album icon as the fallback and rlAlbumDetail as the tap target in place of the thumbnail.
     */
    inner class AlbumTypeHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: ActivityAdapter get() = this@ActivityAdapter
        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val txtSmallMessage: TextView = itemLayoutView.findViewById(R.id.txtSmallMessage)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        private val galleryImg: ImageView = itemLayoutView.findViewById(R.id.galleryImg)
        private val btnAccept: TextView = itemLayoutView.findViewById(R.id.btnAccept)
        private val rlAlbumDetail: RelativeLayout = itemLayoutView.findViewById(R.id.rlAlbumDetail)


        fun setData(bean : ActivityBean?){
            AppUtils.loadUserImageCircleWithName(context, imgProfile, bean?.profileImage, bean?.displayName, bean?.userId, R.drawable.default_user, R.drawable.default_user)

            if (bean!!.subType != null) {
                when (bean.subType) {
                    "PostLike" -> imgIcon.setImageResource(R.drawable.nw_ic_like_selected)
                    "PostComment" -> imgIcon.setImageResource(R.drawable.nw_tab_chat)
                    "PostReply" -> imgIcon.setImageResource(R.drawable.nw_tab_chat)
                    "LikeComment" -> imgIcon.setImageResource(R.drawable.nw_ic_comment_like)
                    "LikeReply" -> imgIcon.setImageResource(R.drawable.nw_ic_comment_like)
                    "ExtremeLike" -> imgIcon.setImageResource(R.drawable.ic_fire)
                    "MentionPost" -> imgIcon.setImageResource(R.drawable.nw_ic_mention)
                    "MentionComment" -> imgIcon.setImageResource(R.drawable.nw_ic_mention)
                    "MentionReply" -> imgIcon.setImageResource(R.drawable.nw_ic_mention)
                    else -> imgIcon.setImageResource(R.drawable.nw_ic_album)
                }
            } else {
                imgIcon.setImageResource(R.drawable.nw_ic_album)
            }


            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)
            txtName.text = bean.displayName
            txtMessageTitle.text = bean.message
            val timeStamp = AppUtils.displayTime(bean.sendDate!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")
            txtTime.text = timeStamp
            Logger.d(TAG, "DisplayTime AlbumTypeHolder :: $timeStamp  displayName :: ${bean.displayName}  ")
            AppUtils.loadChatImage50sdp(context, galleryImg, bean.postMedia, R.drawable.coverpic, R.drawable.coverpic)

            if( AppUtils.isStrNotNull(bean.commentMessage)){
                txtSmallMessage.text = bean.commentMessage
                txtSmallMessage.visibility = View.VISIBLE
            }else{
                txtSmallMessage.visibility = View.GONE
            }
            txtSmallMessage.setTypeface(null, Typeface.BOLD_ITALIC)
            if (bean.isSelected) {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }

            btnAccept.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }
                if (isDeleteOnGoing && bean.activityId!! != -1) {
                    initialSelectionForDelete(bean)
                }


                false
            }

            swipeLayout.setOnClickListener {
                if (!isDeleteOnGoing) {

                } else {
                    selectionForDelete(bean)
                }
            }


            // rlAlbumDetail takes the open-or-select role that the gallery row gives to its
            // thumbnail.
            rlAlbumDetail.setOnClickListener(View.OnClickListener {
                if (!isDeleteOnGoing) {
                    activityClickCallBack!!.onCallClick(adapterPosition)
                } else {
                    selectionForDelete(bean)
                }
            })
            // As in the gallery row, the profile picture goes to onCallClick whatever the mode.
            imgProfile.setOnClickListener(View.OnClickListener { activityClickCallBack!!.onCallClick(adapterPosition) })
        }


    }





    /**
     * Row for CreateCalendarEvent and UpdateCalendarEvent. It builds its own title from username,
     * eventName and the event start, and shows join and reject controls according to eventKey.
     */
    inner class EventTypeHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: ActivityAdapter get() = this@ActivityAdapter
        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val txtSmallMessage: TextView = itemLayoutView.findViewById(R.id.txtSmallMessage)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        private val llAcceptRejectButtons: LinearLayout = itemLayoutView.findViewById(R.id.llAcceptRejectButtons)
        private val btnReject: TextView = itemLayoutView.findViewById(R.id.btnReject)
        private val btnAccept: TextView = itemLayoutView.findViewById(R.id.btnAccept)

        fun setData(bean : ActivityBean?){

            AppUtils.loadUserImageCircleWithName(context, imgProfile, bean?.profileImage, bean?.displayName, bean?.userId, R.drawable.default_user, R.drawable.default_user)

            imgIcon.setImageResource(R.drawable.nw_ic_calender)
            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)
            txtName.text = bean?.displayName
            Logger.d("MessageTitle  event", "" + bean?.message)
            // Both sendDate and eventStartDate must be non-null. The event start is shown twice in
            // the title, once as a date and once as an hh:mm a clock time.
            val timeStamp = AppUtils.displayTime(bean?.sendDate!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")
            val eventStartDate = AppUtils.displayTime(bean?.eventStartDate!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")

            txtTime.text = timeStamp
            Logger.d(TAG, "DisplayTime :: $timeStamp  displayName :: ${bean!!.displayName}  ")

            val eventStartTime = AppUtils.getConvertedFormat(bean?.eventStartDate!!, "yyyy-MM-dd HH:mm:ss", "hh:mm a")


            // The check ignores case, though getItemViewType only sends the exact-case strings
            // here, so one of the two branches always sets the title. If the formatted start
            // contains a digit, the title reads "<user> created <event> event on <date>  at
            // <time>". Otherwise the word "on" is left out.
            if (bean.notificationType.equals("CreateCalendarEvent", ignoreCase = true)) {
                if (eventStartDate.matches(".*[0-9].*".toRegex())) {
                    txtMessageTitle.text = bean.username + " created " + bean.eventName + " event on " + eventStartDate + "  at " + eventStartTime
                } else {
                    txtMessageTitle.text = bean.username + " created " + bean.eventName + " event " + eventStartDate + "  at " + eventStartTime
                }
            } else if (bean.notificationType.equals("UpdateCalendarEvent", ignoreCase = true)) {
                if (eventStartDate.matches(".*[0-9].*".toRegex())) {
                    txtMessageTitle.text = bean.username + " Updated " + bean.eventName + " event on " + eventStartDate + "  at " + eventStartTime
                } else {
                    txtMessageTitle.text = bean.username + " Updated " + bean.eventName + " event " + eventStartDate + "  at " + eventStartTime
                }
            }

            if (bean!!.isSelected) {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }

            // This order matters: the completed check has to come before the plain KEY_NA branch,
            // or finished events would still offer Join and Reject. An eventKey outside the three
            // keys leaves both views as they were.
            if (bean.eventKey == KEY_NA && bean!!.isCompleted) {
                llAcceptRejectButtons.visibility = View.GONE
                txtSmallMessage.visibility = View.GONE
            } else if (bean.eventKey == KEY_NA) {
                llAcceptRejectButtons.visibility = View.VISIBLE
                txtSmallMessage.visibility = View.VISIBLE
                txtSmallMessage.text = context.getString(R.string.respondOnEventRequest)
                btnAccept.text = context.resources.getString(R.string.btnJoinEvent)
                btnReject.text = context.resources.getString(R.string.btnRejectEvent)
            } else if (bean.eventKey == KEY_ACCEPT) {
                llAcceptRejectButtons.visibility = View.GONE
                txtSmallMessage.visibility = View.VISIBLE
                txtSmallMessage.text = context.getString(R.string.uAcceptEventRequest)
            } else if (bean.eventKey == KEY_REJECT) {
                llAcceptRejectButtons.visibility = View.GONE
                txtSmallMessage.visibility = View.VISIBLE
                txtSmallMessage.text = context.getString(R.string.uRejectEventRequest)
            }

            btnAccept.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            btnReject.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            // These listeners use !!, unlike those in the portal and friend rows, so a missing
            // callback throws on tap.
            btnAccept.setOnClickListener { activityClickCallBack!!.onEventAcceptReject(adapterPosition, "Accept") }
            btnReject.setOnClickListener { activityClickCallBack!!.onEventAcceptReject(adapterPosition, "Reject") }
            imgProfile.setOnClickListener { activityClickCallBack!!.onProfileClick(adapterPosition) }

            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }

                // A pending but completed event cannot be selected by long press. Every other
                // event row can, given a non-null activityId other than -1.
                if (bean.eventKey == KEY_NA && bean!!.isCompleted) {
                } else {
                    if (isDeleteOnGoing && bean.activityId!! != -1) {
                        initialSelectionForDelete(bean)
                    }

                }


                false
            }

            swipeLayout.setOnClickListener {
                if (!isDeleteOnGoing) {

                } else {
                    selectionForDelete(bean)
                }
            }
        }


    }

    /**
     * Row for Birthday, FriendBirthday, Anniversary and FriendAnniversary. The icon depends on
     * whether the type is a birthday, and the action button is shown only for the friend variants.
     */
    inner class OccasionTypeHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: ActivityAdapter get() = this@ActivityAdapter
        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        private val btnAccept: TextView = itemLayoutView.findViewById(R.id.btnAccept)

        fun setData(bean : ActivityBean?){
            AppUtils.loadUserImageCircleWithName(context, imgProfile, bean?.profileImage, bean?.displayName, bean?.userId, R.drawable.default_user, R.drawable.default_user)

            // Any type that is not a birthday, including both anniversary types, gets the
            // anniversary icon.
            if (bean!!.notificationType.equals("Birthday", ignoreCase = true) || bean!!.notificationType.equals("FriendBirthday", ignoreCase = true)) {
                imgIcon.setImageResource(R.drawable.nw_ic_birthday)
            } else {
                imgIcon.setImageResource(R.drawable.nw_ic_anniversary_activity)
            }
            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)
            txtName.text = bean!!.displayName
            txtMessageTitle.text = bean?.message
            val timeStamp = AppUtils.displayTime(bean?.sendDate!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")

            txtTime.text = timeStamp
            Logger.d(TAG, "DisplayTime OccasionTypeHolder :: $timeStamp  displayName :: ${bean!!.displayName}  ")
            if (bean!!.isSelected) {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }



            // Birthday and Anniversary hide btnAccept, while FriendBirthday and FriendAnniversary
            // show it.
            if (bean!!.notificationType.equals("Birthday", ignoreCase = true) || bean!!.notificationType.equals("Anniversary", ignoreCase = true)) {
                btnAccept.visibility = View.GONE
            } else {
                btnAccept.visibility = View.VISIBLE
            }

            btnAccept.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            // The occasion button reuses onPortalAcceptReject with "Accept", so that callback is
            // also reached from occasion rows. In delete mode the button toggles selection
            // instead.
            btnAccept.setOnClickListener {
                if (!isDeleteOnGoing) {
                    activityClickCallBack!!.onPortalAcceptReject(adapterPosition, "Accept")
                } else {
                    selectionForDelete(bean)
                }
            }
            imgProfile.setOnClickListener { activityClickCallBack!!.onProfileClick(adapterPosition) }

            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }

                if (isDeleteOnGoing && bean.activityId!! != -1) {
                    initialSelectionForDelete(bean)
                }


                false
            }

            swipeLayout.setOnClickListener {
                if (!isDeleteOnGoing) {

                } else {
                    selectionForDelete(bean)

                }
            }
        }

    }

    /**
     * Row for ShopItem. It uses the same subType badge table as the gallery row, with the shop
     * icon as the fallback, and shows a thumbnail and an optional comment line.
     */
    inner class ShopTypeHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: ActivityAdapter get() = this@ActivityAdapter
        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val txtSmallMessage: TextView = itemLayoutView.findViewById(R.id.txtSmallMessage)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        private val galleryImg: ImageView = itemLayoutView.findViewById(R.id.galleryImg)
        private val btnAccept: TextView = itemLayoutView.findViewById(R.id.btnAccept)
        private val rlShop: RelativeLayout = itemLayoutView.findViewById(R.id.rlShop)


        fun setData(bean : ActivityBean?){
            AppUtils.loadUserImageCircleWithName(context, imgProfile, bean?.profileImage, bean?.displayName, bean?.userId, R.drawable.default_user, R.drawable.default_user)

            if (bean!!.subType != null) {
                when (bean.subType) {
                    "PostLike" -> imgIcon.setImageResource(R.drawable.nw_ic_like_selected)
                    "PostComment" -> imgIcon.setImageResource(R.drawable.nw_tab_chat)
                    "PostReply" -> imgIcon.setImageResource(R.drawable.nw_tab_chat)
                    "LikeComment" -> imgIcon.setImageResource(R.drawable.nw_ic_comment_like)
                    "LikeReply" -> imgIcon.setImageResource(R.drawable.nw_ic_comment_like)
                    "ExtremeLike" -> imgIcon.setImageResource(R.drawable.ic_fire)
                    "MentionPost" -> imgIcon.setImageResource(R.drawable.nw_ic_mention)
                    "MentionComment" -> imgIcon.setImageResource(R.drawable.nw_ic_mention)
                    "MentionReply" -> imgIcon.setImageResource(R.drawable.nw_ic_mention)
                    else -> imgIcon.setImageResource(R.drawable.nw_tab_shop)
                }
            } else {
                imgIcon.setImageResource(R.drawable.nw_tab_shop)
            }

            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)
            txtName.text = bean.displayName
            txtMessageTitle.text = bean.message
            val timeStamp = AppUtils.displayTime(bean.sendDate!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")
            txtTime.text = timeStamp
            Logger.d(TAG, "DisplayTime ShopTypeHolder :: $timeStamp  displayName :: ${bean.displayName}  ")
            AppUtils.loadChatImage50sdp(context, galleryImg, bean.postMedia, R.drawable.coverpic, R.drawable.coverpic)
            if (bean.isSelected) {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }
            if( AppUtils.isStrNotNull(bean.commentMessage)){
                txtSmallMessage.text = bean.commentMessage
                txtSmallMessage.visibility = View.VISIBLE
            }else{
                txtSmallMessage.visibility = View.GONE
            }
            btnAccept.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            txtSmallMessage.setTypeface(null, Typeface.BOLD_ITALIC)

            // rlShop is the area that opens or selects the row. The profile picture below calls
            // onCallClick in either mode.
            rlShop.setOnClickListener(View.OnClickListener {
                if (!isDeleteOnGoing) {
                    activityClickCallBack!!.onCallClick(adapterPosition)
                } else {
                    selectionForDelete(bean)
                }
            })
            imgProfile.setOnClickListener(View.OnClickListener { activityClickCallBack!!.onCallClick(adapterPosition) })

            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }

                if (isDeleteOnGoing && bean.activityId!! != -1) {
                    initialSelectionForDelete(bean)
                }
                false
            }

            swipeLayout.setOnClickListener {
                if (!isDeleteOnGoing) {

                } else {
                    selectionForDelete(bean)
                }
            }
        }
    }

    /**
     * Row for VersionUpdate, ShareVideo, EventReminder and Subscribe. Each type gets its own icon
     * and a button whose label comes from an HTML string resource.
     */
    inner class ViewDetailHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: ActivityAdapter get() = this@ActivityAdapter
        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        private val btnAccept: TextView = itemLayoutView.findViewById(R.id.btnAccept)


        fun setData(bean : ActivityBean?){

            // VersionUpdate rows show the bean's title and the launcher icon in place of a user.
            // The other types show the sender's name and picture.
            if (bean!!.notificationType.equals("VersionUpdate", ignoreCase = true)) {
                txtName.text = bean?.title
                imgProfile.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
            } else {
                txtName.text = bean.displayName
                AppUtils.loadUserImageCircleWithName(context, imgProfile, bean!!.profileImage, bean.displayName, bean.userId, R.drawable.default_user, R.drawable.default_user)
            }

            // Made visible on every bind because the VersionUpdate branch below hides it. Without
            // this, a recycled holder would keep it hidden.
            txtMessageTitle.visibility = View.VISIBLE

            txtMessageTitle.text = bean.message
            Logger.d("MessageTitle", "" + bean?.message)
            val timeStamp = AppUtils.displayTime(bean.sendDate!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")

            txtTime.text = timeStamp
            Logger.d(TAG, "DisplayTime ViewDetailHolder :: $timeStamp  displayName :: ${bean!!.displayName}  ")
            // Set visible first for the same reason. Only the VersionUpdate branch may hide it
            // again.
            btnAccept.visibility = View.VISIBLE
            if (bean?.notificationType.equals("VersionUpdate", ignoreCase = true)) {
                txtMessageTitle.visibility = View.GONE
                imgIcon.setImageResource(R.drawable.ic_app_release)
                // The update button shows only when compareVersionNames returns -1, that is, when
                // newVersion is later than appVersion. An equal or older version hides it.
                // newVersion must be non-null.
                if (compareVersionNames(appVersion, bean.newVersion!!) == -1) {
                    btnAccept.text = Html.fromHtml(context.resources.getString(R.string.btnRelaseUpdate))
                    btnAccept.visibility = View.VISIBLE
                } else {
                    btnAccept.visibility = View.GONE
                }
            } else if (bean?.notificationType.equals("ShareVideo", ignoreCase = true)) {
                imgIcon.setImageResource(R.drawable.bottom_portal_new_normal)
                btnAccept.text = Html.fromHtml(context.resources.getString(R.string.btnViewPortal))
            } else if (bean?.notificationType.equals("EventReminder", ignoreCase = true)) {

                // EventReminder replaces the message set above with a title built from eventName
                // and the start date and time. The word "on" is dropped when the formatted date
                // has no digit, as in EventTypeHolder.
                val eventStartDate = AppUtils.displayTime(bean?.eventStartDate!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")
                val eventStartTime = AppUtils.getConvertedFormat(bean?.eventStartDate!!, "yyyy-MM-dd HH:mm:ss", "hh:mm a")

                if (eventStartDate.matches(".*[0-9].*".toRegex())) {
                    txtMessageTitle.text = bean?.eventName + " will start on " + eventStartDate + "  at " + eventStartTime

                } else {
                    txtMessageTitle.text = bean?.eventName + " will start " + eventStartDate + "  at " + eventStartTime
                }
                imgIcon.setImageResource(R.drawable.ic_cal_reminder)
                btnAccept.text = Html.fromHtml(context.resources.getString(R.string.btnViewEvent))
            } else if (bean?.notificationType.equals("Subscribe", ignoreCase = true)) {
                imgIcon.setImageResource(R.drawable.nw_ic_activity_user)
                btnAccept.text = Html.fromHtml(context.resources.getString(R.string.btnViewPeofile))
            }
            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)

            btnAccept.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            if (bean.isSelected) {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }

            // Outside delete mode, the profile picture, the button and the row all go to
            // onCallClick. In delete mode each of them toggles selection.
            imgProfile.setOnClickListener {
                if (!isDeleteOnGoing) {
                    activityClickCallBack!!.onCallClick(adapterPosition)
                } else {
                    selectionForDelete(bean)
                }
            }

            btnAccept.setOnClickListener {
                if (!isDeleteOnGoing) {
                    activityClickCallBack!!.onCallClick(adapterPosition)
                } else {
                    selectionForDelete(bean)
                }
            }

            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }
                if (isDeleteOnGoing && bean.activityId!! != -1) {
                    initialSelectionForDelete(bean)
                }
                false
            }

            swipeLayout.setOnClickListener {
                if (!isDeleteOnGoing) {
                    activityClickCallBack!!.onCallClick(adapterPosition)
                } else {
                    selectionForDelete(bean)
                }
            }

        }

    }

    /**
     * Row for CallHistory. The call direction comes from type, the audio or video badge from
     * callType, and the row shows either one avatar for a one-to-one call or up to three member
     * tiles for a group call.
     */
    inner class ViewCallHistoryHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: ActivityAdapter get() = this@ActivityAdapter
        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val imgCallType: ImageView = itemLayoutView.findViewById(R.id.imgCallType)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        private val image1: ImageView = itemLayoutView.findViewById(R.id.image1)
        private val image2: ImageView = itemLayoutView.findViewById(R.id.image2)
        private val image3: ImageView = itemLayoutView.findViewById(R.id.image3)
        private val rightContainer: LinearLayout = itemLayoutView.findViewById(R.id.right_container)
        private val groupIcon: RelativeLayout = itemLayoutView.findViewById(R.id.groupIcon)
        private val callDetailBtn: ImageView = itemLayoutView.findViewById(R.id.callDetailBtn)

        fun setData(bean : ActivityBean?){

            // type 1 is drawn as incoming and 2 as outgoing. Any other value, null included, is
            // drawn as missed.
            if (bean?.type == 1) {
                imgIcon.setImageResource(R.drawable.ic_incomming)
                txtMessageTitle.text = context.getString(R.string.incomming)
            } else if (bean?.type == 2) {
                imgIcon.setImageResource(R.drawable.ic_outgoing)
                txtMessageTitle.text = context.getString(R.string.outgoing)
            } else {
                imgIcon.setImageResource(R.drawable.ic_missed_call)
                txtMessageTitle.text = context.getString(R.string.missed)
            }

            if (bean!!.isSelected) {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }


            // Only AudioCall and GroupAudioCall get the phone badge. Every other callType, null
            // included, gets the video badge.
            if (bean.callType.equals("AudioCall", ignoreCase = true) || bean!!.callType.equals("GroupAudioCall", ignoreCase = true)) {
                imgCallType.setImageResource(R.drawable.nw_ic_phone_call)
            } else {
                imgCallType.setImageResource(R.drawable.nw_ic_video)
            }

            // AudioCall and VideoCall are drawn as one-to-one calls. Anything else is drawn as a
            // group from groupMembers, which must then be non-null.
            if (bean!!.callType.equals("AudioCall", ignoreCase = true) || bean!!.callType.equals("VideoCall", ignoreCase = true)) {
                imgProfile.visibility = View.VISIBLE
                groupIcon.visibility = View.GONE
                txtName.text = AppUtils.properString(bean.displayName)
                AppUtils.loadUserImageCircleWithName(context, imgProfile, bean.profileImage, bean?.displayName, bean.userId, R.drawable.default_user, R.drawable.default_user)
            } else {
                // All tiles are hidden first and then shown again by member count, so a recycled
                // holder never keeps tiles from a larger group.
                imgProfile.visibility = View.GONE
                groupIcon.visibility = View.VISIBLE
                image1.visibility = View.GONE
                image2.visibility = View.GONE
                image3.visibility = View.GONE
                rightContainer.visibility = View.GONE
                // Example: five members show three tiles and join the first three names with " ,
                // ", and the other two are neither drawn nor named. With zero members no tile is
                // shown and txtName keeps its previous text.
                if (bean.groupMembers!!.size > 0) {
                    if (bean.groupMembers!!.size == 1) {
                        image1.visibility = View.VISIBLE
                        rightContainer.visibility = View.GONE
                        AppUtils.loadUserImageRectWithName(context, image1, bean.groupMembers!!.get(0).profileImage, bean.groupMembers!!.get(0).userName, bean.groupMembers!!.get(0).userId, R.drawable.default_user, R.drawable.default_user)


                        txtName.text = AppUtils.properString(bean.groupMembers!!.get(0).userName)
                    } else if (bean.groupMembers!!.size == 2) {
                        image1.visibility = View.VISIBLE
                        image2.visibility = View.VISIBLE
                        rightContainer.visibility = View.VISIBLE
                        AppUtils.loadUserImageRectWithName(context, image1, bean.groupMembers!!.get(0).profileImage, bean.groupMembers!!.get(0).userName, bean.groupMembers!!.get(0).userId, R.drawable.default_user, R.drawable.default_user)
                        AppUtils.loadUserImageRectWithName(context, image2, bean.groupMembers!!.get(1).profileImage, bean.groupMembers!!.get(1).userName, bean.groupMembers!!.get(1).userId, R.drawable.default_user, R.drawable.default_user)

                        // The first member's userName must be non-null here because of the !!.
                        txtName.text = AppUtils.properString(bean.groupMembers!!.get(0).userName!! + " , " + bean.groupMembers!!.get(1).userName)
                    } else {
                        image1.visibility = View.VISIBLE
                        image2.visibility = View.VISIBLE
                        image3.visibility = View.VISIBLE
                        rightContainer.visibility = View.VISIBLE
                        AppUtils.loadUserImageRectWithName(context, image1, bean.groupMembers!!.get(0).profileImage, bean.groupMembers!!.get(0).userName, bean.groupMembers!!.get(0).userId, R.drawable.default_user, R.drawable.default_user)
                        AppUtils.loadUserImageRectWithName(context, image2, bean.groupMembers!!.get(1).profileImage, bean.groupMembers!!.get(1).userName, bean.groupMembers!!.get(1).userId, R.drawable.default_user, R.drawable.default_user)
                        AppUtils.loadUserImageRectWithName(context, image3, bean.groupMembers!!.get(2).profileImage, bean.groupMembers!!.get(2).userName, bean.groupMembers!!.get(2).userId, R.drawable.default_user, R.drawable.default_user)

                        txtName.text = AppUtils.properString(bean.groupMembers!!.get(0).userName + " , " + bean.groupMembers!!.get(1).userName + " , " + bean.groupMembers!!.get(2).userName)
                    }

                }
            }
            // Call rows are dated from dateTime, not from sendDate like the notification rows.
            val timeStamp = AppUtils.displayTime(bean!!.dateTime!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")
            txtTime.text = timeStamp
            Logger.d(TAG, "DisplayTime ViewCallHistoryHolder :: $timeStamp  displayName :: ${bean.displayName}  ")

            // The detail button calls onViewRecord in either mode.
            callDetailBtn.setOnClickListener { activityClickCallBack!!.onViewRecord(adapterPosition) }
            imgProfile.setOnClickListener {
                if (!isDeleteOnGoing) {

                    if (bean.callType.equals("AudioCall", ignoreCase = true)) {
                        activityClickCallBack!!.onCallClick(adapterPosition)
                    } else if (bean.callType.equals("VideoCall", ignoreCase = true)) {
                        activityClickCallBack!!.onCallClick(adapterPosition)
                    } else {
                        activityClickCallBack!!.onGroupCallClick(adapterPosition)
                    }
                } else {
                    // Call rows can be selected only when callReffernceId is set. activityId plays
                    // no part here.
                    if(bean?.callReffernceId != null){
                        selectionForDelete(bean!!)
                    }
                }
            }

            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }
                if (isDeleteOnGoing && bean!!.callReffernceId != null) {
                    initialSelectionForDelete(bean!!)
                }
                false
            }

            // Outside delete mode, a row tap is routed by callType: AudioCall and VideoCall go to
            // onCallClick, and anything else goes to onGroupCallClick.
            swipeLayout.setOnClickListener {
                if (!isDeleteOnGoing) {
                    if (bean.callType.equals("AudioCall", ignoreCase = true) || bean!!.callType.equals("VideoCall", ignoreCase = true)) {
                        activityClickCallBack!!.onCallClick(adapterPosition)
                    } else {
                        activityClickCallBack!!.onGroupCallClick(adapterPosition)
                    }

                } else {
                    if(bean!!.callReffernceId != null){
                        selectionForDelete(bean!!)
                    }

                }

            }
        }
    }

    /**
     * Row for VoiceMail. It shows the duration as mm:ss, the date with a clock time, and a
     * media-type icon, and taps play the message through onVoiceMailPlay.
     */
    inner class ViewVoiceMailHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: ActivityAdapter get() = this@ActivityAdapter
        private val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val imgIcon: ImageView = itemLayoutView.findViewById(R.id.imgIcon)
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtMessageTitle: TextView = itemLayoutView.findViewById(R.id.txtMessageTitle)
        private val imgCallType: ImageView = itemLayoutView.findViewById(R.id.imgCallType)
        private val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        private val callDetailBtn: ImageView = itemLayoutView.findViewById(R.id.callDetailBtn)

        fun setData(bean : ActivityBean?){
            if (bean?.voiceMailType == 1) {
                imgCallType.setImageResource(R.drawable.ic_incomming)
            } else if (bean?.type == 2) {
                imgCallType.setImageResource(R.drawable.ic_outgoing)
            }

            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)
            txtName.text = bean?.displayName

            AppUtils.loadUserImageCircleWithName(context, imgProfile, bean?.profileImage, bean?.displayName, bean?.userId, R.drawable.default_user, R.drawable.default_user)

            // Example: a voiceMailDuration of 3725 gives 3725 % 3600 = 125 and 125 / 60 = 2
            // minutes, and 3725 % 60 = 5 seconds, shown as 02:05. Whole hours are dropped from the
            // display.
            val mins = bean!!.voiceMailDuration!! % 3600 / 60
            val secs = bean!!.voiceMailDuration!! % 60
            val displayTime = String.format("%02d:%02d", mins, secs)
            txtMessageTitle.text = displayTime!!
            val timeStamp = AppUtils.displayTime(bean.dateTime!!, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")
            val time = AppUtils.getConvertedFormat(bean.dateTime!!, "yyyy-MM-dd HH:mm:ss", "hh:mm a")
            // Unlike the other rows, the time line holds both the date and an hh:mm a clock time.
            txtTime.text = "$timeStamp $time"
            Logger.d(TAG, "DisplayTime ViewVoiceMailHolder :: $timeStamp  displayName :: ${bean!!.displayName}  ")
            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)

            // voiceMailMediaType 1 gets the phone icon and any other value gets the video icon.
            // Both cases use the same play image on callDetailBtn.
            if (bean!!.voiceMailMediaType == 1) {
                imgIcon.setImageResource(R.drawable.nw_ic_phone_call)
                callDetailBtn.setImageResource(R.drawable.nw_ic_play)
            } else {
                imgIcon.setImageResource(R.drawable.nw_ic_video)
                callDetailBtn.setImageResource(R.drawable.nw_ic_play)
            }

            if (bean!!.isSelected) {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }


            // Profile taps play the message only outside delete mode. In delete mode they do
            // nothing.
            imgProfile.setOnClickListener(View.OnClickListener {
                if (!isDeleteOnGoing) {

                    activityClickCallBack!!.onVoiceMailPlay(adapterPosition)

                }
            })

            swipeLayout.setOnLongClickListener {
                if (!isDeleteOnGoing) {
                    isDeleteOnGoing = true
                }
                // As with call history, selection depends on callReffernceId rather than
                // activityId.
                if (isDeleteOnGoing && bean!!.callReffernceId != null) {
                    initialSelectionForDelete(bean!!)
                }
                false
            }
            swipeLayout.setOnClickListener {
                if (!isDeleteOnGoing) {
                    activityClickCallBack!!.onVoiceMailPlay(adapterPosition)
                } else {
                    selectionForDelete(bean!!)
                }
            }
        }
    }


    /**
     * Actions the adapter hands to its owner. Every method except isDeleteAvailable receives the
     * row's adapter position rather than the bean, so the receiver reads the bean from its own
     * reference to the list.
     */
    interface ActivityClickCallBack {
        fun onFriendRequestAccept(position: Int, key: String)

        fun onPortalAcceptReject(
            position: Int,
            key: String
        )

        fun onProfileClick(position: Int)

        fun onEventAcceptReject(position: Int, key: String)

        fun onCallClick(position: Int)

        /**
         * Called after each selection change with the live selectedActivityList, which may be
         * empty.
         */
        fun isDeleteAvailable(selectedActivityList: ArrayList<ActivityBean>)
        fun onVoiceMailPlay(adapterPosition: Int)
        fun onVideoMailPlay(adapterPosition: Int)
        fun onGroupCallClick(adapterPosition: Int)

        fun onViewRecord(adapterPosition: Int)
    }

    companion object {

        /**
         * Answer states shared by portalKey, friendKey and eventKey, where -1 means not answered
         * yet.
         */
        private const val KEY_NA = -1
        private const val KEY_REJECT = 0
        private const val KEY_ACCEPT = 1
        private const val KEY_END = 2
        /**
         * Values of isPortalLive. PORTAL_END and KEY_REJECT are both 0 but apply to different
         * fields.
         */
        private const val PORTAL_END = 0
        private const val PORTAL_LIVE = 1

        /**
         * Log tag built from the class name and used by the DisplayTime log line in each holder.
         */
        private val TAG: String = ActivityAdapter::class.java.simpleName
    }

}
