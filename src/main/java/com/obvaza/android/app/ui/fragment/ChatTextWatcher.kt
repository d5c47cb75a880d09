/*
 * Watches the chat input box and drives two behaviours on the fragment. Text beginning with "@gif"
 * shows the GIF list and asks the fragment for matching GIFs. Every edit also restarts a 1.5
 * second timer on the shared handler, whose runnable sends a stopped-typing state suited to the
 * chat type.
 */
package com.obvaza.android.app.ui.fragment

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import org.jivesoftware.smackx.chatstates.ChatState

class ChatTextWatcher(
    private val fragment: ChatFragment,
    private val chatHandler: Handler
) : TextWatcher {
    /**
     * Sends the stopped-typing chat state once the text has not changed for 1.5 seconds.
     */
    var userStoppedTyping: Runnable = Runnable {
        
        // contactType 1 sends ChatState.active as the individual user's state, and 2 sends paused
        // to the group. Any other value sends nothing.
        if (fragment.chatMemberBean!!.contactType == 1) {
            //for individual user sending stopped typing chat state
            fragment.setUserPresenceStatus(ChatState.active)
        } else if (fragment.chatMemberBean!!.contactType == 2) {
            fragment.sendMUCTypingStatus(ChatState.paused)
        }
    }

    override fun afterTextChanged(s: Editable) {
        if (s.toString().isNotEmpty()) {
            // For example, "@gifcat" shows the list and searches for "cat". Text under four
            // characters hides the list. Longer text without the prefix leaves the list's
            // visibility as it was.
            if (s.toString().length >= 4) {
                val gifTextFromEditText = s.toString()
                val requiredKey = gifTextFromEditText.substring(0, 4)
                if (requiredKey.equals("@gif", ignoreCase = true)) {
                    fragment.recyclerGif_normal?.visibility = View.VISIBLE
                    // The prefix check ignores case but replace is case-sensitive, so "@GIFcat" is
                    // searched with its prefix still in the text.
                    fragment.getGiphyGIF(
                        s.toString().replace("@gif", "", false),
                        false,
                        fragment.offset
                    )
                }
            } else {
                fragment.recyclerGif_normal?.visibility = View.GONE
            }
        }
        // A null token clears every pending callback and message on this handler, not only the
        // typing runnable, so the state is sent only after 1.5 seconds without edits.
        chatHandler.removeCallbacksAndMessages(null)
        chatHandler.postDelayed(userStoppedTyping, 1500)
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
}
