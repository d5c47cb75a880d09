/*
 * Serializable settings for a portal streaming session: file and portal identity, quality, access
 * token, RTMP server and domain, variation, permission flags, codec and session type. Gson maps
 * the annotated fields from the keys named in their annotations and the rest by their own names.
 * toString renders every field as one brace-wrapped string.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PortalConfigBean : Serializable {

    var fileName: String = ""
    var portalName: String = ""
    var portalId: String = ""
    var videoQuality: String = ""
    var accessToken: String = ""
    var userId: Int = 0
    var rtmpServer: String = ""
    var rtmpDomain: String = ""
    var variationName: String = ""
    /**
     * Read from the JSON key VariationNo, with a capital V, unlike the other camel-case keys.
     */
    @SerializedName("VariationNo")
    var variationNo:Int = 0

    var isVideoVCall: Boolean = false
    /**
     * The four permission flags map from keys without the Permission part; for example, JSON
     * isFrontCamera fills isPermissionFrontCamera.
     */
    @SerializedName("isFrontCamera")
    var isPermissionFrontCamera: Boolean = false
    @SerializedName("isMicroPhone")
    var isPermissionMicroPhone: Boolean = false
    @SerializedName("isPhoneAudio")
    var isPermissionPhoneAudio: Boolean = false
    @SerializedName("isChat")
    var isPermissionChat: Boolean = false
    @SerializedName("isOneToOneSession")
    var isOneToOneSession: Boolean = false
    @SerializedName("videoCodec")
    var videoCodec: String = ""
    @SerializedName("sessionType")
    var sessionType: String = ""


    /**
     * String fields are single-quoted and numbers and booleans are bare. The permission labels
     * drop the is prefix, and variationNo comes last. For example, fileName "a" and userId 5 give
     * {fileName='a', ... userId=5, ...}.
     */
    override fun toString(): String {
        return "{" +
                "fileName='" + fileName + '\''.toString() +
                ", portalName='" + portalName + '\''.toString() +
                ", portalId='" + portalId + '\''.toString() +
                ", videoQuality='" + videoQuality + '\''.toString() +
                ", accessToken='" + accessToken + '\''.toString() +
                ", userId=" + userId +
                ", rtmpServer='" + rtmpServer + '\''.toString() +
                ", rtmpDomain='" + rtmpDomain + '\''.toString() +
                ", variationName='" + variationName + '\''.toString() +
                ", isVideoVCall=" + isVideoVCall +
                ", permissionFrontCamera=" + isPermissionFrontCamera +
                ", permissionMicroPhone=" + isPermissionMicroPhone +
                ", permissionPhoneAudio=" + isPermissionPhoneAudio +
                ", permissionChat=" + isPermissionChat +
                ", isOneToOneSession=" + isOneToOneSession +
                ", videoCodec='" + videoCodec + '\''.toString() +
                ", sessionType='" + sessionType + '\''.toString()+
                ", variationNo=" + variationNo +
                '}'.toString()
    }
}
