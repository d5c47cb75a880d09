/*
 * Shows a RecyclerView list of groups that mixes letter header rows with swipeable group rows, and
 * serves an alphabet to a fast scroller through SectionIndexer. getItemViewType picks header or
 * content from each item's isSection flag, and that choice drives both onCreateViewHolder and
 * onBindViewHolder. Taps on a group row's icons go to the GroupListCallback given to setCallBack,
 * each with a row position. lastPosition is shared across bound rows, so starting a swipe on one
 * row rebinds, and so closes, the row swiped before it. getSections must run before
 * getPositionForSection, because it builds mSectionPositions and sectionsTranslator.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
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
import com.obvaza.android.app.modal.GroupList
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Helpers
import com.obvaza.android.app.utils.widget.SwipeLayout

class GroupListAdapter(private val context: Context, private val groupListArrayList: ArrayList<GroupList>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer {

    private val TAG = GroupListAdapter::class.java.simpleName
    /**
     * Adapter position of the row whose swipe began most recently; stays -1 until any swipe
     * starts.
     */
    private var lastPosition = -1
    /**
     * Labels handed to the fast scroller, one per character, 27 in all.
     */
    private val mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
    private var rotate: RotateAnimation? = null
    /**
     * For each distinct first letter found by getSections, the index of the first item that starts
     * with it; null until getSections runs.
     */
    private var mSectionPositions: ArrayList<Int>? = null
    /**
     * Maps an index into the returned alphabet to an index into mSectionPositions; rebuilt by
     * Helpers.sectionsHelper on each getSections call.
     */
    private var sectionsTranslator = HashMap<Int, Int>()

    /**
     * May stay null, and then row taps notify nobody.
     */
    private var groupListCallback: GroupListCallback? = null

    fun setCallBack(groupListCallback: GroupListCallback?) {
        this.groupListCallback = groupListCallback
    }

    override fun getItemViewType(position: Int): Int {
        // getItemCount reports 0 for a null list, so RecyclerView asks for no view type in that
        // case.
        return if (groupListArrayList!![position].isSection) GroupListAdapter.SECTION_VIEW else GroupListAdapter.CONTENT_VIEW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemHolder: RecyclerView.ViewHolder
        if (viewType == GroupListAdapter.SECTION_VIEW) {
            val headerView = LayoutInflater.from(parent.context).inflate(R.layout.item_header_title, parent, false)
            itemHolder = SectionHeaderViewHolder(headerView)
        } else {
            // Header rows inflate with the parent's context, group rows with the adapter's own
            // context.
            val mView = LayoutInflater.from(context).inflate(R.layout.single_group, parent, false)
            itemHolder = MyViewHolder(mView)
        }
        return itemHolder
    }

    override fun onBindViewHolder(holder_: RecyclerView.ViewHolder, position: Int) {
        val headerGroup: GroupList
        if (getItemViewType(position) == GroupListAdapter.SECTION_VIEW) {
            val holder = holder_ as SectionHeaderViewHolder
            headerGroup = groupListArrayList!![position]
            holder.txtHeader.text = headerGroup.groupName
        } else {
            val holder = holder_ as MyViewHolder
            val bean = groupListArrayList!![position]
            if (bean != null) {

                if (bean.isDrag) {
                    holder.swipeLayout.reset()
                }

                // The listener is replaced on every bind because holders are recycled; the closure
                // captures this row's bean and holder.
                holder.swipeLayout.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
                    override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {

                    }

                    override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {

                    }

                    override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) {

                    }

                    override fun onBeginSwipe(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                        bean.isDrag = true
                        // Starting a swipe on another row rebinds the earlier one, and its bind
                        // calls reset() to close it. For example, swiping row 3 and then row 5
                        // notifies row 3, and lastPosition becomes 5.
                        if (lastPosition != -1 && lastPosition != holder.adapterPosition) {
                            notifyItemChanged(lastPosition)
                        }
                        lastPosition = holder.adapterPosition
                    }
                })

                // Every bind starts the row closed, so a recycled holder never shows another row's
                // swiped state.
                holder.swipeLayout.reset()

                holder.txtName.text = bean.groupName
                // For example, a memberCount of 4 shows "4 Members".
                holder.txtNoMember.text = "${bean.memberCount} Members"

                // default_user_group is passed as both fallback drawables.
                AppUtils.loadUserImageCircleWithName(
                        context,
                        holder.imgProfile,
                        AppUtils.properString(
                            bean.groupIcon
                        ),
                        bean.groupName,
                        bean.groupId,
                        R.drawable.default_user_group,
                        R.drawable.default_user_group
                )

                // Delete, edit and share read holder.adapterPosition at tap time, while the voice
                // call, video call, chat and profile handlers pass the position captured at bind
                // time.
                holder.imgDeleteGroup.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    if (groupListCallback != null) {
                        groupListCallback!!.onDeleteGroup(holder.adapterPosition)
                    }
                }

                holder.imgEditGroup.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    // Edit, voice call and share close the row before notifying; delete, video
                    // call, chat and profile leave it as it is.
                    holder.swipeLayout.reset()
                    if (groupListCallback != null) {
                        groupListCallback!!.onEditGroup(holder.adapterPosition)
                    }
                }

                holder.imgGroupCall.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    holder.swipeLayout.reset()
                    if (groupListCallback != null) {
                        groupListCallback!!.onGroupVoiceCall(position)
                    }
                }

                holder.imgPortalShare.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    holder.swipeLayout.reset()
                    if (groupListCallback != null) {
                        groupListCallback!!.onPortalShare(holder.adapterPosition)
                    }
                }

                holder.imgVideoCall.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    if (groupListCallback != null) {
                        groupListCallback!!.onGroupVideoCall(position)
                    }
                }

                holder.imgChat.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    if (groupListCallback != null) {
                        groupListCallback!!.onGroupChat(position)
                    }
                }

                holder.mainLayout.setOnClickListener {
                    AppUtils.preventTwoClick(it)
                    if (groupListCallback != null) {
                        groupListCallback!!.onGroupProfile(position)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return groupListArrayList?.size ?: 0
    }

    /**
     * Scans the items in list order, header rows included, and keeps each new uppercase first
     * letter with the index where it first appears. For example, "alpha", "Apex", "beta" give
     * sections [A, B] and positions [0, 2].
     */
    override fun getSections(): Array<String>? {
        val sections = ArrayList<String>(27)
        val alphabet = ArrayList<String>()
        mSectionPositions = ArrayList()
        run {
            var i = 0
            val size = groupListArrayList!!.size
            while (i < size) {
                // A null or empty groupName makes this line throw.
                val section = groupListArrayList!![i].groupName!![0].toString().toUpperCase()
                if (!sections.contains(section)) {
                    sections.add(section)
                    mSectionPositions!!.add(i)
                }
                i++
            }
        }
        val sectionsLength = mSections.length
        for (i in 0 until sectionsLength) {
            // The returned labels are always these 27, whatever letters the list holds.
            alphabet.add(mSections[i].toString() + "")
        }
        sectionsTranslator = Helpers.sectionsHelper(sections, alphabet)
        return alphabet.toTypedArray()
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        // Uses two lookups. If sectionsTranslator maps 1 to 1, then with positions [0, 2] the
        // result is 2. It throws if getSections has not run or if sectionIndex has no entry in the
        // map.
        return mSectionPositions!![sectionsTranslator[sectionIndex]!!]
    }

    override fun getSectionForPosition(position: Int): Int {
        // Every position reports section 0.
        return 0
    }

    companion object {
        private const val SECTION_VIEW = 0
        private const val CONTENT_VIEW = 1
    }


    /**
     * Looks up each child view once per holder, so binding avoids repeated findViewById calls.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        val txtName = itemLayoutView.findViewById<View>(R.id.txtName) as TextView
        val imgProfile = itemLayoutView.findViewById<View>(R.id.imgProfile) as ImageView
        val imgDeleteGroup = itemLayoutView.findViewById<View>(R.id.imgDeleteGroup) as ImageView
        val imgEditGroup = itemLayoutView.findViewById<View>(R.id.imgEditGroup) as ImageView
        val imgGroupCall = itemLayoutView.findViewById<View>(R.id.imgGroupCall) as ImageView
        val swipeLayout = itemLayoutView.findViewById<View>(R.id.swipeLayout) as SwipeLayout
        val imgPortalShare = itemLayoutView.findViewById<View>(R.id.imgPortalShare) as ImageView
        val imgVideoCall = itemLayoutView.findViewById<View>(R.id.imgVideoCall) as ImageView
        val mainLayout = itemLayoutView.findViewById<View>(R.id.mainLayout) as LinearLayout
        val imgChat = itemLayoutView.findViewById<View>(R.id.imgChat) as ImageView
        val txtNoMember = itemLayoutView.findViewById<View>(R.id.txtNoMember) as TextView
    }

    inner class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtHeader: TextView = itemView.findViewById<View>(R.id.txtHeader) as TextView
    }

    /**
     * Implemented by the host to act on row taps; each method receives a position into
     * groupListArrayList.
     */
    interface GroupListCallback {
        fun onDeleteGroup(position: Int)
        fun onEditGroup(position: Int)
        fun onGroupVoiceCall(position: Int)
        fun onPortalShare(position: Int)
        fun onGroupVideoCall(position: Int)
        fun onGroupChat(position: Int)
        fun onGroupProfile(position: Int)
    }
}
