/*
 * Cycles the fullscreen player's resize mode from fit to zoom to fill and back to fit on each
 * click. It uses three booleans on the activity, and one of them should be true at a time. It also
 * briefly shows a label naming the mode just applied.
 */
package com.obvaza.android.app.ui.activity

import android.os.Handler
import android.view.View
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.obvaza.android.app.R

class AspectRatioClickListener(private val activity: AlbumMediaDetailActivity) : View.OnClickListener {

    /**
     * Each branch applies its mode, clears its own flag and sets the next one. It also shows the
     * icon for the next mode. If all three flags are false, no branch runs and only the label is
     * shown.
     */
    override fun onClick(view: View) {
        activity.tvRatio!!.visibility = View.VISIBLE
        if (activity.fit) {
            activity.videoFullScreenPlayer!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            activity.zoom = true
            activity.fit = false
            activity.btnRatio!!.setImageResource(R.drawable.zoom)
            activity.tvRatio!!.text = "Aspect Ratio FIT"
        } else if (activity.zoom) {
            activity.videoFullScreenPlayer!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            activity.zoom = false
            activity.fill = true
            activity.btnRatio!!.setImageResource(R.drawable.full)
            activity.tvRatio!!.text = "Aspect Ratio Zoom"
        } else if (activity.fill) {
            activity.videoFullScreenPlayer!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            activity.fill = false
            activity.fit = true
            activity.tvRatio!!.text = "Aspect Ratio FILL"
            activity.btnRatio!!.setImageResource(R.drawable.fit)
        }
        // The no-argument Handler posts to the calling thread's looper. It hides the label after
        // 1500 ms.
        Handler().postDelayed({ activity.tvRatio!!.visibility = View.GONE }, 1500)
    }
}
