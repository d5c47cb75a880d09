/*
 * Reacts to the start-call reply. On a true status it stores the call id and group id on the
 * shared activity, applies the returned server address and only then starts the call. On a false
 * status it shows the message and disconnects shortly after. isInternetFast warns separately when
 * the connection is reported slow.
 */
package com.obvaza.android.app.voice_call

import android.os.Handler
import android.view.View
import android.widget.Toast

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import org.json.JSONException
import org.json.JSONObject

class StartAudioCallHandler internal constructor(internal val activity: AudioCallActivity) :
    RetrofitHelper.StringRequestHandler() {

    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        Logger.e(AudioCallActivity.TAG, "Start AudioCall Success Response :: $fullResponse")
        if (status) {
            try {
                val responseObj = JSONObject(fullResponse)
                val dataObject = responseObj.getJSONObject("Data")
                // getJSONObject throws a JSONException when "Data" is absent, which the catch
                // below handles.
                activity.voiceCallId = dataObject.optString("VoiceCallID")
                // The two parts are joined with no separator, so presenterName "ab" and id "42"
                // give "ab42".
                activity.callGroupID = activity.presenterName + activity.voiceCallId
                activity.relativeCloseCall!!.visibility = View.VISIBLE
                Logger.d(AudioCallActivity.TAG, "callGroupID :: " + activity.callGroupID)

                val strServerIp = dataObject.optString("ServerIp")
                // startCall runs only when isStrNotNull accepts the server address. Otherwise the
                // close button is already visible but no call starts.
                if (AppUtils.isStrNotNull(strServerIp)) {
                    AppUtils.setDynemicServer(strServerIp)

                    AppUtils.fabricCustomLog(
                        activity,
                        "One to One Audio Call",
                        "One to One Audio Call Success",
                        AudioCallActivity.TAG,
                        "SUCCESS",
                        "${PreferenceManager.getIntPreference(activity, "userID")}",
                        PreferenceManager.getStringPreference(activity, "displayName"),
                        "AUDIO call started",
                        AppUtils.deviceInfo()
                    )
                    activity.startCall()
                }

            } catch (e: JSONException) {
                Logger.e(AudioCallActivity.TAG, "JSONException :: " + e.message)
            }

        } else {
            // Disconnect is deferred 200 ms through StartAudioCallDisconnectTask. The no-argument
            // Handler binds to the current thread's looper, so this must run on a thread that has
            // one.
            Handler().postDelayed(StartAudioCallDisconnectTask(this), 200)
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }

    override fun isInternetFast(isInternetFast: Boolean) {
        if (!isInternetFast) {
            val mssg = activity.getString(R.string.internetIsSlow)
            activity.showToast(mssg)
        }
    }
}
