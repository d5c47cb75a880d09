/*
 * Stateless shared click handler: runs preventTwoClick, then asks the current activity, if there
 * is one, to hide the keyboard.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils

internal object MyViewHolderHideKeyboardClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        PortalApp.instance.currentActivity?.forcehideKeyBoard()
    }
}
