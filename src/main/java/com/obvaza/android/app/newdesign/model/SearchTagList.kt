/*
 * Wraps a tag search response, filling tagList from the "tagList" key. The list stays null when
 * that key is absent.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SearchTagList : Serializable{
    @SerializedName("tagList")
    var tagList: ArrayList<SearchTagBean>? = null
}
