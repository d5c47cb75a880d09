/*
 * Wraps comments under the JSON key Comment_List; the list stays null if absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class CommentList : Serializable{
    // region Parameters
    @SerializedName("Comment_List")
    var commentList: ArrayList<CommentListBean>? = null
    // endregion
}
