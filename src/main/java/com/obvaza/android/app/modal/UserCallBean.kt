/*
 * Describes one call history entry, for a single user or a group, as Gson maps it from the
 * server's capitalized keys. Most fields carry @Expose, which only matters when Gson is built to
 * require it; such a Gson would then skip userProfile, ejjaberUserName and isSelected.
 * UserCallList collects these entries.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class UserCallBean : Serializable {
    @SerializedName("UserProfile")
    var userProfile: String = ""

    @Expose
    @SerializedName("Time")
    var time: String = ""

    @Expose
    @SerializedName("CallDuration")
    var callDuration: String = ""

    @Expose
    @SerializedName("CallType")
    var callType: String = ""

    @Expose
    @SerializedName("GroupIcon")
    var groupIcon: String = ""

    @Expose
    @SerializedName("GroupName")
    var groupName: String = ""

    @Expose
    @SerializedName("UserName")
    var userName: String = ""

    @Expose
    @SerializedName("UserId")
    var userId = 0

    @Expose
    @SerializedName("Type")
    var type = 0

    @Expose
    @SerializedName("Id")
    var id = 0

    @Expose
    @SerializedName("GroupId")
    var groupId = 0

    @Expose
    @SerializedName("IsFriend")
    var isFriend = false

    @Expose
    @SerializedName("IsBlocked")
    var isBlocked = false

    /**
     * Unlike IsFriend and IsBlocked, this flag is an Int, so the JSON must send a number rather
     * than true or false.
     */
    @Expose
    @SerializedName("IsRequested")
    var isRequested = 0

    @SerializedName("ejjaberUserName")
    var ejjaberUserName : String = ""

    /**
     * Starts as an empty list, so an entry read without GroupMembers still has a list to iterate.
     */
    @Expose
    @SerializedName("GroupMembers")
    var groupMembers = ArrayList<GroupMemberBean>()

    var isSelected: Boolean = false
}
