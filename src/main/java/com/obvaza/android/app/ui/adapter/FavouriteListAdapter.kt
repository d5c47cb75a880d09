/*
 * Displays a list of favourite contacts in a RecyclerView. Each row shows a profile image, a name
 * and a call panel that stays hidden until the row's menu button is tapped. Binding always
 * collapses the panel, so re-binding a row closes it. The adapter remembers the last expanded row
 * in lastPosition, so opening one row re-binds the previous one. Chat, audio and video taps report
 * the row's adapter position through the Callback given to setCallBack, which is ignored while no
 * callback is set.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.FriendSuggestionBean
import com.obvaza.android.app.utils.AppUtils

import java.util.ArrayList

class FavouriteListAdapter(
    private val context: Context,
    private val suggestionBeans: ArrayList<FriendSuggestionBean>
) : RecyclerView.Adapter<FavouriteListAdapter.MyViewHolder>() {

    private val TAG: String = FavouriteListAdapter::class.java.simpleName
    /**
     * Adapter position of the most recently expanded row; -1 means no row has been expanded yet.
     */
    private var lastPosition: Int = -1

    /**
     * While null, taps on the chat, audio and video buttons do nothing.
     */
    private var callback: Callback? = null

    /**
     * May be called at any time, since each click reads the field when it happens; passing null
     * stops further callbacks.
     */
    fun setCallBack(back: Callback?) {
        callback = back
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.single_fav_contact, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        val bean = suggestionBeans[position]
        if (bean != null) {
            // Every bind starts with the panel collapsed, which is what lets notifyItemChanged
            // close a previously opened row.
            holder.callLayout.visibility = View.GONE
            AppUtils.loadUserImageCircleWithName(
                context,
                holder.imgProfile,
                bean.profileImage,
                bean.userName,
                bean.userId,
                R.drawable.default_user,
                R.drawable.default_user
            )
            holder.txtUserName.text = AppUtils.properString(bean.userName)
            if (bean.isOpen) {
                holder.callLayout.visibility = View.GONE
            }
            // Listeners are set again on every bind, so each one captures the bean and holder for
            // the row currently shown.
            holder.menuBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    if (holder.callLayout.visibility == View.GONE) {
                        viewVisible(holder.callLayout, 1)
                        bean.isOpen = true
                        // Example: row 2 is open and row 5 is tapped, so row 2 is re-bound
                        // (collapsing its panel) and lastPosition becomes 5. Closing a row leaves
                        // lastPosition unchanged.
                        if (lastPosition != -1 && lastPosition != holder.adapterPosition) {
                            notifyItemChanged(lastPosition)
                        }
                        lastPosition = holder.adapterPosition
                    } else {
                        viewVisible(holder.callLayout, 2)
                    }
                }
            })
            // The position is read when the click happens, not at bind time, so it follows later
            // moves; it can be RecyclerView.NO_POSITION if the row is no longer bound.
            holder.imgAudio.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    if (callback != null) {
                        callback!!.audioCallClick(holder.adapterPosition)
                    }
                }
            })
            holder.imgChat.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    if (callback != null) {
                        callback!!.onChatClick(holder.adapterPosition)
                    }
                }
            })
            holder.imgVideo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    if (callback != null) {
                        callback!!.videoCallClick(holder.adapterPosition)
                    }
                }
            })
        }
    }

    /**
     * Looks up the row's child views once, when the holder is created.
     */
    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {

        val menuBtn: ImageView
        private val mainLayout: RelativeLayout
        val imgProfile: ImageView
        val txtUserName: TextView
        val callLayout: LinearLayout
        val imgChat: ImageView
        val imgVideo: ImageView
        val imgAudio: ImageView

        init {
            menuBtn = itemLayoutView.findViewById(R.id.menuBtn)
            mainLayout = itemLayoutView.findViewById(R.id.mainLayout)
            imgProfile = itemLayoutView.findViewById(R.id.imgProfile)
            txtUserName = itemLayoutView.findViewById(R.id.txtUserName)
            callLayout = itemLayoutView.findViewById(R.id.callLayout)
            imgChat = itemLayoutView.findViewById(R.id.imgChat)
            imgVideo = itemLayoutView.findViewById(R.id.imgVideo)
            imgAudio = itemLayoutView.findViewById(R.id.imgAudio)
        }
    }

    /**
     * Shows (mode 1) or hides (any other mode) the call layout with a zoom animation.
     */
    private fun viewVisible(callLayout: LinearLayout, mode: Int) {
        val animation: Animation
        if (mode == 1) {
            animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.zoom_out)
        }
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            // Visibility changes only after the animation ends, so a tap on menuBtn during the
            // animation still sees the old state.
            override fun onAnimationEnd(animation: Animation) {
                callLayout.visibility = if (mode == 1) View.VISIBLE else View.GONE
            }

        })
        callLayout.startAnimation(animation)
    }


    override fun getItemCount(): Int {
        // Same as suggestionBeans.size, which is never negative.
        return if (suggestionBeans.size > 0) suggestionBeans.size else 0
    }

    /**
     * Each position becomes its own view type, so a holder is never reused for a different
     * position and onCreateViewHolder runs once for each row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Each method receives the adapter position at click time; the receiver maps it back to the
     * list.
     */
    interface Callback {
        fun audioCallClick(adapterPosition: Int)
        fun onChatClick(adapterPosition: Int)
        fun videoCallClick(adapterPosition: Int)
    }
}
