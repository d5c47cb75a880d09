/*
 * Hands every touch on a video row to the holder's gestureDetector, whose result decides whether
 * the event is consumed.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.MotionEvent
import android.view.View

class VideoHolderTouchListener  (private val holder: SearchGalleryModuleAdapter.VideoHolder)  :
    View.OnTouchListener {
    override fun onTouch(
        v: View,
        event: MotionEvent,
    ): Boolean {

        // This throws if gestureDetector is still null.
        return holder.gestureDetector!!.onTouchEvent(event)
    }
}
