/*
 * Holds one album image with its pixel size and color code, without Gson names or Serializable.
 */
package com.obvaza.android.app.modal

class UserAlbumImageBean {

    var id : String = ""
    var imageUrl : String = ""
    var width : Int = 0
    var height : Int = 0
    var colorCode : String = ""

}
