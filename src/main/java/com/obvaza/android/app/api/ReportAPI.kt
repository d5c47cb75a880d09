/*
 * Sends a crash report as a multipart request, adding time zone, connectivity and location values
 * to the header map returned by AppUtils before the call is built. The Retrofit call goes to a new
 * RetrofitHelper, and an anonymous StringRequestHandler passes each callback it overrides
 * unchanged to the caller's handler. The class cannot be instantiated, and its single entry point
 * lives in the companion object.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import java.util.TimeZone

/**
 * This is used to perform Report operations
 * like REPORTAUTO_USER_CRASH operation.
 */
class ReportAPI private constructor() {

    /**
     * With the private constructor, this makes even reflective instantiation fail, so the class is
     * reached only through its companion.
     */
    init {
        throw IllegalStateException("Utility class")
    }

    companion object {

        /**
         * This method is used to call Report REPORTAUTO_USER_CRASH  API
         */
        @JvmStatic
        fun reportUserCrashAPI(context: Context,
                               hashMap: Map<String, RequestBody>,
                               body: List<MultipartBody.Part>,
                               parts: MultipartBody.Part?,
                               requestHandler: RetrofitHelper.StringRequestHandler) {

            val tz = TimeZone.getDefault()
            val timeZone = tz.id
            // The returned map must be mutable because the next three lines write into it, and
            // these keys replace any entries of the same name already there.
            val data = AppUtils.getRequestBodyHeaderParams()
            data["TimeZone"] = timeZone
            data["DataConnection"] = NetworkUtil.getConnectivityStatus(context).toString()
            data["Location"] = AppUtils.getLatLong(context)
            val httpsAPI = ApiClient.client.create(APIInterface::class.java)
            // Creating a Retrofit Call sends nothing at this point; the Call is only handed to
            // callAPI below.
            val objectCall = httpsAPI.crashReport(data, hashMap, body, parts)
            // Constructor
            val retrofitHelper = RetrofitHelper(context)
            retrofitHelper.callAPI(objectCall, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    requestHandler.onSuccess(fullResponse, status, message)
                }

                override fun onResponseError(message: String) {
                    requestHandler.onResponseError(message)
                }

                // The cancellation flag is passed through, while onException is not overridden
                // here, so the base handler's version applies to it.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                    requestHandler.onFailure(call, t, isRequestCancel)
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
