/*
 * On click, shows NewChatFragment's search field, hides its cancel button and clears the search
 * text.
 */
package com.obvaza.android.app.ui.fragment

import android.view.View

internal val ChatMessagesSearchClickListener = View.OnClickListener {
    NewChatFragment.etSearch?.visibility = View.VISIBLE
    NewChatFragment.cancelBtn?.visibility = View.GONE
    NewChatFragment.etSearch?.setText("")
}
