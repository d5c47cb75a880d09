/*
 * Sends the caller's key-value map to the editReminder endpoint and relays the outcome. A Retrofit
 * call is built from ApiClient's client and APIInterface, then handed to RetrofitHelper, whose
 * callbacks are wrapped by an adapter that forwards each one to the caller's handler.
 */
package com.obvaza.android.app.newdesign.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call

object EditReminderApi {
    @JvmStatic
    fun editReminderEventist(
        context: Context,
        hashMap: Map<String, String>,
        requestHandler: RetrofitHelper.StringRequestHandler
    ) {
        // A fresh APIInterface proxy is created on every call, and the map goes to editReminder
        // exactly as passed, with nothing added.
        val call = ApiClient
            .getClient()
            .create(APIInterface::class.java)
            .editReminder(hashMap)
        RetrofitHelper(context)
            .callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    // Only the success path hides the progress dialog before forwarding; the
                    // error, failure and connectivity callbacks leave it as it is.
                    AppUtils.hideProgressDialog()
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
            })
    }
}
