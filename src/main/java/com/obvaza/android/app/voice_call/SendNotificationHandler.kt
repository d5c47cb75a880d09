/*
 * Success handler for the notification request; it logs the status flag and the full response and
 * takes no other action.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

class SendNotificationHandler : RetrofitHelper.StringRequestHandler() {
    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        Logger.d("NotificationStatus", "$status Response $fullResponse")
    }
}
