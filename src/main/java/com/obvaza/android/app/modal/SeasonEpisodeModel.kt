/*
 * Describes one portal episode nested in a SeasonModel's episode list, with Gson filling all six
 * fields from capitalised keys; toString gives a brace-wrapped dump of every field.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

class SeasonEpisodeModel {
    @SerializedName("PortalId")
    var portalId: Int = 0
    @SerializedName("PortalThumbUrl")
    var portalThumbUrl: String = ""
    @SerializedName("PortalEpisodeUrl")
    var portalEpisodeUrl: String = ""
    @SerializedName("PortalEpisodeName")
    var portalEpisodeName: String = ""
    @SerializedName("PortalEpisodeDate")
    var portalEpisodeDate: String = ""
    @SerializedName("DefaultTitle")
    var defaultTitle: String= ""

    /**
     * String fields are wrapped in single quotes while portalId is printed bare, for example
     * {PortalId=3, PortalThumbUrl='a', ...}.
     */
    override fun toString(): String {
        return "{" +
                "PortalId=" + portalId +
                ", PortalThumbUrl='" + portalThumbUrl + '\''.toString() +
                ", PortalEpisodeUrl='" + portalEpisodeUrl + '\''.toString() +
                ", PortalEpisodeName='" + portalEpisodeName + '\''.toString() +
                ", PortalEpisodeDate='" + portalEpisodeDate + '\''.toString() +
                ", DefaultTitle='" + defaultTitle + '\''.toString() +
                '}'.toString()
    }
}
