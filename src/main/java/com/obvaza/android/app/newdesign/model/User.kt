/*
 * Plain Serializable user record with no Gson annotations. type defaults to 0, the value of
 * TYPE_PRIVATE.
 */
package com.obvaza.android.app.newdesign.model

import java.io.Serializable

class User :Serializable
{
    var userId: Int =0
    var username: String = ""
    var name: String =""
    var email: String =""
    var nickName: String =""
    var groupId = 0
    var type = 0
    var bgColor=0

    companion object {
        const val TYPE_PRIVATE = 0
        const val TYPE_GROUP = 1
    }
}
