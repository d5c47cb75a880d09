/*
 * Uploads a chat payload as multipart fields plus an optional file part, and adds no access token
 * or header values of its own. The request is run by a new RetrofitHelper, and an anonymous
 * StringRequestHandler forwards every callback it overrides straight to the caller's handler.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

class SavePortalChatAPI private constructor() {

    /**
     * Makes even reflective instantiation fail, so only the companion's static method is used.
     */
    init {
        throw IllegalStateException("Utility class")
    }

    companion object {
        /**
         * api to send chat payload
         */
        @JvmStatic
        fun savePortalChatAPI(context: Context, hashMap: Map<String, RequestBody>,
                              body: MultipartBody.Part?,
                              requestHandler: StringRequestHandler) {
            val httpsAPI = ApiClient.client.create(APIInterface::class.java)
            // The nullable body and the field map are handed to savePortalChat unchanged, and
            // neither is copied or modified here.
            val objectCall = httpsAPI.savePortalChat(hashMap, body)
            val retrofitHelper = RetrofitHelper(context)
            retrofitHelper.callAPI(objectCall, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    requestHandler.onSuccess(fullResponse, status, message)
                }

                override fun onResponseError(message: String) {
                    requestHandler.onResponseError(message)
                }

                // The failure callback without a cancellation flag and onException are both
                // relayed, as in the gallery-post helper and not as in ReportAPI.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    requestHandler.onFailure(call, t)
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    requestHandler.isInternetConnected(isInternetConnected)
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    requestHandler.isInternetFast(isInternetFast)
                }

                override fun onException(exception: String) {
                    requestHandler.onException(exception)
                }
            })
        }
    }
}
