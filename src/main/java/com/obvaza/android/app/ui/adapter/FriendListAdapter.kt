/*
 * Shows a contact list in a RecyclerView as two kinds of rows: header rows for entries flagged
 * isSection, which show only the entry's display name, and friend rows with a swipe layout and
 * action icons. A click on a friend row goes to an optional FriendsListCallback, along with the
 * row's adapter position at the time of the click, and the owner looks up the contact from that
 * position. The adapter remembers the last row whose swipe began, so starting a swipe on another
 * row rebinds the earlier one. As a SectionIndexer it offers a fixed A to Z plus # index.
 * getSections must run before getPositionForSection, because getSections fills the lookup tables
 * that getPositionForSection reads.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Helpers
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.widget.SwipeLayout

import java.util.Locale

class FriendListAdapter(
    private val context: Context, private var contactBeanArrayList: ArrayList<ContactBean>?
) : RecyclerView.Adapter<ViewHolder>(), SectionIndexer {

    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    companion object {
        private const val CONTENT_VIEW = 1
        private const val SECTION_VIEW = 0
    }

    /**
     * Null until setFriendsListCallback is called. Every click handler checks it, so with no
     * callback a click only runs its debounce and, for some buttons, the swipe reset.
     */
    private var friendsListCallback: FriendsListCallback? = null
    /**
     * Row indices where each new first letter first appears, in list order. It stays null until
     * getSections builds it.
     */
    private var sectionPositions: ArrayList<Int>? = null
    /**
     * These are the 27 labels that getSections always returns, so label index 0 is A, 25 is Z and
     * 26 is #.
     */
    private val sectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
    /**
     * Built by Helpers.sectionsHelper from the letters found and the fixed labels.
     * getPositionForSection uses it to turn a label index into an index into sectionPositions.
     */
    private var sectionsTranslator = HashMap<Int, Int>()

    /**
     * Adapter position of the row whose swipe most recently began; -1 means no swipe has begun
     * yet.
     */
    private var lastPosition : Int = -1

    fun setFriendsListCallback(friendsListCallback: FriendsListCallback?) {
        this.friendsListCallback = friendsListCallback
    }

    /**
     * Every method except onSwipe receives the adapter position read when the click or long press
     * happened.
     */
    interface FriendsListCallback {
        fun onDeleteFriends(position: Int)
        fun onChat(position: Int)
        fun onVoiceCall(position: Int)
        fun onVideoCall(position: Int)
        fun onPortalShare(position: Int)
        fun onProfileClick(position: Int)
        fun onSwipe()
    }

    override fun getItemViewType(position: Int): Int {
        // This assumes the list is non-null. When the list is null, getItemCount returns 0, so
        // RecyclerView asks for no positions.
        return if (!contactBeanArrayList!![position].isSection) CONTENT_VIEW else SECTION_VIEW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == SECTION_VIEW) {
            // Header rows inflate with parent.context, while friend rows inflate with the
            // adapter's own context.
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_header_title, parent,
                    false)
            SectionHeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.single_friend, parent, false)
            MyViewHolder(view)
        }
    }

    /**
     * This swaps in the given list reference without copying it, and null leaves zero rows.
     * notifyDataSetChanged rebinds every visible row.
     */
    fun updateContactList(contactBeanArrayList: ArrayList<ContactBean>?) {
        this.contactBeanArrayList = contactBeanArrayList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The view type is read from the position argument, so the holder cast below matches the
        // type the holder was created for.
        if (getItemViewType(position) == SECTION_VIEW) {
            (holder as SectionHeaderViewHolder).txtHeader.text =
                contactBeanArrayList!![position].userDisplayName
        } else {
            val myHolder = holder as MyViewHolder
            val contactBean = contactBeanArrayList!![position]
            if (contactBean != null) {
                /*To handle Showcase view of swap Delete option*/
                if (PreferenceManager.getBooleanPreference(context, "ShowcaseView Friend") && contactBean.isDrag) {
                    myHolder.swipeLayout.reset()
                }

                // Setting the listener on each bind replaces the one left from an earlier bind of
                // a recycled holder. Only onBeginSwipe does anything.
                myHolder.swipeLayout.setOnSwipeListener(object : SwipeLayout.OnSwipeListener{
                    override fun onSwipeClampReached(
                        swipeLayout: SwipeLayout,
                        moveToRight: Boolean
                    ) {

                    }

                    override fun onLeftStickyEdge(
                        swipeLayout: SwipeLayout,
                        moveToRight: Boolean
                    ) {

                    }

                    override fun onRightStickyEdge(
                        swipeLayout: SwipeLayout,
                        moveToRight: Boolean
                    ) {

                    }

                    override fun onBeginSwipe(
                        swipeLayout: SwipeLayout,
                        moveToRight: Boolean
                    ) {
                        contactBean.isDrag = true
                        // For example, if row 3 is swiped and then row 5, lastPosition 3 differs
                        // from 5, so row 3 is rebound and lastPosition becomes 5. Swiping row 5
                        // again notifies nothing.
                        if (lastPosition != -1 && lastPosition != holder.adapterPosition) {
                            notifyItemChanged(lastPosition)
                        }
                        lastPosition = holder.adapterPosition
                        if (friendsListCallback != null) {
                            friendsListCallback!!.onSwipe()
                        }
                    }
                })

                myHolder.txtName.text = "" + contactBean.userDisplayName
                AppUtils.loadUserImageCircleWithName(
                    context,
                    myHolder.imgProfile,
                    contactBean.userImage,
                    contactBean.userDisplayName,
                    contactBean.userId,
                    R.drawable.default_user,
                    R.drawable.default_user
                )

                // Delete vibrates before reporting and leaves the swipe layout as it is, while
                // chat, profile and the call buttons close it first.
                myHolder.imgDelete.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    if (friendsListCallback != null) {
                        AppUtils.doVibrate(context)
                        friendsListCallback!!.onDeleteFriends(myHolder.adapterPosition)
                    }
                }

                myHolder.imgChat.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    myHolder.swipeLayout.reset()
                    if (friendsListCallback != null) {
                        friendsListCallback!!.onChat(myHolder.adapterPosition)
                    }
                }

                myHolder.imgProfile.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    myHolder.swipeLayout.reset()
                    if (friendsListCallback != null) {
                        friendsListCallback!!.onProfileClick(myHolder.adapterPosition)
                    }
                }

                // A tap on the whole row reports a profile click just as the avatar does, but it
                // does not close the swipe layout.
                myHolder.llMain.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    if (friendsListCallback != null) {
                        friendsListCallback!!.onProfileClick(myHolder.adapterPosition)
                    }
                }

                myHolder.imgCall.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    myHolder.swipeLayout.reset()
                    if (friendsListCallback != null) {
                        // This passes the holder's current adapter position, the same row that
                        // onChat or onDeleteFriends would report.
                        friendsListCallback!!.onVoiceCall(myHolder.adapterPosition)
                    }
                }

                // Portal closes the swipe layout only when a callback is set, while the call
                // buttons close it either way.
                myHolder.imgPortal.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    if (friendsListCallback != null) {
                        myHolder.swipeLayout.reset()
                        friendsListCallback!!.onPortalShare(myHolder.adapterPosition)
                    }
                }

                myHolder.imgVideoCall.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    myHolder.swipeLayout.reset()
                    if (friendsListCallback != null) {
                        // This also uses the current adapter position, the same as the voice call.
                        friendsListCallback!!.onVideoCall(myHolder.adapterPosition)
                    }
                }
                // A long press reports the same delete as imgDelete. Returning true consumes the
                // press, so no click follows it.
                myHolder.llMain.setOnLongClickListener {
                    if (friendsListCallback != null) {
                        AppUtils.doVibrate(context)
                        friendsListCallback!!.onDeleteFriends(myHolder.adapterPosition)
                    }
                    true
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return contactBeanArrayList?.size ?: 0
    }

    /**
     * The id equals the position, so it follows the row slot rather than the contact, and moving
     * contacts changes their ids.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each call rebuilds sectionPositions and sectionsTranslator and returns the same 27 labels,
     * whichever letters occur in the list.
     */
    override fun getSections(): Array<String> {
        val sections: MutableList<String> = ArrayList(27)
        val sectionsStringArray = ArrayList<String>()
        sectionPositions = ArrayList()
        // Each name's first character, uppercased, marks a section the first time it appears, and
        // the row is kept in sectionPositions. For names "ann", "Bob", "bea" this gives sections A
        // and B at rows 0 and 1. An empty display name gives an empty section.
        for (i in 0 until contactBeanArrayList!!.size) {
            val section =
                contactBeanArrayList!![i].userDisplayName.take(1)
                    .uppercase(Locale.getDefault())
            if (!sections.contains(section)) {
                sections.add(section)
                sectionPositions!!.add(i)
            }
        }
        for (i in sectionLetters.indices) {
            sectionsStringArray.add(sectionLetters[i].toString())
        }
        sectionsTranslator = Helpers.sectionsHelper(sections, sectionsStringArray)
        return sectionsStringArray.toTypedArray()
    }

    /**
     * The lookup takes two steps: the label index goes through sectionsTranslator to an index into
     * sectionPositions, which holds the row. If getSections has not run, or the label has no
     * entry, the !! operators throw.
     */
    override fun getPositionForSection(section: Int): Int {
        return sectionPositions!![sectionsTranslator[section]!!]
    }

    override fun getSectionForPosition(position: Int): Int {
        return 0
    }

    /**
     * Each view is looked up once per holder, and onBindViewHolder reassigns the content and
     * listeners on every bind.
     */
    inner class MyViewHolder(itemLayoutView: View) :
        ViewHolder(itemLayoutView) {
        var txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        var imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        var swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        var llMain: LinearLayout = itemLayoutView.findViewById(R.id.llMain)
        var imgDelete: ImageView = itemLayoutView.findViewById(R.id.imgDelete)
        var imgChat: ImageView = itemLayoutView.findViewById(R.id.imgChat)
        var imgCall: ImageView = itemLayoutView.findViewById(R.id.imgCall)
        var imgPortal: ImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var imgVideoCall: ImageView = itemLayoutView.findViewById(R.id.imgVideoCall)
    }

    inner class SectionHeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        var txtHeader: TextView = itemView.findViewById(R.id.txtHeader)
    }
}
