/*
 * Models a contact-sync response as Data wrapping a list of Contacts records, each bound by Gson
 * to fixed JSON keys.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ContactSyncBean : Serializable {

    /**
     * Null when the response has no Data key, so callers must check it, and then contacts, before
     * reading.
     */
    @SerializedName("Data")
    @Expose
    var data: Data? = null

    /**
     * Serializable, so this wrapper can travel in an Intent along with the outer class.
     */
    class Data : Serializable {

        @SerializedName("Contacts")
        @Expose
        var contacts: List<Contacts>? = null

    }
    /**
     * A nested class rather than an inner one, so serializing it carries no reference to an outer
     * ContactSyncBean.
     */
    class Contacts: Serializable {
        @SerializedName("Type")
        @Expose
        var type: Int = 0

        @SerializedName("ProfileImage")
        @Expose
        var profileImage: String = ""

        @SerializedName("Name")
        @Expose
        var name: String = ""

        @SerializedName("MobileNo")
        @Expose
        var mobileNo: String = ""

        @SerializedName("UserId")
        @Expose
        var userId: Int = 0

        @SerializedName("CountryCode")
        @Expose
        var countryCode: String = ""

        @SerializedName("Id")
        @Expose
        var id: Int = 0

    }
}
