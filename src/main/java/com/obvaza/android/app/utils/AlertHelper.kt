/*
 * Builds and shows a themed alert dialog with a title, a message and up to two buttons. Pressing
 * either button first dismisses the dialog and then calls the matching method on the optional
 * AlertButtonCallBacks. The dialog is made non-cancelable, so back press and outside touches
 * cannot close it, and it gets the screen background color.
 */
package com.obvaza.android.app.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.obvaza.android.app.R

/*
##################################################################
Purpose - display an alert dialog box with optional OK / Cancel buttons

Usage - 1. AlertHelper.showAlertDialogOKCancel(....)
##################################################################
*/
object AlertHelper {

    @JvmStatic
    fun showAlertDialogOKCancel(context: Context?, title: String?, message: String?, displayPositiveButton: Boolean,
                                displayNegativeButton: Boolean, positiveButtonText: String?, negativeButtonClick: String?, alertButtonCallBacks: AlertButtonCallBacks?) {

        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        builder.setMessage(message)
        builder.setTitle(title)

        // Each button is added only when its flag is true. With both flags false, the
        // non-cancelable dialog has no way to be closed by the user.
        if (displayPositiveButton) {
            builder.setPositiveButton(positiveButtonText) { dialog, which ->
                dialog.dismiss()
                // The callback may be null, and then pressing the button only dismisses the
                // dialog.
                if (alertButtonCallBacks != null) {
                    alertButtonCallBacks.onPositive()
                }
            }
        }

        if (displayNegativeButton) {
            builder.setNegativeButton(negativeButtonClick) { dialog, which ->
                dialog.dismiss()
                if (alertButtonCallBacks != null) {
                    alertButtonCallBacks.onNegative()
                }
            }
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        // context must be non-null here because it is force-unwrapped. window is also
        // force-unwrapped, which relies on create() having set up the dialog's window.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context!!, R.color.color_screen_background)))
        try {
            // If the window token is no longer valid, show() throws BadTokenException. That
            // exception is only logged, so the dialog never appears and no callback runs.
            dialog.show()
        } catch (e: WindowManager.BadTokenException) {
            Logger.e("showAlertDialogOKCancel", "windows exception")
        }
    }

    /**
     * Base for button actions. onNegative defaults to a no-op, so subclasses only have to supply
     * onPositive.
     */
    abstract class AlertButtonCallBacks {
        open fun onNegative() {

        }

        abstract fun onPositive()
    }
}
