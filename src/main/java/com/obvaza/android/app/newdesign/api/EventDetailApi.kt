/*
 * Groups three calendar-event requests behind static entry points: one fetches an event's details
 * and decodes them into an EventDetailBean, and the others go to the createEditEvent and
 * multipleEventAddDelete endpoints. Each builds a Retrofit call from ApiClient and APIInterface
 * with the caller's map, runs it through RetrofitHelper and wraps the helper's callbacks in an
 * adapter that forwards them. Only the detail request reports through this class's own
 * StringRequestHandler, which adds the decoded bean.
 */
package com.obvaza.android.app.newdesign.api

import android.content.Context
import com.google.gson.GsonBuilder
import com.obvaza.android.app.newdesign.model.EventDetailBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

/**
 * This class cannot be instantiated: the constructor is private and the init block throws, so its
 * members are reached through the companion object.
 */
class EventDetailApi private constructor() {
    companion object {
        @JvmStatic
        fun getDetailEvent(
            context: Context,
            hashMap: Map<String, String>,
            requestHandler: StringRequestHandler
        ) {
            val call = ApiClient
                .getClient()
                .create(APIInterface::class.java)
                .eventDetails(hashMap)

            RetrofitHelper(context)
                .callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                        // Starts as an empty default bean, which the caller receives when status
                        // is false or any parsing step throws.
                        var bean = EventDetailBean()
                        if (status) {
                            try {
                                val jObject = JSONObject(fullResponse)
                                // Expects a top-level Data object holding calendarEventDetails;
                                // getJSONObject and getString throw JSONException if a key is
                                // missing, which lands in the catch below.
                                val dataObject = jObject.getJSONObject("Data")
                                val eventListEventist =
                                    dataObject.getString("calendarEventDetails")
                                val gson = GsonBuilder().create()
                                // The value is read as a string and decoded by Gson, so it must
                                // hold JSON text matching EventDetailBean's fields.
                                bean = gson.fromJson(eventListEventist, EventDetailBean::class.java)
                            } catch (e: Exception) {
                                // A parse failure is not reported as an error: the trace is
                                // printed, the progress dialog is hidden, and onSuccess still runs
                                // with the empty bean.
                                e.printStackTrace()
                                AppUtils.hideProgressDialog()
                            }
                        }
                        // Called each time RetrofitHelper reports success, including when status
                        // is false, so callers must check status rather than assume the bean is
                        // filled.
                        requestHandler.onSuccess(fullResponse, status, message, bean)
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

        @JvmStatic
        fun deleteEventItem(
            context: Context,
            hashMap: Map<String, String>,
            requestHandler: RetrofitHelper.StringRequestHandler
        ) {
            // Goes through the createEditEvent endpoint; the adapter hides the progress dialog
            // only on success and forwards every callback unchanged.
            val call = ApiClient
                .getClient()
                .create(APIInterface::class.java)
                .createEditEvent(hashMap)

            RetrofitHelper(context)
                .callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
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

        @JvmStatic
        fun createMutipleEventsFromGoogle(
            context: Context,
            hashMap: Map<String, String>,
            requestHandler: RetrofitHelper.StringRequestHandler
        ) {
            // Uses the multipleEventAddDelete endpoint, with the same adapter shape as
            // deleteEventItem.
            val call = ApiClient
                .getClient()
                .create(APIInterface::class.java)
                .multipleEventAddDelete(hashMap)

            RetrofitHelper(context)
                .callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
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

    /**
     * Callback contract for getDetailEvent: onSuccess is required and also gets the decoded bean,
     * while the other hooks default to doing nothing, so an implementer that skips them silently
     * drops errors and connectivity changes.
     */
    abstract class StringRequestHandler {
        abstract fun onSuccess(
            fullResponse: String,
            status: Boolean,
            message: String,
            detailBean: EventDetailBean
        )

        open fun onResponseError(message: String) {}

        open fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

        open fun isInternetConnected(isInternetConnected: Boolean) {}
    }

    init {
        throw IllegalStateException("Utility class")
    }
}
