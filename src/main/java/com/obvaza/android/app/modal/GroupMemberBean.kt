/*
 * A group member mapped by Gson: each property reads the PascalCase JSON key in its
 * @SerializedName and keeps its default when that key is missing.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GroupMemberBean : Serializable {

    @SerializedName("IsBlockedByMe")
    var isBlockedByMe:Boolean=false

    @SerializedName("IsBlocked")
    var isBlocked:Boolean=false


    var isSelected:Boolean=false;

    @SerializedName("MemberType")
    @Expose
    var memberType: Int = 0

    @SerializedName("UserId")
    @Expose
    var userId: Int = 0

    @SerializedName("ProfileImage")
    @Expose
    var profileImage: String = ""

    @SerializedName("UserName")
    @Expose
    var userName: String ="";

}
