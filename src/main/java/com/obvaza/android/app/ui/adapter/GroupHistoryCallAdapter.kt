/*
 * Shows the members of a group call in a RecyclerView in one of two modes: a strip of chosen
 * members with a remove button, or a pickable list with a check mark on chosen rows. Taps are
 * passed to GroupCallback by position, and a new pick is only forwarded while fewer than seven
 * members are selected for a group voice or video call. Tapping a member the user has blocked
 * opens an unblock dialog, which calls the block API; on success the local pm_friend row and the
 * in-memory bean are updated. setContactBean supplies the rows and setGroupCallType sets the call
 * kind the limit check uses.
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
import com.obvaza.android.app.modal.GroupMemberBean
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import java.util.ArrayList
import java.util.LinkedHashMap

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * The list starts empty until setContactBean is called, and isSelectedMember sets the row mode for
 * every row at once.
 */
class GroupHistoryCallAdapter(
    private val context: Context, isSelectedMember: Boolean,
    callback: GroupCallback
) : RecyclerView.Adapter<GroupHistoryCallAdapter.MyViewHolder>() {
    private var is_selectedMember: Boolean
    private var groupMemberBeans: ArrayList<GroupMemberBean>
    private val callback: GroupCallback
    val ACTION_UNBLOCK_USER: String = "unblock"
    /**
     * Stays 0 until setGroupCallType is called; a tap can add a member only when this equals the
     * voice or video group call constant.
     */
    private var callType: Int = 0

    init {
        groupMemberBeans = ArrayList()
        is_selectedMember = isSelectedMember
        this.callback = callback
    }

    fun setGroupCallType(mGroupCallType: Int) {
        callType = mGroupCallType
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.audio_group_row, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(myViewHolder: MyViewHolder, position: Int) {
        val contactBean: GroupMemberBean = groupMemberBeans.get(position)
        // Both layouts and the check mark are hidden first because a recycled holder may still
        // show the state of the row it last displayed.
        myViewHolder.rlGroupMember.visibility = View.GONE
        myViewHolder.rlSelectedGroupMember.visibility = View.GONE
        myViewHolder.ivAcceptMember.visibility = View.GONE
        // Chosen-member mode fills tvUserName and ivSelectedMember; the pick-list mode below uses
        // tvUserName1 and ivGroupMember and shows the check mark from isSelected.
        if (is_selectedMember) {
            myViewHolder.rlSelectedGroupMember.visibility = View.VISIBLE
            myViewHolder.ivSelectedMember.setImageResource(R.drawable.default_user)
            myViewHolder.tvUserName.setText(contactBean.userName)
            AppUtils.loadUserImageCircleWithName(
                context, myViewHolder.ivSelectedMember, contactBean.profileImage,
                contactBean.userName, position, R.drawable.nw_ic_user, R.drawable.nw_ic_user
            )
        } else {
            myViewHolder.rlGroupMember.visibility = View.VISIBLE
            myViewHolder.tvUserName1.setText(contactBean.userName)
            AppUtils.loadUserImageCircleWithName(
                context, myViewHolder.ivGroupMember,
                contactBean.profileImage,
                contactBean.userName, position, R.drawable.nw_ic_user, R.drawable.nw_ic_user
            )
            myViewHolder.ivAcceptMember.visibility = View.GONE
            if (contactBean.isSelected) {
                myViewHolder.ivAcceptMember.visibility = View.VISIBLE
            }
        }
        // The listener sits on rlGroupMember, which is only visible in pick-list mode.
        myViewHolder.rlGroupMember.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)
                val bean: GroupMemberBean = groupMemberBeans.get(myViewHolder.getAdapterPosition())
                val sizeData: Int = groupMemberBeans.size
                var count: Int = 0
                var i: Int = 0
                // Counts selected members and stops at 7, so count ends between 0 and 7; with 6
                // selected it ends at 6 and the tap is allowed, with 7 or more it ends at 7 and
                // the add branches are skipped.
                while (i < sizeData) {
                    val member: GroupMemberBean = groupMemberBeans.get(i)
                    if (member.isSelected) {
                        count++
                        if (callType == Constant.TYPE_GROUP_VOICE_CALL && count == 7) break
                        if (callType == Constant.TYPE_GROUP_VIDEO_CALL && count == 7) break
                    }
                    i++
                }
                // The check mark is shown right away and the callback decides the new selection; a
                // member blocked by the user is not added, and an unblock prompt is shown instead.
                if (callType == Constant.TYPE_GROUP_VOICE_CALL && count < 7) {
                    if (!contactBean.isBlockedByMe) {
                        myViewHolder.ivAcceptMember.visibility = View.VISIBLE
                        callback.onItemClick(position)
                    } else {
                        displayAlertForBlockUser(
                            context,
                            "Unblock " + contactBean.userName + " to add in group call",
                            "" + contactBean.userId, contactBean.userName
                        )
                    }
                } else if (callType == Constant.TYPE_GROUP_VIDEO_CALL && count < 7) {
                    if (!contactBean.isBlockedByMe) {
                        myViewHolder.ivAcceptMember.visibility = View.VISIBLE
                        callback.onItemClick(position)
                    } else {
                        displayAlertForBlockUser(
                            context,
                            "Unblock " + contactBean.userName + " to add in group call",
                            "" + contactBean.userId, contactBean.userName
                        )
                    }
                } else if (bean.isSelected) {
                    // Reached when the limit is hit or the call type matches neither constant: the
                    // tap is forwarded only if the tapped member is already selected, so it can be
                    // removed but no new member is added.
                    callback.onItemClick(position)
                }
            }
        })

        // Uses the position captured at bind time.
        myViewHolder.ivRemoveMember.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callback.onItemRemove(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return groupMemberBeans.size
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws every row, so later changes to
     * that list show on the next bind.
     */
    fun setContactBean(contactBeanArrayList: ArrayList<GroupMemberBean>, isSelectedMember: Boolean) {
        this.groupMemberBeans = contactBeanArrayList
        is_selectedMember = isSelectedMember
        notifyDataSetChanged()
    }

    /**
     * Writes the block flag to the local pm_friend table, then clears isBlockedByMe on the first
     * bean with this user id. That bean is the same object the click handler reads, so the next
     * tap on that row no longer opens the unblock prompt.
     */
    fun blockAndUnblockUserUpdate(context: Context?, isUserblock: Int, friendUserId: Int) {
        val cv: ContentValues = ContentValues()
        cv.put("is_block_by_me", isUserblock)

        // friendUserId is an Int, so the WHERE clause can only hold a number.
        val whereClause: String = "friend_user_id = " + friendUserId
        DatabaseHelper.getInstance(context!!)!!.updateRow(
            "pm_friend",
            cv, whereClause
        )
        //update bean
        var bean: GroupMemberBean
        for (i in 0..<groupMemberBeans.size) {
            bean = groupMemberBeans.get(i)
            if (bean.userId == friendUserId) {
                bean.isBlockedByMe = false
                break
            }
        }
    }

    fun displayAlertForBlockUser(
        context: Context, message: String?, userID: String,
        userDisplayName: String?
    ) {
        // Only the positive button does anything; cancel closes the dialog and leaves the member
        // blocked.
        AlertHelper.showAlertDialogOKCancel(
            context, "", message, true, true, "UNBLOCK", "CANCEL",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    callBlockUnblockUser(context, ACTION_UNBLOCK_USER, userID, userDisplayName)
                }

                override fun onNegative() {
                }
            })
    }

    private fun callBlockUnblockUser(
        context: Context, action: String, userid: String,
        displayName: String?
    ) {
        // LinkedHashMap keeps the parameters in the order they are put.
        val hashMap: HashMap<String, String> = LinkedHashMap<String, String>()
        hashMap.put("AccessToken", AppUtils.getAccessToken(context))
        hashMap.put("action", action)
        hashMap.put("blockUserId", userid)
        // The progress dialog shown here is hidden on every outcome below: error, failure,
        // success, or a report that the network is not connected.
        AppUtils.showProgress(context)
        BlockUnblockUserAPI.blockUnBlockUser(context, hashMap, object : StringRequestHandler() {
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }


            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // A response with a false status only hides the progress and leaves the member
                // blocked.
                if (status) {
                    Toast.makeText(context, displayName + " has been unblocked", Toast.LENGTH_SHORT).show()
                    // userID was built from the member's Int userId, so toInt gives back the same
                    // id for the local update.
                    blockAndUnblockUserUpdate(context, 0, userid.toInt())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetFast(isFast: Boolean) {
                super.isInternetFast(isFast)
            }

            override fun isInternetConnected(isNetworkConnected: Boolean) {
                if (!isNetworkConnected) {
                    AppUtils.hideProgressDialog()
                }
            }
        })
    }

    /**
     * Finds every view once per holder; ivConnected is looked up but not used by the adapter.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvUserName: TextView
        val tvUserName1: TextView
        private val ivConnected: TextView
        val rlSelectedGroupMember: RelativeLayout
        val rlGroupMember: LinearLayout
        val ivRemoveMember: ImageView
        val ivAcceptMember: ImageView
        val ivGroupMember: ImageView
        val ivSelectedMember: ImageView

        init {
            tvUserName = itemView.findViewById<View>(R.id.tvUserName) as TextView
            tvUserName1 = itemView.findViewById<View>(R.id.tvUserName1) as TextView
            ivConnected = itemView.findViewById<View>(R.id.ivConnected) as TextView
            rlSelectedGroupMember = itemView.findViewById<View>(R.id.rlSelectedGroupMember) as RelativeLayout
            rlGroupMember = itemView.findViewById<View>(R.id.rlGroupMember) as LinearLayout
            ivRemoveMember = itemView.findViewById<View>(R.id.ivRemoveMember) as ImageView
            ivAcceptMember = itemView.findViewById<View>(R.id.ivAcceptMember) as ImageView
            ivGroupMember = itemView.findViewById<View>(R.id.ivGroupMember) as ImageView
            ivSelectedMember = itemView.findViewById<View>(R.id.ivSelectedMember) as ImageView
        }
    }

    /**
     * Both methods take the adapter position of the row that was tapped; the implementer owns the
     * selection state and the list contents.
     */
    interface GroupCallback {
        fun onItemClick(p: Int)
        fun onItemRemove(p: Int)
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
