/*
 * Dialog button listener that dismisses the clicked dialog whichever button was pressed.
 */
package com.obvaza.android.app.ui.fragment

import android.content.DialogInterface

object PermissionDismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
