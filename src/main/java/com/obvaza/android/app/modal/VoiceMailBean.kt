/*
 * Describes one voice mail entry as Gson reads it, keeping ids as strings but duration and type as
 * numbers. It is not Serializable, and toString renders the JSON-named fields as a brace-wrapped
 * list.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

class VoiceMailBean {
    @SerializedName("VoiceCallFileId")
    var voiceCallFileId: String = ""

    @SerializedName("SenderUserID")
    var senderUserID: String = ""

    @SerializedName("SenderName")
    var senderName: String = ""

    @SerializedName("FileName")
    var fileName: String = ""

    @SerializedName("DateTime")
    var dateTime: String = ""

    @SerializedName("Duration")
    var duration = 0

    @SerializedName("ApiProfileImage")
    var apiProfileImage: String = ""

    @SerializedName("Type")
    var type = 0
    /**
     * Has no SerializedName, so Gson matches it by field name, and toString leaves it out.
     */
    var isDrag = false


    /**
     * Each value is wrapped in single quotes, numbers included, so a duration of 30 prints as
     * Duration='30'; the result is not JSON despite the braces.
     */
    override fun toString(): String {
        return "{" +
                "VoiceCallFileId='" + voiceCallFileId + '\'' +
                ", SenderUserID='" + senderUserID + '\'' +
                ", SenderName='" + senderName + '\'' +
                ", FileName='" + fileName + '\'' +
                ", DateTime='" + dateTime + '\'' +
                ", Duration='" + duration + '\'' +
                ", ApiProfileImage='" + apiProfileImage + '\'' +
                ", Type='" + type + '\'' +
                '}'
    }
}
