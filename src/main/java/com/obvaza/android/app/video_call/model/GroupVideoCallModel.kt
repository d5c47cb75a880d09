/*
 * Holds the state of one group video call participant in mutable Serializable fields. This covers
 * their ProxyVideoSink, identity, display details, mute flag and acceptance flag. The userType
 * field tells the local user apart from others using the companion constants.
 */
package com.obvaza.android.app.video_call.model

import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink

import java.io.Serializable

class GroupVideoCallModel : Serializable {
    var proxyVideoSink: ProxyVideoSink? = null
    /**
     * The default 0 equals USER_TYPE_MY, so a new instance counts as the local user until it is
     * set to USER_TYPE_OTHER.
     */
    var userType = 0
    var userId: String? = null
    var isMuted = false
    var displayName: String? = null
    var profileImage: String? = null
    var isAccepted = false



    /**
     * Null string fields print as the text null inside their quotes.
     */
    override fun toString(): String {
        return "{" +
                "proxyVideoSink=" + proxyVideoSink +
                ", userType=" + userType +
                ", userId='" + userId + '\'' +
                ", isMuted=" + isMuted +
                ", displayName='" + displayName + '\'' +
                ", profileImage='" + profileImage + '\'' +
                ", isAccepted=" + isAccepted +
                '}'
    }

    companion object {
        const val USER_TYPE_MY = 0
        const val USER_TYPE_OTHER = 1
    }
}
