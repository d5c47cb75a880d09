/*
 * Maps one invitee from JSON; the "memberStatus" key lands in status, and userId is kept as a
 * String here rather than an int.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class InviteeList : Serializable {
    @SerializedName("memberStatus")
    var status = 0

    @SerializedName("displayName")
    var displayName = ""

    @SerializedName("image")
    var image = ""

    @SerializedName("userID")
    var userId = ""

    @SerializedName("emailID")
    var emailId = ""
}
