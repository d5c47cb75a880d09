package com.obvaza.android.app.utils

/**
 * Collects string constants, grouped by their own comments into events, types and analytics
 * labels. The object has no behavior, so changing a value changes only the text wherever it is
 * referenced. Being const, each value is inlined into the code that uses it at compile time.
 */
object FabricAnswerEvents {

    /**
     * PORTAL and EVENT_PORTAL_SHARE hold different text, although both begin with "Portal".
     */
    const val PORTAL = "Portal"
    //Events------------------------
    const val EVENT_ERROR = "ERROR"
    const val EVENT_SUCCESS = "SUCCESS"
    const val EVENT_PROCESS = "Process"
    const val EVENT_PORTAL_SHARE = "Portal Broadcast"
    //Types-------------------------
    const val TYPE_ERROR = "Error"
    const val TYPE_INFO = "Info"
    const val TYPE_WARN = "Warning"
    /**
     * EVENT_FAILURE sits under the Types heading but keeps the EVENT_ prefix. Where it is declared
     * has no effect on its value.
     */
    const val EVENT_FAILURE = "FAILURE"
    /**
     * Both presenter error strings end with " :: ", so detail text appended after them stays
     * separated.
     */
    const val RECEIVER_SIDE_PRESENTER_ERROR = "Receiver side onPresenter error :: "
    const val SENDER_SIDE_PRESENTER_ERROR = "Sender side onPresenter error :: "

    const val CALL_ENDED_RECEIVER_SIDE = "Call ended at receiver side"
    const val CALL_CONNECTED_RECEIVER_END = "call connected at receiver end"
    const val CALL_ENDED_SENDER_SIDE = "Call ended at sender side"
    const val SOCKET_CLOSED = "Socket Closed"
    const val SOCKET_CONNECTED = "Socket Connected"
    const val DTLS_CONNECTED = "DTLS connected"
    const val DTLS_DISCONNECTED = "DTLS disconnected"

    //Analytics
    const val AUDIO_CALL = "Audio Call"
    const val SERVER_RESPONSE_ACCEPTED = "Server Response Accepted"
    const val SERVER_RESPONSE_REJECTED = "Server Response Rejected"
    const val CREATING_OFFER = "Creating Offer"
    const val CREATING_ANSWER = "Creating Answer"
    const val AUDIO_CALL_ENDED = "Audio call ended successfully"
    const val AUDIO_CALL_END_ERROR = "Audio call error"
    const val AUDIO_CALL_REJECTED = "Audio call rejected"
    const val AUDIO_CALL_ACCEPTED = "Audio call accepted"
    const val ONE_AUDIO_CALL = "One to One Audio Call"
    const val ONE_AUDIO_CALL_SUCCESS = "One to One Audio Call Success"
    /**
     * The text begins with "AUDIO" in capitals while the other audio labels use "Audio". Any exact
     * comparison of these strings is case-sensitive.
     */
    const val AUDIO_CALL_STARTED = "AUDIO call started"
    const val PORTAL_CONNECTION = "Portal Connection"
    const val AUDIO_CALL_CONNECTION = "Audio Call Connection"
    const val PIP_CONNECTION = "PIP Connection"
    const val PORTAL_CREATION = "Portal Create"
    const val AUDIO_CALL_END_SUCCESS = "Audio Call End"
    const val AUDIO_CALL_END_FAILURE = "Audio call Failure"
    const val AUTO_DISCONNECT = "Portal Auto Disconnect"
    const val PORTAL_FAILURE = "Portal Failure"
    /**
     * The value ends with a trailing space, so appended text is separated from it.
     */
    const val XMPPROOM_CONNECT_ERROR = "XMPP room connect error "

    const val REGISTER = "Register"
    const val REGISTER_SUCCESS = "Register Successful"
    const val REGISTER_ERROR = "Register Error"
    const val REGISTER_FAILURE = "Register Failure"

    const val LOGIN = "Login"
    const val LOGIN_SUCCESS = "Login Successful"
    /**
     * LOGIN_SUCCESS and LOGIN_SUCCESSFUL are distinct values with different text. Which one a
     * caller picks changes the recorded string.
     */
    const val LOGIN_SUCCESSFUL = "Login successfully"
    const val LOGIN_ERROR = "Login Error"
    /**
     * This value contains a literal plus sign and an underscore, unlike the space-separated labels
     * around it.
     */
    const val FB_LOGIN_ERROR = "FB+Login_error"
    const val LOGIN_FAILURE = "Login Failure"

    const val PORTAL_SUCCESS = "Portal Create Success"
    /**
     * PORTAL_SUCCESS and PORTAL_SUCCESSFUL are separate strings, as are PORTAL_END_SUCCESSFUL and
     * PORTAL_END_SUCCESS, and each pair differs in wording.
     */
    const val PORTAL_SUCCESSFUL = "Portal Successfully created"
    const val PORTAL_END_SUCCESSFUL = "Portal End Successfully"
    const val PORTAL_ERROR = "Portal Error"
    const val PORTAL_END_ERROR = "Portal End Error"
    const val PORTAL_END_FAILURE = "Portal End Failure"
    const val PORTAL_END_SUCCESS = "Portal End Success"
    const val PORTAL_END = "Portal End"
    const val PORTAL_PAUSE = "Portal Pause"
    const val PORTAL_RESUME = "Portal Resume"
    const val PORTAL_CHAT = "Portal Chat"
    const val PORTAL_CHAT_EVENT = "Portal Chat Event"
    const val PORTAL_CHAT_MESSAGE_RECEIVED = "Portal Chat Message Received"
    const val PORTAL_CHAT_MESSAGE_SENT = "Portal Chat Message Sent"
    const val PORTAL_ACCEPT_REJECT = "Portal Accept Reject"
    const val PORTAL_ACCEPT_REJECT_SUCCESS = "Portal Accept reject Success"
    const val PORTAL_ACCEPT_REJECT_ERROR = "Portal Accept Reject Error"
    const val PORTAL_ACCEPT_REJECT_FAILURE = "Portal Accept Reject Failure"
    const val PORTAL_VIEWER_ERROR = "Portal Viewer Error"

    const val PIP_VIDEO = "PIP Video"
}
