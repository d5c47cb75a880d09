/*
 * Fetches the user's notification list from the server and turns the JSON reply into
 * NotificationBean objects for a caller-supplied handler. getNotification adds the access token to
 * the request map, builds the Retrofit call and hands it to RetrofitHelper with an anonymous
 * adapter. The adapter parses the body on success and forwards every other callback to the
 * caller's StringRequestHandler unchanged. The class itself cannot be instantiated, so all use
 * goes through the companion's static entry point.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.modal.NotificationBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class NotificationListAPI private constructor() {

    /**
     * Any attempt to construct this class fails here, so code can reach only the companion
     * object's members.
     */
    init {
        throw IllegalStateException("Utility class")
    }

    /**
     * Callback contract for getNotification: only onSuccess must be implemented. The other hooks
     * default to doing nothing, so a caller that does not override them gets no reaction to errors
     * or connectivity signals.
     */
    abstract class StringRequestHandler {

        /**
         * Receives the raw body, the server's status flag and message, and the parsed list, which
         * is empty whenever status is false or the body could not be parsed.
         */
        abstract fun onSuccess(fullResponse: String, status: Boolean, message: String, notificationBeanArrayList: ArrayList<NotificationBean>)

        open fun onResponseError(message: String) {}

        open fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

        open fun isInternetConnected(isInternetConnected: Boolean) {}

        open fun isInternetFast(isInternetFast: Boolean) {}

    }

    companion object {
        private val TAG = NotificationListAPI::class.java.simpleName

        @JvmStatic
        fun getNotification(context: Context, hashMap: HashMap<String, String>, requestHandler: StringRequestHandler) {
            // Mutates the caller's map: an existing "AccessToken" entry is overwritten, and the
            // map still holds the token after the call returns.
            hashMap.put("AccessToken", AppUtils.getAccessToken(context))
            Logger.d(TAG, "hashMap :: $hashMap")

            val notificationList: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).getNotificationList(hashMap)
            RetrofitHelper(context).callAPI(notificationList, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    // Starts empty and is replaced only if parsing succeeds, so a false status or
                    // a JSON error still reaches the caller as an empty list rather than null.
                    var arrayList: ArrayList<NotificationBean> = ArrayList()

                    if (status) {
                        try {
                            val jsonObject: JSONObject = JSONObject(fullResponse)
                            // getJSONObject throws JSONException when "Data" is missing or is not
                            // an object; the catch below then leaves arrayList empty.
                            val dataObj: JSONObject = jsonObject.getJSONObject("Data")
                            // optJSONArray returns null for a missing "IstNotifications" key;
                            // parseNotificationArray turns that into an empty list.
                            val notificationArray = dataObj.optJSONArray("IstNotifications")
                            arrayList = parseNotificationArray(notificationArray)
                        } catch (e: JSONException) {
                            // Only JSONException is caught; the parse is abandoned and the empty
                            // list created above is what gets delivered.
                            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                        }

                    }
                    // Called whether or not status is true, so the caller must check status before
                    // treating the list as the real notification set.
                    requestHandler.onSuccess(fullResponse, status, message, arrayList)
                }

                // Maps each array element to one NotificationBean by key, and a null or empty
                // array returns an empty list. Missing keys fall back to the opt* defaults: 0 for
                // optInt, "" for optString and false for optBoolean.
                private fun parseNotificationArray(notificationArray: JSONArray?): ArrayList<NotificationBean> {
                    val list = ArrayList<NotificationBean>()
                    if (notificationArray != null && notificationArray.length() > 0) {
                        for (i in 0 until notificationArray.length()) {
                            val jsonObject = notificationArray.optJSONObject(i)

                            val bean = NotificationBean()

                            val id = jsonObject.optInt("ID")
                            bean.id = id

                            val notificationType = jsonObject.optString("NotificationType")
                            bean.notificationType = notificationType

                            val details = jsonObject.optString("Details")
                            bean.details = details

                            val message = jsonObject.optString("Message")
                            bean.message = message

                            val title = jsonObject.optString("Title")
                            bean.title = title

                            val userId = jsonObject.optInt("UserID")
                            bean.userId = userId

                            val email = jsonObject.optString("Email")
                            bean.email = email

                            val image = jsonObject.optString("Image")
                            bean.image = image

                            // Server sends the date as "yyyy-MM-dd HH:mm:ss"; shown as "MM/dd/yyyy HH:mm"
                            var sendDate = jsonObject.optString("SendDate")
                            if (sendDate != null) {
                                sendDate = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", sendDate)
                            }
                            bean.sendDate = sendDate

                            val name = jsonObject.optString("Name")
                            bean.name = name

                            val time = jsonObject.optString("Time")
                            bean.time = time

                            val status = jsonObject.optString("Status")
                            bean.status = status

                            val portalId = jsonObject.optInt("PortalID")
                            bean.portalId = portalId

                            val portalName = jsonObject.optString("PortalName")
                            bean.portalName = portalName

                            val portalKey = jsonObject.optInt("PortalKey")
                            bean.portalKey = portalKey

                            val friendKey = jsonObject.optInt("FriendKey")
                            bean.friendKey = friendKey

                            val eventId = jsonObject.optInt("EventID")
                            bean.eventId = eventId

                            val eventKey = jsonObject.optInt("EventKey")
                            bean.eventKey = eventKey

                            val friendId = jsonObject.optInt("FriendID")
                            bean.friendId = friendId

                            val contactId = jsonObject.optInt("ContactID")
                            bean.contactId = contactId

                            // Stored as an int from optInt, so a missing "isPortalLive" gives 0.
                            val portalLive = jsonObject.optInt("isPortalLive")
                            bean.isPortalLive = portalLive

                            val portalSave = jsonObject.optBoolean("isPortalSave")
                            bean.isPortalSave = portalSave

                            val missedSession = jsonObject.optBoolean("IsMissedSession")
                            bean.isMissedSession = missedSession

                            val portalType = jsonObject.optString("PortalType")
                            bean.portalType = portalType

                            val actionName = jsonObject.optString("ActionName")
                            // The "ActionName" string is stored in the bean's isActionName field.
                            bean.isActionName = actionName

                            val serverIp = jsonObject.optString("ServerIp")
                            bean.serverIp = serverIp

                            val streamServer = jsonObject.optString("StreamServer")
                            bean.streamServer = streamServer

                            val streamDomain = jsonObject.optString("StreamDomain")
                            bean.streamDomain = streamDomain

                            // These three are read as numbers but stored as strings. A missing
                            // "GalleryId", "CommentId" or "MediaId" becomes "0", and a value of 42
                            // becomes "42".
                            bean.galleryId = jsonObject.optInt("GalleryId").toString()

                            bean.commentId = jsonObject.optInt("CommentId").toString()

                            bean.mediaId = jsonObject.optInt("MediaId").toString()

                            bean.isCompleted = jsonObject.optBoolean("isCompleted")

                            // The JSON key is "ItemId" while the bean field is shopItemId.
                            bean.shopItemId = jsonObject.optInt("ItemId")

                            val ejjaberUserName = jsonObject.optString("ejjaberUserName")
                            bean.ejjaberUserName = ejjaberUserName

                            val newVersion = jsonObject.optString("newVersion")
                            bean.newVersion = newVersion

                            val groupId = jsonObject.optInt("groupId")
                            bean.groupId = groupId

                            val multipleGroupId = jsonObject.optString("multipleGroupId")
                            bean.multipleGroupId = multipleGroupId


                            // Beans are appended in array order, so the list order matches the
                            // server's order.
                            list.add(bean)
                        }
                    }
                    return list
                }

                // This and the remaining overrides pass each signal straight through to the
                // caller's handler with the same arguments.
                override fun onResponseError(message: String) {
                    requestHandler.onResponseError(message)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    requestHandler.onFailure(call, t)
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
