/*
 * One flat, serializable record covers portal, comment, group, event, shop, friend and version
 * notifications. Any field a given notification does not set keeps its empty-string, zero or false
 * default.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class NotificationBean : Serializable {
    var isDrag: Boolean = false
    var id: Int = 0
    var userId: Int = 0
    /**
     * Properties declared without a type get String from their empty default.
     */
    var message = ""
    var notificationType = ""
    var details = ""
    var title = ""
    var email = ""
    var sendDate = ""
    var image = ""
    var name = ""
    var portalId: Int = 0
    var time = ""
    var status = ""
    var portalName = ""
    var action = ""
    var contactId: Int = 0
    var from: Int = 0
    var portalType = ""
    var isActionName = ""
    var serverIp = ""
    var streamServer = ""
    var streamDomain = ""
    var portalKey: Int = 0
    var isSelected: Boolean = false
    var isCompleted: Boolean = false
    var isPortalLive: Int = 0
    var isMissedSession: Boolean = false
    var isPortalSave: Boolean = false
    /*for comment*/
    var galleryId: String = ""
    var commentId: String = ""
    var mediaId: String = ""
    /*for group notification */
    var groupId: Int = 0
    /**
     * Kept as a String beside the Int groupId.
     */
    var multipleGroupId: String = ""
    var eventId:Int = 0
    var eventKey:Int = 0
    var shopItemId:Int = 0
    var friendId:Int = 0
    var friendKey:Int = 0
    var newVersion:String = ""
    var ejjaberUserName:String = ""
}
