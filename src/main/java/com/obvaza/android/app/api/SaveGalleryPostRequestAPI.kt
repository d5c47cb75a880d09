/*
 * Posts a string map to the gallery-post endpoint after inserting the access token, and logs the
 * parameters without that token. The call is run by a new RetrofitHelper, whose anonymous handler
 * relays success, response error, two-argument failure, exception and connectivity callbacks to
 * the caller's handler. The caller's map is changed in place, so it still holds the token after
 * the method returns, and any AccessToken entry it already had is replaced.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * This is used to perform Message Save operations
 * like SAVE_GALLERY_POST operation.
 */
class SaveGalleryPostRequestAPI private constructor() {

    init {
        throw IllegalStateException("Utility class")
    }

    companion object {

        /**
         * This method is used to call SAVE_GALLERY_POST  API
         */
        @JvmStatic
        fun saveGalleryPost(context: Context, hashMap: HashMap<String, String>, requestHandler: StringRequestHandler) {
            // adding access token
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)

            // log params, without the access token
            Logger.e("SaveGalleryPostRequestAPI", "savePostAPI :: ${hashMap.filterKeys { it != "AccessToken" }}") //log
            // Invoking the  endpoint
            val httpsAPI = ApiClient.client.create(APIInterface::class.java)
            // Retrofit's create builds a new APIInterface proxy on every invocation, and the Call
            // it returns sends nothing until it is passed to callAPI.
            val objectCall = httpsAPI.saveGalleryPost(hashMap)

            // Constructor
            val retrofitHelper = RetrofitHelper(context)
            retrofitHelper.callAPI(objectCall, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    requestHandler.onSuccess(fullResponse, status, message)
                }

                override fun onResponseError(message: String) {
                    requestHandler.onResponseError(message)
                }

                // This overrides the two-argument onFailure, unlike ReportAPI, which relays the
                // variant that carries a cancellation flag.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    requestHandler.onFailure(call, t)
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
