/*
 * A viewer response mapped by Gson, whose Data object holds a list of live viewers and a total
 * viewer string; each viewer carries a display name, an id and a profile image.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LivePortalViewerBean : Serializable {
    @SerializedName("Data")
    @Expose
    var data: Data? = null
        /**
         * The setter is private, so Kotlin callers can read data but cannot replace it; Gson fills
         * the field by reflection.
         */
        private set

    class Data : Serializable{
        @SerializedName("live_viewers_count")
        @Expose
        var liveViewersCount: List<Live_viewers_count>? = null

        /**
         * Kept as the server's string; nothing here ties it to the size of liveViewersCount.
         */
        @SerializedName("total_viewers")
        @Expose
        var totalViewers: String = ""

    }

    class Live_viewers_count : Serializable {
        @SerializedName("DisplayName")
        @Expose
        var displayName: String = ""

        @SerializedName("UserId")
        @Expose
        var userId: Int = 0

        @SerializedName("APIProfileImage")
        @Expose
        var apiProfileImage: String = ""

    }
}
