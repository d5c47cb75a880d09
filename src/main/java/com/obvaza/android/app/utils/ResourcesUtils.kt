/*
 * Holds a fixed English message as a compile-time constant instead of a string resource, so it is
 * not translated.
 */
package com.obvaza.android.app.utils

object ResourcesUtils {
    const val getPleaseUnlock = "Please unlock"
}
