/*
 * Wraps the shared Smack connection in `MyXMPP.connection` in one-shot helpers for presence,
 * roster subscription, multi-user chat rooms, last-activity lookups and chat events. Most methods
 * read that connection fresh on each call and catch and only log exceptions, so callers get no
 * failure signal unless a method declares throws. Room and user addresses are built by appending
 * fixed domain suffixes through `getRoomName` and `getEjabberdUserName`. The custom IQs are passed
 * to `setIQ`, which registers a logging response callback, and are then also handed to
 * `sendStanza`. `getUserStatus` combines roster presence, `retrieveStateMode`, `lastSeenSeconds`
 * and `getLastSeenMessage` into one display string.
 */
package com.obvaza.android.app.xmpp

import android.content.Context
import android.text.format.DateFormat
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.NetworkUtil
import java.util.Calendar
import org.jivesoftware.smack.ExceptionCallback
import org.jivesoftware.smack.PacketListener
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.util.StringUtils
import org.jivesoftware.smackx.iqlast.LastActivityManager
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jivesoftware.smackx.xevent.MessageEventManager
import org.jxmpp.jid.EntityJid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart
import org.jxmpp.stringprep.XmppStringprepException

object XMPPHelper {

    private val TAG: String = XMPPHelper::class.java.simpleName

    fun setPresence(type: Presence.Type, status: String, mode: Presence.Mode?) {
        try {
            // Nothing is sent and nothing is logged when there is no connection.
            if (MyXMPP.connection != null) {
                val presence = Presence(type)
                // The status text carries the sender's clock after a space, so "Available" becomes
                // "Available " followed by `AppUtils.currentTime`.
                presence.status = status + " " + AppUtils.currentTime
                // Every presence sent through this method uses the same priority of 24.
                presence.priority = 24
                presence.mode = mode
                MyXMPP.connection?.sendStanza(presence)

                Logger.d("setPresence", " Your presence set - " + type + " : " + status)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d("setPresence", "setPresence :: Exception " + e.message)
        }
    }

    ////=============================================================================================
    // Users Presence
    ////=============================================================================================

    fun subscribeUsersPresence(entityJid: EntityJid?) {
        // If the connection is null, the `!!` below throws, and the catch turns that into a log
        // line.
        val presence = Presence(Presence.Type.subscribe)
        presence.to = entityJid
        try {
            MyXMPP.connection!!.sendStanza(presence)

            // Right after asking to see the contact's presence, this also approves the contact
            // seeing ours, with a subscribed stanza to the same JID.
            val subscribedPresence = Presence(Presence.Type.subscribed)
            subscribedPresence.to = entityJid
            MyXMPP.connection!!.sendStanza(subscribedPresence)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d(TAG, "subscribeUsersPresence = " + e.message)
        }
    }

    /**
     * Returns the idle seconds from a last-activity query, waiting for the server's reply. Any
     * exception yields -1, which `getUserStatus` treats like zero because it only formats values
     * above 0.
     */
    fun lastSeenSeconds(entityJid: EntityJid?): Long {
        return try {
            val lastActivityManager = LastActivityManager.getInstanceFor(MyXMPP.connection)
            val result = lastActivityManager.getLastActivity(entityJid)
            Logger.d("lastSeen :: result", "lastSeen - " + result.lastActivity + " : " + result.message)
            result.lastActivity
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    fun joinRoom(context: Context?, groupName: String) {
        try {
            // The domain suffix is appended before `removeSpace`, so the whole room address goes
            // through it.
            val roomName = AppUtils.removeSpace(getRoomName(groupName))
            val mucJid = JidCreate.entityBareFrom(roomName)
            val muc = MultiUserChatManager.getInstanceFor(MyXMPP.connection).getMultiUserChat(mucJid)
            // The nickname used in the room is the stored "xmppUserName" preference. A null
            // context throws here and is only logged.
            val enterConfigurationBuilder = muc.getEnterConfigurationBuilder(
                    Resourcepart.from(PreferenceManager.getStringPreference(context!!, "xmppUserName")))
            // The server is asked to send no earlier room messages when this user joins.
            enterConfigurationBuilder.requestNoHistory()
            val enterConfiguration = enterConfigurationBuilder.build()
            muc.join(enterConfiguration)
            Logger.d("joinRoom", "$groupName joined successfully")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d("joinRoom", "Exception :: " + e.message)
        }

    }

    @JvmStatic
    fun subscribeMUCRoom(context: Context?, toGroupName: String) {
        if (AppUtils.isStrNotNull(toGroupName)) {

            if (MyXMPP.connection != null) {
                try {

                    // The builder already holds the opening tag and namespace, so the nick
                    // attribute is added before the tag is closed. The result looks like
                    // `<subscribe xmlns='urn:xmpp:mucsub:0' nick='Ann'>` followed by the four
                    // event subscriptions.
                    val iq = object : IQ("subscribe", "urn:xmpp:mucsub:0") {

                        override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {

                            xml.append(" nick=")

                            // The display name is escaped for an apostrophe-quoted attribute, so a
                            // quote in the name cannot end the attribute early.
                            xml.append("'" + StringUtils.escapeForXmlAttributeApos(PreferenceManager.getStringPreference(context!!, "displayName")) + "'")
                            xml.rightAngleBracket()

                            xml.append("<event node='urn:xmpp:mucsub:nodes:messages' />\n" +
                                    "    <event node='urn:xmpp:mucsub:nodes:affiliations' />\n" +
                                    "    <event node='urn:xmpp:mucsub:nodes:subject' />\n" +
                                    "    <event node='urn:xmpp:mucsub:nodes:config' />")
                            return xml
                        }
                    }
                    // The IQ is addressed to the room JID and sent from the user's address built
                    // from the stored user name.
                    iq.type = IQ.Type.set
                    iq.setTo(getRoomName(toGroupName))
                    iq.setFrom(getEjabberdUserName(PreferenceManager.getStringPreference(context!!, "xmppUserName")))

                    setIQ(iq)
                    MyXMPP.connection?.sendStanza(iq)

                    Logger.d(TAG, "subscribeMUCRoom :: " + iq.toString() + " :: " + iq.childElementXML)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * A null name yields the text "null" in front of the suffix, because string concatenation does
     * not reject null.
     */
    @JvmStatic
    fun getEjabberdUserName(userName: String?): String {
        return userName + "@messaging.example"
    }

    @JvmStatic
    fun getRoomName(roomName: String): String {
        return roomName + "@rooms.messaging.example"
    }

    @JvmStatic
    fun unSubscribeMUCRoom(context: Context?, toGroupName: String) {
        if (AppUtils.isStrNotNull(toGroupName)) {

            if (MyXMPP.connection != null) {
                try {

                    // The child element has no attributes or content. `rightAngleBracket` only
                    // closes the opening tag, and Smack adds the closing tag.
                    val iq = object : IQ("unsubscribe", "urn:xmpp:mucsub:0") {

                        override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
                            xml.rightAngleBracket()
                            return xml
                        }
                    }
                    iq.type = IQ.Type.set
                    iq.setTo(getRoomName(toGroupName))
                    iq.setFrom(getEjabberdUserName(PreferenceManager.getStringPreference(context!!, "xmppUserName")))

                    setIQ(iq)
                    MyXMPP.connection?.sendStanza(iq)

                    Logger.d(TAG, "subscribeMUCRoom :: " + iq.toString() + " :: " + iq.childElementXML)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    fun requestLastSeen(context: Context?, toUserName: String?) {
        if (AppUtils.isStrNotNull(toUserName)) {

            if (MyXMPP.connection != null) {
                try {

                    // `toUserName` is used as given, without `getEjabberdUserName`, so callers
                    // must pass a full address.
                    val iq = object : IQ("query ", "jabber:iq:last") {
                        override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
                            xml.rightAngleBracket()
                            return xml
                        }
                    }

                    iq.type = IQ.Type.get
                    iq.setTo(toUserName)
                    iq.setFrom(getEjabberdUserName(PreferenceManager.getStringPreference(context!!, "xmppUserName")))

                    setIQ(iq)
                    MyXMPP.connection?.sendStanza(iq)

                    Logger.d(TAG, "lastSeen :: " + iq.toString() + " :: " + iq.childElementXML)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * The IQ is sent with a 10000 ms wait for a result or error. Both outcomes are only logged,
     * and the declared exceptions come from sending.
     */
    @Throws(SmackException.NotConnectedException::class, InterruptedException::class)
    fun setIQ(iq: IQ?) {
        MyXMPP.connection!!.sendIqWithResponseCallback(iq, object : PacketListener {
            override fun processStanza(stanza: Stanza) {
                Logger.d(TAG, "setIQ :: success : $stanza")

            }
        }, object : ExceptionCallback {
            override fun processException(e: Exception) {
                e.printStackTrace()
                Logger.d(TAG, "setIQ :: processException : " + e.message)
            }
        }, 10000)

    }

    ////=============================================================================================
    // User Status
    ////=============================================================================================
    enum class Status {
        Offline, Online, Away, Busy
    }

    /**
     * Mode is checked before the online flag. dnd gives Busy even when offline, away and xa give
     * Away, and any other mode gives Online only when `isOnline` is true. For example, available
     * mode with `isOnline` false gives Offline.
     */
    @JvmStatic
    fun retrieveStateMode(userMode: Presence.Mode, isOnline: Boolean): Status {
        var status = Status.Offline
        if (userMode == Presence.Mode.dnd) {
            status = Status.Busy
        } else if (userMode == Presence.Mode.away
                || userMode == Presence.Mode.xa) {
            status = Status.Away
        } else if (isOnline)
            status = Status.Online
        return status
    }

    @JvmStatic
    fun getUserStatus(userID: String?): String {
        var strStatus = ""
        try {

            // Without a network the method returns an empty string before touching the roster.
            if (!NetworkUtil.isNetworkAvailable(PortalApp.context)) {
                return ""
            }

            val roster = Roster.getInstanceFor(MyXMPP.connection)
            val presence: Presence = roster.getPresence(JidCreate.bareFrom(userID))

            //check if status mode is dnd/Busy
            val userMode: Presence.Mode = presence.mode

            // `isAvailable` makes a user Online only when the mode is not dnd, away or xa.
            val status = retrieveStateMode(userMode, presence.isAvailable)
            if (status != Status.Online) {
                // Every status other than Online is replaced by a last-seen text. If the lookup
                // gives 0 or -1, the result stays empty. For example, "today at 9:05 am" becomes
                // "today at 9:05 AM".
                val seenSeconds = lastSeenSeconds(JidCreate.from(userID) as EntityJid)
                if (seenSeconds > 0)
                    strStatus = "last seen " + getLastSeenMessage(seenSeconds).replace("am", "AM").replace("pm", "PM")
            } else
                strStatus = status.toString()

        } catch (e: XmppStringprepException) {
            // invalid JID: the status stays empty
        }
        return strStatus
    }

    /**
     * Matches only message stanzas of type groupchat. It is a var, so other code can replace it.
     */
    var INCOMING_GROUP_MESSAGE: StanzaFilter = AndFilter(StanzaTypeFilter.MESSAGE, MessageTypeFilter.GROUPCHAT)

    ////=============================================================================================
    // Users Status
    ////=============================================================================================

    // e.g. "today at 11:40 AM", "yesterday at 11:40 AM", "Mon at 11:40 AM"
    @JvmStatic
    fun getLastSeenMessage(lastSeenSecond: Long): String {
        // Integer division drops leftover seconds, so 125 seconds become 2 minutes and the
        // calendar moves back exactly 2 minutes.
        val lastSeenMinute: Long = lastSeenSecond / 60
        val calendarNow = Calendar.getInstance()
        val calendarLastSeen = Calendar.getInstance()
        calendarLastSeen.add(Calendar.MINUTE, -lastSeenMinute.toInt())

        // Days are compared only when year and month match. Last seen on the 31st with now being
        // the 1st of the next month skips "yesterday" and falls to the month branch.
        return if (calendarNow.get(Calendar.YEAR) == calendarLastSeen.get(Calendar.YEAR)) {
            if (calendarNow.get(Calendar.MONTH) == calendarLastSeen.get(Calendar.MONTH)) {
                if (calendarNow.get(Calendar.DAY_OF_MONTH) == calendarLastSeen.get(Calendar.DAY_OF_MONTH)) {
                    "today at " + DateFormat.format("h:mm aa", calendarLastSeen)
                } else if (calendarNow.get(Calendar.DAY_OF_MONTH) - calendarLastSeen.get(Calendar.DAY_OF_MONTH) == 1) {
                    "yesterday at " + DateFormat.format("h:mm aa", calendarLastSeen)
                } else if (calendarNow.get(Calendar.DAY_OF_MONTH) - calendarLastSeen.get(Calendar.DAY_OF_MONTH) < 7) {
                    // Only reached when the day difference is 2 to 6. For example, now on the 10th
                    // and last seen on the 4th gives 6 < 7, so the text is the short weekday name
                    // plus the time.
                    DateFormat.format("EEE", calendarLastSeen).toString() + " at " + DateFormat.format("h:mm aa", calendarLastSeen)
                } else {
                    // Seven or more days earlier in the same month shows month and day.
                    DateFormat.format("MMM d", calendarLastSeen).toString() + " at " + DateFormat.format("h:mm aa", calendarLastSeen)
                }
            } else {
                DateFormat.format("MMM d", calendarLastSeen).toString() + " at " + DateFormat.format("h:mm aa", calendarLastSeen)
            }
        } else {
            // A different calendar year adds the year, for example "Dec 30, …" when checked in
            // January.
            DateFormat.format("MMM d, yyyy", calendarLastSeen).toString() + " at " + DateFormat.format("h:mm aa", calendarLastSeen)
        }

    }

    ////=============================================================================================
    // Other
    ////=============================================================================================
    @JvmStatic
    fun leaveMUCGroup(multiUserChat: MultiUserChat?) {
        // A null or not-joined chat is skipped. Errors while leaving are printed and not rethrown.
        try {
            if (multiUserChat != null && multiUserChat.isJoined) {
                multiUserChat.leave()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun addRosterFriend(secondUserServerId: String, userNickName: String?) {
        // Runs only with a live connection. The id must be a full address, because it is cast to
        // `EntityJid` below.
        if (MyXMPP.connection != null && MyXMPP.connection?.isConnected!!) {
            try {
                val roster: Roster = Roster.getInstanceFor(MyXMPP.connection)
                // A new contact is added with the given nickname and no roster groups. Both
                // branches then send the subscribe and subscribed pair, so an existing contact is
                // subscribed again.
                if (!roster.contains(JidCreate.bareFrom(secondUserServerId))) {
                    roster.createEntry(JidCreate.bareFrom(secondUserServerId), userNickName, null)
                    val userJid: EntityJid = JidCreate.from(secondUserServerId) as EntityJid
                    this.subscribeUsersPresence(userJid)
                    Logger.d(TAG, "addRosterFriend :: $secondUserServerId added on your roster list")
                } else {
                    Logger.d(TAG, "addRosterFriend :: $secondUserServerId already exists on your roster list")
                    val userJid: EntityJid = JidCreate.from(secondUserServerId) as EntityJid
                    this.subscribeUsersPresence(userJid)
                }
            } catch (e: Exception) {
                Logger.d(TAG, "addRosterFriend error :: " + e.message)
            }

        }
    }

    /**
     * Builds a chat-list preview. GIPHY gives "Ann : GIF", TEXT gives "Ann : hello", and any other
     * type shows the mime type string itself. A null message or name is appended as "null".
     */
    @JvmStatic
    fun getLastMessage(mimeType: String, message: String?, displayName: String?, isDisplayNameRequire: Boolean): String {
        val messageToDisplay = StringBuilder()

        if (isDisplayNameRequire) {
            when {
                mimeType == ChatMimeType.GIPHY.toString() -> messageToDisplay.append(displayName).append(" : ").append("GIF")
                mimeType == ChatMimeType.TEXT.toString() -> messageToDisplay.append(displayName).append(" : ").append(message)
                else -> messageToDisplay.append(displayName).append(" : ").append(mimeType)
            }
        } else {
            when {
                mimeType == ChatMimeType.GIPHY.toString() -> messageToDisplay.append("GIF")
                mimeType == ChatMimeType.TEXT.toString() -> messageToDisplay.append(message)
                else -> messageToDisplay.append(mimeType)
            }
        }
        return messageToDisplay.toString()
    }

    @JvmStatic
    @Throws(InterruptedException::class, SmackException.NotConnectedException::class)
    fun sendDisplayChatEvent(otherUserJID: EntityJid?, packetId: String) {
        // Tells the other user that the message with `packetId` was displayed, using the message
        // event extension. Send failures reach the caller.
        MessageEventManager.getInstanceFor(MyXMPP.connection).sendDisplayedNotification(otherUserJID, packetId)
    }

    @JvmStatic
    @Throws(InterruptedException::class, SmackException.NotConnectedException::class)
    fun sendTypingEvent(otherUserJID: EntityJid?, packetId: String) {
        // Sends a composing notice tied to `packetId`, so the other side can show a typing
        // indicator.
        MessageEventManager.getInstanceFor(MyXMPP.connection).sendComposingNotification(otherUserJID, packetId)
    }

}
