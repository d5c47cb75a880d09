/*
 * Fetches a user's event list through the eventList endpoint and hands the caller the EVENTLIST
 * array pulled out of the response. RetrofitHelper runs the Retrofit call, and an adapter turns
 * its plain success callback into this object's four-argument onSuccess while forwarding the other
 * callbacks unchanged.
 */
package com.obvaza.android.app.newdesign.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

object NewCalEventListApi {
    @JvmStatic
    fun getUserEventist(
        context: Context,
        hashMap: Map<String, String>,
        requestHandler: StringRequestHandler
    ) {
        val call = ApiClient
            .getClient()
            .create(APIInterface::class.java)
            .eventList(hashMap)
        RetrofitHelper(context)
            .callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    // Defaults to an empty array, which is what gets passed on when status is
                    // false or parsing throws before the assignment below.
                    var criticalDatesArray = JSONArray()
                    if (status) {
                        try {
                            val jObject = JSONObject(fullResponse)
                            val dataObject = jObject.getJSONObject("Data")
                            // Unlike getJSONObject on a missing Data key, which throws into the
                            // catch, optJSONArray does not throw when EVENTLIST is absent or is
                            // not an array.
                            criticalDatesArray =
                                dataObject.optJSONArray("EVENTLIST")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            AppUtils.hideProgressDialog()
                        }
                    }
                    // Reached on every success, including when status is false; parse errors are
                    // only printed and not reported, so callers must check status.
                    requestHandler.onSuccess(fullResponse, status, message, criticalDatesArray)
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

    abstract class StringRequestHandler {
        abstract fun onSuccess(
            fullResponse: String,
            status: Boolean,
            message: String,
            jsonArray: JSONArray?
        )

        open fun onResponseError(message: String) {}

        open fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

        open fun isInternetConnected(isInternetConnected: Boolean) {}
    }
}
