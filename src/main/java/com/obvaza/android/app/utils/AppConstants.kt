package com.obvaza.android.app.utils

/** Intent keys and chat types for the new chat screen; keys shared with Constant where it has them. */
object AppConstants {
    const val TYPE_CHAT = "typeChat"
    const val ONE_ON_ONE = "oneOnOne"
    const val ONE_ON_ONE_PORTAL = "oneOnOnePortal"
    const val GROUP = "group"
    /**
     * Reuses the Constant key, so an extra written under either name reads back the same.
     */
    const val UserName = Constant.INTENT_KEY_CHAT_MEMBER_BEAN
    const val USER_ID = Constant.INTENT_KEY_USER_ID
    const val PORTAL_ID = Constant.INTENT_KEY_PORTAL_ID
    /**
     * Has no Constant counterpart.
     */
    const val IS_FROM_SHOP = "isFromShop"

    object Group {
        const val GROUP_ID = Constant.INTENT_KEY_GROUP_ID
        const val GROUP_NAME = Constant.INTENT_KEY_GROUP_NAME
        const val GROUP_ICON = Constant.INTENT_KEY_GROUP_ICON
    }
}
