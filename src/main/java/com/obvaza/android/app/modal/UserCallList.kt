/*
 * Wraps the CallHistory array of a response; callHistory stays null when the key is absent, so
 * callers must check it.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class UserCallList : Serializable {

    @SerializedName("CallHistory")
    var callHistory: ArrayList<UserCallBean>? = null
}
