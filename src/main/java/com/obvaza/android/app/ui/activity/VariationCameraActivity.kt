/*
 * Opens a device camera picked by the launching intent's "VariationNo" extra and shows its live
 * preview on a SurfaceView through the SurfaceHolder callbacks. onCreate opens the camera in
 * getIntentData and then registers the callback in initUIView. surfaceCreated attaches the preview
 * display, and surfaceChanged sets the rotation and starts the preview. The camera is released in
 * onPause and onDestroy, and onResume reopens it and starts the preview again. An EGL context and
 * a WebRTC renderer are also set up, and senderReceiverFace points the proxy sink at that
 * renderer. Back presses are ignored.
 */
package com.obvaza.android.app.ui.activity

import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.LinearLayout

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink

import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink

class VariationCameraActivity : ParentActivity(), SurfaceHolder.Callback {
    var mCamera: Camera? = null

    /**
     * Stays 0 unless the extra is present: 2 opens the front camera, 3 or 4 the default camera,
     * and any other value opens none.
     */
    private var variationNo: Int = 0
    /**
     * Set true whenever the "ISContinue" extra is present, whatever its value.
     */
    private var isContinue: Boolean = false

    private val videoCapturer: VideoCapturer? = null
    private var rootEglBase: EglBase? = null
    private var vGLSurfaceViewCallSenderFace: PortalSurfaceViewRenderer? = null
    private val localProxyVideoSink = ProxyVideoSink()
    private var variationName: Int = 0
    private var cameraId: Int = 0
    private val remoteSinks = ArrayList<VideoSink>()

    companion object {
        var host_sv: SurfaceView? = null
        var viewer_sv: LinearLayout? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_variation_camera)
        getIntentData()
        initUIView()


    }

    /**
     * Binds the views and registers the preview surface callback.
     */
    override fun initUIView() {
        // Kept in the companion object and replaced by the latest instance; onDestroy clears them
        // while they still hold this instance's views.
        host_sv = findViewById(R.id.host_sv) as SurfaceView?
        viewer_sv = findViewById(R.id.viewer_sv) as LinearLayout?
        vGLSurfaceViewCallSenderFace = findViewById(R.id.vGLSurfaceViewCallSenderFace) as PortalSurfaceViewRenderer?

        rootEglBase = EglBase.create()

        // The camera is already open by now, since getIntentData runs first in onCreate;
        // surfaceCreated fires later, once the surface exists.
        host_sv?.holder?.addCallback(this)
        host_sv?.holder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

    }

    fun getIntentData() {
        val intent = intent
        Logger.d("VariationNameCamera","Come")
        if (intent.hasExtra("VariationNo")) {
            variationNo = intent.getIntExtra("VariationNo", 2)
        }
        Logger.d("VariationNameCamera",""+variationNo)
        if (variationNo == 2) {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT)
        } else if (variationNo == 3 || variationNo == 4) {
            try {
                // Releases any camera this instance still holds before opening one again; if
                // opening throws, the front camera is used instead.
                releaseCameraAndPreview()
                mCamera = Camera.open()
            } catch (e: Exception) {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT)
                Logger.d("VariationNameCamera",""+e.message!!)
                e.printStackTrace()
            }

        }
        if (intent.hasExtra("ISContinue"))
            isContinue = true
    }

    private fun releaseCameraAndPreview() {
        // The preview is stopped before release; with no camera open both steps are skipped.
        mCamera?.stopPreview()
        if (mCamera != null) {
            mCamera!!.release()
            mCamera = null
        }
    }

    override fun onPause() {
        super.onPause()
        // The camera is released here so other apps can open it; onResume reopens it and
        // restarts the preview.
        releaseCameraAndPreview()
    }

    override fun onResume() {
        super.onResume()
        // Runs only after onPause released the camera; on the first start onCreate has already
        // opened it, so this is skipped.
        if (mCamera == null) {
            getIntentData()
            val holder = host_sv?.holder
            if (mCamera != null && holder != null && holder.surface.isValid) {
                // The surface survived the pause, so the holder will not fire these callbacks
                // again; calling them by hand reattaches the preview and restarts it.
                surfaceCreated(holder)
                surfaceChanged(holder, 0, 0, 0)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseCameraAndPreview()
        // Identity checks stop a closing instance from clearing views a newer instance has already
        // stored in the companion object.
        if (host_sv === findViewById<SurfaceView>(R.id.host_sv)) {
            host_sv = null
        }
        if (viewer_sv === findViewById<LinearLayout>(R.id.viewer_sv)) {
            viewer_sv = null
        }
        vGLSurfaceViewCallSenderFace!!.release()
        vGLSurfaceViewCallSenderFace = null
    }

    override fun onBackPressed() {
        // back navigation is disabled on this screen
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        val info = Camera.CameraInfo()
        // Orientation is always read for camera id 0, whichever camera was opened.
        Camera.getCameraInfo(0, info)
        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        var rotation = 0
        when (display.rotation) {
            Surface.ROTATION_0 -> rotation = 0
            Surface.ROTATION_90 -> rotation = 90
            Surface.ROTATION_180 -> rotation = 180
            Surface.ROTATION_270 -> rotation = 270
        }

        // Adding 360 keeps the value non-negative before the modulo, e.g. orientation 90 with
        // display 270 gives -180 + 360 = 180; orientation 270 with display 90 gives 180.
        var degree = (info.orientation - rotation + 360) % 360
        val parameters = mCamera!!.parameters
        parameters.setRotation(degree)
        mCamera!!.parameters = parameters

        // setRotation only affects the orientation of captured pictures; the on-screen preview is
        // fixed at 90 degrees, whatever degree was computed.
        mCamera!!.setDisplayOrientation(90)
        mCamera!!.startPreview()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // Attaches the same holder that registered this callback; a failure is only logged,
            // and the preview shows nothing.
            mCamera!!.setPreviewDisplay(host_sv!!.holder)

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.i("PREVIEW", "surfaceDestroyed")
    }

    private fun senderReceiverFace() {
        vGLSurfaceViewCallSenderFace?.visibility = View.VISIBLE
        // The renderer shares the EGL context made in initUIView, and setTarget then makes the
        // proxy sink send its frames to this view.
        vGLSurfaceViewCallSenderFace?.init(rootEglBase?.eglBaseContext, null)
        vGLSurfaceViewCallSenderFace?.scalingType =
            RendererCommon.ScalingType.SCALE_ASPECT_FIT
        vGLSurfaceViewCallSenderFace?.setEnableHardwareScaler(true /* enabled= */)
        vGLSurfaceViewCallSenderFace?.setMirror(true)
        vGLSurfaceViewCallSenderFace?.setZOrderMediaOverlay(true)
        localProxyVideoSink.setTarget(vGLSurfaceViewCallSenderFace)
    }
}
