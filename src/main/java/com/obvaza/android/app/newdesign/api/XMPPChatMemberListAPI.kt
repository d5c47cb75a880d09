/*
 * Fetches the user's chat member list from a REST endpoint, looks up each member's newest archived
 * XMPP message, and saves the members that have one to local storage. getXMPPChatMemberList posts
 * the request, and findLastMessageDetail turns each entry into a ChatMemberBean. It then starts
 * one AsyncTask per member through getChatHistory. Each task's onPostExecute adds its member to
 * the shared chatList, and the task flagged as last calls insertData. An optional
 * LocalDatabaseAPICallback, set through setAPICallback before the request, is told when the API
 * call and the database insert start and finish.
 */
package com.obvaza.android.app.newdesign.api

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask

import com.google.gson.Gson
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.newdesign.model.XMPPChatMemberResponse
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalDatabaseAPICallback
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.xmpp.MyXMPP
import com.obvaza.android.app.xmpp.XMPPHelper

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.mam.MamManager
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.EntityJid
import org.jxmpp.jid.impl.JidCreate

import retrofit2.Call

class XMPPChatMemberListAPI {
    /**
     * Stays null until setAPICallback is called, and every use checks for null, so the class runs
     * without a listener.
     */
    private var databaseAPICallback: LocalDatabaseAPICallback? = null
    /**
     * Holds members whose last message was found. Only onPostExecute adds to it, on the main
     * thread, and the last task hands the whole list to insertData.
     */
    private val chatList = ArrayList<ChatMemberBean>()

    companion object {
        var TAG = XMPPChatMemberListAPI::class.java.simpleName
    }

    /**
     * Writes the access token and the group flag as "true" or "false" into the caller's own map
     * before sending it.
     */
    fun getXMPPChatMemberList(context: Context , hashMap: HashMap<String, String> , isGroup: Boolean) {
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)
        hashMap["IsGroupChat"] = "$isGroup"
        Logger.d(TAG , "getXMPPChatMemberList : " + hashMap)

        databaseAPICallback?.onAPICallStarted()

        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).xmppGetChatMemberList(hashMap)

        // Only onSuccess is overridden here, so the member lookup runs only after a successful
        // response.
        RetrofitHelper(context).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d(TAG , "getXMPPChatMemberList API Response : $fullResponse")

                if (databaseAPICallback != null) {
                    if (databaseAPICallback != null) databaseAPICallback!!.onAPICallFinished()
                }
                val response = Gson().fromJson(fullResponse, XMPPChatMemberResponse::class.java)

                // Passes the application context, so the background tasks hold the app context
                // rather than the caller's.
                findLastMessageDetail(context.applicationContext, response , isGroup)

            }
        })
    }

    /**
     * Walks the list only when status is true and the list is non-empty. Otherwise it reports
     * insert finished without having reported insert started.
     */
    fun findLastMessageDetail(context: Context, response: XMPPChatMemberResponse, isGroup: Boolean) {
        if (response.status && !response.data!!.chatList.isEmpty()) {
            if (databaseAPICallback != null) {
                if (databaseAPICallback != null) databaseAPICallback!!.onDatabaseInsertStarted()
            }
            // This user id is carried through getChatHistory to insertData for storage.
            val myUserId = PreferenceManager.getIntPreference(context, "userID")
            for (i in 0 until response.data!!.chatList.size) {
                val memberDataBean = response.data!!.chatList[i]
                val memberDetail = ChatMemberBean()
                // contactType 2 marks a group and 1 marks a one-to-one chat, and getChatHistory
                // branches on exactly these two values.
                if (memberDataBean.isGroupChat) {
                    memberDetail.contactType = 2
                    memberDetail.groupId = memberDataBean.groupId
                    memberDetail.userDisplayName = memberDataBean.groupName
                    memberDetail.userImage = memberDataBean.groupIcon
                } else {
                    memberDetail.contactType = 1
                    memberDetail.userId = memberDataBean.userId
                    memberDetail.userDisplayName = memberDataBean.displayName
                    memberDetail.userImage = "${memberDataBean.apiProfileImage}"
                    memberDetail.ejjaberUserName = memberDataBean.ejjaberUserName
                    memberDetail.isBlocked = memberDataBean.isBlocked
                }
                // Starts empty so that members whose archive yields no usable message are dropped
                // in onPostExecute.
                memberDetail.lastMessage = ""
                memberDetail.isFriend = true

                // isLast is true only for the final index. For example, with 3 members only i = 2
                // passes true. AsyncTask.execute runs tasks one after another, so that task
                // finishes after the others.
                getChatHistory(myUserId, context, memberDetail , i == response.data!!.chatList.size - 1)
            }

            // Sets a separate preference flag for the group list and the one-to-one list.
            if (isGroup) {
                PreferenceManager.setBooleanPreference(PortalApp.context , "isDisableXMPMListAPIGroup" , true)
            } else {
                PreferenceManager.setBooleanPreference(PortalApp.context , "isDisableXMPMListAPIOneToOne" , true)
            }

        } else {
            if (databaseAPICallback != null) {
                if (databaseAPICallback != null) databaseAPICallback!!.onDatabaseInsertFinished()
            }
        }
    }

    // Reads the newest archived message of the member and keeps it as the last message
    fun getChatHistory(myUserId: Int , context: Context , chatMemberBean: ChatMemberBean, isLast: Boolean) {
        val gson = Gson()

        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<Void, Void, ChatMemberBean>() {
            // Fills in the time and lastMessage of the bean it was given and returns that same
            // bean. It returns null only when contactType is neither 1 nor 2.
            override fun doInBackground(vararg voids: Void): ChatMemberBean? {
                try {
                    val mam: MamManager
                    var user = ""
                    var mamQueryArgs: MamManager.MamQueryArgs? = null
                    var mamQuery: MamManager.MamQuery? = null

                    if (chatMemberBean.contactType == 1) {
                        user = chatMemberBean.ejjaberUserName
                        val jid = JidCreate.from(XMPPHelper.getEjabberdUserName(chatMemberBean.ejjaberUserName))
                        // Uses a page size of 1 with queryLastPage, so the archive returns only
                        // the newest message exchanged with that JID.
                        mamQueryArgs = MamManager.MamQueryArgs.builder()
                            .limitResultsToJid(jid as EntityJid)
                            .setResultPageSizeTo(1).queryLastPage().build()
                        mam = MamManager.getInstanceFor(MyXMPP.connection as XMPPConnection)
                        mamQuery = mam.queryArchive(mamQueryArgs)
                    } else if (chatMemberBean.contactType == 2) {
                        // Builds the group room name from the "pmgc" prefix plus the group id,
                        // with spaces removed.
                        user = AppUtils.removeSpace("pmgc" + chatMemberBean.groupId)
                        val mManager: MultiUserChatManager = MultiUserChatManager.getInstanceFor(MyXMPP.connection as XMPPConnection)
                        val groupName: EntityBareJid = JidCreate.bareFrom(XMPPHelper.getRoomName(user)) as EntityBareJid
                        val muc: MultiUserChat = mManager.getMultiUserChat(groupName)
                        // Sets no JID filter, because the query goes to the room's own archive
                        // through the MultiUserChat.
                        mamQueryArgs = MamManager.MamQueryArgs.builder().setResultPageSizeTo(1).queryLastPage().build()
                        mamQuery = MamManager.getInstanceFor(muc).queryArchive(mamQueryArgs)
                    }

                    // Reached only when neither contact type matched, which leaves mamQuery unset.
                    if (mamQueryArgs == null) return null

                    Logger.d(TAG , "message count := " + user + " > " + mamQuery!!.messages.size)

                    if (mamQuery.messages.size >= 1) {
                        // With a page size of 1 there is at most one result. If there were more,
                        // later ones would overwrite the earlier ones.
                        for (i in mamQuery.messages.indices) {
                            val message = mamQuery.mamResultExtensions[i].forwarded.forwardedStanza as Message
                            // The body is expected to be JSON. A body that fails to parse throws,
                            // the catch below handles it, and lastMessage stays empty.
                            val chatMessage: MessageBean.ChatMessage = gson.fromJson(message.body, MessageBean.ChatMessage::class.java)
                            // Only messages with a mimeType update the time and lastMessage.
                            // Anything else leaves the member to be filtered out.
                            if (AppUtils.isStrNotNull(chatMessage.mimeType)) {
                                val lastMessage: String = XMPPHelper.getLastMessage(
                                    chatMessage.mimeType,
                                    chatMessage.message,
                                    chatMessage.displayNameSender,
                                    chatMessage.isGroupChat
                                )
                                // Formats the archive's delay stamp, which records when the server
                                // stored the message.
                                val timeStamp: String = AppUtils.getTimeFormatFromDate(mamQuery.mamResultExtensions[i].forwarded.delayInformation.stamp, "yyyy-MM-dd HH:mm:ss")
                                chatMemberBean.time = timeStamp

                                Logger.d(TAG , "timeStamp :: $timeStamp")

                                chatMemberBean.lastMessage = lastMessage
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, such as a missing connection, a failed cast or a parse error,
                    // is only logged, and the bean is still returned.
                    Logger.d(TAG , "Exception  : " + e.message)
                }

                return chatMemberBean
            }

            override fun onPostExecute(chatMemberBean: ChatMemberBean) {
                super.onPostExecute(chatMemberBean)

                // Keeps only members that ended up with a non-empty last message.
                if (AppUtils.isStrNotNull(chatMemberBean.lastMessage)) {
                    chatList.add(chatMemberBean)
                }

                // Only the final task stores the collected list and reports that the insert has
                // finished.
                if (isLast) {
                    insertData(myUserId, context, chatList)

                    if (databaseAPICallback != null) {
                        if (databaseAPICallback != null) databaseAPICallback!!.onDatabaseInsertFinished()
                    }
                }

            }
        }
        task.execute()
    }

    private fun insertData(myUserId: Int, context: Context, chatList: ArrayList<ChatMemberBean> ) {
        // An empty list skips storage entirely. Otherwise the first entry's contactType is passed
        // as the type for the whole batch.
        if (chatList.isNotEmpty()) {
            Logger.d(TAG , "insertData = $chatList")
            val localStorage = XMPPLocalStorageChat(context.applicationContext)
            localStorage.addAsyncDataInPMChatMember(context.applicationContext, myUserId, chatList, chatList[0].contactType, false, null)
        }
    }

    /**
     * Must be called before getXMPPChatMemberList for the listener to receive the start and finish
     * events.
     */
    fun setAPICallback(apiCallback: LocalDatabaseAPICallback) {
        databaseAPICallback = apiCallback
    }
}
