/*
 * A success handler whose onSuccess is empty, so the response, status and message are all
 * discarded.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

class SendAudioCallNotificationHandler internal constructor() : RetrofitHelper.StringRequestHandler() {

    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
    }
}
