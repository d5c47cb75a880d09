/*
 * Lists groups with check marks so the user can pick up to five of them. Selection lives in each
 * GroupList bean's isSelected flag, which row taps toggle in onBindViewHolder. selectedContacts
 * mirrors how many flags are set, so the cap can be checked without scanning the list. Binding
 * refreshes that count before any tap on the bound row can read it.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GroupList
import com.obvaza.android.app.utils.AppUtils

class SharePortalGroupAdapter : RecyclerView.Adapter<SharePortalGroupAdapter.MyViewHolder> {


    private val TAG = SharePortalGroupAdapter::class.java.simpleName
    /**
     * getItemCount treats null as empty, and so does the recount during binding. onBindViewHolder
     * itself still indexes the list with !!.
     */
    val groupList: ArrayList<GroupList>?
    private var selectedContacts = 0
    /**
     * New selections are checked against this cap before they are accepted.
     */
    private val maxContactAllow = 5
    private val context: Context

    constructor(
        context: Context,
        groupList: ArrayList<GroupList>?
    ) {
        this.context = context
        this.groupList = groupList
    }

    // create a new view
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val itemLayoutView: View =
            LayoutInflater.from(context).inflate(R.layout.single_portal_contact, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = groupList!![position]
        if (bean != null) {
            holder.txtName.text = "" + bean.groupName

            // Binding recounts selectedContacts from the beans' isSelected flags, so rebinding
            // rows leaves the count matching the actual selection.
            selectedContacts = groupList?.count { it?.isSelected == true } ?: 0
            if (bean.isSelected) {
                Log.d(TAG, " selected id :: " + bean.groupId);
                holder.imgCheck.setImageResource(R.drawable.ic_chek)
            } else {
                holder.imgCheck.setImageResource(R.drawable.ic_uncheck)
            }

            // The handler captures this bean and holder and toggles the flag and the icon in
            // place, without notifying the adapter.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)

                    if (bean.isSelected) {
                        bean.isSelected = false
                        holder.imgCheck.setImageResource(R.drawable.ic_uncheck)
                        selectedContacts--
                    } else {
                        // Example: with 5 groups already selected, tapping an unchecked row shows
                        // the toast and returns, leaving the flag, icon and count unchanged.
                        // Unchecking one first drops the count to 4 and allows the next pick.
                        if (selectedContacts >= maxContactAllow) {
                            Toast.makeText(
                                context,
                                "You can not add more than $maxContactAllow Viewers",
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        }
                        selectedContacts++
                        bean.isSelected = true
                        holder.imgCheck.setImageResource(R.drawable.ic_chek)
                    }
                }
            })

            // The group icon passes through AppUtils.properString before loading. groupName and
            // groupId go alongside it, and the group placeholder fills both drawable arguments.
            AppUtils.loadUserImageCircleWithName(
                context,
                holder.imgProfile,
                AppUtils.properString(bean.groupIcon),
                bean.groupName,
                bean.groupId,
                R.drawable.default_user_group,
                R.drawable.default_user_group
            )
        }
    }

    override fun getItemCount(): Int {
        return groupList?.size ?: 0
    }

    inner class MyViewHolder : RecyclerView.ViewHolder {

        val txtName: TextView
        val imgCheck: ImageView
        val imgProfile: ImageView
        private val imgCircle: ImageView

        constructor(itemLayoutView: View) : super(itemLayoutView) {

            txtName = itemLayoutView.findViewById(R.id.txtName)
            imgCheck = itemLayoutView.findViewById(R.id.imgCheck)
            imgProfile = itemLayoutView.findViewById(R.id.imgProfile)
            imgCircle = itemLayoutView.findViewById(R.id.imgCircle)

        }
    }

    interface InviteCallback {
        fun onSelectImage(count: Int)
    }
}
