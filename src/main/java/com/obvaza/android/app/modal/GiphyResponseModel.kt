/*
 * Holds the type, id and url strings for one Giphy item. With no Gson annotations, JSON keys must
 * match the field names.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class GiphyResponseModel : Serializable {

    var type: String = ""
    var id: String = ""
    var url: String = ""


    /**
     * Builds a quoted summary in braces, e.g. {type='gif', id='x', url='u'}.
     */
    override fun toString(): String {
        return "{" +
                "type='" + type + '\''.toString() +
                ", id='" + id + '\''.toString() +
                ", url='" + url + '\''.toString() +
                '}'.toString()
    }
}
