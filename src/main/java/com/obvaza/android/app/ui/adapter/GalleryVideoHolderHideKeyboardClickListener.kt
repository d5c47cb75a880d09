/*
 * A stateless singleton for VideoHolder rows that hides the keyboard through the app's current
 * activity, if one is set.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils

internal object GalleryVideoHolderHideKeyboardClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        PortalApp.instance.currentActivity?.forcehideKeyBoard()
    }
}
