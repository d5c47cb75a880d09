/*
 * Handles the server's reply to a media upload for a message. When the status is true, it copies
 * the returned file path, and for videos also the thumbnail, into the message's chat payload. It
 * then re-serializes that payload with the MyXMPP Gson instance and starts a SaveUserMediaTask,
 * which sends the message over XMPP. Failure, response-error and connectivity callbacks do
 * nothing.
 */
package com.obvaza.android.app.xmpp

import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call

/**
 * The type Save user media handler.
 */
/**
 * Instantiates a new Save user media handler.
 *
 * @param xmpp       the xmpp
 * @param messageBean the message bean
 */
internal class SaveUserMediaHandler(val xmpp: MyXMPP,
                                    val messageBean: MessageBean
) : RetrofitHelper.StringRequestHandler() {

    override fun onSuccess(fullResponse: String, status: Boolean, msg: String) {
        if (status) {
            try {
                val jsonObject = JSONObject(fullResponse)
                // The body is expected to hold a Data object with a filePath field, and a
                // thumbnail field for videos. Any exception while parsing is caught and logged
                // below.
                val attachUrl = jsonObject.optJSONObject("Data").optString("filePath")
                messageBean.chatMessage!!.attachmentUrl = attachUrl
                if (messageBean.chatMessage!!.mimeType.equals(ChatMimeType.VIDEO.toString(), ignoreCase = true)) {
                    val thumbnailUrl = jsonObject.optJSONObject("Data").optString("thumbnail")
                    messageBean.chatMessage!!.thumbUrl = thumbnailUrl
                }

                // The JSON is rebuilt after the URLs are set so that the message sent carries
                // them. For this reason the task must start only after this step.
                val strJsonMessage = xmpp.gson.toJson(messageBean.chatMessage)
                messageBean.jsonMessage = strJsonMessage
                SaveUserMediaTask(this).execute()
            } catch (e: Exception) {
                ErrorHandler.errorLog(
                        xmpp.context,
                        "configure()", javaClass.simpleName,
                        e.message.toString()
                )
            }

        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

    override fun onResponseError(message: String) {}

    override fun isInternetConnected(isInternetConnected: Boolean) {}

    override fun isInternetFast(isInternetFast: Boolean) {}

}
