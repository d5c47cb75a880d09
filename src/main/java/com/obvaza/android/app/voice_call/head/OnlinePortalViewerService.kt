/*
 * Shows a floating overlay window in the bottom-start corner of the screen that lists viewers in a
 * vertical RecyclerView, and runs as a bound service. onCreate inflates the layout, adds it to the
 * WindowManager and sets up the list with an adapter over a still-null list. onBind then builds a
 * new adapter from the list carried in the binding intent. Clients reach the instance through
 * LocalBinder and register a PortalViewerCallback, so the close button can ask them to stop the
 * service. onDestroy removes the overlay again.
 */
package com.obvaza.android.app.voice_call.head

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ViewerModal
import com.obvaza.android.app.ui.adapter.PortalOnlineViewerAdapter
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration

class OnlinePortalViewerService : Service() {
    private val TAG = OnlinePortalViewerService::class.java.simpleName
    private var mWindowManager: WindowManager? = null
    private lateinit var mFloatingView: View
    private var params: WindowManager.LayoutParams? = null
    /**
     * Every onBind returns this binder, so clients in the same process can get this service
     * instance directly.
     */
    private val mBinder: IBinder = LocalBinder()

    private var portalOnlineViewerAdapter: PortalOnlineViewerAdapter? = null
    private lateinit var recyclerPortalViewerList : RecyclerView
    /**
     * Stays null until a bind intent carries "viewerBean", so the adapter created in onCreate
     * receives null.
     */
    private var viewersArrayList: ArrayList<ViewerModal>? = null
    /**
     * Set by the bound client through setCallbacks; while it is null, the close button does
     * nothing.
     */
    private var serviceCallbacks: PortalViewerCallback? = null

    override fun onBind(intent: Intent): IBinder? {
        if (intent.hasExtra("viewerBean")) {
            if (null == viewersArrayList) {
                viewersArrayList = ArrayList()
            }

            // The extra is cast unchecked, so a serializable value of another type throws
            // ClassCastException here.
            viewersArrayList = intent.getSerializableExtra("viewerBean") as ArrayList<ViewerModal>
            // A fresh adapter is built instead of updating the old one, so the list shown is
            // exactly the one from this intent.
            portalOnlineViewerAdapter = PortalOnlineViewerAdapter(this, viewersArrayList)
            recyclerPortalViewerList.adapter = portalOnlineViewerAdapter
        }
        return mBinder
    }

    inner class LocalBinder : Binder() {
        val service: OnlinePortalViewerService
            get() = this@OnlinePortalViewerService
    }

    override fun onCreate() {
        super.onCreate()
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.portal_viewer_list, null)

        // API 26 and above need TYPE_APPLICATION_OVERLAY for app overlays, while older versions
        // use TYPE_PHONE. FLAG_NOT_TOUCH_MODAL lets touches outside the window reach whatever lies
        // behind it.
        params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
            )
        } else {
            WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
            )
        }
        params!!.gravity = Gravity.START or Gravity.BOTTOM

        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // Adding an overlay of these types requires the draw-over-other-apps permission; without
        // it, addView throws.
        mWindowManager!!.addView(mFloatingView, params)

        recyclerPortalViewerList = mFloatingView.findViewById(R.id.recyclerPortalViewerList)
        val mLayoutManager = LinearLayoutManager(this)
        recyclerPortalViewerList.layoutManager = mLayoutManager
        // stackFromEnd fills the list from the bottom, so the last items sit next to the window's
        // bottom-anchored edge.
        mLayoutManager.stackFromEnd = true
        val decorator = resources.getDimension(R.dimen._10sdp).toInt()
        // The spacing between items is the _10sdp dimension converted to whole pixels.
        recyclerPortalViewerList.addItemDecoration(EqualSpacingItemDecoration(decorator, LinearLayoutManager.VERTICAL))
        portalOnlineViewerAdapter = PortalOnlineViewerAdapter(this, viewersArrayList)
        recyclerPortalViewerList.adapter = portalOnlineViewerAdapter

        val btnClose: ImageView = mFloatingView.findViewById(R.id.imgCloseChat)
        // The close button does not stop the service itself; it delegates to the registered
        // client.
        btnClose.setOnClickListener {
            if (null != serviceCallbacks) {
                serviceCallbacks!!.stopSelfPortalViewerService()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the overlay added in onCreate, so the window does not outlive the service.
        if (mFloatingView != null) mWindowManager!!.removeView(mFloatingView)
    }

    fun setCallbacks(callbacks: PortalViewerCallback?) {
        serviceCallbacks = callbacks
    }

    interface PortalViewerCallback {
        fun stopSelfPortalViewerService()
    }
}
