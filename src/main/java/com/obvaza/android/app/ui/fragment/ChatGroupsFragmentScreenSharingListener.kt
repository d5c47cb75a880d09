/*
 * Click handler that passes the clicked view to AppUtils.preventTwoClick, then dismisses the
 * dialog it was constructed with.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Dialog
import android.view.View
import com.obvaza.android.app.utils.AppUtils

internal class ChatGroupsFragmentScreenSharingListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        dialog.dismiss()
    }
}
