/*
 * Routes every touch on a VideoHolder row to the holder's gesture detector and returns its result
 * as the consumed flag.
 */
package com.obvaza.android.app.ui.adapter

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

internal class GalleryVideoHolderGestureTouchListener(private val holder: GalleryListAdapter.VideoHolder) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // gestureDetector must be set before the first touch, or the !! throws.
        return holder.gestureDetector!!.onTouchEvent(event)
    }
}
