/*
 * Calls AppUtils.preventTwoClick on the clicked view, then dismisses the dialog given at
 * construction.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Dialog
import android.view.View

import com.obvaza.android.app.utils.AppUtils

class ScreenSharingDismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        dialog.dismiss()
    }
}
