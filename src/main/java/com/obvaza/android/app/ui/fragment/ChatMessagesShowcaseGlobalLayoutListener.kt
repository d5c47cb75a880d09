/*
 * Runs the chat list's one-time left-swipe tutorial once the first row has been laid out. On every
 * global layout pass it checks fragment.isShown and the adapter, and it acts only when the first
 * child view exists. It slides that row open, shows a TutoShowcase circle over the left-swipe
 * panel, then sets isShown so that later passes skip. Dismissing the showcase goes to
 * ChatMessagesShowcaseListener, which closes the row and moves on to the right-swipe tutorial.
 */
package com.obvaza.android.app.ui.fragment

import android.animation.ObjectAnimator
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import com.github.florent37.tutoshowcase.TutoShowcase
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.widget.SwipeLayout

class ChatMessagesShowcaseGlobalLayoutListener(internal val fragment: ChatMessagesFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {

        if (!fragment.isShown && fragment.chatMemberAdapter != null) {
            // Uses the first visible child, and waits for a later layout pass until it has been placed.
            if (fragment.chatMemberAdapter!!.itemCount > 0 && fragment.recyclerChatMember?.getChildAt(0) != null) {
                //swipeLayout
                val swipeLayout1 = fragment.recyclerChatMember?.getChildAt(0)!!.findViewById<SwipeLayout>(R.id.swipe_layout);
                //right_lay
                val rightLay = fragment.recyclerChatMember?.getChildAt(0)?.findViewById<LinearLayout>(R.id.ll_left_swipe);
                // The row's ll_chat1_layout is handed to the dismiss listener, which uses its
                // width to close the row again.
                val rightLay2 = fragment.recyclerChatMember?.getChildAt(0)?.findViewById<LinearLayout>(R.id.ll_chat1_layout);
                //open left side swipe
                val valueAnimator = ObjectAnimator()
                valueAnimator.target = swipeLayout1
                valueAnimator.propertyName = "offset"
                valueAnimator.interpolator = LinearInterpolator()
                // The "offset" property makes ObjectAnimator drive SwipeLayout's offset setter.
                // Animating to the ll_left_swipe width, e.g. 200 px, slides the row fully open in
                // 100 ms at linear speed.
                valueAnimator.setIntValues(rightLay!!.width)
                valueAnimator.duration = 100
                valueAnimator.start()
                //show
                TutoShowcase.from(fragment.requireActivity())
                        .setListener(
                                ChatMessagesShowcaseListener(this, swipeLayout1, rightLay2)
                        )
                        .setContentView(R.layout.tuto_showcase_chat_leftswipe)
                        .setFitsSystemWindows(true)
                        .on(rightLay)
                        .addCircle(4f).withBorder()
                        .onClick(
                                ChatMessagesShowcaseClickListener
                        )
                        .show()
                // The flag is set only after show(), and it alone keeps later layout passes from
                // replaying the tutorial.
                fragment.isShown = true
            }
        }
    }

}
