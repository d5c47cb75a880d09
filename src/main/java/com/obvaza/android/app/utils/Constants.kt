package com.obvaza.android.app.utils

/** EventBus event (portal list refresh) and the tutorial view tags. */
data class Constants(var isBlob: String = "", var isNotificationRefresh: Boolean = false, var from: String = "") {
    companion object {
        const val TUTO_RIGHT_1 = "tutoRight1"
        const val TUTO_SWIPE1 = "tutoSwipe1"

        /**
         * An out-of-range position gives false instead of throwing; isBlob("TB", 1) is true.
         */
        fun isBlob(type: String, position: Int): Boolean = type.getOrNull(position) == 'B'
    }
}
