/*
 * Button callbacks for the delete-message alert; both buttons do nothing here.
 */
package com.obvaza.android.app.ui.fragment

import com.obvaza.android.app.utils.AlertHelper

class DeleteMessageFromServerCallback : AlertHelper.AlertButtonCallBacks() {
    override fun onPositive() {}

    override fun onNegative() {}
}
