/*
 * Defines an empty click listener; the left-swipe showcase passes it to onClick, so taps there run
 * no code of its own.
 */
package com.obvaza.android.app.ui.fragment

import android.view.View

internal val ChatMessagesShowcaseClickListener = View.OnClickListener {

}
