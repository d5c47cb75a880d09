/*
 * Sends an update of the user's details: the access token is added to the caller's map, the map
 * goes to the updateUserDetail endpoint, and RetrofitHelper's callbacks are forwarded one to one
 * to the caller's handler. The class cannot be instantiated, because its init block throws, so the
 * work is reached through the companion's static method.
 */
package com.obvaza.android.app.newdesign.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call
import java.util.HashMap

class UpdateUserInfoRequestAPI private constructor() {
    companion object {
        @JvmStatic
        fun updateUserDetailRequestAPI(
            context: Context,
            hashMap: HashMap<String, String>,
            requestHandler: StringRequestHandler
        ) {
            // Writes into the caller's own HashMap, so the map keeps the AccessToken entry after
            // the call, and any AccessToken value already in it is overwritten.
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)
            val call = ApiClient
                .getClient()
                .create(APIInterface::class.java)
                .updateUserDetail(hashMap)
            RetrofitHelper(context)
                .callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                    // Unlike EditReminderApi, this adapter hides no progress dialog on any path.
                    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                        requestHandler.onSuccess(fullResponse, status, message)
                    }

                    override fun onResponseError(message: String) {
                        requestHandler.onResponseError(message)
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        requestHandler.onFailure(call, t)
                    }

                    override fun isInternetConnected(isInternetConnected: Boolean) {
                        requestHandler.isInternetConnected(isInternetConnected)
                    }

                    // The adapter also forwards the speed hook, which the caller's handler ignores
                    // unless it overrides isInternetFast.
                    override fun isInternetFast(isInternetFast: Boolean) {
                        requestHandler.isInternetFast(isInternetFast)
                    }
                })
        }
    }

    /**
     * These callbacks have empty default bodies and are open, so subclasses may override any of
     * them; only onSuccess must be implemented.
     */
    abstract class StringRequestHandler {
        abstract fun onSuccess(fullResponse: String, status: Boolean, message: String)
        open fun onResponseError(message: String) {}
        open fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
        open fun isInternetConnected(isInternetConnected: Boolean) {}
        open fun isInternetFast(isInternetFast: Boolean) {}
    }

    init {
        throw IllegalStateException("Utility class")
    }
}
