/*
 * Feeds each touch to the holder's gestureDetector, which must already be set; its result is
 * returned as consumed or not.
 */
package com.obvaza.android.app.ui.adapter

import android.view.MotionEvent
import android.view.View

internal class VideoHolderGestureTouchListener(private val holder: SingleMediaListAdapter.VideoHolder) :
    View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return holder.gestureDetector!!.onTouchEvent(event)
    }
}
