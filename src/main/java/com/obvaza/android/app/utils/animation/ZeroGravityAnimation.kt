/*
 * Configure count, scalingFactor, the two directions and image (a drawable resource id), then call
 * play. For each copy, play adds an ImageView of the scaled intrinsic size to the parent at a
 * random x on the origin edge. It then animates the view to a random x on the destination edge
 * while fading it out, with starts staggered by 150 ms. Every view removes itself when its
 * animation ends.
 */
package com.obvaza.android.app.utils.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import java.util.Random

/**
 * Flies count copies of an image across the parent, from a random point on one edge to a random
 * point on the other, fading out on the way; each copy is removed when it lands.
 */
class ZeroGravityAnimation {
    var count = 1
    var scalingFactor = 1f
    var originationDirection = Direction.BOTTOM
    var destinationDirection = Direction.TOP
    var image = 0
    private val random = Random()

    fun play(activity: Activity, ottParent: ViewGroup?) {
        // A null parent falls back to the activity's content view; if that is missing too, nothing
        // is played.
        val parent: ViewGroup = ottParent ?: activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val drawable = activity.resources.getDrawable(image, activity.theme)
        // The minimum of 1 keeps sizes positive. For example, 24 px at a factor of 0.5 gives 12,
        // while a drawable with no intrinsic width (-1) gives 1.
        val w = Math.max(1, (drawable.intrinsicWidth * scalingFactor).toInt())
        val h = Math.max(1, (drawable.intrinsicHeight * scalingFactor).toInt())
        for (i in 0 until count) {
            val view = ImageView(activity)
            // Each copy gets its own drawable from constantState, so fading one copy does not
            // change the others; the shared drawable is used only when there is no constant state.
            view.setImageDrawable(drawable.constantState?.newDrawable() ?: drawable)
            parent.addView(view, ViewGroup.LayoutParams(w, h))
            // nextInt needs a positive bound. A parent that is narrower than the image, or not
            // laid out yet (width 0), gives nextInt(1), so the copy is placed at x 0.
            view.translationX = random.nextInt(Math.max(1, parent.width - w)).toFloat()
            view.translationY = edgeY(originationDirection, parent, h)
            // Durations run from 2000 to 2999 ms, and copy i starts i×150 ms later; with 5 copies,
            // the last one starts at 600 ms.
            view.animate()
                .translationX(random.nextInt(Math.max(1, parent.width - w)).toFloat())
                .translationY(edgeY(destinationDirection, parent, h))
                .alpha(0f)
                .setStartDelay(i * 150L)
                .setDuration(2000L + random.nextInt(1000))
                .setInterpolator(DecelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Removal is posted so it runs after the animation's end callback has
                        // returned.
                        parent.post { parent.removeView(view) }
                    }
                })
        }
    }

    /**
     * TOP places the view one image height above the parent, fully hidden; BOTTOM places it at the
     * parent's bottom edge, just below the visible area.
     */
    private fun edgeY(direction: Direction, parent: ViewGroup, h: Int): Float =
        if (direction == Direction.TOP) -h.toFloat() else parent.height.toFloat()
}
