/*
 * Shows a draggable floating widget over other apps through the WindowManager and passes its
 * button presses to a bound client. onCreate inflates the layout, adds it as a non-focusable
 * overlay, wires each button and installs a touch listener that either moves the window or, on a
 * short tap, expands the collapsed view. A client binds through LocalBinder, calls getService()
 * and then setCallbacks(); until callbacks are set, buttons only change visibility. A delayed
 * startup step puts the widget in the paused state, and onDestroy removes the overlay and reports
 * a stop.
 */
package com.obvaza.android.app.voice_call.service

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.BroadCasterActivity
import com.obvaza.android.app.ui.activity.VariationVideoActivity
import kotlin.math.abs

class FloatingViewService : Service() {

    private val TAG: String = FloatingViewService::class.java.simpleName

    /**
     * Shared by onCreate and the drag listener: ACTION_MOVE rewrites x and y here and pushes them
     * to the window with updateViewLayout.
     */
    private var params: WindowManager.LayoutParams? = null
    private var mWindowManager: WindowManager? = null
    /**
     * Assigned in onCreate; isViewCollapsed and onDestroy depend on it having been inflated first.
     */
    private lateinit var mFloatingView: View
    @JvmField
    var showComment = false
    var isSwitch = false
    /**
     * Starts false, but the startup runnable in onCreate sets it to true about 10 ms later, so the
     * first play/pause tap resumes.
     */
    private var isPause = false

    /**
     * Every bind gets the same LocalBinder instance.
     */
    override fun onBind(intent: Intent): IBinder {
        Logger.d(TAG, "FloatingViewService :: onBind ")
        return mBinder
    }

    /**
     * Declared below onBind but initialised when the service is constructed, so it exists before
     * any bind.
     */
    private val mBinder: IBinder = LocalBinder()

    override fun onCreate() {

        super.onCreate()

        //Inflate the floating view layout we created
        mFloatingView =
            LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null)

        //Add the view to the window.
        params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the windows underneath.
            WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        } else {
            WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        }

        //Specify the view position
        params!!.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        // With LEFT or CENTER_VERTICAL gravity, x and y are offsets from the left edge and the
        // vertical centre, so y = 100 places the widget 100 px below the middle.
        params!!.x = 0
        params!!.y = 100

        // Adding an overlay window needs the draw-over-other-apps permission; addView fails
        // without it.
        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        //Add the view to the window
        mWindowManager!!.addView(mFloatingView, params)

        val collapsedView = mFloatingView.findViewById<View>(R.id.collapsedView)
        setRotateAnimation(collapsedView)

        val expandedView = mFloatingView.findViewById<View>(R.id.expanded_container)

        val tvPauseMsg = mFloatingView.findViewById<TextView>(R.id.tvPauseMsg)

        val btnComment = mFloatingView.findViewById<ImageView>(R.id.btnComment)
        // showComment flips only when a client is registered, so with no callbacks the flag never
        // drifts from what the client last saw. Like the other menu buttons, it then collapses the
        // widget.
        btnComment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (serviceCallbacks != null) {
                    showComment = !showComment
                    serviceCallbacks?.onCommentClick(showComment)
                }
                collapsedView.visibility = View.VISIBLE
                expandedView.visibility = View.GONE
            }
        })

        val btnVideo = mFloatingView.findViewById<ImageView>(R.id.btnVideo)
        btnVideo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (serviceCallbacks != null) {
                    serviceCallbacks!!.onVideoClick()
                }
                collapsedView.visibility = View.VISIBLE
                expandedView.visibility = View.GONE
            }
        })

        val btnSetting = mFloatingView.findViewById<ImageView>(R.id.btnSetting)
        btnSetting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (serviceCallbacks != null) {
                    serviceCallbacks!!.onSettingClick()
                }
                collapsedView.visibility = View.VISIBLE
                expandedView.visibility = View.GONE
            }
        })

        val btnCollapse = mFloatingView.findViewById<ImageView>(R.id.btnCollapse)
        btnCollapse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                collapsedView.visibility = View.VISIBLE
                expandedView.visibility = View.GONE
            }
        })

        val btnPlayPause = mFloatingView.findViewById<ImageView>(R.id.btnPlayPause)
        // Toggles between two states: paused shows the pause message and play icon and calls
        // onPausePortal; resumed hides the message, shows the pause icon and calls onResumePortal.
        btnPlayPause.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                collapsedView.visibility = View.VISIBLE
                expandedView.visibility = View.GONE
                if (isPause) {
                    tvPauseMsg.visibility = View.GONE
                    isPause = false
                    btnPlayPause.setImageResource(R.drawable.head_pause1)
                    serviceCallbacks?.let { it.onResumePortal() }

                } else {
                    tvPauseMsg.visibility = View.VISIBLE
                    isPause = true
                    btnPlayPause.setImageResource(R.drawable.head_play1)
                    serviceCallbacks?.let { it.onPausePortal() }

                }
            }

        })

        val btnStop = mFloatingView.findViewById<ImageView>(R.id.btnStop)
        btnStop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                collapsedView.visibility = View.VISIBLE
                expandedView.visibility = View.GONE
                if (serviceCallbacks != null) {
                    serviceCallbacks?.onPortalStop()
                }
            }
        })

        val btnSwitchCam = mFloatingView.findViewById<ImageView>(R.id.btnSwitchCam)

        // Variations 2, 3 and 4 show the switch-camera button. For 3 and 4, one camera switch is
        // also scheduled 8000 ms later on the main thread's looper.
        val variation = BroadCasterActivity.variationData()
        if (variation == 2 || variation == 3 || variation == 4) {
            btnSwitchCam.visibility = View.VISIBLE
            if (variation != 2) {
                Handler().postDelayed(
                    object : Runnable {
                        override fun run() {
                            VariationVideoActivity.switchCameraVideoCapture()
                        }
                    }
                , 8000)
            }
        } else {
            btnSwitchCam.visibility = View.GONE
        }

        // The listener is set for every variation, but a GONE button cannot receive clicks.
        btnSwitchCam.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    VariationVideoActivity.switchCameraVideoCapture()
                }
            }
        )

        //Drag and move floating view using user's touch action.
        mFloatingView.findViewById<View>(R.id.root_container)
            .setOnTouchListener(object : View.OnTouchListener {
                // Window position and raw touch point captured on ACTION_DOWN; ACTION_MOVE adds
                // the finger's offset to them. Example: window at (0,100), touch down at raw
                // (300,500), move to (340,520) gives window (40,120).
                private var initialX = 0
                private var initialY = 0
                private var initialTouchX = 0f
                private var initialTouchY = 0f
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            initialX = params!!.x
                            initialY = params!!.y
                            initialTouchX = event.rawX
                            initialTouchY = event.rawY
                            return true
                        }
                        MotionEvent.ACTION_UP -> {
                            // The total finger travel decides tap versus drag. A release at (+6,
                            // −4) px counts as a tap, while +12 on either axis counts as a drag
                            // and leaves the view unchanged.
                            val endedTouchX = (event.rawX - initialTouchX).toInt()
                            val endedTouchY = (event.rawY - initialTouchY).toInt()

                            //When user clicks on the image view of the collapsed layout,
                            //visibility of the collapsed layout will be changed to "View.GONE"
                            //and expanded view will become visible.
                            if (abs(endedTouchX) < 10 && abs(endedTouchY) < 10) {
                                // A tap only expands; when the widget is already expanded, the
                                // buttons are what collapse it.
                                if (isViewCollapsed()) {
                                    collapsedView.visibility = View.GONE
                                    expandedView.visibility = View.VISIBLE
                                }
                            }
                            return true
                        }
                        MotionEvent.ACTION_MOVE -> {
                            params!!.x = initialX + (event.rawX - initialTouchX).toInt()
                            params!!.y = initialY + (event.rawY - initialTouchY).toInt()
                            //Update the layout with new X & Y coordinate

                            mWindowManager!!.updateViewLayout(mFloatingView, params)
                            return true
                        }
                    }
                    // Other actions, such as ACTION_CANCEL, are not consumed.
                    return false
                }
            })

        // Runs 10 ms after onCreate: both views become visible, the paused state and play icon are
        // set, and onPausePortal reaches callbacks only if a client has registered by then.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                collapsedView.visibility = View.VISIBLE
                expandedView.visibility = View.VISIBLE
                isPause = true
                btnPlayPause.setImageResource(R.drawable.head_play1)
                if (serviceCallbacks != null) {
                    serviceCallbacks!!.onPausePortal()
                }
            }
        }, 10)

    }

    /**
     * Passing null detaches the client; later button presses then only change the widget's
     * visibility.
     */
    fun setCallbacks(callbacks: FloatingServiceCallbacks?) {
        serviceCallbacks = callbacks

    }

    //For Rotating the Floating view
    private fun setRotateAnimation(mView: View) {
        val rotate = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        rotate.interpolator = LinearInterpolator()
        // One full 360° turn takes 10000 ms; the linear interpolator keeps the speed constant.
        rotate.duration = (1000 *10).toLong() //Repeat animation at every 10 seconds
        rotate.repeatCount = Animation.INFINITE //Repeat animation indefinitely
        mView.startAnimation(rotate)
    }

    //Check if the Floating view is collapsed or expanded.
    private fun isViewCollapsed(): Boolean {
        // State is read from the collapsed view's visibility rather than a field, so every place
        // that changes visibility also changes what this returns.
        return mFloatingView.findViewById<View>(R.id.collapsedView).visibility == View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "onDestroy()")

        // The overlay is removed before onPortalStop is called, so the client hears a stop however
        // the service ends.
        mWindowManager!!.removeView(mFloatingView)
        serviceCallbacks?.onPortalStop()

    }

    /**
     * Implemented by the bound client. Most methods match a widget button, and onPortalStop is
     * also sent from onDestroy.
     */
    interface FloatingServiceCallbacks {
        fun onCommentClick(isShow: Boolean)
        fun onGetViewers()
        fun onVideoClick()

        fun onSettingClick()

        fun onPortalStop()

        fun onPausePortal()
        fun onResumePortal()
    }

    // Receives the button events of the floating view
    private var serviceCallbacks: FloatingServiceCallbacks? = null

    // LocalBinder gives bound clients access to this service
    inner class LocalBinder : Binder() {
        /**
         * Returns the outer service instance directly, which works only for clients in the same
         * process.
         */
        fun getService() = this@FloatingViewService
    }


}
