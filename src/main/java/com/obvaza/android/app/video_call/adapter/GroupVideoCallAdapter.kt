/*
 * Shows one tile per group-call participant in a RecyclerView, driven by a list of
 * GroupCallStatusBean that newSetNotifyView installs; until that call the list is empty and
 * nothing is shown. Each bind picks between a WebRTC renderer (accepted participants) and a
 * blurred placeholder with pulsing text (not yet accepted), then sizes the tile and sets its
 * StaggeredGridLayoutManager span from the participant count. With a single entry that is not
 * accepted, a receiver sees a local front-camera preview on a SurfaceView. That camera is opened
 * and released through the holder's SurfaceHolder callbacks. The camera and surfaceHolder fields
 * are shared by all holders, and setUserStatus, setCallingStatus and iscameraChange edit list
 * entries in place before refreshing one row.
 */
package com.obvaza.android.app.video_call.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.hardware.Camera
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.github.mmin18.widget.RealtimeBlurView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.video_call.model.GroupVideoCallModel
import com.obvaza.android.app.voice_call.RemoveUserCallback
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer

import org.webrtc.EglBase
import org.webrtc.RendererCommon

class GroupVideoCallAdapter(private val context: Context, private val groupVideoCallModelArrayList: ArrayList<GroupVideoCallModel>, private val rootEglBase: EglBase) : RecyclerView.Adapter<GroupVideoCallAdapter.MyViewHolder>() {
    private val TAG = GroupVideoCallAdapter::class.java.simpleName
    /**
     * Shared by every holder: opened in surfaceCreated, and released in surfaceDestroyed or by
     * onBindViewHolder when the sender is alone and no one has accepted yet.
     */
    var camera: Camera? = null
    /**
     * Each holder's init overwrites this, so refreshCamera and the camera preview act on the
     * surface of the most recently created holder.
     */
    lateinit var surfaceHolder: SurfaceHolder
    /**
     * Set by newSetNotifyView: a quarter of device height for more than 6 entries, a third
     * otherwise; e.g. height 1800 with 7 entries gives 450, with 5 entries gives 600.
     */
    var itemHeight: Int = 0
    var isSender: Boolean = false
    var iscameraChange: Boolean = false
    /**
     * Starts empty, so getItemCount is 0 until newSetNotifyView replaces it; the list passed in is
     * kept by reference, not copied.
     */
    private var gropuStatusList: ArrayList<GroupCallStatusBean>? = ArrayList()
    private var videoCallBack: VideoCallBack? = null
    private var removeCallback: RemoveUserCallback? = null
    /**
     * The stored int user id as text, compared case-insensitively with each entry's userID to find
     * the local user's own tile.
     */
    private val ownUserId: String = PreferenceManager.getIntPreference(context, "userID").toString()


    fun setCallBack(videoCallBack: VideoCallBack?, removeCallback: RemoveUserCallback) {
        this.videoCallBack = videoCallBack
        this.removeCallback = removeCallback
    }

    /**
     * Written by isUserAccept without any notify call, so the new value only shows on the next
     * bind.
     */
    var isAccept: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context)
                .inflate(R.layout.video_group_member_row, parent, false)

        return MyViewHolder(v)
    }

    /**
     * Each position returns a distinct view type, so RecyclerView only hands a recycled holder
     * back to the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    /**
     * Steps run in this order: visibility from the accept state, the cancel button, the local
     * preview, tile height, grid span, the video sink, then avatar, mute and own-tile overrides,
     * then click listeners; later steps can undo earlier ones.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val groupStatusInfo: GroupCallStatusBean = gropuStatusList!![position]

        Logger.d("IS_Accepted_size", "" + gropuStatusList!!.size.toString())

        // Reset first because holders are recycled; the mute and cancel icons are turned back on
        // further down only when their condition holds.
        holder.ivVolumeRight.visibility = View.GONE
        holder.ivCancelUser.visibility = View.GONE

        if (groupStatusInfo.isAccepted) {
            holder.rlNotConnectedUser.visibility = View.GONE
            holder.vGLSurfaceViewCall.visibility = View.VISIBLE
            holder.blurView.visibility = View.GONE
        } else {
            holder.rlNotConnectedUser.visibility = View.VISIBLE
            holder.vGLSurfaceViewCall.visibility = View.GONE
            holder.blurView.visibility = View.VISIBLE
            holder.ivVolumeLeft.visibility = View.GONE
            holder.ivVolumeTop.visibility = View.GONE
            // Restarts the fade loop on every bind of an unaccepted tile.
            fadeIn(holder.txtRing)
            // The text is set only when ringing; otherwise txtRing keeps whatever text it already
            // had.
            if (groupStatusInfo.isRinging) {
                holder.txtRing.setText(R.string.ringing)
            }
        }

        // Only the sender sees a remove button, and only when the list holds more than one entry;
        // the own-tile check below hides it again for the local user.
        if (isSender) {
            if (gropuStatusList?.size!! > 1) {
                holder.ivCancelUser.visibility = View.VISIBLE
            }
        }

        // A lone, not-yet-accepted entry shows the blurred tile; a receiver also sees the local
        // preview surface, while a sender releases the shared camera.
        if (gropuStatusList!!.size == 1 && !isAccept) {
            holder.blurView.visibility = View.VISIBLE
            if (!isSender) {
                holder.surfaceView.visibility = View.VISIBLE
            } else {
                if (camera != null) {
                    camera!!.stopPreview()
                    camera!!.release()
                    camera = null
                }
            }
        } else {
            holder.surfaceView.visibility = View.GONE
        }


        // Example with device height 1800: several entries give 900 px tiles, a single entry fills
        // all 1800 px.
        if (gropuStatusList!!.size != 1) {
            holder.itemView.layoutParams.height = (AppUtils.deviceHeight(context) / 2)
            holder.itemView.requestLayout()
            holder.vGLSurfaceViewCall.setMirror(false)
        } else {
            holder.itemView.layoutParams.height = AppUtils.deviceHeight(context)
            holder.itemView.requestLayout()
        }

        // With up to 2 entries every tile spans the full width. With 3 or more, a last tile at an
        // odd count spans the full width, and above 4 entries tiles take itemHeight. E.g. 5
        // entries: positions 0–3 are resized to itemHeight, and position 4 gets itemHeight plus
        // full span.
        if (gropuStatusList!!.size <= 2) {
            setFullSpan(holder.itemView)
        } else {
            (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = false
            if (position == gropuStatusList!!.size - 1) {
                if (gropuStatusList!!.size % 2 != 0) {
                    if (gropuStatusList!!.size > 4) {
                        holder.itemView.layoutParams.height = itemHeight
                        holder.itemView.requestLayout()
                    }
                    setFullSpan(holder.itemView)
                } else {
                    if (gropuStatusList!!.size > 4) {
                        // resizeImageView replaces the layout params with a new width-filling set
                        // of height itemHeight.
                        resizeImageView(holder.itemView, 0, itemHeight)
                    }
                }
            } else {
                if (gropuStatusList!!.size > 4) {
                    resizeImageView(holder.itemView, 0, itemHeight)
                }
            }
        }


        // Routes this participant's incoming video to the holder's renderer; any exception,
        // including a null sink, is swallowed and leaves the renderer without that target.
        try {
            groupStatusInfo.proxyVideoSink!!.setTarget(holder.vGLSurfaceViewCall)

        } catch (e: Exception) {
        }
        // displayName must be non-null or this throws; the position is passed along with the image
        // and name.
        AppUtils.loadUserImageWithName(context, holder.ivProfile, groupStatusInfo.userImage, groupStatusInfo.displayName!!, position, R.drawable.default_user, R.drawable.default_user)
        // isMuted must be non-null; a muted participant gets the right-hand mute icon.
        if (groupStatusInfo.isMuted!!) {
            holder.ivVolumeRight.visibility = View.VISIBLE
        } else {
            holder.ivVolumeRight.visibility = View.GONE
        }
        // On the local user's own tile the volume icons and the remove button are always hidden.
        if (ownUserId.equals(groupStatusInfo.userID.toString(), true)) {
            holder.ivVolumeLeft.visibility = View.GONE
            holder.ivVolumeTop.visibility = View.GONE
            holder.ivCancelUser.visibility = View.GONE
        }

        // Both listeners capture the position from bind time, and the callback receives that
        // index.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (videoCallBack != null) {
                    videoCallBack!!.onClick(position)
                }
            }
        })


        holder.ivCancelUser.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (removeCallback != null) {
                    removeCallback?.onRemoveUser(position)
                }
            }
        })


    }

    /**
     * Throws ClassCastException if the item view's params are not
     * StaggeredGridLayoutManager.LayoutParams.
     */
    private fun setFullSpan(itemView: View) {
        val layoutParams = itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        layoutParams.isFullSpan = true
    }

    /**
     * Always shows the muted icon, with a plain white filter when muted and a color tint in
     * MULTIPLY mode otherwise.
     */
    private fun setVolume(ivVolume: ImageView, isMute: Boolean) {
        ivVolume.setImageResource(R.drawable.muted_icon)
        if (isMute) {
            ivVolume.setColorFilter(Color.argb(255, 255, 255, 255))
        } else {
            ivVolume.setColorFilter(ContextCompat.getColor(context, R.color.lineColorBg), PorterDuff.Mode.MULTIPLY)
        }

    }

    override fun getItemCount(): Int {
        return if (gropuStatusList != null) gropuStatusList?.size!! else 0;
    }

    interface VideoCallBack {
        fun onClick(position: Int)
    }

    /**
     * Finds the row views, prepares the renderer with the shared EGL context and registers itself
     * for surface events of the local-preview SurfaceView.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView), SurfaceHolder.Callback {

        lateinit var vGLSurfaceViewCall: PortalSurfaceViewRenderer
        lateinit var blurView: RealtimeBlurView
        lateinit var txtRing: TextView
        lateinit var ivVolumeRight: ImageView
        lateinit var ivCancelUser: ImageView
        lateinit var rlheader:RelativeLayout
        var rlVolume: RelativeLayout? = null
        lateinit var ivVolumeLeft: ImageView
        lateinit var ivVolumeTop: ImageView
        lateinit var ivProfile: ImageView
        lateinit var rlNotConnectedUser: RelativeLayout
        lateinit var surfaceView: SurfaceView

        init {
            vGLSurfaceViewCall = itemLayoutView.findViewById(R.id.vGLSurfaceViewCall)
            blurView = itemLayoutView.findViewById(R.id.blurView)
            txtRing = itemLayoutView.findViewById(R.id.txtRing)
            ivVolumeLeft = itemLayoutView.findViewById(R.id.ivVolumeLeft)
            ivVolumeRight = itemLayoutView.findViewById(R.id.ivVolumeRight)
            ivCancelUser = itemLayoutView.findViewById(R.id.ivCancelUser)
            ivVolumeTop = itemLayoutView.findViewById(R.id.ivVolumeTop)
            ivProfile = itemLayoutView.findViewById(R.id.ivProfile)
            rlNotConnectedUser = itemLayoutView.findViewById(R.id.rlNotConnectedUser)
            rlheader = itemLayoutView.findViewById(R.id.rlheader)
            try {
                // The renderer shares rootEglBase's context with the call's other video objects;
                // any setup failure is ignored.
                vGLSurfaceViewCall.init(rootEglBase.eglBaseContext, null)
                vGLSurfaceViewCall.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
                vGLSurfaceViewCall.setEnableHardwareScaler(false /* enabled */)
                vGLSurfaceViewCall.setMirror(false)
            } catch (e: Exception) {
            }


            surfaceView = itemLayoutView.findViewById<View>(R.id.surfaceView) as SurfaceView
            // Writes the adapter-level surfaceHolder, replacing the one set by any earlier holder.
            surfaceHolder = surfaceView.holder as SurfaceHolder
            surfaceHolder.addCallback(this)
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        }

        /**
         * Any size or format change restarts the preview on the shared surfaceHolder.
         */
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
            refreshCamera()
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            try {
                // Opens camera id CAMERA_FACING_FRONT; if that fails the method returns and camera
                // stays null.
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT)
            } catch (e: RuntimeException) {
                System.err.println(e)
                return
            }

            val param: Camera.Parameters
            param = camera!!.parameters
            // Keeps the first size with the greatest width; e.g. widths 640, 1920 and 1280 give
            // the 1920 entry.
            val pictureSizeList: List<Camera.Size> = param.getSupportedPictureSizes()
            var biggestSize: Camera.Size = pictureSizeList.get(0)

            for (size in pictureSizeList) {
                if (size.width > biggestSize.width) {
                    biggestSize = size;
                }
            }

            param.setPictureSize(biggestSize.width, biggestSize.height)

            param.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE

            // Turns the preview by 90 degrees.
            camera!!.setDisplayOrientation(90)
            try {

                // Parameters are applied before the preview starts; any failure here is printed
                // and leaves the camera open but not previewing.
                camera!!.parameters = param
                camera!!.setPreviewDisplay(surfaceHolder)
                camera!!.startPreview()
            } catch (e: Exception) {
                System.err.println(e)
                return
            }
        }

        /**
         * Stops and releases the shared camera so the next surfaceCreated can open it again.
         */
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            if (camera != null) {
                camera!!.stopPreview()
                camera!!.release()
                camera = null
            }
        }


    }

    /**
     * Compares ids as integers, so non-numeric ids throw NumberFormatException. If no entry
     * matches, i stays 0 and row 0 is refreshed instead.
     */
    fun setUserStatus(userID: String, isMute: Boolean) {
        var i = 0
        for (index in 0..(gropuStatusList!!.size - 1)) {
            val groupStat = gropuStatusList!![index]
            if (groupStat.userID.toString().toInt() == userID.toInt()) {
                groupStat.isMuted = isMute
                i = index
                break
            }
        }
        notifyItemChanged(i)
    }

    /**
     * Same matching as setUserStatus, but it marks the entry as ringing so the next bind shows the
     * ringing text.
     */
    fun setCallingStatus(userID: String) {
        var i = 0
        for (index in 0..(gropuStatusList!!.size - 1)) {
            val groupStat = gropuStatusList!![index]
            if (groupStat.userID.toString().toInt() == userID.toInt()) {
                groupStat.isRinging = true
                i = index
                break
            }
        }
        notifyItemChanged(i)
    }

    /**
     * Replaces the list, the sender flag and itemHeight, then rebinds everything; a null list
     * throws.
     */
    fun newSetNotifyView(groupVideoCallModelArrayList: ArrayList<GroupCallStatusBean>?, isSender: Boolean) {
        this.gropuStatusList = groupVideoCallModelArrayList
        this.isSender = isSender
        if (groupVideoCallModelArrayList!!.size > 6) {
            this.itemHeight = (AppUtils.deviceHeight(context) / 4)
        } else {
            this.itemHeight = (AppUtils.deviceHeight(context) / 3)
        }
        notifyDataSetChanged()

    }

    fun isUserAccept(isAccept: Boolean) {
        this.isAccept = isAccept
    }

    /**
     * Uses the participant's userID as the item id.
     */
    override fun getItemId(position: Int): Long {
        return gropuStatusList!![position].userID.toLong()
    }

    /**
     * With one entry, index 0 is updated whatever userID is given. Otherwise it matches by integer
     * id like setUserStatus, falling back to row 0 when none matches.
     */
    fun iscameraChange(iscameraChange: Boolean, userID: String) {
        var i = 0
        if (gropuStatusList!!.size == 1) {
            val groupStat = gropuStatusList!![0]
            groupStat.isMirror = iscameraChange
            try {
                notifyItemChanged(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            for (index in 0..(gropuStatusList!!.size - 1)) {
                val groupStat = gropuStatusList!![index]
                if (groupStat.userID.toString().toInt() == userID.toInt()) {
                    groupStat.isMirror = iscameraChange
                    Logger.d("Camera_Change_front", "${iscameraChange.toString()} userID $userID GroupStat ${gropuStatusList!![index].userID} Come")
                    i = index
                    break
                }
            }
            try {
                notifyItemChanged(i)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Restarts the preview on the latest surfaceHolder; it returns early with no surface, and all
     * failures, including a null camera, are swallowed.
     */
    fun refreshCamera() {
        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return
        }
        // stop preview before making changes
        try {
            camera!!.stopPreview()
        } catch (e: Exception) {
            // ignore: tried to stop a non-existent preview
        }
        // restart preview on the current surface
        try {

            camera!!.setPreviewDisplay(surfaceHolder)
            camera!!.startPreview()
        } catch (e: Exception) {

        }
    }

    private fun resizeImageView(iv: View, w: Int, h: Int) {
        // The width argument is not read; width always fills the parent and only h is applied.
        val parms: ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, h)
        iv.layoutParams = parms

    }

    // Alternates fade-in and fade-out on the view indefinitely
    private fun fadeIn(img: TextView) {

        // Each animation's end starts the other one, so the two fades repeat for as long as the
        // view keeps them running.
        val animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        val animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out)


        val listener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                if (animation === animFadeIn) {
                    img.startAnimation(animFadeOut)
                } else if (animation === animFadeOut) {
                    img.startAnimation(animFadeIn)
                }
            }

            override fun onAnimationStart(animation: Animation) {
            }
        }

        animFadeIn.setAnimationListener(listener)
        animFadeOut.setAnimationListener(listener)
        img.startAnimation(animFadeIn)
    }


}
