/*
 * Success handler for the save-portal-chat request; it only logs the full response under the
 * broadcaster tag and ignores status and message.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

class SavePortalChatHandler : StringRequestHandler() {
    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        Logger.d(BroadCasterActivity.TAG,"savePortalChatAPI :: response :: $fullResponse")
    }
}
