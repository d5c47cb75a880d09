/*
 * Plain serializable holder for one conversation's id, name, picture and subscription id.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class LatestConversationModel : Serializable{

    var id: Int = 0
    var name: String = ""
    var profilePicture: String = ""
    var subsciptionId: Int = 0
}
