/*
 * Named event identifiers with no fields or payload, so each constant carries only its identity
 * and ordinal, such as EVENT_LOGOUT or EVENT_XMPP_CONNECTED.
 */
package com.obvaza.android.app.events

enum class Events {
    EVENT_LOGOUT,
    EVENT_OPEN_ACCOUNT,
    EVENT_OPEN_SEARCH,
    EVENT_UPDATE_GROUP_LIST,
    EVENT_UPDATE_LIST,
    EVENT_START_ADD_FRIEND_ACTIVITY,
    EVENT_EDIT_CREATE_GROUP,
    ON_ALBUM_VALUE_CHANGE,
    EVENT_ADD_ONE_TO_ONE_USER,
    EVENT_ADD_GROUP_USER,
    EVENT_VIEW_PORIFILE,
    EVENT_XMPP_CONNECTED,
    PROFILE_SETTING,
    DASHBOARD_SETTING_CHANGE,
    EVENT_UPDATED,
    EVENT_XMPP_AUTHENTICATED
}
