/*
 * Lists the members of a call, with each row showing an avatar, a name and an optional status
 * label, plus profile, audio-call and video-call icons. Taps are passed to a Callback registered
 * through setCallback as the row's position only, so the host looks up the member in the same list
 * itself. Until a callback is set, or after it is cleared with null, taps only run preventTwoClick
 * and report nothing. setList swaps the backing list without notifying RecyclerView, so the caller
 * must request a refresh afterwards.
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
import com.obvaza.android.app.data.responses.notification.GroupMember
import com.obvaza.android.app.utils.AppUtils

class CallDetailAdapter(private val context: Context, private var memberBeans: ArrayList<GroupMember>) : RecyclerView.Adapter<CallDetailAdapter.MyViewHolder>() {

    private var callback: Callback? = null
    private val TAG = CallDetailAdapter::class.java.simpleName

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.single_call_detail, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val member = memberBeans[position]
        AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, member.profileImage,
            member.userName, member.userId, R.drawable.default_user, R.drawable.default_user)
        holder.txtName.text = member.userName

        // The status label is shown only for memberType 91 or 4; for any other type it is hidden,
        // although its text is still set below.
        if (member.memberType == 91 || member.memberType == 4) {
            holder.txtCallType.visibility = View.VISIBLE
        } else {
            holder.txtCallType.visibility = View.GONE
        }

        // Type 91 gets the missed text and every other type the not_answered text, so among
        // visible labels type 4 shows not_answered.
        if (member.memberType == 91) {
            holder.txtCallType.text = context.getString(R.string.missed)
        } else {
            holder.txtCallType.text = context.getString(R.string.not_answered)
        }

        // Each icon reports the position captured at bind time, not a member or an id.
        holder.imgProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)
                if (callback != null) {
                    callback!!.onProfileClick(position)

                }
            }
        })

        holder.imgAudioCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)
                if (callback != null) {
                    callback!!.onAudioCall(position)
                }
            }
        })

        holder.imgVideoCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)
                if (callback != null) {
                    callback!!.onVideoCall(position)
                }
            }
        })

    }

    override fun getItemCount(): Int {
        // memberBeans is non-null by type, so the count is simply its size, which is 0 when the
        // list is empty.
        return if (memberBeans != null && memberBeans.size > 0) memberBeans.size else 0
    }

    fun setList(groupMembers: ArrayList<GroupMember>) {
        memberBeans = groupMembers
    }

    /**
     * Giving every position its own view type means RecyclerView only reuses a holder for the same
     * position, so a row's views never carry over into a different row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class MyViewHolder internal constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        val txtCallType: TextView = itemLayoutView.findViewById(R.id.txtCallType)
        val imgVideoCall: ImageView = itemLayoutView.findViewById(R.id.imgVideoCall)
        val imgAudioCall: ImageView = itemLayoutView.findViewById(R.id.imgAudioCall)

    }

    /**
     * Implemented by the host to act on a member chosen by its position in the adapter's current
     * list.
     */
    interface Callback {
        fun onProfileClick(position: Int)

        fun onVideoCall(position: Int)

        fun onAudioCall(position: Int)

    }
}
