/*
 * Shows the front camera's preview in a small floating overlay in the top-left corner, and runs as
 * a bound service. onCreate sizes the window to 65 by 80 dp in pixels, adds it to the
 * WindowManager, looks up the renderer view and its holder, and schedules startPreview for one
 * second later on a Handler. startPreview opens the first front-facing camera and binds it to the
 * holder. The previewing flag keeps startPreview from running twice and lets stopPreview act only
 * on a running preview. onDestroy cancels any pending start, releases the camera and removes the
 * overlay, in that order.
 */
package com.obvaza.android.app.voice_call.presenter_face

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.hardware.Camera
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer

import java.io.IOException

import org.webrtc.RendererCommon

class PresenterFaceService : Service() {
    private val TAG = PresenterFaceService::class.java.simpleName
    private var mWindowManager: WindowManager? = null
    private lateinit var mFloatingView: View
    private var params: WindowManager.LayoutParams? = null
    private val mBinder: IBinder = LocalBinder()

    var surfaceView: PortalSurfaceViewRenderer? = null
    var surfaceHolder: SurfaceHolder? = null
    /**
     * This is true only between a successful startPreview and the next stopPreview, and both
     * methods check it before acting.
     */
    var previewing = false
    var camera: Camera? = null
    private var serviceCallbacks: PresenterFaceServiceCallback? = null
    /**
     * Handler() with no looper argument binds to the thread that creates the service, so the
     * delayed start runs on that thread.
     */
    private val mHandler = Handler()


    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    inner class LocalBinder : Binder() {
        val service: PresenterFaceService
            get() = this@PresenterFaceService
    }

    override fun onCreate() {
        super.onCreate()
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.presenter_face_service, null)
        val scale = resources.displayMetrics.density

        // Converts dp to px with rounding. At density 2.75, the width is 65*2.75+0.5 = 179.25,
        // which becomes 179, and the height is 80*2.75+0.5 = 220.5, which becomes 220.
        val dpWidthInPx = (65 * scale + 0.5f).toInt()
        val dpHeightInPx = (80 * scale + 0.5f).toInt()

        Log.e("PresenterFaceServic", "HEight_width$dpHeightInPx" + "__" + dpWidthInPx)
        Toast.makeText(this, "HEight_width$dpHeightInPx" + "__" + dpWidthInPx, Toast.LENGTH_LONG)
            .show()

        // FLAG_NOT_FOCUSABLE keeps key input going to the window behind the overlay. The choice of
        // window type follows the same API 26 split as in other overlays.
        params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams(
                dpWidthInPx,
                dpHeightInPx,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        } else {
            WindowManager.LayoutParams(
                dpWidthInPx,
                dpHeightInPx,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        }
        // Pins the fixed-size window to the top-left corner.
        params!!.gravity = Gravity.TOP or Gravity.LEFT

        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        mWindowManager!!.addView(mFloatingView, params)

        initSurfaceView()

        // The start is deferred by 1000 ms. onDestroy removes this pending post, so it cannot open
        // the camera after teardown.
        mHandler.postDelayed({
            startPreview()
        }, 1000)
    }

    private fun initSurfaceView() {
        Logger.d(TAG, "initSurfaceView()")
        surfaceView = mFloatingView.findViewById(R.id.surfaceview)
        surfaceView?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        surfaceHolder = surfaceView?.holder
        surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

    private fun startPreview() {
        if (!previewing) {
            // If no front-facing camera exists, this is null, nothing else happens and previewing
            // stays false.
            camera = frontCameraId()?.let { Camera.open(it) }
            if (camera != null) {

                // Rotates the preview by 90 degrees for display in portrait orientation.
                camera!!.setDisplayOrientation(90)
                try {
                    camera!!.setPreviewDisplay(surfaceHolder)
                    camera!!.startPreview()

                    previewing = true
                    Logger.d(TAG, "startPreview() preview started:")
                } catch (e: IOException) {
                    Logger.d(
                        TAG,
                        "Just a stack trace, nothing to worry about" + e.message
                    )
                    Logger.d(TAG, "startPreview() IOException error : " + e.message)
                    // On failure the camera is released and cleared, and previewing stays false.
                    camera!!.release()
                    camera = null
                }

            }
        }
    }

    private fun frontCameraId(): Int? {
        val info = Camera.CameraInfo()
        // Scans camera ids from 0 upward and returns the first front-facing one, reusing a single
        // CameraInfo for every query.
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id
        }
        return null
    }

    private fun stopPreview() {
        // Both conditions must hold. Otherwise only a log line is written and the camera state
        // stays unchanged.
        if (camera != null && previewing) {
            Logger.d(TAG, "stopPreview stopped")
            camera!!.stopPreview()
            camera!!.release()
            camera = null
            previewing = false


        } else {
            Logger.d(TAG, "stopPreview not stopped")
        }
    }


    fun setCallbacks(callbacks: PresenterFaceServiceCallback?) {
        serviceCallbacks = callbacks
    }

    interface PresenterFaceServiceCallback {
        fun stopSelfPresenterFaceService()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs before stopPreview, so a start that is still pending cannot reopen the camera after
        // it has been released.
        mHandler.removeCallbacksAndMessages(null)
        stopPreview()
        // The isInitialized check skips removeView when onCreate did not get as far as inflating
        // the view.
        if (::mFloatingView.isInitialized) mWindowManager!!.removeView(mFloatingView)
    }
}
