package com.obvaza.android.app.newdesign.model

/**
 * A bottom tab; the dynamic tab and the spare tabs are stored as JSON in the preferences
 * "LastDynamicTab" and "Source Dynamic Array".
 */
class TabNavigation {
    var id: Int = 0
    var icon: Int = 0
    var selectedIcon: Int = 0
    var name: String = ""
    var classname: String = ""
    var isEditable: Boolean = false
    var selected: Boolean = false

    /**
     * The property generates getSelected(); this also provides the isSelected() name.
     */
    fun isSelected(): Boolean = selected
}
