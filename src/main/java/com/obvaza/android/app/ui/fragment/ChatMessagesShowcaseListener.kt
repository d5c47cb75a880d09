/*
 * Closes the swiped row and starts the next tutorial step once the left-swipe showcase is
 * dismissed. It animates the SwipeLayout's offset over 100 ms to the negative width of the row's
 * ll_chat1_layout, so a 600 px layout gives -600. It then asks the fragment, reached through the
 * outer layout listener, to show the right-swipe showcase.
 */
package com.obvaza.android.app.ui.fragment

import android.animation.ObjectAnimator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import com.github.florent37.tutoshowcase.TutoShowcase
import com.obvaza.android.app.utils.widget.SwipeLayout

class ChatMessagesShowcaseListener(
    private val outer: ChatMessagesShowcaseGlobalLayoutListener,
    private val swipeLayout: SwipeLayout,
    private val rightLay: LinearLayout?
) :
    TutoShowcase.Listener {
    override fun onDismissed() {
        //close left side swipe
        val valueAnimator = ObjectAnimator()
        valueAnimator.target = swipeLayout
        valueAnimator.propertyName = "offset"
        valueAnimator.interpolator = LinearInterpolator()
        // The !! throws if the layout was not found in the row, because rightLay arrives nullable
        // from findViewById.
        valueAnimator.setIntValues(-rightLay!!.width)
        valueAnimator.duration = 100
        valueAnimator.start()
        //show the right-swipe showcase
        outer.fragment.showRightSwipeShowcase(rightLay, swipeLayout)
    }

}
