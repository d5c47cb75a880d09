/*
 * Plain Serializable record of a contact with block, friend, invite and subscription state,
 * without Gson names, so any JSON mapping uses these field names.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class UserModel : Serializable {
    /**
     * Blocking is tracked in each direction: by this user and by the receiver.
     */
    var isBlockedByMe:Boolean = false
    var isBlockedByReceiver:Boolean = false
    var isRejectedFriend:Boolean = false
    var isSection:Boolean = false
    var addRequestedFriends = 0
    var isPmAppUser = false
    var userId = 0
    var displayName = ""
    var userImage = ""
    var mobileNo = ""
    var countryCode = ""
    var isInvited: Boolean = false
    var isSubscribed: Boolean = false
    var subscriptionId = 0
}
