/*
 * Binds call log entries to rows of the single_user_call layout. The entry's numeric type picks
 * the icon tint and the status label. Its call type string picks the icon and chooses between one
 * avatar and up to three member avatars. The public selected list is the only selection state:
 * each bind reads it to set the entry's isSelected flag and the tick icon, and clearData empties
 * it. Row taps go out through the Callback set with setCallBack and carry the bound position; with
 * no callback set, a tap only reaches AppUtils.preventTwoClick.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.UserCallBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

import java.text.ParseException
import java.util.TimeZone

/**
 * Keeps the caller's list reference and reads it by position, so the owner's later changes to it
 * show only after a notify call.
 */
class SearchCallModuleAdapter(private val context: Context, private val userCallList: ArrayList<UserCallBean>) :
    RecyclerView.Adapter<SearchCallModuleAdapter.MyViewHolder>() {

    private val TAG = SearchCallModuleAdapter::class.java.simpleName
    private var callback: Callback? = null
    /**
     * Public and never added to inside this class: onBindViewHolder only reads it with contains,
     * so UserCallBean equality decides which rows show as picked, and clearData empties it.
     */
    val selected = ArrayList<UserCallBean>()
    private var isDeleteOnGoing = false

    /**
     * Every method except isDeleteAvailable receives the adapter position captured when the row
     * was bound, not the bean itself.
     */
    interface Callback {
        fun onProfileClick(position: Int)
        fun onCallClick(position: Int)
        fun onGroupCallClick(position: Int)
        fun onViewRecord(position: Int)
        fun isDeleteAvailable(deleteCallList: ArrayList<UserCallBean>)
    }

    fun setCallBack(callback: Callback?) {
        this.callback = callback
    }

    /**
     * Looks up every child view once per inflated row, so binding a reused holder does no further
     * view searches.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        val callImage: ImageView = itemLayoutView.findViewById(R.id.callImage)
        val txtCallStatus: TextView = itemLayoutView.findViewById(R.id.txtCallStatus)
        val txtTime: TextView = itemLayoutView.findViewById(R.id.txtTime)
        val callInfo: ImageView = itemLayoutView.findViewById(R.id.callInfo)
        val groupIcon: RelativeLayout = itemLayoutView.findViewById(R.id.groupIcon)
        val image1: ImageView = itemLayoutView.findViewById(R.id.image1)
        val image2: ImageView = itemLayoutView.findViewById(R.id.image2)
        val image3: ImageView = itemLayoutView.findViewById(R.id.image3)
        val right_container: LinearLayout = itemLayoutView.findViewById(R.id.right_container)
        val imgSelected: ImageView = itemLayoutView.findViewById(R.id.imgSelected)
        val llInfo: LinearLayout = itemLayoutView.findViewById(R.id.llInfo)
    }

    /**
     * Every row inflates the same layout whatever viewType is passed in.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layout = R.layout.single_user_call
        return MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val userCallBean = userCallList[position]
        // Type 1 is incoming and type 2 is outgoing, both tinted colorAccent; every other value,
        // including 0 or negatives, is shown as missed in nw_red.
        if (userCallBean.type == 1) {
            holder.callImage.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                ), PorterDuff.Mode.SRC_IN);
            holder.txtCallStatus.text =
                context.getString(R.string.incomming)
        } else if (userCallBean.type == 2) {
            holder.callImage.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                ), PorterDuff.Mode.SRC_IN);
            holder.txtCallStatus.text =
                context.getString(R.string.outgoing)
        } else {
            holder.callImage.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.nw_red
                ), PorterDuff.Mode.SRC_IN);
            holder.txtCallStatus.text =
                context.getString(R.string.missed)
        }

        /*mark items picked for multi-selection*/
        if (selected.contains(userCallBean)) {
            // The flag is rewritten on every bind, so it always matches the selected list,
            // whatever value the bean held before.
            userCallBean.isSelected = true
            holder.imgSelected.visibility = View.VISIBLE
        } else {
            userCallBean.isSelected = false
            holder.imgSelected.visibility = View.GONE
        }

        // Only AudioCall and VideoCall, compared ignoring case, count as one-to-one calls with a
        // single avatar and the user's name; any other string takes the group branch.
        if (userCallBean.callType.equals("AudioCall", ignoreCase = true)
            || userCallBean.callType.equals("VideoCall", ignoreCase = true)
        ) {
            holder.imgProfile.visibility = View.VISIBLE
            holder.groupIcon.visibility = View.GONE
            holder.txtName.text = AppUtils.properString(userCallBean.userName)
            AppUtils.loadUserImageCircleWithName(context,
                holder.imgProfile, userCallBean.userProfile,userCallBean.userName,userCallBean.userId, R.drawable.default_user,R.drawable.default_user)
        } else {

            // All group views are hidden first because holders are reused, and the branches below
            // show only what the member count needs; with null or empty groupMembers nothing more
            // is shown.
            holder.imgProfile.visibility = View.GONE
            holder.groupIcon.visibility = View.VISIBLE
            holder.image1.visibility = View.GONE
            holder.image2.visibility = View.GONE
            holder.image3.visibility = View.GONE
            holder.right_container.visibility = View.GONE
            Logger.e(TAG, " member size :: " + userCallBean.groupMembers?.size + " pos :: " + holder.adapterPosition)

            if (userCallBean.groupMembers != null && userCallBean.groupMembers.size > 0) {
                // One member: only image1 is shown, and that member's name becomes the row title.
                if (userCallBean.groupMembers.size == 1) {
                    holder.image1.visibility = View.VISIBLE
                    holder.right_container.visibility = View.GONE

                    AppUtils.loadUserImageCircleWithName(context,
                        holder.image1, userCallBean.groupMembers[0].profileImage,userCallBean.groupMembers[0].userName,userCallBean.groupMembers[0].userId, R.drawable.default_user,R.drawable.default_user)

                    holder.txtName.text = AppUtils.properString(userCallBean.groupMembers[0].userName)

                } else if (userCallBean.groupMembers.size == 2) {
                    holder.image1.visibility = View.VISIBLE
                    holder.image2.visibility = View.VISIBLE
                    holder.right_container.visibility = View.VISIBLE

                    AppUtils.loadUserImageCircleWithName(context,
                        holder.image1, userCallBean.groupMembers[0].profileImage,userCallBean.groupMembers[0].userName,userCallBean.groupMembers[0].userId, R.drawable.default_user,R.drawable.default_user)

                    AppUtils.loadUserImageCircleWithName(context,
                        holder.image2, userCallBean.groupMembers[1].profileImage,userCallBean.groupMembers[1].userName,userCallBean.groupMembers[1].userId, R.drawable.default_user,R.drawable.default_user)

                    // Names are joined with " , " before AppUtils.properString, so members Ann and
                    // Bob give "Ann , Bob".
                    var memberNames: String = StringBuilder(userCallBean.groupMembers[0].userName)
                        .append(" , ").append(userCallBean.groupMembers[1].userName)
                        .toString()
                    holder.txtName.text = AppUtils.properString(memberNames)

                } else {
                    // Three or more members: only the first three are drawn and named, so five
                    // members give three avatars and a title like "A , B , C".
                    holder.image1.visibility = View.VISIBLE
                    holder.image2.visibility = View.VISIBLE
                    holder.image3.visibility = View.VISIBLE
                    holder.right_container.visibility = View.VISIBLE

                    AppUtils.loadUserImageCircleWithName(context,
                        holder.image1, userCallBean.groupMembers[0].profileImage,userCallBean.groupMembers[0].userName,userCallBean.groupMembers[0].userId, R.drawable.default_user,R.drawable.default_user)

                    AppUtils.loadUserImageCircleWithName(context,
                        holder.image2, userCallBean.groupMembers[1].profileImage,userCallBean.groupMembers[1].userName,userCallBean.groupMembers[1].userId, R.drawable.default_user,R.drawable.default_user)
                    AppUtils.loadUserImageCircleWithName(context,
                        holder.image3, userCallBean.groupMembers[2].profileImage,userCallBean.groupMembers[2].userName,userCallBean.groupMembers[2].userId, R.drawable.default_user,R.drawable.default_user)

                    var memberNames: String = StringBuilder(userCallBean.groupMembers[0].userName)
                        .append(" , ").append(userCallBean.groupMembers[1].userName)
                        .append(" , ").append(userCallBean.groupMembers[2].userName)
                        .toString()
                    holder.txtName.text = AppUtils.properString(memberNames)
                }
            }
        }
        // The icon is picked apart from the tint: AudioCall and GroupAudioCall get the phone icon
        // and every other call type gets the video icon, so a missed video call shows a red video
        // icon.
        if (userCallBean.callType.equals("AudioCall", ignoreCase = true) || userCallBean.callType.equals(
                "GroupAudioCall",
                ignoreCase = true
            )
        ) {
            holder.callImage.setImageResource(R.drawable.nw_ic_phone_call)
        } else
            holder.callImage.setImageResource(R.drawable.nw_ic_video)

        // The stored time is read with the pattern yyyy-MM-dd HH:mm:ss and shown in the MMM dd,
        // hh:mm a form; a ParseException only logs and leaves txtTime unchanged.
        try {
            val date = userCallBean.time
            val tz: TimeZone = TimeZone.getDefault()

            /* convert the UTC call time to the device time zone */
            val fullTime =
                AppUtils.convertDateToTimeZone(date, "yyyy-MM-dd HH:mm:ss", "MMM dd, hh:mm a", "UTC", tz.id)
            holder.txtTime.text = fullTime
        } catch (e: ParseException) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        }
        // Listeners are set again on every bind, so each one captures the position and bean of the
        // row it is bound to now.
        holder.callInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (callback != null)
                    callback!!.onViewRecord(position)
            }
        })

        // Profile taps reach the callback only for one-to-one calls; group rows hide imgProfile in
        // any case.
        holder.imgProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (userCallBean.callType.equals(
                        "AudioCall",
                        ignoreCase = true
                    ) || userCallBean.callType.equals(
                        "VideoCall",
                        ignoreCase = true
                    )
                ) {
                    if (callback != null)
                        callback!!.onProfileClick(position)
                }
            }
        })

        // Uses the same AudioCall/VideoCall test as the avatar branch: one-to-one calls go to
        // onCallClick and every other call type goes to onGroupCallClick.
        holder.llInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (userCallBean.callType.equals(
                        "AudioCall",
                        ignoreCase = true
                    ) || userCallBean.callType.equals(
                        "VideoCall",
                        ignoreCase = true
                    )
                ) {
                    if (callback != null)
                        callback!!.onCallClick(position)
                } else {
                    if (callback != null)
                        callback!!.onGroupCallClick(position)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        // Always equal to userCallList.size, since a list size is never negative.
        return if (userCallList.size > 0) userCallList.size else 0
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position it was made for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Empties the selection and redraws all rows, and each rebind then clears the entry's
     * isSelected flag and hides its tick icon.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun clearData() {
        selected.clear()
        notifyDataSetChanged()
    }
}
