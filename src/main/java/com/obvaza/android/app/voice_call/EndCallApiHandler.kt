/*
 * Handles the end-call request's reply by logging the full response at debug level. The status and
 * message are ignored.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

internal class EndCallApiHandler : StringRequestHandler() {

    override fun onSuccess(fullResponse: String, status: Boolean, message: String) =
        Logger.d(AudioCallActivity.TAG, "endAudioCallRequestAPI :: full/Response :: $fullResponse")
}
