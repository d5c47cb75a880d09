/*
 * A RecyclerView adapter that lists people as a mix of section header rows and person rows,
 * choosing the layout from each item's isSection flag. Each person row shows a name, an avatar (a
 * loaded image or a coloured initials badge), a phone number, one action button picked from
 * addRequestedFriends, and a subscribe toggle. Taps are passed on as the holder's current adapter
 * position to the AddFriendsCallbacks given to setCallback. The constructor's pos value sets the
 * mode: 0 shows initials badges and numbers and sends txtFriends taps to onInviteClick, while 1 or
 * -1 send them to onAddFriendClick. As a SectionIndexer it records the first row of each distinct
 * initial, and updateData rebuilds that index before redrawing.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.UserModel
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Helpers
import com.obvaza.android.app.utils.widget.ColorGenerator
import com.obvaza.android.app.utils.widget.TextDrawable

/**
 * When userModelArrayList is null, getItemCount returns 0, so no rows are bound; pos is fixed for
 * the adapter's lifetime and is read both in binding and in MyViewHolder's init.
 */
class AddFriendAdapter(private val context: Context, private var userModelArrayList: ArrayList<UserModel>?, private val pos: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer {
    private val TAG: String = AddFriendAdapter::class.java.simpleName

    /**
     * Every click listener checks this for null, so taps made before setCallback is called are
     * ignored.
     */
    private var addFriendsCallbacks: AddFriendsCallbacks? = null

    private var rotate: RotateAnimation? = null

    /**
     * The 27 letters that getSections always returns, whichever initials are present; a
     * sectionIndex passed to getPositionForSection counts into this string.
     */
    private val mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
    /**
     * List index of the first row for each distinct uppercase initial, in list order; it stays
     * null until getSections runs.
     */
    private var mSectionPositions: ArrayList<Int>? = null
    /**
     * Maps a section index from mSections to an index into mSectionPositions; it is built by
     * Helpers.sectionsHelper from the found initials and the full letter list.
     */
    private var sectionsTranslator: HashMap<Int, Int> = java.util.HashMap()

    /**
     * Each method receives holder.adapterPosition read at tap time, so the receiver should look
     * the row up in the adapter's current list.
     */
    interface AddFriendsCallbacks {
        fun onAddFriendClick(position: Int)
        fun onViewProfile(position: Int)
        fun onRespondRequestClick(position: Int)
        fun onInviteClick(position: Int)
        fun onSubscribe(position: Int)
        fun onUnSubscribe(position: Int)

    }

    companion object {
        /**
         * The view types returned by getItemViewType, which onCreateViewHolder and
         * onBindViewHolder use to pick the header or the person layout.
         */
        private const val SECTION_VIEW = 0
        private const val CONTENT_VIEW = 1


        /**
         * Values of UserModel.addRequestedFriends that onBindViewHolder maps to one action view;
         * REQUEST_REJECTED has no branch of its own and falls to the final else, which shows
         * txtAdd.
         */
        const val ADD_FRIEND = 0
        const val REQUEST_SENT = 1
        const val REQUEST_ACCEPTED = 2
        const val REQUEST_REJECTED = 3
        const val REQUEST_SENT_BY_OTHER_USER = 4
        const val ADD_REQUEST_FRIEND_CONTACT = 5
        const val INVITED_CONTACT = 6
    }

    fun setCallback(addFriendsCallbacks: AddFriendsCallbacks?) {
        this.addFriendsCallbacks = addFriendsCallbacks
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Header rows are inflated with the parent's context, and person rows with the adapter's
        // context.
        if (viewType == SECTION_VIEW) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_header_title, parent, false)
            viewHolder = SectionHeaderViewHolder(v)
        } else {
            val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.single_add_friend, parent, false)
            viewHolder = MyViewHolder(itemLayoutView)
        }

        return viewHolder
    }

    override fun getItemViewType(position: Int): Int {
        return if (!userModelArrayList!![position].isSection) {
            CONTENT_VIEW
        } else SECTION_VIEW
    }

    override fun onBindViewHolder(hldr: RecyclerView.ViewHolder, position: Int) {

        if (getItemViewType(position) == SECTION_VIEW) {
            val holderHeader = hldr as SectionHeaderViewHolder
            val bean = userModelArrayList!![position]
            // A header row shows the displayName stored on its section item.
            holderHeader.txtHeader.setText(bean.displayName)
        } else {
            val holder = hldr as MyViewHolder
            val bean = userModelArrayList!![position]

            // The real name is shown only when it is non-empty, does not start with '+', and, once
            // spaces are removed, is not equal to mobileNo ignoring case; for example, displayName
            // "98 765" with mobileNo "98765" shows the unNamed string.
            if (AppUtils.isStrNotNull(bean.displayName) && !(bean.displayName?.replace(" ", "") ?: "").equals(bean.mobileNo, true) && !("+").equals((bean.displayName.get(0).toString()), true)) {
                holder.txtName.text = "" + bean.displayName
            } else {
                holder.txtName.text = context.getString(R.string.unNamed)
            }

            if (AppUtils.isStrNotNull(bean.userImage)) {
                holder.imgTextProfile.visibility = View.GONE
                holder.imgProfile.visibility = View.VISIBLE
                AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, bean.userImage, bean.displayName, bean.userId, R.drawable.default_user, R.drawable.default_user)
            } else {
                // Only mode 0 draws an initials badge when there is no image; other modes show
                // default_user and still call the image helper.
                if (pos == 0) {
                    holder.imgTextProfile.visibility = View.VISIBLE
                    holder.imgProfile.visibility = View.GONE
                    // "#" is kept when the name fails the same check that the title uses.
                    var initial = "#"
                    if (AppUtils.isStrNotNull(bean.displayName) && !(bean.displayName?.replace(" ", "") ?: "").equals(bean.mobileNo, true) && !("+").equals((bean.displayName.get(0).toString()), true)) {
                        initial = AppUtils.getInitials(bean.displayName)
                    }

                    var generator: ColorGenerator = ColorGenerator.MATERIAL!!
                    //get color using position
                    var color: Int = generator.getColor(position)
                    var initialDrawable: TextDrawable? = TextDrawable.builder()
                            .buildRound(initial, color)
                    holder.imgTextProfile.setImageDrawable(initialDrawable)
                } else {
                    holder.imgTextProfile.visibility = View.GONE
                    holder.imgProfile.visibility = View.VISIBLE
                    holder.imgProfile.setImageResource(R.drawable.default_user)
                    AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, bean.userImage, bean.displayName, bean.userId, R.drawable.default_user, R.drawable.default_user)
                }
            }

            // With a country code, the number reads "(code) " followed by AppUtils.formatNumber's
            // result; without one, the raw mobileNo is shown.
            if (AppUtils.isStrNotNull(bean.countryCode)) {
                holder.txtNumber.text = "(${bean.countryCode}) ${AppUtils.formatNumber(bean.mobileNo, bean.countryCode)}"
            } else {
                holder.txtNumber.text = bean.mobileNo
            }

            // All four action views start hidden so that a recycled holder never keeps the
            // previous row's button; each status branch below shows at most one of them.
            holder.txtAdd.visibility = View.GONE
            holder.txtRequested.visibility = View.GONE
            holder.txtFriends.visibility = View.GONE
            holder.txtRespond.visibility = View.GONE
            holder.txtFriends.isEnabled = true
            holder.txtFriends.text = holder.defaultFriendsText
            holder.txtFriends.background = holder.defaultFriendsBackground
            holder.txtFriends.setTextColor(holder.defaultFriendsTextColors)

            // Status to view: ADD_FRIEND shows txtAdd, REQUEST_SENT a red Cancel txtFriends,
            // REQUEST_ACCEPTED txtFriends, REQUEST_SENT_BY_OTHER_USER txtRespond,
            // ADD_REQUEST_FRIEND_CONTACT an Invite txtFriends, and INVITED_CONTACT an "Invited"
            // txtRequested.
            if (bean.addRequestedFriends == ADD_FRIEND) {
                holder.txtAdd.visibility = View.VISIBLE
                holder.txtAdd.isEnabled = true
                holder.txtFriends.isEnabled = false
            } else if (bean.addRequestedFriends == REQUEST_SENT) {
                // txtFriends text and background set here are reset to the layout defaults
                // before these branches on every bind.
                holder.txtFriends.text = "Cancel"
                holder.txtFriends.setBackgroundResource(R.drawable.new_red_btn_bg)
                holder.txtFriends.setTextColor(context.resources.getColor(R.color.white))
                holder.txtFriends.visibility = View.VISIBLE
            } else if (bean.addRequestedFriends == REQUEST_ACCEPTED) {
                holder.txtFriends.visibility = View.VISIBLE
                holder.txtAdd.isEnabled = false
            } else if (bean.addRequestedFriends == REQUEST_SENT_BY_OTHER_USER) {
                holder.txtRespond.visibility = View.VISIBLE
                holder.txtAdd.isEnabled = false
            } else if (bean.addRequestedFriends == ADD_REQUEST_FRIEND_CONTACT) {
                holder.txtFriends.text = "Invite"
                holder.txtFriends.visibility = View.VISIBLE
                holder.txtAdd.isEnabled = false
            } else if (bean.addRequestedFriends == INVITED_CONTACT) {
                holder.txtRequested.visibility = View.VISIBLE
                holder.txtRequested.text = "Invited"
            } else {
                holder.txtAdd.visibility = View.VISIBLE
                holder.txtAdd.isEnabled = true
            }

            // Listeners are set again on each bind and read holder.adapterPosition on tap, so a
            // row moved since binding reports where it is now.
            holder.txtAdd.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)
                    if (addFriendsCallbacks != null) {
                        addFriendsCallbacks!!.onAddFriendClick(holder.adapterPosition)
                    }
                }
            })

            // This listener skips preventTwoClick, and it ignores taps while the bean captured at
            // bind time is INVITED_CONTACT.
            holder.txtRequested.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (addFriendsCallbacks != null && bean.addRequestedFriends != INVITED_CONTACT) {
                        addFriendsCallbacks!!.onAddFriendClick(holder.adapterPosition)
                    }
                }
            })

            holder.txtRespond.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)
                    if (addFriendsCallbacks != null) {
                        addFriendsCallbacks!!.onRespondRequestClick(holder.adapterPosition)
                    }
                }
            })

            // In mode 0, tapping the avatar or the name does nothing; other modes open the
            // profile.
            holder.imgProfile.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)
                    if (addFriendsCallbacks != null && pos != 0) {
                        addFriendsCallbacks!!.onViewProfile(holder.adapterPosition)
                    }
                }
            })

            holder.txtName.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)
                    if (addFriendsCallbacks != null && pos != 0) {
                        addFriendsCallbacks!!.onViewProfile(holder.adapterPosition)
                    }
                }
            })

            // The txtFriends callback depends on the mode: 0 invites, 1 or -1 adds, and any other
            // pos value sends nothing.
            holder.txtFriends.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)
                    if (addFriendsCallbacks != null) {
                        if (pos == 0) {
                            addFriendsCallbacks!!.onInviteClick(holder.adapterPosition)
                        } else if (pos == 1 || pos == -1) {
                            addFriendsCallbacks!!.onAddFriendClick(holder.adapterPosition)
                        }

                    }
                }
            })

            // The label, colour and icon show the current state, so a subscribed user sees the
            // unsubscribe text in colorAccent.
            if (bean.isSubscribed) {
                holder.txtUserSubscribe.text = context.getString(R.string.ubSubscribeUser)
                holder.txtUserSubscribe.setTextColor(context.resources.getColor(R.color.colorAccent))
                holder.imgFollow.setColorFilter(context.resources.getColor(R.color.colorAccent))
                holder.imgFollow.setImageResource(R.drawable.unfollow)
            } else {
                holder.txtUserSubscribe.text = context.getString(R.string.subscribeUser)
                holder.txtUserSubscribe.setTextColor(context.resources.getColor(R.color.gray))
                holder.imgFollow.setColorFilter(context.resources.getColor(R.color.gray))
                holder.imgFollow.setImageResource(R.drawable.follower)
            }

            holder.txtUserSubscribe.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)
                    if (addFriendsCallbacks != null) {
                        // The choice uses the bean captured when the row was bound, so a change to
                        // isSubscribed takes effect on taps only after the row is bound again.
                        if (bean.isSubscribed) {
                            addFriendsCallbacks!!.onUnSubscribe(holder.adapterPosition)
                        } else {
                            addFriendsCallbacks!!.onSubscribe(holder.adapterPosition)
                        }
                    }
                }
            })

        }
    }

    override fun getItemCount(): Int {
        return userModelArrayList?.size ?: 0
    }

    /**
     * Sections are rebuilt before notifyDataSetChanged so that fast-scroll lookups match the new
     * list when rows redraw.
     */
    fun updateData(userModel: ArrayList<UserModel>?) {
        userModelArrayList = userModel
        getSections()
        notifyDataSetChanged()
    }

    /**
     * The scan keeps the first occurrence of each uppercase first letter of displayName, including
     * header rows, and skips empty names; for ["Ann", "alex", "Bob"], the sections are ["A", "B"]
     * and mSectionPositions is [0, 2].
     */
    override fun getSections(): Array<out String>? {
        // It is typed as List but is an ArrayList, which is why the loop casts it before add.
        val sections: List<String> = ArrayList(27)
        val letters = java.util.ArrayList<String>()
        mSectionPositions = java.util.ArrayList()
        val mListCount = userModelArrayList!!.size
        for (i in 0 until mListCount) {
            if (AppUtils.isStrNotNull(userModelArrayList!![i].displayName)) {
                val section = userModelArrayList!![i].displayName[0].toString().toUpperCase()
                if (!sections.contains(section)) {
                    (sections as ArrayList).add(section)
                    mSectionPositions!!.add(i)
                }
            }
        }
        for (i in 0 until mSections.length) letters.add(mSections[i].toString())
        sectionsTranslator = Helpers.sectionsHelper(sections, letters)
        return letters.toTypedArray()
    }

    /**
     * Two lookups: sectionIndex goes through sectionsTranslator, and the result indexes
     * mSectionPositions; with positions [0, 2] and a translator entry 1→1, section 1 gives row 2.
     * It needs getSections to have run and an entry for sectionIndex.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        return mSectionPositions!![sectionsTranslator[sectionIndex]!!]
    }

    /**
     * The item id is simply the row index, so ids follow position rather than the user.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getSectionForPosition(position: Int): Int {
        return 0
    }

    inner class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtHeader: TextView = itemView.findViewById(R.id.txtHeader)
    }

    /**
     * Holds the person row's views; the defaults below are read at inflation, before any bind
     * changes txtFriends, and onBindViewHolder restores them on every bind.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        val txtAdd: TextView = itemLayoutView.findViewById(R.id.txtAdd)
        val txtRequested: TextView = itemLayoutView.findViewById(R.id.txtRequested)
        val txtFriends: TextView = itemLayoutView.findViewById(R.id.txtFriends)
        val txtRespond: TextView = itemLayoutView.findViewById(R.id.txtRespond)
        val txtUserSubscribe: TextView = itemLayoutView.findViewById(R.id.txtUserSubscribe)
        val txtNumber: TextView = itemLayoutView.findViewById(R.id.txtNumber)
        val defaultFriendsText: CharSequence = txtFriends.text
        val defaultFriendsBackground: Drawable? = txtFriends.background
        val defaultFriendsTextColors: ColorStateList = txtFriends.textColors

        val imgFollow: ImageView = itemLayoutView.findViewById(R.id.imgFollow)
        private val llFollow: LinearLayout = itemLayoutView.findViewById(R.id.llFollow)
        val imgTextProfile: ImageView = itemLayoutView.findViewById(R.id.imgTextProfile)

        /**
         * Visibility here is set once per holder from pos: txtNumber shows only in mode 0, and the
         * follow row is hidden in modes 0 and 1.
         */
        init {
            txtNumber.visibility = View.GONE
            if (pos == 0) {
                txtNumber.visibility = View.VISIBLE
            }

            if (pos == 0 || pos == 1) {
                llFollow.visibility = View.GONE
            }
        }
    }
}
