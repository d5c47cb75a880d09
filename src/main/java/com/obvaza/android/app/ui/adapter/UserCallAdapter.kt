/*
 * Shows a list of call-history entries and lets the user pick entries for deletion. Each bind
 * tints and labels the call by direction. It then fills one avatar for a one-to-one call, or up to
 * three member avatars for a group call, and converts the stored UTC time to the device zone.
 * Click and long-click handlers share the `selected` list: a long click starts selection, and
 * later clicks toggle entries while it is non-empty. Every change calls notifyDataSetChanged and
 * reports `selected` through Callback.isDeleteAvailable, while plain clicks are passed on as call,
 * group-call or profile actions.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.UserCallBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import java.text.ParseException
import java.util.TimeZone

/**
 * Holds a reference to the caller's list, so the caller must call a notify method after changing
 * it.
 */
class UserCallAdapter(private val context: Context, private val userCallList: ArrayList<UserCallBean>) :
    RecyclerView.Adapter<UserCallAdapter.MyViewHolder>() {

    private val TAG = UserCallAdapter::class.java.simpleName
    /**
     * Stays null until setCallBack is called; row clicks check for null, but selectAll and
     * unselectall dereference it with !!.
     */
    private var callback: Callback? = null
    fun setCallBack(callback: Callback?) {
        this.callback = callback
    }

    /**
     * Public so the host can read the chosen entries; membership is tested with contains and
     * remove, so it relies on UserCallBean equality.
     */
    val selected: ArrayList<UserCallBean> = ArrayList()
    private var isDeleteOnGoing = false
    private var isSelectedAll = false

    /**
     * Every method except isDeleteAvailable receives the adapter position captured when the row
     * was bound, not a live position.
     */
    interface Callback {
        fun onCallClick(position: Int)
        fun onViewRecord(position: Int)
        fun onGroupCallClick(position: Int)
        fun onProfileClick(position: Int)
        fun isDeleteAvailable(selectedList: ArrayList<UserCallBean>)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.single_user_call, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Every view touched in one branch is set again in the others, because a holder can keep state
     * from an earlier bind.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean: UserCallBean = userCallList[position]
        //set call type
        if (bean.type == Constant.INCOMING) {
            // Incoming and outgoing share the accent tint and differ only in label.
            holder.callImage.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            holder.txtCallStatus.text = context.getString(R.string.incomming)

        } else if (bean.type == Constant.OUTGOING) {
            holder.callImage.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            holder.txtCallStatus.text = context.getString(R.string.outgoing)
        } else {
            // Any type other than INCOMING or OUTGOING is shown as missed, in red.
            holder.callImage.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.nw_red
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            holder.txtCallStatus.text = context.getString(R.string.missed)
        }
        //set selected item
        if (selected.contains(bean)) {
            // The bean's isSelected flag is rewritten from `selected` on each bind, so `selected`
            // is the single source of truth that selectAll and unselectall rely on.
            bean.isSelected = true
            holder.imgSelected.visibility = View.VISIBLE
        } else {
            bean.isSelected = false
            holder.imgSelected.visibility = View.GONE
        }

        // Only AudioCall and VideoCall count as one-to-one calls, compared ignoring case; every
        // other callType takes the group path.
        if (bean.callType.equals(
                "AudioCall",
                ignoreCase = true
            ) || bean.callType.equals("VideoCall", ignoreCase = true)
        ) {
            holder.imgProfile.visibility = View.VISIBLE
            holder.groupIcon.visibility = View.GONE
            holder.txtName.text = AppUtils.properString(bean.userName)
            AppUtils.loadUserImageCircleWithName(
                context,
                holder.imgProfile,
                bean.userProfile,
                bean.userName,
                bean.userId,
                R.drawable.default_user,
                R.drawable.default_user
            )
        } else {
            // All three member slots and the right column are hidden first, then only the ones
            // needed are shown again.
            holder.imgProfile.visibility = View.GONE
            holder.groupIcon.visibility = View.VISIBLE
            holder.image1.visibility = View.GONE
            holder.image2.visibility = View.GONE
            holder.image3.visibility = View.GONE
            holder.right_container.visibility = View.GONE
            Logger.e(
                TAG,
                " member size :: " + bean.groupMembers?.size + " pos :: " + holder.adapterPosition
            )
            // A null or empty member list leaves the group icon with no visible images and txtName
            // unchanged.
            if (bean.groupMembers != null && bean.groupMembers.size > 0) {
                if (bean.groupMembers.size == 1) {
                    holder.image1.visibility = View.VISIBLE
                    holder.right_container.visibility = View.GONE
                    AppUtils.loadUserImageCircleWithName(
                        context,
                        holder.image1,
                        bean.groupMembers[0].profileImage,
                        bean.groupMembers[0].userName,
                        bean.groupMembers[0].userId,
                        R.drawable.default_user,
                        R.drawable.default_user
                    )
                    holder.txtName.text =
                        AppUtils.properString(bean.groupMembers!![0].userName)
                } else if (bean.groupMembers.size == 2) {
                    holder.image1.visibility = View.VISIBLE
                    holder.image2.visibility = View.VISIBLE
                    holder.right_container.visibility = View.VISIBLE
                    AppUtils.loadUserImageCircleWithName(
                        context,
                        holder.image1,
                        bean.groupMembers[0].profileImage,
                        bean.groupMembers[0].userName,
                        bean.groupMembers[0].userId,
                        R.drawable.default_user,
                        R.drawable.default_user
                    )
                    AppUtils.loadUserImageCircleWithName(
                        context,
                        holder.image2,
                        bean.groupMembers[1].profileImage,
                        bean.groupMembers[1].userName,
                        bean.groupMembers[1].userId,
                        R.drawable.default_user,
                        R.drawable.default_user
                    )
                    // The two names are joined with " , " before properString, so members A and B
                    // give "A , B".
                    holder.txtName.text = AppUtils.properString(
                        StringBuilder(
                            bean.groupMembers!![0].userName!!
                        ).append(" , ").append(bean.groupMembers!![1].userName).toString()
                    )
                } else {
                    // Four or more members still show only the first three; members A, B, C, D
                    // produce "A , B , C".
                    holder.image1.visibility = View.VISIBLE
                    holder.image2.visibility = View.VISIBLE
                    holder.image3.visibility = View.VISIBLE
                    holder.right_container.visibility = View.VISIBLE
                    AppUtils.loadUserImageCircleWithName(
                        context,
                        holder.image1,
                        bean.groupMembers[0].profileImage,
                        bean.groupMembers[0].userName,
                        bean.groupMembers[0].userId,
                        R.drawable.default_user,
                        R.drawable.default_user
                    )
                    AppUtils.loadUserImageCircleWithName(
                        context,
                        holder.image2,
                        bean.groupMembers[1].profileImage,
                        bean.groupMembers[1].userName,
                        bean.groupMembers[1].userId,
                        R.drawable.default_user,
                        R.drawable.default_user
                    )
                    AppUtils.loadUserImageCircleWithName(
                        context,
                        holder.image3,
                        bean.groupMembers[2].profileImage,
                        bean.groupMembers[2].userName,
                        bean.groupMembers[2].userId,
                        R.drawable.default_user,
                        R.drawable.default_user
                    )
                    holder.txtName.text = AppUtils.properString(
                        StringBuilder(
                            bean.groupMembers[0].userName
                        ).append(" , ").append(bean.groupMembers[1].userName).append(" , ").append(
                            bean.groupMembers[2].userName
                        ).toString()
                    )
                }
            }
        }
        //type audio call
        if (bean.callType.equals(
                "AudioCall",
                ignoreCase = true
            ) || bean.callType.equals("GroupAudioCall", ignoreCase = true)
        ) {
            // Phone icon for AudioCall and GroupAudioCall, video icon for every other callType,
            // including VideoCall.
            holder.callImage.setImageResource(R.drawable.nw_ic_phone_call)
        } else {
            holder.callImage.setImageResource(R.drawable.nw_ic_video)
        }

        try {
            // Parses the stored value as "yyyy-MM-dd HH:mm:ss" in UTC and formats it as "MMM dd,
            // hh:mm a" in the device's current zone.
            val time = AppUtils.convertDateToTimeZone(
                bean.time,
                "yyyy-MM-dd HH:mm:ss",
                "MMM dd, hh:mm a",
                "UTC",
                TimeZone.getDefault().id
            )
            holder.txtTime.text = time
        } catch (e: ParseException) {
            // On a parse failure only a debug log is written and txtTime keeps whatever text it
            // had.
            Logger.d(
                TAG,
                "Just a stack trace, nothing to worry about" + e.message
            )
        }

        // Always opens the record view, whether or not selection mode is active.
        holder.callInfo.setOnClickListener {
            AppUtils.preventTwoClick(it)
            if (callback != null) {
                callback!!.onViewRecord(position)
            }
        }

        holder.imgProfile.setOnClickListener {
            AppUtils.preventTwoClick(it)
            // Profile taps do nothing for group rows, even though the group path hides imgProfile
            // anyway.
            if ((bean.callType.equals(
                    "AudioCall",
                    ignoreCase = true
                ) || bean.callType.equals("VideoCall", ignoreCase = true))
                && callback != null
            ) {
                callback!!.onProfileClick(position)
            }
        }

        // Only starts selection when none is in progress; returning false leaves the long press
        // unconsumed.
        holder.llInfo.setOnLongClickListener {
            if (!isDeleteOnGoing && selected.size == 0) {
                holder.imgSelected.visibility = View.VISIBLE
                bean.isSelected = true
                selected.add(bean)
                // A full refresh makes the other rows rebind against the new `selected` list.
                notifyDataSetChanged()
                if (callback != null) {
                    callback!!.isDeleteAvailable(selected)
                }
                return@setOnLongClickListener true
            }
            false
        }

        // While `selected` is non-empty a tap toggles the row; otherwise it starts a call.
        holder.llInfo.setOnClickListener {
            AppUtils.preventTwoClick(it)
            // When isDeleteOnGoing is true the selection check is skipped and the tap goes
            // straight to the call handling below.
            if (!isDeleteOnGoing) {
                //check if delete on selection mode
                if (selected.isNotEmpty()) {
                    //check item is already selected
                    if (bean.isSelected) {
                        // Removing the last entry empties `selected`, so later taps start calls
                        // again instead of toggling.
                        holder.imgSelected.visibility = View.GONE
                        bean.isSelected = false
                        selected.remove(bean)
                    } else {
                        holder.imgSelected.visibility = View.VISIBLE
                        bean.isSelected = true
                        selected.add(bean)
                    }
                    notifyDataSetChanged()
                    if (callback != null) {
                        callback!!.isDeleteAvailable(selected)
                    }
                } else {
                    if (bean.callType.equals(
                            "AudioCall",
                            ignoreCase = true
                        ) || bean.callType.equals("VideoCall", ignoreCase = true)
                    ) {
                        if (callback != null) {
                            // One-to-one calls reach the callback only when isFriend is true;
                            // otherwise a toast is shown and no callback fires.
                            if(bean.isFriend)
                            {
                                callback!!.onCallClick(position)
                            }
                            else
                            {
                                Toast.makeText(context,context.resources.getString(R.string.calling_deleted_friends), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        // Group rows call onGroupCallClick without any friend check.
                        if (callback != null) {
                            callback!!.onGroupCallClick(position)
                        }
                    }
                }
            } else {
                if (bean.callType.equals(
                        "AudioCall",
                        ignoreCase = true
                    ) || bean.callType.equals("VideoCall", ignoreCase = true)
                ) {
                    if (callback != null) {
                        if(bean.isFriend)
                        {
                            callback!!.onCallClick(position)
                        }
                        else
                        {
                            Toast.makeText(context,context.resources.getString(R.string.calling_deleted_friends), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    if (callback != null) {
                        callback!!.onGroupCallClick(position)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Equivalent to returning the list size, which is never negative.
        return if (userCallList.size > 0) userCallList.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position
    }

    /**
     * Looks up all child views once per holder; the ids must exist in single_user_call or
     * findViewById returns null and the non-null fields fail.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val imgProfile: ImageView = itemView.findViewById(R.id.imgProfile)
        val txtName: TextView = itemView.findViewById(R.id.txtName)
        val callImage: ImageView = itemView.findViewById(R.id.callImage)
        val txtCallStatus: TextView = itemView.findViewById(R.id.txtCallStatus)
        val txtTime: TextView = itemView.findViewById(R.id.txtTime)
        val callInfo: ImageView = itemView.findViewById(R.id.callInfo)
        val groupIcon: RelativeLayout = itemView.findViewById(R.id.groupIcon)
        val image1: ImageView = itemView.findViewById(R.id.image1)
        val image2: ImageView = itemView.findViewById(R.id.image2)
        val image3: ImageView = itemView.findViewById(R.id.image3)
        val right_container: LinearLayout = itemView.findViewById(R.id.right_container)
        val imgSelected: ImageView = itemView.findViewById(R.id.imgSelected)
        val llInfo: LinearLayout = itemView.findViewById(R.id.llInfo)

    }

    /**
     * Requires a non-null callback; copies every entry into `selected`, so the toggle branch of
     * the row click applies from then on.
     */
    fun selectAll() {
        isSelectedAll = true
        selected.clear()
        selected.addAll(userCallList)
        notifyDataSetChanged()
        callback!!.isDeleteAvailable(selected)
    }


    /**
     * Requires a non-null callback; clearing `selected` ends selection mode, so the next tap
     * starts a call.
     */
    fun unselectall() {
        isSelectedAll = false
        selected.clear()
        notifyDataSetChanged()
        callback!!.isDeleteAvailable(selected)
    }

    /**
     * Ends selection like unselectall but does not notify the callback.
     */
    fun clearData() {
        selected.clear()
        notifyDataSetChanged()
    }


}
