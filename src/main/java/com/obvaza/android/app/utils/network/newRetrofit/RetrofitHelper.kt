/*
 * Wraps Retrofit calls whose replies are JSON envelopes with Status and Message keys, and forwards
 * each outcome to a StringRequestHandler whose hooks default to no-ops. The main callAPI reports
 * connectivity and posts a delayed speed report on a HandlerThread shared by every helper. It then
 * enqueues the call and cancels that report when a response or cancellation arrives. It stores
 * failure reports through AppUtils and sends replies flagged TokenExpired or isDeviceChanged to
 * AppUtils.sessionExpire instead of the handler. The lambda overload adapts that path to two
 * callbacks. The overload taking isInternetCheckRequire skips the timer and stored reports and can
 * decline to send when offline, and CallGIPHY passes the body through without reading an envelope.
 */
package com.obvaza.android.app.utils.network.newRetrofit

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.obvaza.android.app.modal.ReportBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.VolleyErrorHelper
import java.util.Calendar
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Needs a Context for network checks, logging, stored reports and session expiry; one instance can
 * run many calls, but they share the two handler fields below.
 */
class RetrofitHelper(private val mContext: Context) {
    /**
     * Milliseconds: 6 * 1000 = 6000, the wait before the main callAPI reports the speed it
     * measured when the call started.
     */
    private val DELAY_TIME = 6 * 1000
    /**
     * Null until startHandlerThread runs; bound to the shared HandlerThread's looper, so runnables
     * posted to it run on that thread.
     */
    private var checkNetSpeedHandler: Handler? = null
    /**
     * Holds the speed callback of the latest call made through the main callAPI; stopHandler
     * removes whatever this holds at that moment.
     */
    private var myRunnable: Runnable? = null

    /**
     * Connectivity is only reported, not enforced: the request is enqueued even when
     * isNetworkAvailable returns false.
     */
    fun callAPI(call: Call<ResponseBody>, stringRequestHandler: StringRequestHandler) {
        ErrorHandler.errorLog(
            mContext, "callAPI()", javaClass.simpleName, "call_api  start"
        )
        // Every helper posts to one HandlerThread, started by the first call. A later call on the
        // same helper takes over myRunnable, so stopHandler only removes the most recent pending
        // speed callback.
        startHandlerThread()
        val isInternetConnected = NetworkUtil.isNetworkAvailable(mContext)
        // Both values are read once here, so the delayed runnable reports the speed as measured at
        // this moment, not 6 seconds later.
        val isInternetFast = NetworkUtil.isInternetFast(mContext)
        // Called synchronously on the caller's thread, before the request is enqueued.
        stringRequestHandler.isInternetConnected(isInternetConnected)

        // reports the connection speed after DELAY_TIME unless a response arrives first
        myRunnable = Runnable { stringRequestHandler.isInternetFast(isInternetFast) }
        // The runnable runs on the HandlerThread, not the main thread. It is removed in onResponse
        // and when the call is cancelled; after another failure it still fires once the delay has
        // passed.
        checkNetSpeedHandler?.postDelayed(myRunnable!!, DELAY_TIME.toLong())

        Calendar.getInstance().time
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    ErrorHandler.errorLog(
                        mContext,
                        "callAPI()",
                        javaClass.simpleName,
                        StringBuilder().append("url").append(call.request().url).toString()
                    )
                    ErrorHandler.errorLog(
                        mContext,
                        "callAPI()",
                        javaClass.simpleName,
                        StringBuilder().append("Response_code")
                            .append(response.code()).toString()
                    )
                    // The speed callback is removed before any parsing, so even an unsuccessful or
                    // unparsable response cancels it.
                    stopHandler()
                    if (response.isSuccessful) {
                        // A 2xx reply with no body makes !! throw. That, a non-JSON body or a
                        // missing Message key (getString throws, while optBoolean gives false for
                        // a missing Status) all end in the catch below.
                        val responseStr = response.body()!!.string()
                        val jsonObject = JSONObject(responseStr)
                        val status = jsonObject.optBoolean("Status")
                        val message = jsonObject.getString("Message")
                        // friend list calls skip the session-expiry check
                        val isSessionExpired = !(call.request().url.toString().uppercase(Locale.getDefault())
                            .contains("friendList".uppercase(Locale.getDefault()))
                                && call.request().url.toString().uppercase(Locale.getDefault())
                            .contains("List".uppercase(Locale.getDefault())))
                                && ((jsonObject.has("TokenExpired") || jsonObject.has("isDeviceChanged"))
                                && (jsonObject.optBoolean("TokenExpired")
                                || jsonObject.optBoolean("isDeviceChanged")))
                        // Example: a body with TokenExpired true from .../user/getProfile makes
                        // this true, so only sessionExpire runs. The same body from
                        // .../getFriendList gives false because the uppercased URL contains
                        // FRIENDLIST, and onSuccess receives it. A missing flag counts as false.
                        if (isSessionExpired)
                            AppUtils.sessionExpire(mContext, message)
                        else
                            stringRequestHandler.onSuccess(responseStr, status, message)
                    } else {
                        // The handler learns of a non-2xx reply before it is logged and stored; a
                        // null error body throws here and goes to the catch instead.
                        val errorBody = response.errorBody()!!.string()
                        stringRequestHandler.onResponseError(errorBody)
                        Logger.e(
                            TAG,
                            "onResponse :: un-success full request :: " + call.request().url
                        )
                        Logger.e(TAG, "onResponse :: un-success full response error message :: $errorBody")
                        val Url = call.request().url.toString()
                        val code = response.raw().code
                        val message = response.raw().message
                        val fullLogStr =
                            "API URL\n$Url\n\nLogs\nStatus Code : $code\nMessage : $message\n"
                        // For a 404 the stored text is the URL, then "Status Code : 404" and the
                        // raw HTTP message, filed under the module name AppUtils derives from the
                        // URL.
                        AppUtils.addReportsToDB(
                            mContext,
                            ReportBean.FAILURE_TYPE_API,
                            fullLogStr,
                            AppUtils.getModuleNameFromURL(call.request().url.toString())
                        )

                    }
                } catch (e: Exception) {
                    // The try also wraps the handler callbacks, so an exception thrown inside
                    // onSuccess or onResponseError lands here too and becomes onException plus a
                    // stored report.
                    stringRequestHandler.onException(AppUtils.properString(e.message))
                    Logger.e(TAG, "onResponse :: Exception error :: " + e.message)
                    val Url = call.request().url.toString()
                    val message = e.message
                    val fullLogStr = "API URL\n$Url\n\nLogs\n$message"
                    AppUtils.addReportsToDB(
                        mContext,
                        ReportBean.FAILURE_TYPE_API,
                        fullLogStr,
                        AppUtils.getModuleNameFromURL(call.request().url.toString())
                    )
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Every failure, cancelled or not, reaches both overloads, the two-argument one
                // first.
                stringRequestHandler.onFailure(call, t)
                stringRequestHandler.onFailure(call, t, call.isCanceled)
                // a cancelled call's screen may be gone: its speed report is dropped
                if (call.isCanceled) stopHandler()

                // Only failures that were not cancelled are logged, stored as reports and sent to
                // ErrorHandler.
                if (!call.isCanceled) {
                    val volleyError = VolleyErrorHelper.getMessage(t, mContext)
                    Logger.e(
                        TAG,
                        "onFailure :: error :: " + t.message + " volley error :: " + volleyError
                    )
                    // The chained toString() result is discarded; fullLogStr stays the builder
                    // holding the appended text, which is why toString() is called on it below.
                    val fullLogStr = StringBuilder()
                    fullLogStr.append("API URL\n")
                        .append(call.request().url)
                        .append("\n\n")
                        .append("Logs\n")
                        .append("" + t.message + " volley error :: " + volleyError)
                        .toString()
                    AppUtils.addReportsToDB(
                        mContext,
                        ReportBean.FAILURE_TYPE_API,
                        fullLogStr.toString(),
                        AppUtils.getModuleNameFromURL(call.request().url.toString())
                    )
                    ErrorHandler.errorLog(
                        mContext,
                        "RetrofitHelper - onFailure",
                        javaClass.simpleName,
                        fullLogStr.toString()
                    )
                }
            }
        })
        ErrorHandler.errorLog(
            mContext, "callAPI()", javaClass.simpleName, "call_api  end"
        )
    }

    private fun stopHandler() {
        if (checkNetSpeedHandler != null) {
            // Removes only pending posts of the runnable currently held; a runnable that has
            // already run is unaffected.
            checkNetSpeedHandler!!.removeCallbacks(myRunnable)
        }
    }

    fun startHandlerThread() {
        // Idempotent per instance; the first call binds to handlerThread, whose lazy initializer
        // starts the thread once per process.
        if (checkNetSpeedHandler != null) return
        checkNetSpeedHandler = Handler(handlerThread.looper)
    }

    /** Runs the request; the reply's "Data" goes to onOk, a refused or failed request's message to onFail. */
    fun callAPI(call: Call<ResponseBody>, onFail: (String) -> Unit, onOk: (JSONObject) -> Unit) {
        // Goes through the main callAPI, so the speed timer, session-expiry routing and stored
        // reports all apply, while the connectivity and speed hooks keep their no-op defaults.
        callAPI(call, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d("RetrofitHelper", "callAPI :: ${call.request().url} :: $fullResponse")
                // Example: Status true with "Data":[1] makes optJSONObject return null for the
                // array, so onOk gets an empty JSONObject. Status false or missing calls onFail
                // with Message. An exception thrown by onOk is caught in the main callAPI's
                // onResponse and reaches onFail through onException.
                if (status) onOk(JSONObject(fullResponse).optJSONObject("Data") ?: JSONObject()) else onFail(message)
            }

            override fun onResponseError(message: String) {
                onFail(message)
            }

            // Only the two-argument overload is overridden, so cancelled calls also reach onFail;
            // a null message becomes an empty string.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                onFail(t.message ?: "")
            }

            override fun onException(exception: String) {
                onFail(exception)
            }
        })
    }

    /**
     * Abstract but with no abstract member: every hook has an empty default, and subclasses
     * override only the ones they need.
     */
    abstract class StringRequestHandler {
        fun onSuccess(status: Boolean, message: String, response: Any) {
        }

        /**
         * Receives the raw body with the parsed Status and Message; CallGIPHY passes true and an
         * empty message instead.
         */
        open fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        }

        open fun onResponseError(message: String) {

        }

        /**
         * Runs before the three-argument overload for the same failure.
         */
        open fun onFailure(call: Call<ResponseBody>, t: Throwable) {

        }

        /**
         * isRequestCancel is call.isCanceled, so a handler can tell failures caused by
         * cancelRequest from real ones.
         */
        open fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {

        }

        fun onPreference(obj: Any) {}
        /**
         * Called once before enqueueing, by the main callAPI and CallGIPHY always and by the other
         * overload only when its check is on.
         */
        open fun isInternetConnected(isInternetConnected: Boolean) {}
        /**
         * From the main callAPI it arrives on the HandlerThread after 6000 ms unless it has been
         * removed; the other callers invoke it immediately.
         */
        open fun isInternetFast(isInternetFast: Boolean) {}
        /**
         * Receives the message of an exception raised while handling a response.
         */
        open fun onException(exception: String) {}
    }

    /**
     * Has no speed timer and no stored reports. With isInternetCheckRequire true it reports
     * connectivity and speed at once and returns without sending when offline, so no later
     * callback follows. With it false, the request is sent unchecked.
     */
    fun callAPI(
        isInternetCheckRequire: Boolean,
        call: Call<ResponseBody>,
        stringRequestHandler: StringRequestHandler
    ) {
        ErrorHandler.errorLog(
            mContext, "Fcm_callAPI()", javaClass.simpleName, "callAPI  start"
        )
        if (isInternetCheckRequire) {
            val connected = NetworkUtil.isNetworkAvailable(mContext)
            val isNetFast = NetworkUtil.isInternetFast(mContext)
            stringRequestHandler.isInternetConnected(connected)
            stringRequestHandler.isInternetFast(isNetFast)
            if (!connected) {
                return
            }
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                ErrorHandler.errorLog(
                    mContext,
                    "callAPI()",
                    javaClass.simpleName,
                    StringBuilder().append("url").append(call.request().url).toString()
                )
                ErrorHandler.errorLog(
                    mContext,
                    "callAPI()",
                    javaClass.simpleName,
                    StringBuilder().append("Response_code")
                        .append(response.code()).toString()
                )
                // Every exception is caught here, so a null body hitting !! is also turned into
                // onException.
                try {
                    Logger.d(TAG, "onRequest :: " + call.request().url)
                    if (response.isSuccessful) {
                        val responseString = response.body()!!.string()
                        Logger.d(TAG, "onResponse :: $responseString")
                        val jsonObject = JSONObject(responseString)
                        val status = jsonObject.optBoolean("Status")
                        // As in the main callAPI, a missing Message key throws JSONException and
                        // lands in the first catch.
                        val message = jsonObject.getString("Message")

                        // friend list calls skip the session-expiry check
                        if (!(call.request().url.toString().uppercase(Locale.getDefault())
                                .contains("friendList".uppercase(Locale.getDefault()))
                                    && call.request().url.toString()
                                .uppercase(Locale.getDefault())
                                .contains("List".uppercase(Locale.getDefault()))
                                    )
                            && ((jsonObject.has("TokenExpired") || jsonObject.has(
                                "isDeviceChanged"
                            ))
                                    && (jsonObject.optBoolean("TokenExpired") || jsonObject.optBoolean(
                                "isDeviceChanged"
                            )))
                        ) {
                            // The same rule as the main callAPI: a true TokenExpired or
                            // isDeviceChanged flag goes to sessionExpire and the handler hears
                            // nothing.
                            AppUtils.sessionExpire(mContext, message)
                        } else {
                            stringRequestHandler.onSuccess(responseString, status, message)
                        }
                    } else {
                        AppUtils.showDeveloperToast(mContext, "Voice group call from ")
                        // A null error body throws here and reaches the generic catch, so
                        // onResponseError is never called for that reply.
                        val errorBody = response.errorBody()!!.string()
                        Logger.e(TAG, "onResponse :: un-success full response error message :: $errorBody")
                        stringRequestHandler.onResponseError(errorBody)

                    }
                } catch (e: JSONException) {
                    Logger.e(TAG, "onResponse :: Exception error :: " + e.message)
                    stringRequestHandler.onException(e.message!!)
                    ErrorHandler.errorLog(
                        mContext, "callAPI()", javaClass.simpleName, "===EXCEPTION===" + e.message
                    )

                } catch (e: Exception) {
                    Logger.e(TAG, "onResponse :: Exception error :: " + e.message)
                    // Falls back to e.toString() when the message is null, so this path never
                    // passes a null string.
                    stringRequestHandler.onException(e.message ?: e.toString())
                    ErrorHandler.errorLog(
                        mContext, "callAPI()", javaClass.simpleName, "===EXCEPTION===" + e.message
                    )
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                stringRequestHandler.onFailure(call, t)
                stringRequestHandler.onFailure(call, t, call.isCanceled)

                // Unlike the main callAPI, non-cancelled failures are only logged here, not stored
                // as reports or sent to ErrorHandler.
                if (!call.isCanceled) {
                    val volleyError = VolleyErrorHelper.getMessage(t, mContext)
                    Logger.e(
                        TAG,
                        "onFailure :: error :: " + t.message + " volley error :: " + volleyError
                    )
                }
            }
        })
        ErrorHandler.errorLog(
            mContext, "Fcm_callAPI()", javaClass.simpleName, "callAPI  end"
        )
    }

    /**
     * Always checks connectivity and returns without sending when offline, then enqueues with no
     * speed timer, envelope parsing or session check.
     */
    fun CallGIPHY(call: Call<ResponseBody>, stringRequestHandler: StringRequestHandler) {
        ErrorHandler.errorLog(
            mContext, "CallGIPHY()", javaClass.simpleName, "CallGIPHY  start"
        )
        val connected = NetworkUtil.isNetworkAvailable(mContext)
        val isNetFast = NetworkUtil.isInternetFast(mContext)
        stringRequestHandler.isInternetConnected(connected)
        stringRequestHandler.isInternetFast(isNetFast)
        if (!connected) {
            return
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    ErrorHandler.errorLog(
                        mContext,
                        "callAPI()",
                        javaClass.simpleName,
                        StringBuilder().append("url").append(call.request().url).toString()
                    )
                    ErrorHandler.errorLog(
                        mContext,
                        "callAPI()",
                        javaClass.simpleName,
                        StringBuilder().append("Response_code")
                            .append(response.code()).toString()
                    )
                    // isSuccessful is not checked, so any body is passed on as a success with
                    // status true and an empty message. A non-2xx reply has a null body, so !!
                    // throws and the catch below only logs it, leaving the handler without a
                    // callback.
                    val responseString = response.body()!!.string()
                    stringRequestHandler.onSuccess(responseString, true, "")

                } catch (e: Exception) {
                    Logger.d(TAG, "" + e.message)
                    ErrorHandler.errorLog(
                        mContext,
                        "CallGIPHY",
                        javaClass.simpleName,
                        "===EXCEPTION===" + e.message
                    )
                }
            }

            // Both onFailure overloads are invoked, as in callAPI.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                stringRequestHandler.onFailure(call, t)
                stringRequestHandler.onFailure(call, t, call.isCanceled)
            }
        })
        ErrorHandler.errorLog(
            mContext, "CallGIPHY()", javaClass.simpleName, "CallGIPHY  end"
        )
    }

    companion object {
        private val TAG = RetrofitHelper::class.java.simpleName
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first uses still create and
         * start one thread, shared by every RetrofitHelper.
         */
        private val handlerThread by lazy { HandlerThread("HandlerThread").apply { start() } }

        @JvmStatic
        fun cancelRequest(call: Call<*>) {
            // Cancelling an enqueued call makes Retrofit deliver onFailure with isCanceled true;
            // in the main callAPI that path removes the pending speed callback.
            call.cancel()
        }
    }
}
