/*
 * Returns the simple class name of ChatFragment each time it is invoked.
 */
package com.obvaza.android.app.ui.fragment

internal object ChatFragmentSimpleName : Function0<String> {
    override fun invoke(): String {
        return ChatFragment::class.java.simpleName
    }
}
