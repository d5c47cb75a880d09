/*
 * Holds a lambda that returns the fixed text "Please unblock"; it must be invoked to obtain the
 * string.
 */
package com.obvaza.android.app.ui.fragment

internal val ChatMessagesPleaseUnblock = {
    "Please unblock"
}
