package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

/**
 * Error payload of a failed API call.
 */
class ErrorBean {
    /**
     * Keeps its initial value if "Message" is absent; an explicit JSON null still sets null.
     */
    @SerializedName("Message")
    var message: String = ""
}
