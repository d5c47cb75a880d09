/*
 * Thin wrappers over android.util.Log that accept any object and log its toString(), so a null
 * message is logged as the text "null".
 */
package com.obvaza.android.app.utils

import android.util.Log

object Logger {
    const val TAG = "Obvaza"

    @JvmStatic
    fun d(tag: String?, msg: Any?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun e(tag: String?, msg: Any?) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String?, msg: Any?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun w(tag: String?, msg: Any?) {
        Log.w(tag, msg.toString())
    }
}
