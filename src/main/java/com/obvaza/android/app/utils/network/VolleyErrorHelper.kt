/*
 * Turns a network failure into a message for the user. Timeouts and unreachable hosts map to
 * string resources; any other error gives its own message or, if that is null, its class name.
 */
package com.obvaza.android.app.utils.network

import android.content.Context
import com.obvaza.android.app.R
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object VolleyErrorHelper {
    fun getMessage(error: Throwable, context: Context): String = when (error) {
        is SocketTimeoutException -> context.getString(R.string.internetIsSlow)
        is UnknownHostException, is ConnectException -> context.getString(R.string.noInternetConnection)
        else -> error.message ?: error.javaClass.simpleName
    }
}
