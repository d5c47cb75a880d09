/*
 * Shows or hides the presenter's front-camera picture-in-picture view when an XMPP message
 * arrives. If isPresenterFrontPIP is true, it waits 500 ms, creates a PresenterFaceViewer named
 * "PF_" plus the presenter name on one surface view, and makes that view visible. Otherwise it
 * clears isPresenterCameraOn, hides all four surface views and disconnects any existing face
 * viewer.
 */
package com.obvaza.android.app.voice_call

import android.os.Handler
import android.view.View
import com.obvaza.android.app.PresenterFaceViewer
import com.obvaza.android.app.voice_call.utils.XMPPMessageResponse
import rx.functions.Action1

internal class PresenterFrontPipHandler(private val viewer: ViewerActivityRTMP, private val xmppMessageResponse: XMPPMessageResponse?) : Action1<Any> {

    override fun call(`object`: Any?) {
        // The !! throws if the response or its flag is null, so a missing response is not treated
        // as "off".
        if (xmppMessageResponse?.isPresenterFrontPIP!!) {
            // RTMP with variationNo 7 uses the Live view, and RTMP with any other number uses
            // LiveNormal. Non-RTMP uses FaceNormal and is the only branch that sets
            // isPresenterCameraOn.
            if (viewer.displayUsingRTMP) {
                Handler().postDelayed({
                    // Variation 7 uses the live renderer, the others the live normal one
                    if (viewer.variationNo == 7) {
                        val renderer = viewer.vGLSurfaceViewPresenterFaceLive
                        // myUserId must be non-null when the delayed block runs, not when it is
                        // posted.
                        viewer.presenterFaceViewer = PresenterFaceViewer(viewer, "PF_" + viewer.presenterName, renderer, viewer.myUserId!!)
                        renderer?.visibility = View.VISIBLE
                    } else {
                        val renderer = viewer.vGLSurfaceViewPresenterFaceLiveNormal
                        viewer.presenterFaceViewer = PresenterFaceViewer(viewer, "PF_" + viewer.presenterName, renderer, viewer.myUserId!!)
                        renderer?.visibility = View.VISIBLE
                    }
                }, 500)
            } else {
                Handler().postDelayed({
                    viewer.isPresenterCameraOn = true
                    val renderer = viewer.vGLSurfaceViewPresenterFaceNormal
                    viewer.presenterFaceViewer = PresenterFaceViewer(viewer, "PF_" + viewer.presenterName, renderer, viewer.myUserId!!)
                    renderer?.visibility = View.VISIBLE
                }, 500)
            }
            return
        }
        viewer.isPresenterCameraOn = false
        // vGLSurfaceViewPresenterFace is hidden too, although no show branch uses it.
        viewer.vGLSurfaceViewPresenterFace?.visibility = View.GONE
        viewer.vGLSurfaceViewPresenterFaceNormal?.visibility = View.GONE
        viewer.vGLSurfaceViewPresenterFaceLive?.visibility = View.GONE
        viewer.vGLSurfaceViewPresenterFaceLiveNormal?.visibility = View.GONE
        // A show replaces presenterFaceViewer without disconnecting the old one; only this path
        // disconnects before clearing.
        if (viewer.presenterFaceViewer != null) {
            viewer.presenterFaceViewer?.disConnectAll()
            viewer.presenterFaceViewer = null
        }
    }
}
