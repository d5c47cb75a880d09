/*
 * Lets the user drag a view around the screen. ACTION_DOWN stores the raw finger position in lastX
 * and lastY. Each ACTION_MOVE shifts the view by the offset since the last event, clamps it to
 * PortalApp.screenWidth and screenHeight, applies it with layout and stores the new position.
 * Every call is logged at start and end through ErrorHandler.
 */
package com.obvaza.android.app.video_call

import android.view.MotionEvent
import android.view.View
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp

internal class GroupVideoCallTouchListener : View.OnTouchListener {

    private var lastX:Int = 0
    private var lastY:Int = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        var methodname = "onTouch"
        var classname = javaClass.simpleName
        ErrorHandler.errorLog(GroupVideoCallActivity.instance, methodname, classname, "onTouch  start")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX.toInt() - lastX
                val dy = event.rawY.toInt() - lastY

                var left = v.left + dx
                var top = v.top + dy
                var right = v.right + dx
                var bottom = v.bottom + dy
                // Keep the dragged view inside the screen bounds.
                if (left < 0) {
                    // Example: left 10, width 100 and dx -30 give left -20, so the view is pinned
                    // at left 0, right 100.
                    left = 0
                    right = left + v.width
                }
                if (right > PortalApp.screenWidth) {
                    right = PortalApp.screenWidth
                    left = right - v.width
                }
                if (top < 0) {
                    top = 0
                    bottom = top + v.height
                }
                if (bottom > PortalApp.screenHeight) {
                    bottom = PortalApp.screenHeight
                    top = bottom - v.height
                }
                v.layout(left, top, right, bottom)
                // The finger position is saved even when clamping held the view back, so movement
                // past an edge is dropped rather than stored up.
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
            }
        }
        ErrorHandler.errorLog(GroupVideoCallActivity.instance, methodname, classname, "onTouch  end")
        // Returning true consumes the event, so the rest of the gesture after ACTION_DOWN keeps
        // coming to this listener.
        return true
    }
}
