/*
 * Defines a click listener with an empty body, so clicks routed to it do nothing.
 */
package com.obvaza.android.app.ui.fragment

import android.view.View

internal val ChatMessagesRightSwipeShowcaseClickListener = View.OnClickListener {

}
