/*
 * Binds notification records into a RecyclerView list. Each row shows a name, message, time,
 * avatar and an optional pair of action buttons, whose labels and visibility come from the
 * record's notificationType and its portal, friend or event response keys. Button taps either
 * start a screen directly through the Context or pass the row position to the
 * NotificationClickCallBack set with setNotificationCallBack, which must be set before selectAll
 * or unselectall run. A long press starts a multi-select mode held in selectednotificationList.
 * While that list is non-empty, plain taps toggle selection instead of firing actions, and each
 * change is reported through isDeleteAvailable.
 */
package com.obvaza.android.app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.NotificationBean
import com.obvaza.android.app.newdesign.ui.activity.NewEventDetailActivity
import com.obvaza.android.app.newdesign.ui.activity.PortalListActivity
import com.obvaza.android.app.newdesign.ui.activity.SingleShopItemDetailActivity
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.activity.AlbumMediaDetailActivity
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.SingleGalleryDetailActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.widget.SwipeLayout

import java.io.Serializable

/**
 * The backing list is nullable: getItemCount treats null as empty, but onBindViewHolder, selectAll
 * and the row click handlers read it with !!, so a list must be present before any row is bound or
 * selected.
 */
class NotificationAdapter(
    private val context: Context,
    private var notificationBeanArrayList: ArrayList<NotificationBean>?
) :
    RecyclerView.Adapter<NotificationAdapter.MyViewHolder>() {
    /**
     * Compared part by part against each VersionUpdate record's newVersion in onBindViewHolder;
     * the update button appears only when this value is the older one.
     */
    val appVersion = "2.0.1223"

    /**
     * Tag for the swipe log line in onBeginSwipe.
     */
    private val TAG = NotificationAdapter::class.java.simpleName

    /**
     * Records picked for multi-select delete. Whether this list is empty is the mode switch: empty
     * means taps run row actions, non-empty means taps toggle selection. Lookups use contains and
     * remove, so they follow NotificationBean equality.
     */
    private val selectednotificationList: ArrayList<NotificationBean?> = ArrayList()

    /**
     * Set from outside; while true, long presses and plain taps on a row leave the selection as it
     * is.
     */
    var isDeleteOnGoing: Boolean = false
    private var isSelectedAll: Boolean = false
    private var notificationClickCallBack: NotificationClickCallBack? = null
    /**
     * Adapter position of the row that last began a swipe, -1 until any swipe has started.
     */
    private var lastPosition = -1

    /**
     * Host-side handlers. The adapter passes holder.adapterPosition, not the record, so the host
     * must look the record up in the same list the adapter holds; requestTye is "accept" or
     * "reject" for the three response methods.
     */
    interface NotificationClickCallBack {
        fun deleteNotificationCallback(position: Int)

        fun onPortalAcceptReject(pos: Int, requestTye: String?)

        /**
         * Called for both accepting and rejecting a friend request; requestTye tells them apart.
         */
        fun onFriendRequestAccept(pos: Int, requestTye: String?)

        fun onEventAcceptReject(pos: Int, requestTye: String?)

        /**
         * Receives the adapter's own selection list, not a copy, after each selection change,
         * including the empty list from unselectall.
         */
        fun isDeleteAvailable(deleteList: ArrayList<NotificationBean?>?)

        fun onProfileClick(position: Int)
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets text,
     * visibility, colours and listeners.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val txtName: TextView
        val txtMessageTitle: TextView
        val txtTime: TextView
        val imgProfile: ImageView
        val llAcceptRejectButtons: LinearLayout
        val btnAccept: TextView
        val btnReject: TextView
        val txtSmallMessage: TextView
        private val imgDelete: ImageView
        val imgSelected: ImageView

        //swipe change's
        val deleteLayout: LinearLayout
        /**
         * Row container whose background marks selection; it is disabled and reset on every bind.
         */
        val swipeLayout: SwipeLayout
        val mainLayout: RelativeLayout


        init {
            deleteLayout = itemLayoutView.findViewById(R.id.deleteLayout)
            mainLayout = itemLayoutView.findViewById(R.id.mainLayout)
            txtName = itemLayoutView.findViewById(R.id.txtName)
            txtMessageTitle = itemLayoutView.findViewById(R.id.txtMessageTitle)
            txtTime = itemLayoutView.findViewById(R.id.txtTime)
            imgProfile = itemLayoutView.findViewById(R.id.imgProfile)
            llAcceptRejectButtons = itemLayoutView.findViewById(R.id.llAcceptRejectButtons)
            btnReject = itemLayoutView.findViewById(R.id.btnReject)
            btnAccept = itemLayoutView.findViewById(R.id.btnAccept)
            txtSmallMessage = itemLayoutView.findViewById(R.id.txtSmallMessage)
            imgDelete = itemLayoutView.findViewById(R.id.imgDelete)
            imgSelected = itemLayoutView.findViewById(R.id.imgSelected)

            swipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        }
    }


    /**
     * Inflates the same row layout whatever the viewType, even though getItemViewType returns a
     * distinct value per position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context)
            .inflate(R.layout.single_notification_item, parent, false)

        return MyViewHolder(itemLayoutView)
    }


    /**
     * Fills one row in four stages: header (name, avatar, message, time), selection highlight, the
     * per-type action area, then listeners. Each type branch sets visibility only on the views it
     * handles, so a view a branch leaves alone keeps whatever the holder showed at its last bind.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The click lambdas below capture this bean and this position; callbacks, however, report
        // holder.adapterPosition at tap time.
        val bean = notificationBeanArrayList!![position]

        if (bean != null) {
            holder.txtMessageTitle.text = bean.message
            holder.txtTime.text = bean.time

            // VersionUpdate rows show the record title and the app launcher icon instead of a
            // sender name and avatar.
            if (bean.notificationType.equals("VersionUpdate", ignoreCase = true)) {
                holder.txtName.text = bean.title
                holder.imgProfile.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.mipmap.ic_launcher
                    )
                )
            } else {
                holder.txtName.text = bean.name

                // Passes the image, name and userId to AppUtils, with default_user given for both
                // fallback drawable arguments.
                AppUtils.loadUserImageCircleWithName(
                    context, holder.imgProfile, bean.image,
                    bean.name, bean.userId, R.drawable.default_user, R.drawable.default_user
                )
            }

            // isSelected is re-derived from list membership on each bind, so the bean flag follows
            // selectednotificationList rather than the reverse; selected rows get the selection
            // background, others a transparent one.
            if (selectednotificationList.contains(bean)) {
                bean.isSelected = true
                holder.swipeLayout.setBackgroundColor(context.resources.getColor(R.color.selectionChatMyBGColor))
            } else {
                bean.isSelected = false
                holder.imgSelected.visibility = View.GONE
                holder.swipeLayout.setBackgroundColor(context.resources.getColor(R.color.transparent))
            }

            // Swiping is turned off for every row, though the listener is still attached.
            holder.swipeLayout.isEnabled = false
            holder.swipeLayout.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
                override fun onSwipeClampReached(swipeLayout: SwipeLayout?, moveToRight: Boolean) {}
                override fun onLeftStickyEdge(swipeLayout: SwipeLayout?, moveToRight: Boolean) {}
                override fun onRightStickyEdge(swipeLayout: SwipeLayout?, moveToRight: Boolean) {}
                override fun onBeginSwipe(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
                    Logger.d(TAG, "onBeginSwipe")
                    bean.isDrag = true
                    // Example: row 3 was swiped earlier (lastPosition 3) and row 5 begins a swipe,
                    // so row 3 is rebound by notifyItemChanged and lastPosition becomes 5.
                    if (lastPosition != -1 && lastPosition != holder.adapterPosition) {
                        notifyItemChanged(lastPosition)
                    }
                    lastPosition = holder.adapterPosition
                }
            })

            // CreatePortal has four cases. Live and not completed shows Join and Reject with a
            // status line whose suffix depends on portalKey. Live and completed hides everything.
            // Ended, unanswered, saved and missed shows a single missed-portal button. Anything
            // else hides the area.
            if (bean.notificationType.equals("CreatePortal", ignoreCase = true)) {
                if (bean.isPortalLive == PORTAL_LIVE && !bean.isCompleted) {
                    val message = context.getString(R.string.PortalLive)
                    holder.llAcceptRejectButtons.visibility = View.VISIBLE
                    if (bean.portalKey == KEY_NA) {
                        holder.btnAccept.text = context.resources.getString(R.string.btnJoinPortal)
                        holder.btnReject.text =
                            context.resources.getString(R.string.btnRejectPortalRequest)
                        holder.btnReject.visibility = View.VISIBLE
                        holder.txtSmallMessage.visibility = View.VISIBLE
                        holder.txtSmallMessage.text = message
                    } else if (bean.portalKey == KEY_ACCEPT) {
                        // Status text is the live message with a suffix appended: RejoinNow after
                        // an accept, joinNow after a reject, where the Reject button is also
                        // hidden.
                        val rejoinMessage = message + context.getString(R.string.RejoinNow)
                        holder.btnAccept.text = context.resources.getString(R.string.btnJoinPortal)
                        holder.btnReject.text =
                            context.resources.getString(R.string.btnRejectPortalRequest)
                        holder.btnReject.visibility = View.VISIBLE
                        holder.txtSmallMessage.visibility = View.VISIBLE
                        holder.txtSmallMessage.text = rejoinMessage
                    } else if (bean.portalKey == KEY_REJECT) {
                        val joinMessage = message + context.getString(R.string.joinNow)
                        holder.btnAccept.text = context.resources.getString(R.string.btnJoinPortal)
                        holder.btnReject.text =
                            context.resources.getString(R.string.btnRejectPortalRequest)
                        holder.btnReject.visibility = View.GONE
                        holder.txtSmallMessage.visibility = View.VISIBLE
                        holder.txtSmallMessage.text = joinMessage
                    }
                } else if (bean.isPortalLive == PORTAL_LIVE && bean.isCompleted) {
                    holder.txtSmallMessage.visibility = View.GONE
                    holder.llAcceptRejectButtons.visibility = View.GONE
                } else if (bean.isPortalLive == PORTAL_END && bean.portalKey == KEY_NA && bean.isPortalSave && bean.isMissedSession) {
                    holder.llAcceptRejectButtons.visibility = View.VISIBLE
                    holder.btnAccept.text =
                        context.resources.getString(R.string.btnViewMissedPortal)
                    holder.btnReject.visibility = View.GONE
                } else {
                    holder.txtSmallMessage.visibility = View.GONE
                    holder.llAcceptRejectButtons.visibility = View.GONE
                }
            } else if (bean.notificationType.equals("FriendRequest", ignoreCase = true)) {
                // friendKey KEY_NA (-1) shows both buttons and a prompt; KEY_ACCEPT (1) or
                // KEY_REJECT (0) shows only a status line; any other value hides both.
                if (bean.friendKey == KEY_NA) {
                    holder.llAcceptRejectButtons.visibility = View.VISIBLE
                    holder.txtSmallMessage.visibility = View.VISIBLE
                    holder.txtSmallMessage.text = context.getString(R.string.respondOnRequest)
                    holder.btnAccept.text =
                        context.resources.getString(R.string.btnAcceptFriendRequest)
                    holder.btnReject.text =
                        context.resources.getString(R.string.btnRejectFriendRequest)
                } else if (bean.friendKey == KEY_ACCEPT) {
                    holder.llAcceptRejectButtons.visibility = View.GONE
                    holder.txtSmallMessage.visibility = View.VISIBLE
                    holder.txtSmallMessage.text = context.getString(R.string.uAcceptRequest)
                } else if (bean.friendKey == KEY_REJECT) {
                    holder.llAcceptRejectButtons.visibility = View.GONE
                    holder.txtSmallMessage.visibility = View.VISIBLE
                    holder.txtSmallMessage.text = context.getString(R.string.uRejectRequest)
                } else {
                    holder.llAcceptRejectButtons.visibility = View.GONE
                    holder.txtSmallMessage.visibility = View.GONE
                }
            } else if (bean.notificationType.equals(
                    "CreateCalendarEvent",
                    ignoreCase = true
                ) || bean.notificationType.equals("UpdateCalendarEvent", ignoreCase = true)
            ) {
                // For events, unanswered but completed hides the area, unanswered otherwise offers
                // Join and Reject, and answered shows a status line. An eventKey outside -1, 0 and
                // 1 matches no branch, so the holder keeps its previous state.
                if (bean.eventKey == KEY_NA && bean.isCompleted) {
                    holder.llAcceptRejectButtons.visibility = View.GONE
                    holder.txtSmallMessage.visibility = View.GONE
                } else if (bean.eventKey == KEY_NA) {
                    holder.llAcceptRejectButtons.visibility = View.VISIBLE
                    holder.txtSmallMessage.visibility = View.VISIBLE
                    holder.txtSmallMessage.text = context.getString(R.string.respondOnEventRequest)
                    holder.btnAccept.text = context.resources.getString(R.string.btnJoinEvent)
                    holder.btnReject.text = context.resources.getString(R.string.btnRejectEvent)
                } else if (bean.eventKey == KEY_ACCEPT) {
                    holder.llAcceptRejectButtons.visibility = View.GONE
                    holder.txtSmallMessage.visibility = View.VISIBLE
                    holder.txtSmallMessage.text = context.getString(R.string.uAcceptEventRequest)
                } else if (bean.eventKey == KEY_REJECT) {
                    holder.llAcceptRejectButtons.visibility = View.GONE
                    holder.txtSmallMessage.visibility = View.VISIBLE
                    holder.txtSmallMessage.text = context.getString(R.string.uRejectEventRequest)
                }
            } else if (bean.notificationType.equals("ShareVideo", ignoreCase = true)) {
                holder.llAcceptRejectButtons.visibility = View.VISIBLE
                holder.btnAccept.text = context.resources.getString(R.string.btnViewPortal)
                holder.btnReject.visibility = View.GONE
            } else if (bean.notificationType.equals(
                    "TagGallery",
                    ignoreCase = true
                ) || bean.notificationType.equals("ReportGallery", ignoreCase = true)
                || bean.notificationType.equals("TagComment", ignoreCase = true)
                || bean.notificationType.equals("AlbumMediaLike", ignoreCase = true)
                || bean.notificationType.equals("AlbumMediaComment", ignoreCase = true)
                || bean.notificationType.equals("ShopItem", ignoreCase = true)
            ) {
                holder.llAcceptRejectButtons.visibility = View.VISIBLE
                holder.btnAccept.text = context.resources.getString(R.string.btnView)
                holder.btnReject.visibility = View.GONE
            } else if (bean.notificationType.equals(
                    "FriendBirthday",
                    ignoreCase = true
                ) || bean.notificationType.equals("FriendAnniversary", ignoreCase = true)
            ) {
                holder.llAcceptRejectButtons.visibility = View.VISIBLE
                holder.btnAccept.text = context.resources.getString(R.string.btnSendWish)
                holder.btnReject.visibility = View.GONE
            } else if (bean.notificationType.equals("Subscribe", ignoreCase = true)) {
                holder.llAcceptRejectButtons.visibility = View.VISIBLE
                holder.btnAccept.text = context.resources.getString(R.string.btnViewPeofile)
                holder.btnReject.visibility = View.GONE
            } else if (bean.notificationType.equals("EventReminder", ignoreCase = true)) {
                holder.llAcceptRejectButtons.visibility = View.VISIBLE
                holder.btnAccept.text = context.resources.getString(R.string.btnViewEvent)
                holder.btnReject.visibility = View.GONE
            } else if (bean.notificationType.equals("VersionUpdate", ignoreCase = true)) {
                holder.llAcceptRejectButtons.visibility = View.GONE
                // The button shows only on -1, meaning appVersion is older. For example, 2.0.1223
                // against 2.1.0 finds 0 < 1 at the second part and returns -1; an equal or older
                // newVersion returns 0 or 1 and hides the area.
                if (compareVersionNames(appVersion, bean.newVersion) == -1) {
                    holder.llAcceptRejectButtons.visibility = View.VISIBLE
                    holder.btnAccept.text = context.resources.getString(R.string.btnUpdate)
                    holder.btnReject.visibility = View.GONE
                } else {
                    holder.llAcceptRejectButtons.visibility = View.GONE
                }
            } else {
                // Unrecognised types show neither the action area nor the status line.
                holder.llAcceptRejectButtons.visibility = View.GONE
                holder.txtSmallMessage.visibility = View.GONE
            }

            // Actions run only when nothing is selected and a callback is set, so in selection
            // mode the button does nothing. Response types go to the callback with "accept", and
            // view types start a screen directly.
            holder.btnAccept.setOnClickListener {
                AppUtils.preventTwoClick(holder.btnAccept)
                if (selectednotificationList.isEmpty() && notificationClickCallBack != null) {
                    // Tested before the plain CreatePortal branch, so a missed saved portal opens
                    // the portal list instead of sending an accept.
                    if (bean.notificationType.equals("CreatePortal", ignoreCase = true) && bean.isPortalLive == PORTAL_END && bean.portalKey == KEY_NA && bean.isPortalSave && bean.isMissedSession) {
                        // The "From View" extra names which list PortalListActivity should show;
                        // the ShareVideo branch uses the same screen with "sharedPortal".
                        val portalList = Intent(context, PortalListActivity::class.java)
                            .putExtra("from", "activity")
                            .putExtra("From View", "missedPortal")
                        context.startActivity(portalList)
                    } else if (bean.notificationType.equals("CreatePortal", ignoreCase = true)) {
                        notificationClickCallBack!!.onPortalAcceptReject(
                            holder.adapterPosition,
                            "accept"
                        )
                    } else if (bean.notificationType.equals("FriendRequest", ignoreCase = true)) {
                        notificationClickCallBack!!.onFriendRequestAccept(
                            holder.adapterPosition,
                            "accept"
                        )
                    } else if (bean.notificationType.equals(
                            "CreateCalendarEvent",
                            ignoreCase = true
                        ) || bean.notificationType.equals("UpdateCalendarEvent", ignoreCase = true)
                    ) {
                        notificationClickCallBack!!.onEventAcceptReject(
                            holder.adapterPosition,
                            "accept"
                        )
                    } else if (bean.notificationType.equals(
                            "TagGallery",
                            ignoreCase = true
                        ) || bean.notificationType.equals("ReportGallery", ignoreCase = true)
                        || bean.notificationType.equals("TagComment", ignoreCase = true)
                    ) {
                        //Gallery tag gallery
                        //Report Gallery
                        val singleGalleryDetailsView =
                            Intent(context, SingleGalleryDetailActivity::class.java)
                                .putExtra("GalleryId", bean.galleryId)
                                .putExtra("UserId", "" + bean.userId)
                                .putExtra("notificationType", bean.notificationType)
                                .putExtra("from", Constant.FROM_VIEW_NOTIFICATION_LIST)
                        context.startActivity(singleGalleryDetailsView)
                    } else if (bean.notificationType.equals("ShareVideo", ignoreCase = true)) {
                        val sharedPortal = Intent(context, PortalListActivity::class.java)
                            .putExtra("from", "activity")
                            .putExtra("From View", "sharedPortal")
                        context.startActivity(sharedPortal)
                    } else if (bean.notificationType.equals(
                            "AlbumMediaLike",
                            ignoreCase = true
                        ) || bean.notificationType.equals("AlbumMediaComment", ignoreCase = true)
                    ) {
                        //Gallery media like
                        //Gallery media comment
                        val mediaDetailsIntent =
                            Intent(context, AlbumMediaDetailActivity::class.java)
                                .putExtra("MediaId", bean.mediaId)
                        context.startActivity(mediaDetailsIntent)
                    } else if (bean.notificationType.equals("ShopItem", ignoreCase = true)) {
                        val singleShopItemDetailsIntent =
                            Intent(context, SingleShopItemDetailActivity::class.java)
                                .putExtra("shopItemID", "" + bean.shopItemId)
                                .putExtra(Constant.FROMVIEW, "List")
                        context.startActivity(singleShopItemDetailsIntent)
                    } else if (bean.notificationType.equals(
                            "FriendBirthday",
                            ignoreCase = true
                        ) || bean.notificationType.equals("FriendAnniversary", ignoreCase = true)
                    ) {
                        // Compares the sender with the userID stored in preferences; a record
                        // whose sender is the stored user leaves the listener without doing
                        // anything.
                        val isFriendProfile =
                            bean.userId != PreferenceManager.getIntPreference(
                                context,
                                "userID"
                            )

                        if (!isFriendProfile) return@setOnClickListener // Send birthday for friend only

                        val chatMemberBean =
                            ChatMemberBean().apply {
                                contactType = ChatMemberBean.CONTACT_TYPE_CONTACT
                                userId = bean.userId
                                userDisplayName = bean.name
                                userImage = bean.image
                                ejjaberUserName = bean.ejjaberUserName
                                isFriend = true
                            }
                        // Opening a chat needs an ejjaberUserName; without one, an ADMIN_ERROR
                        // toast shows instead.
                        if (AppUtils.isStrNotNull(chatMemberBean.ejjaberUserName)) {
                            Intent(context, ChatActivity::class.java).also {
                                it.putExtra("chatMemberBean", chatMemberBean as Serializable?)
                                // The wishes extra is the localized wish text followed by the
                                // character AppUtils.getEmojiByUnicode builds from the given code
                                // point; birthday and anniversary use different strings and code
                                // points.
                                if (bean.notificationType.equals(
                                        "FriendBirthday",
                                        ignoreCase = true
                                    )
                                ) {
                                    it.putExtra(
                                        "wishes",
                                        context.getString(R.string.birthDayWish) + AppUtils.getEmojiByUnicode(
                                            0x1F382
                                        )
                                    )
                                } else if (bean.notificationType.equals(
                                        "FriendAnniversary",
                                        ignoreCase = true
                                    )
                                ) {
                                    it.putExtra(
                                        "wishes",
                                        context.getString(R.string.anniversaryWish) + AppUtils.getEmojiByUnicode(
                                            0x1F389
                                        )
                                    )
                                }
                                context.startActivity(it)
                            }
                        } else {
                            Toast.makeText(
                                context,
                                context.getString(R.string.ADMIN_ERROR),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else if (bean.notificationType.equals("Subscribe", ignoreCase = true)) {
                        // Passed to UserProfileActivity as isFriendProfile; it is false when the
                        // sender is the stored user.
                        val isFriendProfile =
                            bean.userId != PreferenceManager.getIntPreference(
                                context,
                                "userID"
                            )

                        val friendProfileIntent = Intent(context, UserProfileActivity::class.java)
                            .putExtra("isFriendProfile", isFriendProfile)
                            .putExtra("UserID", java.lang.String.valueOf(bean.userId))
                        context.startActivity(friendProfileIntent)
                    } else if (bean.notificationType.equals("EventReminder", ignoreCase = true)) {
                        val eventIntent = Intent(context, NewEventDetailActivity::class.java)
                            .putExtra("eventId", java.lang.String.valueOf(bean.eventId))
                        context.startActivity(eventIntent)
                    } else if (bean.notificationType.equals("VersionUpdate", ignoreCase = true)) {
                        // Opens the link held in the playstore_link_of_pm_app string with
                        // ACTION_VIEW, outside this app's screens.
                        val appPlayStoreLink =
                            Uri.parse(context.getString(R.string.playstore_link_of_pm_app))
                        val intent = Intent(Intent.ACTION_VIEW, appPlayStoreLink)
                        context.startActivity(intent)
                    }
                }
            }

            // Reject applies only to the three response types and follows the same guard as
            // accept; for any other type a tap does nothing here.
            holder.btnReject.setOnClickListener {
                AppUtils.preventTwoClick(holder.btnReject)
                if (selectednotificationList.isEmpty() && notificationClickCallBack != null) {
                    if (bean.notificationType.equals("CreatePortal", ignoreCase = true)) {
                        notificationClickCallBack!!.onPortalAcceptReject(
                            holder.adapterPosition,
                            "reject"
                        )
                    } else if (bean.notificationType.equals("FriendRequest", ignoreCase = true)) {
                        notificationClickCallBack!!.onFriendRequestAccept(
                            holder.adapterPosition,
                            "reject"
                        )
                    } else if (bean.notificationType.equals(
                            "CreateCalendarEvent",
                            ignoreCase = true
                        ) || bean.notificationType.equals(
                            "UpdateCalendarEvent",
                            ignoreCase = true
                        )
                    ) {
                        notificationClickCallBack!!.onEventAcceptReject(
                            holder.adapterPosition,
                            "reject"
                        )
                    }
                }
            }


            // The host receives the adapter position and is responsible for removing the record
            // and updating the list.
            holder.deleteLayout.setOnClickListener {
                AppUtils.preventTwoClick(holder.deleteLayout)
                if (notificationClickCallBack != null)
                    notificationClickCallBack!!.deleteNotificationCallback(holder.adapterPosition)
            }
            holder.swipeLayout.reset()
        }


        // Profile taps reach the callback whatever the selection state, unlike the action buttons.
        holder.imgProfile.setOnClickListener {
            if (notificationClickCallBack != null) {
                AppUtils.preventTwoClick(holder.imgProfile)
                notificationClickCallBack!!.onProfileClick(holder.adapterPosition)
            }
        }


        // Same missed-portal condition as in the type branch and the accept handler.
        if (bean.notificationType.equals("CreatePortal", ignoreCase = true) && bean.isPortalLive == PORTAL_END && bean.portalKey == KEY_NA && bean.isPortalSave && bean.isMissedSession) {
            holder.mainLayout.isClickable = true
        } else {
            holder.mainLayout.isClickable = false
        }

        // A long press enters selection mode only from an empty selection. It selects this row,
        // rebinds all rows so highlights follow the list, and reports the list to the host; once
        // anything is selected, further long presses change nothing.
        holder.mainLayout.setOnLongClickListener {

            if (!isDeleteOnGoing) {
                val bean = notificationBeanArrayList!![position]
                if (selectednotificationList.size == 0) {
                    holder.swipeLayout.setBackgroundColor(context.resources.getColor(R.color.selectionChatMyBGColor))
                    bean.isSelected = true
                    selectednotificationList.add(bean)
                    // notifyDataSetChanged rebinds every row, re-running the membership check that
                    // paints each highlight.
                    notifyDataSetChanged()
                    if (notificationClickCallBack != null)
                        notificationClickCallBack!!.isDeleteAvailable(selectednotificationList)
                }
            }

            // Returning true consumes the long press.
            true
        }
        // With at least one row selected, a tap toggles this row; with none selected, the tap does
        // nothing here.
        holder.mainLayout.setOnClickListener {
            AppUtils.preventTwoClick(holder.mainLayout)
            if (!isDeleteOnGoing) {
                // Example: with rows 2 and 4 selected, tapping row 4 leaves only row 2 and reports
                // a one-element list. Tapping row 2 then reports an empty list, which ends
                // selection mode.
                if (selectednotificationList.size >= 1) {
                    val bean = notificationBeanArrayList!![position]
                    if (bean.isSelected) {
                        holder.swipeLayout.setBackgroundColor(context.resources.getColor(R.color.transparent))
                        bean.isSelected = false
                        selectednotificationList.remove(bean)
                    } else {
                        holder.swipeLayout.setBackgroundColor(context.resources.getColor(R.color.selectionChatMyBGColor))
                        bean.isSelected = true
                        selectednotificationList.add(bean)
                    }
                    notifyDataSetChanged()

                    if (notificationClickCallBack != null) notificationClickCallBack!!.isDeleteAvailable(
                        selectednotificationList
                    )
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return if (notificationBeanArrayList != null) notificationBeanArrayList!!.size else 0
    }

    /**
     * Replaces the selection with every record, rebinds so each bean's isSelected is set from
     * membership, then reports the full list. Both the list and the callback must be non-null,
     * since each is read with !!.
     */
    fun selectAll() {
        isSelectedAll = true
        selectednotificationList.clear()
        selectednotificationList.addAll(notificationBeanArrayList!!)
        notifyDataSetChanged()
        notificationClickCallBack!!.isDeleteAvailable(selectednotificationList)
    }

    /**
     * Empties the selection and reports the empty list, which puts taps back into action mode; the
     * callback must already be set.
     */
    fun unselectall() {
        isSelectedAll = false
        selectednotificationList.clear()
        notifyDataSetChanged()
        notificationClickCallBack!!.isDeleteAvailable(selectednotificationList)
    }


    /**
     * Swaps in a new list and drops any selection, since selected entries belonged to the old
     * list; isDeleteAvailable is not called here.
     */
    fun setNotificationList(allNotificationList: ArrayList<NotificationBean>?) {
        this.notificationBeanArrayList = allNotificationList
        selectednotificationList.clear()
        notifyDataSetChanged()
    }


    fun setNotificationCallBack(notficationCallBack: NotificationClickCallBack) {
        this.notificationClickCallBack = notficationCallBack
    }

    /**
     * Stable ids are switched on whatever value is passed; the ids themselves come from getItemId.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(true)
    }

    /**
     * The id is the position itself, so an item's id changes when records before it are inserted
     * or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the position it
     * was built for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    companion object {
        /**
         * Values stored in portalKey, friendKey and eventKey: 1 accepted, 0 rejected, -1 the state
         * in which the respond buttons are offered.
         */
        private const val KEY_ACCEPT: Int = 1
        private const val KEY_REJECT: Int = 0
        private const val KEY_NA: Int = -1

        /**
         * Values of isPortalLive tested by the CreatePortal branches.
         */
        private const val PORTAL_LIVE: Int = 1
        private const val PORTAL_END: Int = 0
        private const val KEY_END: Int = 2
        /**
         * Compares dot-separated version names numerically, part by part. It returns -1 if the
         * first is older, 1 if newer and 0 if equal; because parts are compared as numbers, 2.0.10
         * counts as newer than 2.0.9, which a plain string comparison would reverse.
         */
        fun compareVersionNames(oldVersionName: String, newVersionName: String): Int {
            var result = 0
            val fromVersions: Array<String> =
                oldVersionName.split("\\.".toRegex())
                    .toTypedArray()
            val toVersions: Array<String> =
                newVersionName.split("\\.".toRegex())
                    .toTypedArray()

            // Set both are equal length to compare
            val length = fromVersions.size.coerceAtMost(toVersions.size)

            for (i in 0 until length) {
                // Convert string to number for compare
                var fromVersionDigit = 0
                var toVersionDigit = 0
                // A part that is not an integer is reported to Crashlytics and counted as 0, so
                // 2.0.beta compares like 2.0.0.
                try {
                    fromVersionDigit = fromVersions[i].toInt()
                } catch (e: NumberFormatException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }

                try {
                    toVersionDigit = toVersions[i].toInt()
                } catch (e: NumberFormatException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }

                // The first differing part decides and ends the loop; for example, 2.0.1223
                // against 2.0.1300 stops at the third part with -1.
                if (fromVersionDigit < toVersionDigit) {
                    result = -1
                    break
                } else if (fromVersionDigit > toVersionDigit) {
                    result = 1
                    break
                }
            }

            // If both versions are same, but if second version of length is more
            // then second version is greater than first then return -1
            // reverse case return 1
            if (result == 0 && fromVersions.size != toVersions.size) {
                // Example: 2.0 against 2.0.0 has matching shared parts, so the longer name wins
                // and the result is -1, even though its extra part is zero.
                if (fromVersions.size > toVersions.size) {
                    result = 1
                } else {
                    result = -1
                }
            }
            return result
        }
    }
}
