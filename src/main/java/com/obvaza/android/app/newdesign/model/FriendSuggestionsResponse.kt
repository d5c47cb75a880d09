/*
 * Maps a friend-suggestion reply from JSON: a status flag and a message sit at the top, and the
 * list of suggested users is nested one level down inside Data, so callers reach it through
 * data?.getSuggestionList().
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FriendSuggestionsResponse : Serializable {
    @SerializedName("Status")
    var status = false

    @SerializedName("Data")
    var data: Data? = null

    @SerializedName("Message")
    var message = ""

    /**
     * Either level can be null: data when the "Data" key is missing, and the list when
     * "SuggestionList" is missing.
     */
    class Data : Serializable {
        @SerializedName("SuggestionList")
        private var suggestionList: List<SuggestionList>? = null

        fun getSuggestionList(): List<SuggestionList>? {
            return suggestionList
        }

        fun setSuggestionList(suggestionList: List<SuggestionList>?) {
            this.suggestionList = suggestionList
        }
    }

    /**
     * Serializable so single suggestions can be passed between screens; the enclosing Data class
     * is too.
     */
    class SuggestionList : Serializable {
        @SerializedName("UserId")
        var userId = 0

        @SerializedName("ProfileImage")
        var profileImage = ""

        @SerializedName("UserName")
        var userName = ""
    }
}
