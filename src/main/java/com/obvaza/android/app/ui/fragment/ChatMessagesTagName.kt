/*
 * Holds a lambda returning ChatMessagesFragment's simple class name; it must be invoked to obtain
 * the tag string.
 */
package com.obvaza.android.app.ui.fragment

internal val ChatMessagesTagName = {
    ChatMessagesFragment::class.java.simpleName
}
