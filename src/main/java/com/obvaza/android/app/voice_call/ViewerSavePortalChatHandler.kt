package com.obvaza.android.app.voice_call

import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

/**
 * Only logs the raw response of the chat save request; status and message are not checked.
 */
internal class ViewerSavePortalChatHandler : StringRequestHandler() {

    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        Logger.d(ViewerActivityRTMP.TAG, "savePortalChatAPI :: response :: $fullResponse")
    }
}
