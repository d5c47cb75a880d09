/*
 * Mutable Serializable record of one member's id, name, profile image, block flag and member type.
 */
package com.obvaza.android.app.data.responses.notification

import java.io.Serializable

data class GroupMember(
    var isBlockedByMe: Boolean,
    var memberType: Int,
    var profileImage: String,
    var userId: Int,
    var userName: String
) : Serializable
