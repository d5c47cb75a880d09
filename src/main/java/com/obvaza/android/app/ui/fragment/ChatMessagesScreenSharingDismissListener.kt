/*
 * Closes the given dialog on click, first passing the clicked view to AppUtils.preventTwoClick.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Dialog
import android.view.View
import com.obvaza.android.app.utils.AppUtils

internal class ChatMessagesScreenSharingDismissListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        dialog.dismiss()
    }

}
