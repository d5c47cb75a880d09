/*
 * Reports the end of a one-to-one audio call to the server and records the outcome in a custom
 * log. The access token is added to the caller's map, and the call is built from APIInterface and
 * run by RetrofitHelper. Success, response error and failure are each forwarded to the caller's
 * handler and then logged with the stored user ID, display name and device info. The two internet
 * checks are forwarded without any logging.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * This class cannot be instantiated, because the private constructor runs an init block that
 * always throws.
 */
class EndAudioCallAPI private constructor() {

    init {
        throw IllegalStateException("Utility class")
    }

    companion object {

        /**
         * Public tag passed as the source name in each log entry below.
         */
        val TAG = EndAudioCallAPI::class.java.simpleName

        @JvmStatic
        fun endAudioCallRequestAPI(
            context: Context,
            hashMap: HashMap<String, String>,
            requestHandler: StringRequestHandler
        ) {
            // Mutates the caller's map, replacing any AccessToken it already held.
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)

            val call = ApiClient.getClient().create(APIInterface::class.java)
                .endAudioCallOP(hashMap)

            // A fresh RetrofitHelper is made for each request, from the same context the log
            // entries read preferences from.
            RetrofitHelper(context).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                // Forwarding happens before logging, so if the caller's handler throws, the log
                // entry is not written.
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    requestHandler.onSuccess(fullResponse, status, message)
                    AppUtils.fabricCustomLog(
                            context,
                            "One to One Audio Call",
                            "Audio Call End",
                            TAG,
                            "SUCCESS",
                            PreferenceManager.getIntPreference(context, "userID").toString(),
                            PreferenceManager.getStringPreference(context, "displayName"),
                            "Audio call ended successfully",AppUtils.deviceInfo())
                }

                override fun onResponseError(message: String) {
                    requestHandler.onResponseError(message)
                    // Unlike the success entry, the logged text here is the server's error message
                    // rather than a fixed sentence.
                    AppUtils.fabricCustomLog(
                            context,
                            "One to One Audio Call",
                            "Audio call error",
                            TAG,
                            "ERROR",
                            PreferenceManager.getIntPreference(context, "userID").toString(),
                            PreferenceManager.getStringPreference(context, "displayName"),
                            message,AppUtils.deviceInfo())
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // The caller is notified before logging. The log text is the throwable's
                    // message, or its string form when it carries no message.
                    requestHandler.onFailure(call, t)
                    AppUtils.fabricCustomLog(context,
                            "One to One Audio Call",
                            "Audio call Failure",
                            TAG,
                            "FAILURE",
                            PreferenceManager.getIntPreference(
                                    context,
                                    "userID"
                            ).toString(),
                            PreferenceManager.getStringPreference(
                                    context,
                                    "displayName"
                            ),
                            t.message ?: t.toString(), AppUtils.deviceInfo()
                    )
                }

                // Connectivity and speed signals go only to the caller, and neither is logged.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    requestHandler.isInternetConnected(isInternetConnected)
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    requestHandler.isInternetFast(isInternetFast)
                }
            })
        }

    }
}
