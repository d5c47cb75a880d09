/*
 * One stateless listener object, shareable across MyViewHolder rows, that hides the keyboard
 * through the app's current activity and does nothing more when there is none.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils

internal object GalleryMyViewHolderHideKeyboardClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        PortalApp.instance.currentActivity?.forcehideKeyBoard()
    }
}
