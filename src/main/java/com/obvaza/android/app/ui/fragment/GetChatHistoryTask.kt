/*
 * Loads one page of archived chat messages through XMPP message archive (MAM) queries on a
 * background thread and adds them to the fragment's list. fetchQuery builds the query: one-to-one
 * chats are limited to the other user's JID, and group chats query the multi-user chat's own
 * archive. With no lastMessageId it asks for the newest PAGE_SIZE_FIRST messages, otherwise for
 * PAGE_SIZE_NEXT messages older than that id. doInBackground turns each archived body into a list
 * item and inserts date headers, tracking which dates are already shown in fragment.preDateList
 * across pages. onPostExecute then appends the items, refreshes the adapter and stores them
 * locally.
 */
package com.obvaza.android.app.ui.fragment

import android.os.AsyncTask
import android.view.View
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.xmpp.MyXMPP
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.mam.MamManager
import org.jivesoftware.smackx.mam.element.MamElements
import rx.functions.Action1

class GetChatHistoryTask(
    private val fragment: ChatFragment,
    private val lastMessageId: String?,
    private val lastMessageStanzaId: String?
) : AsyncTask<Void, Void, ArrayList<MessageBean>>() {

    /**
     * Returns null when contactType is neither 1 nor 2, or when building or running the query
     * throws; the exception is logged rather than rethrown.
     */
    @Throws(Exception::class)
    private fun fetchQuery(): MamManager.MamQuery? {
        var mamQuery: MamManager.MamQuery? = null
        try {
            when (fragment.chatMemberBean!!.contactType) {
                1 -> {
                    val mamQueryArgs: MamManager.MamQueryArgs?

                    if (AppUtils.isStrNotNull(lastMessageId)) {
                        fragment.addLogs(
                            "Requesting " + fragment.PAGE_SIZE_NEXT + " message "
                                    + "before lastMessageId = " + lastMessageId + " with " + fragment.otherUserEntityJID.toString()
                        )
                        // beforeUid pages backward, asking for the messages just older than the
                        // archive id lastMessageId.
                        mamQueryArgs =
                            MamManager.MamQueryArgs.builder()
                                .limitResultsToJid(fragment.otherUserEntityJID)
                                .setResultPageSizeTo(fragment.PAGE_SIZE_NEXT)
                                .beforeUid(lastMessageId)
                                .build()
                    } else {
                        fragment.addLogs(
                            "lastMessageId is blank so requesting " + fragment.PAGE_SIZE_FIRST
                                    + " message with " + fragment.otherUserEntityJID.toString()
                        )
                        // queryLastPage returns the newest messages in the archive, which is the
                        // first page shown.
                        mamQueryArgs =
                            MamManager.MamQueryArgs.builder()
                                .limitResultsToJid(fragment.otherUserEntityJID)
                                .setResultPageSizeTo(fragment.PAGE_SIZE_FIRST)
                                .queryLastPage().build()
                    }
                    // One-to-one history is read through the user's own connection, filtered to
                    // the other party's JID.
                    mamQuery = MamManager.getInstanceFor(MyXMPP.connection as XMPPConnection?)
                        .queryArchive(mamQueryArgs)

                }

                2 -> {
                    var mamQueryArgs: MamManager.MamQueryArgs?
                    if (AppUtils.isStrNotNull(lastMessageId)) {
                        fragment.addLogs(
                            "Requesting " + fragment.PAGE_SIZE_NEXT + " message "
                                    + "before lastMessageId = " + lastMessageId + " with " + fragment.multiUserChat.toString()
                        )
                        // No JID filter is needed here because the manager for the multi-user chat
                        // queries the room's archive.
                        mamQueryArgs = MamManager.MamQueryArgs.builder().apply {
                            setResultPageSizeTo(fragment.PAGE_SIZE_NEXT);
                            beforeUid(lastMessageId)
                        }.build()
                    } else {
                        fragment.addLogs(
                            "lastMessageId is blank so requesting " + fragment.PAGE_SIZE_FIRST
                                    + " message with " + fragment.multiUserChat.toString()
                        )
                        mamQueryArgs = MamManager.MamQueryArgs.builder().apply {
                            setResultPageSizeTo(fragment.PAGE_SIZE_FIRST);
                            queryLastPage()
                        }.build()
                    }
                    mamQuery =
                        MamManager.getInstanceFor(fragment.multiUserChat).queryArchive(mamQueryArgs)
                }
            }
        } catch (e: Exception) {
            Logger.d(fragment.TAG, "Exception mamQuery - " + e.message)
            fragment.addLogs("getChatHistory() mamQuery -  " + e.message)
        }
        return mamQuery
    }

    /**
     * Returns null only when no query could be made. Otherwise it returns a list that may be empty
     * when every message failed to parse or was skipped.
     */
    protected override fun doInBackground(vararg params: Void?): ArrayList<MessageBean>? {
        var messages: MessageBean
        var chatMessage: MessageBean.ChatMessage?
        val msgList = ArrayList<MessageBean>()
        var currentMessage: Message
        try {
            val mamQuery: MamManager.MamQuery? = fetchQuery()
            if (mamQuery == null) {
                fragment.addLogs("Not able to procees as mamQuery is null")
                return null
            }
            fragment.addLogs("request result " + mamQuery.messages.size + " for before lastmessage id " + lastMessageId)
            // An empty page sets isLoadMore to false on the fragment.
            if (mamQuery.messages.size >= 1) {
                val archivedMessagesCount: Int = mamQuery.messages.size
                for (counter in 0 until archivedMessagesCount) {
                    // mamResultExtensions is read by the same index as messages, so the two lists
                    // are taken to line up.
                    currentMessage = (mamQuery.mamResultExtensions
                        .get(counter) as MamElements.MamResultExtension).forwarded.forwardedStanza as Message
                    // Each message has its own try, so a body that is not JSON is logged and
                    // skipped without losing the rest of the page. Bodies with no mimeType are
                    // skipped, as is the stanza equal to lastMessageStanzaId.
                    try {
                        chatMessage = fragment.gson.fromJson(
                            currentMessage.body, MessageBean.ChatMessage::class.java
                        )
                        // skip the message that is already shown as the last one
                        if (chatMessage != null && AppUtils.isStrNotNull(
                                chatMessage.mimeType
                            ) && !currentMessage.getStanzaId()
                                .equals(lastMessageStanzaId)
                        ) {
                            chatMessage.stanzaId = currentMessage.getStanzaId()

                            val mamResultExtension = mamQuery.mamResultExtensions.get(counter)
                            // Stores the archive result id, the same kind of id beforeUid takes
                            // when paging.
                            chatMessage.messageId = (mamResultExtension as MamElements.MamResultExtension).id

                            // userType 0 marks the current user's own messages and 1 marks the
                            // other party's.
                            if (fragment.myUserId == chatMessage.userIdSender) {
                                chatMessage.userType = 0
                            } else {
                                chatMessage.userType = 1
                            }

                            val forwardedd =
                                (mamQuery.mamResultExtensions
                                    .get(counter) as MamElements.MamResultExtension).forwarded
                            val delayInformation = forwardedd.delayInformation
                            // The archive's delay stamp gives the send time, formatted twice:
                            // hours and minutes for the bubble, and month, day and year for the
                            // date header.
                            val timeStamp = AppUtils.getTimeFormatFromDate(
                                delayInformation.stamp, "hh:mm a"
                            )
                            val dateTimeStamp = AppUtils.getTimeFormatFromDate(
                                delayInformation.stamp, "MMMM dd, yyyy"
                            )
                            chatMessage.time = timeStamp



                            //Adding Date Group Header in the list
                            if (!fragment.preDateList
                                    .contains(dateTimeStamp)
                            ) {
                                // A header is added only for a date not yet in preDateList, so
                                // each date gets one header across all pages. Because items are
                                // prepended, archive order A(day1), B(day1), C(day2) ends as [C,
                                // header2, B, A, header1].
                                messages = MessageBean()
                                val dateMsg = MessageBean.ChatMessage()
                                dateMsg.time = dateTimeStamp
                                dateMsg.mimeType = ChatMimeType.DATE_TITLE.toString()
                                messages.chatMessage = dateMsg
                                msgList.add(0, messages)
                                fragment.preDateList.add(dateTimeStamp)
                            }
                            messages = MessageBean()
                            messages.isSent = true
                            messages.jsonMessage = currentMessage.body
                            messages.chatMessage = chatMessage

                            // Prepending reverses the archive order, so the returned list runs
                            // from newest to oldest.
                            msgList.add(0, messages)
                        }
                    } catch (e: Exception) {
                        Logger.d(fragment.TAG, "Json parse exception - " + currentMessage.body)
                        fragment.addLogs("getChatHistory() JSON Parse -  " + e.message)
                    }
                }
            } else {
                fragment.isLoadMore = false
                Logger.d("mam", "MAM No message found")
            }
        } catch (e: Exception) {
            Logger.d(fragment.TAG, "getChatHistory() - Exception  : " + e.message)
            fragment.addLogs("getChatHistory() main -  " + e.message)
        }

        return msgList
    }

    /**
     * The progress bar is shown only for the first page, when lastMessageId is blank.
     */
    override fun onPreExecute() {
        super.onPreExecute()
        //for first page show progress bar
        if (!AppUtils.isStrNotNull(lastMessageId)) {
            RxScheduler.runOnUi(Action1<Any?> {
                fragment.progressBar!!.visibility = View.VISIBLE
            })
        }
        fragment.addLogs("onPreExecute - lastMessageId = " + lastMessageId)
    }

    /**
     * The progress bar is hidden after every page, including a null or empty result.
     */
    override fun onPostExecute(messageBeans: ArrayList<MessageBean>?) {
        super.onPostExecute(messageBeans)
        RxScheduler.runOnUi(Action1<Any?> {
            fragment.progressBar!!.visibility = View.GONE
        })
        //fill history in chat UI
        if (messageBeans != null && !messageBeans.isEmpty()) {
            // New items are appended after the items already in the list, and the whole adapter is
            // refreshed.
            fragment.messagesBeanArrayList!!.addAll(messageBeans)
            fragment.newChatAdapter!!.notifyDataSetChanged()

            //only at first time scroll to bottom and not while scrolling
            if (fragment.pageNo == 1) {
                // Only the first page scrolls to the bottom, so loading older pages does not move
                // the view.
                fragment.scrollToBottom()
            }
            fragment.addMessageToLocalStorage(messageBeans)
            Logger.d(
                fragment.TAG,
                "messagesBeanArrayList :: " + messageBeans.size
            )
        }
    }

}
