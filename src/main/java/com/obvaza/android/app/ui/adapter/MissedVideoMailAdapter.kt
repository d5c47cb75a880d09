/*
 * Shows a list of video-mail entries as swipeable rows in a RecyclerView and routes taps on them.
 * The host passes a list through setVoiceMail and must notify the adapter itself, since that
 * method does not. onBindViewHolder then fills each row with the sender, a local-time date, an
 * mm:ss duration and a direction icon. Swipe state is shared through lastPosition so that only one
 * row stays open. Row taps start VideoMailViewActivity, while delete and profile taps only pass
 * the row's position to the host's VideoMailCallback.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.VoiceMailBean
import com.obvaza.android.app.ui.activity.VideoMailViewActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.SwipeLayout

import java.text.ParseException
import java.util.TimeZone

class MissedVideoMailAdapter(private val context: Context,
                        private val voiceMailCallback: VideoMailCallback) : RecyclerView.Adapter<MissedVideoMailAdapter.MyViewHolder>()
{
    private val activity: Activity
    private var voiceMailBeanList: List<VoiceMailBean> = ArrayList()
    /**
     * Adapter position of the row swiped most recently; -1 means no row has been swiped yet.
     */
    private var lastPosition = -1

    init {
        // The cast throws ClassCastException unless the adapter is built with an Activity context.
        this.activity = context as Activity
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyViewHolder {
        val itemView = LayoutInflater.from (context).inflate (R.layout.missed_portal_row, viewGroup, false)

        return MyViewHolder (itemView)
    }


    override fun onBindViewHolder(myViewHolder: MyViewHolder, position: Int) {

        val voiceMailBean = voiceMailBeanList[position]

        myViewHolder.txtName.text = voiceMailBean.senderName
        myViewHolder.txtDate.text = voiceMailBean.dateTime

        // Duration in seconds shown as mm:ss
        val totalSec: Int = voiceMailBean.duration
        // Hours are dropped, so 3725 seconds gives min = 125 / 60 = 2 and sec = 5, which shows as
        // "02:05".
        val min = totalSec % 3600 / 60
        val sec = totalSec % 60
        val duration: String = String.format("%02d:%02d", min, sec)


        AppUtils.loadUserImageCircleWithName(context, myViewHolder.imgProfile,
                voiceMailBean.apiProfileImage, voiceMailBean.senderName, voiceMailBean.senderUserID.toInt(), R.drawable.default_user,
                R.drawable.default_user)


        // Type 1 shows the incoming icon, and every other value falls through to the outgoing
        // icon.
        if( voiceMailBean.type == 1){
            myViewHolder.CallTypeImg.setImageResource(R.drawable.ic_incomming);
        }else{
            myViewHolder.CallTypeImg.setImageResource(R.drawable.ic_outgoing);
        }


        myViewHolder.txtDuration.text = duration


        // dateTime is read as a UTC value in yyyy-MM-dd HH:mm:ss form and rewritten in the
        // device's default zone as month, day and 12-hour time with AM/PM. On a ParseException the
        // raw string set above stays in txtDate.
        try
        {
            val originalFormat = "yyyy-MM-dd HH:mm:ss"
            val targetFormat = "MMM dd, hh:mm a"
            val originalTimeZone = "UTC"

            val currentTimeZone = TimeZone.getDefault()
            val targetTimeZone = currentTimeZone.id

            val time = voiceMailBean.dateTime

            val inputTimeConvertedToNewTimeZoneValue = AppUtils.convertDateToTimeZone(time, originalFormat, targetFormat, originalTimeZone, targetTimeZone)

            myViewHolder.txtDate.text = inputTimeConvertedToNewTimeZoneValue

        } catch (e: ParseException) {
            Logger.d(TAG, "" + e)
        }

        // Every row is reset on every bind and its drag flag cleared, so the open-swipe state never
        // carries over to whatever bean a recycled holder shows next.
        myViewHolder.swipeLayout.reset()
        voiceMailBean.isDrag = false
        myViewHolder.swipeLayout.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
            override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) {}
            override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {}
            override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {}
            // If row 3 was swiped and row 5 now starts a swipe, notifyItemChanged(3) rebinds row
            // 3. Its reset() closes it, and lastPosition becomes 5.
            override fun onBeginSwipe(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                voiceMailBean.isDrag = true
                // Rebind the previously swiped row so it closes
                if (lastPosition != -1 && lastPosition != myViewHolder.adapterPosition) {
                    notifyItemChanged(lastPosition)
                }
                lastPosition = myViewHolder.adapterPosition
            }
        })


        // The click handler reads the position back from the tag and looks the bean up in the
        // current list, so it plays whatever entry occupies that slot when tapped.
        myViewHolder.rlVoice.tag = position
        myViewHolder.rlVoice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)

                val pos = myViewHolder.rlVoice.tag as Int
                val bean: VoiceMailBean = voiceMailBeanList[pos]

                handleVoiceChatFile(bean.fileName)
            }
        })

        myViewHolder.imgDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)

                // Passes the position captured at bind time, and removing the entry is left to the
                // callback.
                voiceMailCallback.onDeleteVideoMail(position)
            }
        })

        myViewHolder.imgProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)

                voiceMailCallback.onProfileClick(position)
            }
        })

    }

    private fun handleVoiceChatFile(fileUrl: String) {
        playVideo(fileUrl)
    }

    /**
     * The file name is sent unchanged as the "MediaUrl" extra, and the activity is started from
     * the adapter's context.
     */
    private fun playVideo(videoPath: String) {
        val intent = Intent(context, VideoMailViewActivity::class.java)
        intent.putExtra("MediaUrl", "${videoPath}")
        context.startActivity(intent)
    }


    override fun getItemCount(): Int {
        return voiceMailBeanList.size
    }

    fun setVoiceMail(voiceMailBeanList: List<VoiceMailBean>) {
        this.voiceMailBeanList = voiceMailBeanList
    }


    /**
     * Implemented by the host, which receives row positions for delete and profile taps.
     */
    interface VideoMailCallback {
        fun onDeleteVideoMail(position: Int)
        fun onProfileClick(pos: Int)
    }


    /**
     * Looks up each child view once per holder. Each as-cast throws if the inflated layout lacks
     * that id or holds a view of another type there.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rlVoice: RelativeLayout
        val txtName: TextView
        val txtDate: TextView
        val txtDuration: TextView
        val imgProfile: ImageView
        private val progress: SpinKitView
        val imgDelete: ImageView
        val swipeLayout: SwipeLayout
         val CallTypeImg: ImageView

        init {
            rlVoice = itemView.findViewById<View>(R.id.rlVoice) as RelativeLayout
            txtName = itemView.findViewById<View>(R.id.txtName) as TextView
            txtDate = itemView.findViewById<View>(R.id.txtDate) as TextView
            progress = itemView.findViewById<View>(R.id.progress) as SpinKitView
            txtDuration = itemView.findViewById<View>(R.id.txtDuration) as TextView
            imgProfile = itemView.findViewById<View>(R.id.imgProfile) as ImageView
            imgDelete = itemView.findViewById<View>(R.id.imgDelete) as ImageView
            swipeLayout = itemView.findViewById<View>(R.id.swipeLayout) as SwipeLayout
            CallTypeImg = itemView.findViewById<View>(R.id.CallTypeImg) as ImageView

        }


    }


    companion object {

        private val TAG = MissedVideoMailAdapter::class.java.simpleName
    }
}
