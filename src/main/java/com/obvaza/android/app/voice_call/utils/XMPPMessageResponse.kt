package com.obvaza.android.app.voice_call.utils

import com.google.gson.annotations.SerializedName

/**
 * A portal event received over the XMPP room (built by XMPPEvent).
 */
class XMPPMessageResponse {
    var id: String? = null
    var message: String? = null
    @SerializedName("presenterFrontPIP")
    var isPresenterFrontPIP: Boolean? = null

    override fun toString(): String = "XMPPMessageResponse(id=$id, message=$message, isPresenterFrontPIP=$isPresenterFrontPIP)"
}
