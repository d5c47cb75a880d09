/*
 * Posts WebRTC statistics as a string map after adding the access token, and runs the call through
 * a new RetrofitHelper. The anonymous handler passes most callbacks to the caller's handler, but
 * the three-argument onFailure calls the base class implementation instead. Unlike the other
 * helpers, the method has no @JvmStatic, so Java code must call it through
 * SaveWebRTCStatAPI.Companion.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * This is used to perform WebRTC Stat related operations
 * like SAVE_WEBRTC_STAT operation.
 */
class SaveWebRTCStatAPI private constructor() {

    /**
     * Makes instantiation fail even through reflection on the private constructor.
     */
    init {
        throw IllegalStateException("Utility class")
    }

    companion object {

        /**
         * This method is used to call SAVE_WEBRTC_STAT  API
         */
        fun callSaveWebRTCStats(context: Context, hashMap: HashMap<String, String>, requestHandler: RetrofitHelper.StringRequestHandler) {
            // adding access token
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)

            // hashMap is the caller's own map, so the token written above stays in it and replaces
            // any AccessToken entry that was already there.
            val httpsAPI = ApiClient.client.create(APIInterface::class.java)
            val objectCall = httpsAPI.postWebRTCStatistic(hashMap)

            // Constructor
            val retrofitHelper = RetrofitHelper(context)
            retrofitHelper.callAPI(objectCall, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    requestHandler.onSuccess(fullResponse, status, message)
                }

                override fun onResponseError(message: String) {
                    requestHandler.onResponseError(message)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    requestHandler.onFailure(call, t)
                }

                // This overload is overridden but only defers to the base class, so the caller's
                // handler is never called from it here.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                    super.onFailure(call, t, isRequestCancel)
                }

                override fun onException(exception: String) {
                    requestHandler.onException(exception)
                }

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
