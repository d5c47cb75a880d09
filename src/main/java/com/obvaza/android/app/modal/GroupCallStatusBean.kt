/*
 * Tracks one participant in a group call: identity, call and ringing state, mute, mirror and block
 * flags, and an optional ProxyVideoSink for that person's video. No field carries a Gson
 * annotation.
 */
package com.obvaza.android.app.modal

import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import java.io.Serializable

class GroupCallStatusBean : Serializable{

    /**
     * userType is compared with these values. Because the field defaults to 0, a new entry counts
     * as userTypeMy until it is set to userTypeOther (1).
     */
    companion object {
        const val userTypeMy = 0
        const val userTypeOther = 1
    }

    var userID = 0
    var displayName: String = ""
    var userImage: String = ""
    var callStatus: String = ""
    var isSelected: Boolean = false
    var isMirror: Boolean = true
    var proxyVideoSink: ProxyVideoSink? = null
    var userType: Int = 0
    var isMuted: Boolean = false
    var profileImage: String = ""
    var isAccepted: Boolean = false
    var isRinging: Boolean = false
    var isBlockedByMe: Boolean = false
    var isRingingStatus: String = ""

    /**
     * Prints every field. The sink appears through its own toString, or as null when no sink is
     * attached.
     */
    override fun toString(): String {
        return "(userID=$userID, displayName='$displayName', userImage='$userImage', callStatus='$callStatus', isSelected=$isSelected, isMirror=$isMirror, proxyVideoSink=$proxyVideoSink, userType=$userType, isMuted=$isMuted, profileImage='$profileImage', isAccepted=$isAccepted, isRinging=$isRinging, isBlockedByMe=$isBlockedByMe, isRingingStatus='$isRingingStatus')"
    }
}
