/*
 * Rx action that reports a captured presenter error: it writes a user-log entry, handles one
 * specific message specially, and always toasts the error message.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils
import rx.functions.Action1

internal class PresenterErrorAction(private val listener: ViewerServiceCallbacks, private val e: Exception) : Action1<Any?> {

    override fun call(o: Any?) {
        AppUtils.callInsertUserLogAPI((listener.activity), "ERROR", "View Portal Streaming screen", "Portal streaming view", "Error wile streaming portal. onPresenterError() . Error - " + e.message, "")
        // A null message compares false, so only the text "unknown scheme: null", in any case,
        // shows the admin error and unchecks the front-camera switch.
        if (e.message.equals("unknown scheme: null", true)) {
            listener.activity.showToast(listener.activity.resources.getString(R.string.ADMIN_ERROR))
            listener.activity.switchFrontCamera!!.isChecked = false
        }


        listener.activity.logAndToast(e.message)
    }
}
