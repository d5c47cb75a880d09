/*
 * Shows group call members in a RecyclerView for choosing call participants, in one of two row
 * layouts picked by isSelectedMember. Tapping a member row checks a limit of 7 selected
 * participants for voice and video calls and reports the tap to the OnItemClickListener; this
 * adapter only reads isSelected and never sets it. Tapping a member that the current user has
 * blocked opens an unblock prompt instead. Confirming it calls BlockUnblockUserAPI, and on success
 * updates the local pm_friend table and the in-memory bean, then rebinds the whole list in
 * non-selected mode.
 */
package com.obvaza.android.app.ui.adapter

import android.content.ContentValues
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * isSelectedMember is only the starting layout mode; setContactBean and blockAndUnblockUserUpdate
 * replace it later.
 */
class GroupAudioCallAdapter(
    private val context: Context,
    private var isSelectedMember: Boolean,
    private val mListener: OnItemClickListener
) : RecyclerView.Adapter<GroupAudioCallAdapter.MyViewHolder>() {
    /**
     * Compared against TYPE_GROUP_VOICE_CALL and TYPE_GROUP_VIDEO_CALL in the row click handler,
     * so setGroupCallType must be called before members are tapped for the participant limit
     * branch to apply.
     */
    private var callType = 0
    /**
     * The caller's list is held by reference. setContactBean swaps it, and
     * blockAndUnblockUserUpdate changes flags on its beans in place.
     */
    private var contactBeanArrayList: List<GroupCallStatusBean> = ArrayList()
    private val status: String? = null
    private val userID: String? = null
    /**
     * Both callbacks receive the position captured when the row was bound, not a position re-read
     * at click time.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onItemRemove(position: Int)
    }

    fun setGroupCallType(mGroupCallType: Int) {
        callType = mGroupCallType
    }
    var count = 0

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.audio_group_row, viewGroup, false)
        return MyViewHolder(view)
    }

    /**
     * All three toggled views are hidden first, so a rebound holder never keeps the visibility
     * left by its previous bind.
     */
    override fun onBindViewHolder(myViewHolder: MyViewHolder, position: Int) {
        val contactBean: GroupCallStatusBean = contactBeanArrayList[position]
        myViewHolder.rlGroupMember.visibility = View.GONE
        myViewHolder.rlSelectedGroupMember.visibility = View.GONE
        myViewHolder.ivAcceptMember.visibility = View.GONE
        if (isSelectedMember) {
            myViewHolder.rlSelectedGroupMember.visibility = View.VISIBLE
            myViewHolder.ivSelectedMember.setImageResource(R.drawable.default_user)
            myViewHolder.tvUserName.setText(contactBean.displayName)
            AppUtils.loadUserImageCircleWithName(
                context,
                myViewHolder.ivSelectedMember,
                contactBean.userImage,
                contactBean.displayName,
                position,
                R.drawable.nw_ic_user,
                R.drawable.nw_ic_user
            )
        } else {
            myViewHolder.rlGroupMember.visibility = View.VISIBLE
            myViewHolder.tvUserName1.setText(contactBean.displayName)
            AppUtils.loadUserImageCircleWithName(
                context,
                myViewHolder.ivGroupMember,
                contactBean.userImage,
                contactBean.displayName,
                position,
                R.drawable.nw_ic_user,
                R.drawable.nw_ic_user
            )
            myViewHolder.ivAcceptMember.visibility = View.GONE
            // The check mark only mirrors isSelected; the listener is expected to change that flag
            // and trigger a rebind.
            if (contactBean.isSelected) {
                myViewHolder.ivAcceptMember.setVisibility(View.VISIBLE)
            }
        }

        myViewHolder.rlGroupMember.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                // This bean is read through the current adapter position, while the blocked check
                // below uses contactBean captured at bind time.
                val bean: GroupCallStatusBean =
                    contactBeanArrayList[myViewHolder.getAdapterPosition()]
                // Count selected members, stopping once the limit of 7 is reached
                var selectedCount = 0
                // The loop stops counting at 7. For a voice call with 9 selected rows,
                // selectedCount ends at 7, which is enough for the comparison below.
                for (i in 0 until contactBeanArrayList.size) {
                    if (contactBeanArrayList[i].isSelected) {
                        selectedCount++
                        if ((callType == Constant.TYPE_GROUP_VOICE_CALL) && (selectedCount == 7) || (callType == Constant.TYPE_GROUP_VIDEO_CALL) && (selectedCount == 7)) {
                            break
                        }
                    }
                }
                // With 6 selected rows in a voice or video call, any tap lands here, whether the
                // row is selected or not. With 7 selected, or when callType is neither type, the
                // tap falls to the else branch.
                if (((((callType == Constant.TYPE_GROUP_VOICE_CALL) && (selectedCount < 7)) || ((callType == Constant.TYPE_GROUP_VIDEO_CALL) && (selectedCount < 7))))) {
                    if (!contactBean.isBlockedByMe) {
                        // The check mark is shown right away, before the listener runs, so the row
                        // looks selected even before any rebind.
                        myViewHolder.ivAcceptMember.visibility = View.VISIBLE
                        mListener.onItemClick(position)
                    } else {
                        // userID is prefixed with an empty string only to build a String;
                        // callBlockUnblockUser later parses it back to an Int.
                        displayAlertForBlockUser(
                            context,
                            "Unblock " +
                                    contactBean.displayName + " to add in group call",
                            "" + contactBean.userID.toString(),
                            contactBean.displayName
                        )
                    }
                } else {
                    // Once the limit is reached, only rows that are already selected are passed
                    // on, so they stay tappable. An unselected row gets the toast and no callback.
                    if (bean.isSelected) {
                        mListener.onItemClick(position)
                    } else {
                        Toast.makeText(context, "You can only select 7  participants", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        myViewHolder.rlRemoveMember.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mListener.onItemRemove(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return contactBeanArrayList.size
    }

    /**
     * Replaces the data and the layout mode together, then redraws every row, because either
     * change can affect all of them.
     */
    fun setContactBean(
        contactBeanArrayList: List<GroupCallStatusBean>,
        isSelectedMember: Boolean
    ) {
        this.contactBeanArrayList = contactBeanArrayList
        this.isSelectedMember = isSelectedMember
        notifyDataSetChanged()
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvUserName: TextView
        val tvUserName1: TextView
        private val ivConnected: TextView
        val rlSelectedGroupMember: RelativeLayout
        val rlGroupMember: LinearLayout
        private val ivRemoveMember: ImageView
        val rlRemoveMember: RelativeLayout
        val ivAcceptMember: ImageView
        val ivGroupMember: ImageView
        val ivSelectedMember: ImageView

        init {
            tvUserName = itemView.findViewById(R.id.tvUserName)
            tvUserName1 = itemView.findViewById(R.id.tvUserName1)
            ivConnected = itemView.findViewById(R.id.ivConnected)
            rlSelectedGroupMember = itemView.findViewById(R.id.rlSelectedGroupMember)
            rlGroupMember = itemView.findViewById(R.id.rlGroupMember)
            ivRemoveMember = itemView.findViewById(R.id.ivRemoveMember)
            rlRemoveMember = itemView.findViewById(R.id.rlRemoveMember)
            ivAcceptMember = itemView.findViewById(R.id.ivAcceptMember)
            ivGroupMember = itemView.findViewById(R.id.ivGroupMember)
            ivSelectedMember = itemView.findViewById(R.id.ivSelectedMember)
        }
    }

    /**
     * Sent as the "action" parameter of the block/unblock request.
     */
    val ACTION_UNBLOCK_USER = "unblock"
    /**
     * Writes isUserblock into is_block_by_me for the matching friend_user_id row in pm_friend. It
     * throws if context is null or DatabaseHelper returns null.
     */
    fun blockAndUnblockUserUpdate(context: Context?, isUserblock: Int, friendUserId: Int) {
        val values = ContentValues()
        values.put("is_block_by_me", isUserblock)
        val whereClause = "friend_user_id = $friendUserId"
        DatabaseHelper.getInstance(context!!)!!.updateRow("pm_friend", values, whereClause)
        for (bean in contactBeanArrayList) {
            // Only the first bean with this userID is changed. Its flag is set to false whatever
            // isUserblock was.
            if (bean.userID == friendUserId) {
                bean.isBlockedByMe = false
                break
            }
        }
        // Rebinds the same list but forces non-selected mode, which switches every row to the
        // member-picking layout.
        setContactBean(contactBeanArrayList, false)
    }

    fun displayAlertForBlockUser(
        context: Context, message: String?,
        userID: String, userDisplayName: String?
    ) {
        // The dialog has an empty title, with UNBLOCK as the positive button and CANCEL as the
        // negative one; cancelling does nothing.
        AlertHelper.showAlertDialogOKCancel(
            context,
            "",
            message,
            true,
            true,
            "UNBLOCK",
            "CANCEL",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    callBlockUnblockUser(context, ACTION_UNBLOCK_USER, userID, userDisplayName)
                }

                override fun onNegative() {}
            })
    }

    private fun callBlockUnblockUser(
        context: Context,
        action: String,
        userid: String,
        displayName: String?
    ) {
        // LinkedHashMap keeps the parameters in insertion order: token, action, then user id.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)
        hashMap["action"] = action
        hashMap["blockUserId"] = userid
        // Each callback below hides this progress indicator, except isInternetFast and
        // isInternetConnected when it reports a connection.
        AppUtils.showProgress(context)
        BlockUnblockUserAPI.blockUnBlockUser(context, hashMap, object : StringRequestHandler() {
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // When status is false, the progress indicator is hidden and nothing else happens:
                // no toast and no local update.
                if (status) {
                    Toast.makeText(context, "$displayName has been unblocked", Toast.LENGTH_SHORT)
                        .show()
                    // userid came from userID.toString(), so it parses back to the same Int that
                    // blockAndUnblockUserUpdate matches against.
                    blockAndUnblockUserUpdate(context, 0, Integer.parseInt(userid))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
            }

        })
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position. onCreateViewHolder ignores the type and always inflates audio_group_row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
