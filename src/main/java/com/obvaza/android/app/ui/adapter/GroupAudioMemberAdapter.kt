/*
 * Shows the members of a group audio call in a RecyclerView laid out by a
 * StaggeredGridLayoutManager, one tile per GroupCallStatusBean with avatar, name, a pulsing status
 * label and a volume icon. Tile height is set from the screen height when a view is created, then
 * adjusted during binding from the member count and position, and some tiles are made to span the
 * whole row. The member list is held by reference, and setMuteUnMute, setCallingStatus and
 * setAccept change beans in it and then redraw every row. Cancel icons appear only on rows bound
 * after removeUser has marked the local user as sender.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.MontseertRegularTextView
import com.obvaza.android.app.video_filter.utils.UIUtils
import com.obvaza.android.app.voice_call.RemoveUserCallback

class GroupAudioMemberAdapter(
    private val context: Context,
    selectedMemberBeanList: ArrayList<GroupCallStatusBean>,
    bottomHeight: Int
) : RecyclerView.Adapter<GroupAudioMemberAdapter.MyViewHolder>() {

    private val TAG: String = GroupAudioMemberAdapter::class.java.simpleName
    /**
     * This is the same list object the caller passed in, not a copy, so changes made on either
     * side affect both.
     */
    private var groupStatusList: MutableList<GroupCallStatusBean> = selectedMemberBeanList
    /**
     * This starts as the bottomHeight passed in and is divided once in init. It is not recomputed
     * when the list later grows or shrinks.
     */
    private var itemHeight: Int = bottomHeight
    private var callback: RemoveUserCallback? = null
    private var isSender = false

    init {
        // More than six members divides the height into four rows of tiles, otherwise three. With
        // integer division, a bottomHeight of 1200 gives 300 for seven members and 400 for six.
        if (groupStatusList.size > 6) {
            itemHeight /= 4
        } else {
            itemHeight /= 3
        }
        Logger.d("HeightWidth_member",""+itemHeight.toString())
    }
    /**
     * Stores the tap callback and whether the local user is the sender; only a sender sees the
     * cancel icon.
     */
    fun removeUser(callback: RemoveUserCallback, isSender:Boolean) {
        this.callback = callback
        this.isSender = isSender
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.group_member_row, viewGroup, false)
        // The context must be an Activity, or the cast throws. A lone member gets nearly the full
        // screen height, minus 130dp. Otherwise each tile starts at half the screen minus 70dp,
        // unless binding later overrides it.
        if(groupStatusList.size<2){
            view.layoutParams.height = AppUtils.deviceHeight(context)-dpToPx(context as Activity, 130)
        }else{
            view.layoutParams.height = AppUtils.deviceHeight(context)/2-dpToPx(context as Activity, 70)
        }

        view.requestLayout()

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(myViewHolder: MyViewHolder, position: Int) {
        val bean = groupStatusList[position]
        // Recycled holders keep the visibility left by earlier rows, so every optional view is
        // hidden first and shown again only when this row qualifies.
        myViewHolder.status.visibility = View.GONE
        myViewHolder.ivCancelUser.visibility = View.GONE

        if(isSender) {
            if (groupStatusList.size > 1) {
                myViewHolder.ivCancelUser.visibility = View.VISIBLE
            }
        }
        myViewHolder.ivVolume.visibility = View.GONE
        (myViewHolder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = false
        // With one or two members, each tile fills the row. Otherwise the last tile of an odd
        // count spans the row, and above four members the tiles take itemHeight. With five
        // members, positions 0 to 3 get itemHeight and position 4 gets itemHeight plus full span.
        // With three members, only position 2 spans and it keeps its created height.
        if(groupStatusList.size<=2){
            setFullSpan(myViewHolder.itemView)
        }else if(position==groupStatusList.size-1){
            if(groupStatusList.size%2!=0){
                if(groupStatusList.size>4){
                    myViewHolder.itemView.layoutParams.height = itemHeight
                    myViewHolder.itemView.requestLayout()
                }
                setFullSpan(myViewHolder.itemView)
            }else{
                if(groupStatusList.size>4){
                    resizeImageView(myViewHolder.itemView,0, itemHeight)
                }
            }
        }else{
            if(groupStatusList.size>4){
                resizeImageView(myViewHolder.itemView,0, itemHeight)
            }
        }
        // Members who have not accepted get the status label with an endless fade, unless they are
        // the only member. Its text is set to the ringing string only when isRinging is true;
        // otherwise the layout's text stays.
        if (!bean.isAccepted) {
            Logger.d(TAG, "GroupSize" + groupStatusList.size)
            if (groupStatusList.size != 1) {
                myViewHolder.status.visibility = View.VISIBLE
                if (bean.isRinging){
                    myViewHolder.status.setText(R.string.ringing)
                }
                fadeIn(myViewHolder.status)
            }
        }

        // A null displayName makes the !! throw, so the catch logs and skips the name and volume
        // updates for this row.
        try {
            AppUtils.loadUserImageWithName(
                context,
                myViewHolder.ivUser,
                bean.userImage,
                bean.displayName!!,
                position,
                R.drawable.default_user,
                R.drawable.default_user
            )
            myViewHolder.tvUserName.text = bean.displayName
            // A callStatus of "1", in any letter case, shows the volume icon. setMuteUnMute writes
            // this field.
            if (bean.callStatus.equals("1", ignoreCase = true)) {
                myViewHolder.ivVolume.visibility = View.VISIBLE
            }

            Logger.e("Adapter ::", "adapter display name :: " + bean.displayName)
        } catch (e: Exception) {
            Logger.d(TAG, UIUtils.getString(R.string.justStackTraceNothingToWorryAbout) + e.message)
        }
        myViewHolder.ivCancelUser.setOnClickListener {  this.callback?.onRemoveUser(position)  }

    }

    override fun getItemCount(): Int {
        return groupStatusList.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivUser: ImageView = itemView.findViewById(R.id.iv_user)
        val status: MontseertRegularTextView =itemView.findViewById(R.id.tv_status)
        val ivVolume:ImageView = itemView.findViewById(R.id.iv_volume)
        val tvUserName:TextView = itemView.findViewById(R.id.tv_user_name)
        val ivCancelUser:ImageView = itemView.findViewById(R.id.iv_cancel_user)
    }

    /**
     * method to set Mute unmute
     */
    fun setMuteUnMute(userID: String, muteStatus: String) {
        // userID is parsed for each bean checked and throws NumberFormatException if it is not an
        // integer. Only the first bean with a matching id changes, and every row is redrawn even
        // when no id matches.
        for (i in groupStatusList.indices) {
            val bean = groupStatusList[i]
            if (bean.userID == userID.toInt()) {
                bean.callStatus = muteStatus
                groupStatusList[i] = bean
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * method to set Calling Status
     *
     * @param userID user id that was provided
     */
    fun setCallingStatus(userID: String) {
        // The bean is changed in place, so the next bind shows the ringing text for this member.
        for (i in groupStatusList.indices) {
            val bean = groupStatusList[i]
            if (bean.userID == userID.toInt()) {
                bean.isRinging = true
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * method to mark a member's call as accepted
     */
    fun setAccept(userID: String) {
        // Once a member is accepted, binding no longer shows the status label for them.
        for (i in groupStatusList.indices) {
            val bean = groupStatusList[i]
            if (bean.userID == userID.toInt()) {
                bean.isAccepted = true
                break
            }
        }
        notifyDataSetChanged()
    }
    private fun setFullSpan(itemView: View) {
        // The cast throws unless the view's params are StaggeredGridLayoutManager.LayoutParams.
        val layoutParams = itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        layoutParams.isFullSpan = true
    }
    /**
     * Replaces the view's layout params with new ViewGroup.LayoutParams of match-parent width and
     * height h.
     */
    private fun resizeImageView( iv: View, w: Int, h: Int) {
        iv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h)
    }


    /**
     * Converts dp to whole pixels with the activity's display metrics and drops the fraction. At
     * density 2.0, 70dp becomes 140px.
     */
    private fun dpToPx(activity: Activity, dp: Int): Int {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            displayMetrics
        ).toInt()
    }

    private fun fadeIn(
        img: TextView
    ) {

        // Each call loads a fresh pair of animations. When one ends, the listener starts the
        // other, so the label keeps pulsing until its animation is replaced or cleared.
        val animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        val animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out)

        // alternate fade in and fade out endlessly
        val listener: Animation.AnimationListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                if (animation === animFadeIn) img.startAnimation(
                    animFadeOut
                ) else if (animation === animFadeOut) img.startAnimation(animFadeIn)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }

        animFadeIn.setAnimationListener(listener)
        animFadeOut.setAnimationListener(listener)

         img.startAnimation(animFadeIn)

    }
}
