package com.obvaza.android.app.newdesign.model

/**
 * One entry of the create menu and of the activity filter list.
 */
class CreateBean {
    /**
     * Shared by the create menu and the filter list, so changes affect both.
     */
    var icon: Int = 0
    var name: String = ""
}
