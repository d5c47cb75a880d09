/*
 * Represents one entry in a contact list, mixing device contact data, server user data and UI
 * state such as selection, swiping, dragging and section headers. Only the fields with
 * @SerializedName map to fixed JSON keys, and client code fills the rest. The no-argument
 * constructor gives an empty entry, which is the one Gson uses. The three-argument constructor
 * builds a user entry from an id, a name and an image URL.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ContactBean : Serializable {

    /**
     * Defaults to CONTACT_TYPE_CONTACT (1), and CONTACT_TYPE_GROUP (2) marks a group entry.
     */
    var contactType = CONTACT_TYPE_CONTACT
    var isSelected = false
    var loginUserId: Int = 0
    var androidContactId: String = ""
    var name: String = ""
    var number: String = ""
    /**
     * This and isPortalUser are Int rather than Boolean, so callers test numeric values, and both
     * start at 0.
     */
    var isSynced = 0
    var isPortalUser = 0
    var isSwipeLeft = false
    @SerializedName("userID")
    @Expose
    var userId = 0
    @SerializedName("emailID")
    @Expose
    var userEmail: String = ""
    var userNumber: String = ""
    var userFirstName: String = ""

    var userLastName: String = ""
    @SerializedName("displayName")
    @Expose
    var displayName: String = ""
    @SerializedName("image")
    @Expose
    var userImage: String = ""
    @SerializedName("memberStatus")
    @Expose
    var memberStatus: Int = 0
    var isRejectedFriend: Boolean = false
    var isSection: Boolean = false
    var isBlockedByMe: Boolean = false
    var isBlockedByReceiver: Boolean = false
    var groupMember: String = ""
    var userName: String = ""
    var isSelect: Boolean = false
    var isDrag: Boolean = false
    var userDisplayName: String = ""
    var countryCode: String = ""
    @SerializedName("ejjaberUserName")
    var ejjaberUserName: String = ""
    /**
     * Property initializers run first, then this body sets the same empty and false values again.
     * Gson uses this no-argument constructor, so parsed objects start from these defaults.
     */
    constructor() {
        this.userNumber = ""
        this.userFirstName = ""
        this.userLastName = ""
        this.userDisplayName = ""
        this.userImage = ""
        this.displayName = ""
        this.isSection = false
        this.isBlockedByMe = false
        this.groupMember = ""
        this.userName = ""
        this.countryCode = ""
        this.ejjaberUserName = ""
    }

    /**
     * Leaves out isSwipeLeft, memberStatus, displayName, isSelect, countryCode and
     * ejjaberUserName.
     */
    override fun toString(): String {
        return "{" +
                "contactType=" + contactType +
                ", isSelected=" + isSelected +
                ", loginUserId=" + loginUserId +
                ", androidContactId='" + androidContactId + '\''.toString() +
                ", name='" + name + '\''.toString() +
                ", number='" + number + '\''.toString() +
                ", isSynced=" + isSynced +
                ", isPortalUser=" + isPortalUser +
                ", userId=" + userId +
                ", userEmail='" + userEmail + '\''.toString() +
                ", userNumber='" + userNumber + '\''.toString() +
                ", userFirstName='" + userFirstName + '\''.toString() +
                ", userLastName='" + userLastName + '\''.toString() +
                ", userDisplayName='" + userDisplayName + '\''.toString() +
                ", userImage='" + userImage + '\''.toString() +
                ", RejectedFriend=" + isRejectedFriend +
                ", isSection=" + isSection +
                ", isBlockedByMe=" + isBlockedByMe +
                ", IsBlockedbyReceiver=" + isBlockedByReceiver +
                ", groupMember='" + groupMember + '\''.toString() +
                ", userName='" + userName + '\''.toString() +
                ", isDrag=" + isDrag +
                '}'.toString()
    }
    /**
     * Fills only userId, userDisplayName and userImage. Everything else keeps its initializer, so
     * displayName stays empty and contactType is CONTACT_TYPE_CONTACT.
     */
    constructor(uid: Int, fullName: String, url: String) {
        this.userId = uid
        this.userDisplayName = fullName
        this.userImage = url
    }

    companion object {
        const val CONTACT_TYPE_CONTACT = 1
        const val CONTACT_TYPE_GROUP = 2
    }
}
