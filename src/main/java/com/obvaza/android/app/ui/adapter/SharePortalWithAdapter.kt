/*
 * Shows a contact list that mixes letter header rows with contact rows the user can pick, up to a
 * cap. Tapping a contact toggles its bean's isSelected flag, updates selectedUserIds and moves the
 * selectedContacts counter, which setSelected can seed along with the cap. selectAll and
 * unselectall rebuild the selection in bulk, refresh the rows and report selectedUserIds through
 * InviteCallback; taps never call it. getSections must run before getPositionForSection, because
 * it fills the lists that the lookup reads.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Helpers

/**
 * contactBeanArrayList may be null: getItemCount then reports 0, but most other reads use !! and
 * throw, while unselectall skips the list.
 */
class SharePortalWithAdapter(private val context: Context, val contactBeanArrayList: ArrayList<ContactBean>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer {
    /**
     * The callback receives this same list object, so later adds, removes or clears here show up
     * in whatever the callback kept.
     */
    var selectedUserIds = ArrayList<ContactBean>()
    private val TAG = SharePortalWithAdapter::class.java.simpleName
    /**
     * Counts every pick, including any seeded through setSelected, and is compared against
     * maxContactAllow before each new pick.
     */
    private var selectedContacts = 0
    private var maxContactAllow = 50
    private var inviteCallback: InviteCallback? = null
    /**
     * -1 makes onBindViewHolder mirror each bean's own flag; 1 or 0 would force every bound
     * contact on or off.
     */
    private var isSelectedAll = -1
    private var mSectionPositions: ArrayList<Int>? = null
    private val mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"

    interface InviteCallback {
        fun onSelectImage(selectedList: ArrayList<ContactBean>)
    }

    fun setCallback(callback: InviteCallback?) {
        inviteCallback = callback
    }

    /**
     * Seeds the counter and the cap that both the tap handler and selectAll read; setSelected(10,
     * 50) leaves room for 40 more picks.
     */
    fun setSelected(selectedContacts: Int, maxContactAllow: Int) {
        this.selectedContacts = selectedContacts
        this.maxContactAllow = maxContactAllow
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 is a header row and type 1 a contact row; onCreateViewHolder and onBindViewHolder
        // branch on these values.
        return if (contactBeanArrayList!![position].isSection) {
            0
        } else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_header_title, parent, false)
            holder = SectionHeaderViewHolder(view)
        } else {
            val itemLayoutView: View = LayoutInflater.from(context).inflate(R.layout.single_portal_contact, parent, false)
            holder = MyViewHolder(itemLayoutView)
        }
        return holder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            val sectionHeaderViewHolder: SectionHeaderViewHolder = viewHolder as SectionHeaderViewHolder
            val bean: ContactBean = contactBeanArrayList!![position]
            sectionHeaderViewHolder.txtHeader.setText(bean.userDisplayName)
            return
        }
        val holder: MyViewHolder = viewHolder as MyViewHolder
        val bean: ContactBean = contactBeanArrayList!![position]
        if (bean != null) {
            holder.txtName.setText("" + bean.userDisplayName)
            if (isSelectedAll == 1) {
                bean.isSelected = true
                holder.imgCheck.setImageResource(R.drawable.ic_chek)
            } else if (isSelectedAll == 0) {
                bean.isSelected = false
                holder.imgCheck.setImageResource(R.drawable.ic_uncheck)
            } else {
                if (bean.isSelected) {
                    holder.imgCheck.setImageResource(R.drawable.ic_chek)
                } else {
                    holder.imgCheck.setImageResource(R.drawable.ic_uncheck)
                }
            }
            // A new listener is set on every bind and captures this bean and holder, so a recycled
            // row acts on the bean it now shows.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)
                    if (bean.isSelected) {
                        bean.isSelected = false
                        holder.imgCheck.setImageResource(R.drawable.ic_uncheck)
                        selectedContacts--
                        selectedUserIds.remove(bean)
                    } else {
                        // The cap applies only when adding: with 50 of 50 picked, the tap shows a
                        // toast and leaves the bean unselected, while unselecting always goes
                        // through.
                        if (selectedContacts >= maxContactAllow) {
                            Toast.makeText(context, "You can not add more than $maxContactAllow Viewers", Toast.LENGTH_LONG).show()
                            return
                        }
                        selectedContacts++
                        bean.isSelected = true
                        holder.imgCheck.setImageResource(R.drawable.ic_chek)
                        selectedUserIds.add(bean)
                    }
                }
            })
            AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, bean.userImage,
                    bean.userDisplayName, bean.userId, R.drawable.default_user, R.drawable.default_user)
        }
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val txtName: TextView
        val imgCheck: ImageView
        val imgProfile: ImageView

        init {
            txtName = itemLayoutView.findViewById(R.id.txtName)
            imgProfile = itemLayoutView.findViewById(R.id.imgProfile)
            imgCheck = itemLayoutView.findViewById(R.id.imgCheck)
        }
    }

    inner class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtHeader: TextView

        init {
            txtHeader = itemView.findViewById<View>(R.id.txtHeader) as TextView
        }
    }

    /**
     * Picks contacts in list order, skipping header rows, until maxContactAllow is reached and
     * counts them in selectedContacts. It throws if no callback was set or the list is null.
     */
    fun selectAll() {
        isSelectedAll = -1
        // Takes this list's current picks off the counter so they are not counted twice; seeded
        // with 10, then 3 taps, gives 13, which drops back to 10 here.
        selectedContacts -= contactBeanArrayList!!.count { it.isSelected }
        selectedUserIds.clear()
        for (bean in contactBeanArrayList) {
            // Header rows are never picked, and once the cap is reached every later contact is
            // cleared, even a selected one; with the numbers above and a cap of 50, the first 40
            // contacts end up selected and the counter ends at 50.
            bean.isSelected = !bean.isSection && selectedContacts < maxContactAllow
            if (bean.isSelected) {
                selectedContacts++
                selectedUserIds.add(bean)
            }
        }
        notifyDataSetChanged()
        inviteCallback!!.onSelectImage(selectedUserIds)
    }

    /**
     * Clears selectedUserIds and every bean's isSelected flag and takes those picks off
     * selectedContacts, so the limit check only counts picks made elsewhere.
     */
    fun unselectall() {
        isSelectedAll = -1
        selectedContacts -= contactBeanArrayList?.count { it.isSelected } ?: 0
        selectedUserIds.clear()
        contactBeanArrayList?.forEach { it.isSelected = false }
        notifyDataSetChanged()
        inviteCallback!!.onSelectImage(selectedUserIds)
    }

    override fun getItemCount(): Int {
        return contactBeanArrayList?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private var sectionsTranslator = HashMap<Int, Int>()

    // allows for the section index bar to be made
    override fun getSections(): Array<String> {
        // Collects each distinct upper-cased first letter in list order and records the index
        // where it first appears. An empty userDisplayName gives an empty letter.
        val sectionList: MutableList<String> = ArrayList(27)
        val indexLetters = ArrayList<String>()
        var currentLetter: String
        mSectionPositions = ArrayList()
        for (i in contactBeanArrayList!!.indices) {
            currentLetter = contactBeanArrayList[i].userDisplayName.take(1)
            currentLetter = currentLetter.toUpperCase()
            if (!sectionList.contains(currentLetter)) {
                sectionList.add(currentLetter)
                // Records the row where each letter first appears, in the same order as
                // sectionList.
                mSectionPositions!!.add(i)
            }
        }

        // The index bar always shows the 27 fixed letters, whatever names the list holds.
        for (i in mSections.indices) {
            indexLetters.add(mSections[i].toString())
        }

        // The map sends an index-bar position to a position in mSectionPositions, which is how
        // getPositionForSection reads it.
        sectionsTranslator = Helpers.sectionsHelper(sectionList, indexLetters)
        return indexLetters.toTypedArray()
    }

    //Provide mapping between sections and corresponding positions
    override fun getPositionForSection(sectionIndex: Int): Int {
        // getSections must have run first, and the index must have an entry in sectionsTranslator,
        // or a !! throws NullPointerException.
        return mSectionPositions!![sectionsTranslator[sectionIndex]!!]
    }

    // allows for a section index to be returned
    // can be used if sectionIndex needs to be tracked
    override fun getSectionForPosition(position: Int): Int {
        // Every row maps to section 0, whatever its letter.
        return 0
    }
}
