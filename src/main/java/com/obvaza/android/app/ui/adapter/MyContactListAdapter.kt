/*
 * Lists synced contacts with name, phone number, profile image and a status label chosen from each
 * contact's type. Tapping the label sends the row position to Callback, but only for invite (type
 * 1) and add (type 2) rows; the other labels only display. getItemViewType returns the position
 * itself, so each row is its own view type and RecyclerView reuses a holder only for the same
 * position.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactSyncBean
import com.obvaza.android.app.utils.AppUtils

class MyContactListAdapter(
    private val context: Context,
    private val contactsArrayList: java.util.ArrayList<ContactSyncBean.Contacts>?
) : RecyclerView.Adapter<MyContactListAdapter.MyViewHolder>() {
    private var callback: Callback? = null
    private val TAG = MyContactListAdapter::class.java.simpleName
    var TYPE_INVITE = 1
    var TYPE_PM_USER = 2
   var TYPE_PM_FRIEND = 3

    @JvmField
    var TYPE_INVITED=4
    @JvmField
    var TYPE_REQUESTED=5

    interface Callback {
        fun inviteUser(pos: Int)
        fun addFriend(pos: Int)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.single_my_contact, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Passes holder.adapterPosition, which setData also captures for the click callback.
        holder.setData(holder.adapterPosition)
    }

    override fun getItemCount(): Int {

        // A null list counts as zero rows, so setData's !! is only reached when a list exists.
        if (contactsArrayList != null)
            return contactsArrayList!!.size
        return 0
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {
        private var txtName: TextView
        private var txtMobile: TextView
        private var txtAdd: TextView
        private var imgProfile: ImageView

        init {
            txtName = itemLayoutView.findViewById(R.id.txtName)
            txtMobile = itemLayoutView.findViewById(R.id.txtMobile)
            txtAdd = itemLayoutView.findViewById(R.id.txtAdd)
            imgProfile = itemLayoutView.findViewById(R.id.imgProfile)
        }

        fun setData(adapterPosition: Int) {
            val modal = contactsArrayList!![adapterPosition]
            if (modal != null) {
                txtName.text = modal.name
                val sb = StringBuilder()
                // The country code and a space come first only when a code is present. For
                // example, "+1" and "2345" give "+1 2345", while a missing code gives just "2345".
                if (AppUtils.isStrNotNull(modal.countryCode)) {
                    sb.append(modal.countryCode)
                    sb.append(" ")
                }
                sb.append(modal.mobileNo)
                txtMobile.text = sb
                // Made visible on each bind so that a row hidden earlier by the else branch shows
                // again.
                txtAdd.visibility = View.VISIBLE

               // Labels are hard-coded English strings; any type outside 1 to 5 hides the label.
               if (modal.type== TYPE_INVITE) {
                    txtAdd.text = "INVITE"
                }

                else if (modal.type== TYPE_PM_USER) {
                    txtAdd.text = "ADD"
                }
                else if (modal.type== TYPE_INVITED) {
                    txtAdd.text = "INVITED"
                }
                else if (modal.type== TYPE_PM_FRIEND) {
                    txtAdd.text = "FRIENDS"
                }

                else if (modal.type== TYPE_REQUESTED) {
                    txtAdd.text = "REQUESTED"
                }
                else {
                    txtAdd.visibility = View.GONE
                }

                AppUtils.loadUserImageCircleWithName(
                    context,
                    imgProfile,
                    modal.profileImage,
                    modal.name,
                    modal.id,
                    R.drawable.default_user,
                    R.drawable.default_user
                )

                // The listener uses the position captured at bind time, not the live one. It does
                // nothing when no callback is set, and taps on rows of types 3, 4 and 5 are
                // ignored.
                txtAdd.setOnClickListener {
                    if (callback != null) {
                        if (modal.type == TYPE_INVITE) callback!!.inviteUser(adapterPosition) else if (modal.type == TYPE_PM_USER) callback!!.addFriend(
                            adapterPosition
                        )
                    }
                }


            }
        }

    }
}
