/*
 * Holds one group's fields plus mutable booleans for selection, drag and section state, all
 * starting at empty, zero or false.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class GroupList : Serializable {

    var groupId: Int = 0
    var groupName: String = ""
    var groupMembers: String = ""
    var groupIcon: String = ""
    var profilePic: String = ""
    var isAdmin: Boolean = false
    var memberCount: Int = 0
    var isSelected: Boolean = false
    var isDrag: Boolean = false
    var isSection: Boolean = false
}
