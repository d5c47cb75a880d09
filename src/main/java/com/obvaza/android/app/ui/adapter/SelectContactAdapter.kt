/*
 * Shows a contact picker list where beans flagged isSection become letter headers and the rest
 * become contact rows with a name and a circular avatar. onCreateViewHolder and onBindViewHolder
 * both branch on the view type taken from that flag. Taps on a contact row or its avatar go to the
 * SelectContactCallback set through setCallback. getSections must run before
 * getPositionForSection, because it fills the position list and the translation map that the
 * latter reads.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Helpers

import java.util.Locale

/**
 * The list may be null. getItemCount then reports 0, but getItemViewType, binding and getSections
 * all dereference it with !!, so they need a non-null list.
 */
class SelectContactAdapter(
    private val context: Context,
    private val chatMemberBeanArrayList: ArrayList<ChatMemberBean>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer {


    private val TAG = SelectContactAdapter::class.java.simpleName
    /**
     * getSections fills this with one entry for each distinct uppercase first letter, in order of
     * first appearance: the list index of the first row that starts with that letter.
     */
    private var mSectionPositions: ArrayList<Int>? = null
    /**
     * Holds twenty-six letters plus #. These are the 27 labels getSections always returns,
     * whatever the data holds.
     */
    private val mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
    /**
     * getPositionForSection reads this as a map from a static label index to an index into
     * mSectionPositions. It stays empty until getSections replaces it.
     */
    private var sectionsTranslator: HashMap<Int, Int> = HashMap()

    private var selectContactCallback: SelectContactCallback? = null

    fun setCallback(callback: SelectContactCallback?) {
        selectContactCallback = callback
    }

    override fun getItemViewType(position: Int): Int {
        return if (chatMemberBeanArrayList!![position].isSection) SECTION_VIEW else CONTENT_VIEW
    }

    inner class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtHeader: TextView

        init {
            txtHeader = itemView.findViewById(R.id.txtHeader)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder

        if (viewType == SECTION_VIEW) {
            val header =
                LayoutInflater.from(parent.context).inflate(R.layout.item_header_title, parent, false)
            viewHolder = SectionHeaderViewHolder(header)
        } else {
            val v1: View =
                LayoutInflater.from(context).inflate(R.layout.single_friend, parent, false)
            viewHolder = MyViewHolder(v1)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return chatMemberBeanArrayList?.size ?: 0
    }

    override fun onBindViewHolder(holders: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(holders.adapterPosition) == SECTION_VIEW) {
            val holder: SectionHeaderViewHolder = holders as SectionHeaderViewHolder
            val chatMemberBean = chatMemberBeanArrayList!![holder.adapterPosition]
            holder.txtHeader.text = chatMemberBean.userDisplayName
        } else {

            val holder = holders as MyViewHolder
            val chatMemberBean = chatMemberBeanArrayList!![holder.adapterPosition]

            holder.txtName.text = chatMemberBean.userDisplayName
            // A contactType of 1 loads the avatar keyed by userId with the person placeholder. Any
            // other value uses groupId and the group placeholder.
            if (chatMemberBean.contactType == 1) {
                AppUtils.loadUserImageCircleWithName(
                    context,
                    holder.imgProfile,
                    chatMemberBean.userImage,
                    chatMemberBean.userDisplayName,
                    chatMemberBean.userId,
                    R.drawable.default_user,
                    R.drawable.default_user
                )
            } else {
                AppUtils.loadUserImageCircleWithName(
                    context,
                    holder.imgProfile,
                    chatMemberBean.userImage,
                    chatMemberBean.userDisplayName,
                    chatMemberBean.groupId,
                    R.drawable.default_user_group,
                    R.drawable.default_user_group
                )
            }
            // The listener is replaced on every bind and reads adapterPosition at click time. The
            // callback therefore gets the row's current position even if items shift without a
            // rebind.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    if (selectContactCallback != null) {
                        selectContactCallback!!.onContactClick(holder.adapterPosition)
                    }
                }
            })

            holder.imgProfile.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)
                    if (selectContactCallback != null) {
                        selectContactCallback!!.onViewProfile(holder.adapterPosition)
                    }
                }
            })
        }
    }

    inner class MyViewHolder : RecyclerView.ViewHolder {

        val imgProfile: ImageView
        val txtName: TextView

        constructor(itemLayoutView: View) : super(itemLayoutView) {

            imgProfile = itemLayoutView.findViewById(R.id.imgProfile)
            txtName = itemLayoutView.findViewById(R.id.txtName)
        }
    }

    override fun getSections(): Array<String> {
        val sections: MutableList<String> = ArrayList(27)
        val sectionsStatic = ArrayList<String>()
        mSectionPositions = ArrayList()
        // Example: the names Anna, Ben and Bob give sections [A, B] and mSectionPositions [0, 1],
        // because Bob repeats B and adds nothing.
        for (i in 0 until chatMemberBeanArrayList!!.size) {
            val section: String = chatMemberBeanArrayList[i].userDisplayName[0]
                .toString().uppercase(Locale.getDefault())
            if (!sections.contains(section)) {
                sections.add(section)
                mSectionPositions!!.add(i)
            }
        }

        for (i in 0 until mSections.length) {
            sectionsStatic.add(mSections[i].toString())
        }

        sectionsTranslator = Helpers.sectionsHelper(sections, sectionsStatic)
        return sectionsStatic.toTypedArray()
    }

    override fun getPositionForSection(sectionIndexNew: Int): Int {
        // Finding the scroll target takes two lookups. The static label index goes through
        // sectionsTranslator to an index into mSectionPositions, which gives the adapter position.
        // If the label has no entry, the !! throws.
        val sectionIndex = sectionsTranslator.get(sectionIndexNew)!!
        return mSectionPositions!![sectionIndex]
    }

    /**
     * Always returns 0, so the indexer reports the first section for every row.
     */
    override fun getSectionForPosition(position: Int): Int {
        return 0
    }

    /**
     * Ids equal positions, so they follow the slot rather than the contact in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        private const val SECTION_VIEW = 0
        private const val CONTENT_VIEW = 1
    }

    interface SelectContactCallback {
        fun onContactClick(position: Int)
        fun onViewProfile(position: Int)
    }
}
