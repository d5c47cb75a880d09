/*
 * Shows phone contacts in a RecyclerView with a select toggle per row and lets the screen narrow
 * them by a search query. The adapter keeps two lists: the full contact list and the list
 * currently shown. Every position (in binding, in setCheck and in the callback) indexes into the
 * shown list. Taps on a select button are reported through inviteCallback. Queries go through
 * either getFilter, which only narrows the list, or filterList, which also resets and restores
 * isSelected flags from a given selection.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.ColorGenerator
import com.obvaza.android.app.utils.widget.TextDrawable

class InviteFriendAdapter(private val context: Context, private val contactBeanArrayList: ArrayList<ContactBean>) : RecyclerView.Adapter<InviteFriendAdapter.MyViewHolder>(), Filterable {

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        val txtUserName: TextView = itemLayoutView.findViewById(R.id.txtUserName)
        val txtMobileNo: TextView = itemLayoutView.findViewById(R.id.txtMobileNo)
        val btnSelect: ImageView = itemLayoutView.findViewById(R.id.btnSelect)

    }


    /**
     * The rows currently displayed. It starts as the same list object as contactBeanArrayList, so
     * until a filter publishes a new list, changes to one are seen in the other.
     */
    private var contactListFiltered: ArrayList<ContactBean> = contactBeanArrayList

    /**
     * Must be set before the user taps a select button, because the click handler dereferences it
     * with !!; only the three-argument onSelectImage is called from this adapter.
     */
    var inviteCallback: InviteCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.single_inivite_contact, parent, false)
        return MyViewHolder(view)
    }

    /**
     * The position refers to the displayed (filtered) list, not the full list. The flag is set on
     * the shared bean object, so the full list sees the new value too.
     */
    fun setCheck(position: Int, isSelected: Boolean) {
        val contactBean = contactListFiltered[position]
        contactBean.isSelected = isSelected
        notifyItemChanged(position)
        // Write the updated bean back into the full contact list off the main thread
        object : AsyncTask<String, String, Void>() {

            override fun doInBackground(vararg strings: String): Void? {
                val contactCount = contactBeanArrayList.size
                // Stops at the first element equal to the bean; if none is equal, the full list is
                // left unchanged.
                for (i in 0 until contactCount) {
                    if (contactBean == contactBeanArrayList[i]) {
                        contactBeanArrayList[i] = contactBean
                        break
                    }
                }
                return null
            }
        }.execute()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val contactBean = contactListFiltered[position]
        if (contactBean.isSelected) {
            holder.btnSelect.setImageResource(R.drawable.ic_chek)
        } else {
            holder.btnSelect.setImageResource(R.drawable.ic_uncheck)
        }
        // Throws if the contact's name is null or empty; for the name "Anna" the avatar letter is
        // "A".
        val firstLatter = java.lang.String.valueOf(contactBean.name!![0])
        val colorCode: ColorGenerator = ColorGenerator.MATERIAL!!
        // The color is picked by row position, not by contact, so a contact can get a different
        // color when filtering moves it to another row.
        val color: Int = colorCode.getColor(position)
        val drawable = TextDrawable.builder().buildRound(firstLatter, color)
        holder.imgProfile.setImageDrawable(drawable)

        holder.txtUserName.text = AppUtils.properString(contactBean.name)


        // A null number is appended as the text "null" by string concatenation.
        val MobileNo = AppUtils.properString(contactBean.countryCode) + " " + contactBean.number

        holder.txtMobileNo.text = MobileNo

        // The position is captured at bind time. The handler reports the opposite of the current
        // flag and swaps only the icon; isSelected itself is not changed here.
        holder.btnSelect.setOnClickListener { view ->
            if (contactBean.isSelected) {
                inviteCallback!!.onSelectImage(contactBean, false, position)
                holder.btnSelect.setImageResource(R.drawable.ic_uncheck)
            } else {
                inviteCallback!!.onSelectImage(contactBean, true, position)
                holder.btnSelect.setImageResource(R.drawable.ic_chek)
            }
        }
        // Both branches set visibility because row views are recycled and may still carry the
        // previous contact's state.
        if (contactBean.isSynced == 1) {
            holder.btnSelect.visibility = View.GONE
        } else {
            holder.btnSelect.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return contactListFiltered.size
    }

    /**
     * The id is the row position, so it does not follow a contact when filtering reorders the
     * rows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The lowercased query is matched against the lowercased name or the raw number. An empty
     * query matches every contact because contains("") is true. Unlike filterList, this filter
     * leaves isSelected untouched, and it throws if any contact has a null name or number.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString().toLowerCase()
                val filteredList = ArrayList<ContactBean>()
                for (contact in contactBeanArrayList) {
                    if (contact.name!!.toLowerCase().contains(charString) || contact.number!!.contains(charString)) {
                        filteredList.add(contact)
                    }
                }
                val filterResults = Filter.FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // From here on, the shown list is a separate object from the full list.
                contactListFiltered = filterResults.values as java.util.ArrayList<ContactBean>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Only the three-argument overload is invoked by this adapter.
     */
    interface InviteCallback {
        fun onSelectImage(contactBean: ContactBean, isSelected: Boolean, position: Int)
        fun onSelectImage(pos: Int, isSelected: Boolean)
    }

    /**
     * An empty query brings back the full list with its isSelected flags unchanged. Any other
     * query first clears every contact's flag. It then sets the flag again only for matching
     * contacts whose number equals one in selectedMedia, ignoring case. The name check ignores
     * case, as in getFilter.
     */
    fun filterList(charString: String, selectedMedia: ArrayList<ContactBean>) {
        object : AsyncTask<String, String, ArrayList<ContactBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun doInBackground(vararg strings: String): java.util.ArrayList<ContactBean>? {
                val filteredList = ArrayList<ContactBean>()
                // Returns the full list object itself, so the shown list shares it with
                // contactBeanArrayList again.
                if (charString.isEmpty()) {
                    return contactBeanArrayList
                } else {
                    for (contact in contactBeanArrayList) {
                        contact.isSelected = false
                        // Example: the query "an" matches "Anna" by name. If selectedMedia holds a
                        // contact with Anna's number, her flag goes back to true.
                        if (contact.name!!.toLowerCase().contains(charString.toLowerCase()) || contact.number!!.contains(charString)) {
                            // There is no break, so any matching number in selectedMedia sets the
                            // flag.
                            for (c in selectedMedia) {
                                if (c.number.equals(contact.number, true)) {
                                    contact.isSelected = true
                                }
                            }
                            filteredList.add(contact)
                        }
                    }
                    return filteredList
                }
            }

            override fun onPostExecute(contactBeans: java.util.ArrayList<ContactBean>) {
                super.onPostExecute(contactBeans)
                // Runs on the main thread after the background work finishes. It swaps in the
                // result and redraws all rows.
                contactListFiltered = contactBeans
                notifyDataSetChanged()
            }
        }.execute()
    }

}
