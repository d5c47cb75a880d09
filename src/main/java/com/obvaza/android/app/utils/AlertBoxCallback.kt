/*
 * A button callback for AlertHelper dialogs in which both buttons do nothing.
 */
package com.obvaza.android.app.utils

class AlertBoxCallback : AlertHelper.AlertButtonCallBacks() {
    override fun onPositive() {

    }

    override fun onNegative() {

    }
}
