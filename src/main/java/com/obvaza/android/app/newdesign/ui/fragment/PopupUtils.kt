/*
 * Builds a small white popup menu in code, with one text row per option, and shows it as a
 * dropdown under the given view. The popup is focusable, so a touch outside it dismisses it.
 * Picking a row does not close it; the callback gets the popup so it can dismiss it.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Menu under a portal row's "more" button: "Unpin" (only for pinned portals, isBlob) and
 * "View more"/"View less" (by isExpandView). The choice comes back as "unpin" or "ViewMore".
 */
object PopupUtils {

    interface PopupPortalUnpinOption {
        fun onPortalUnPinOptionCallback(popup: PopupWindow?, sType: String?)
    }

    fun showListPopupWindowUnPinMenuOption(
        activity: Activity?,
        view: View,
        isBlob: Boolean,
        isExpandView: Boolean,
        callback: PopupPortalUnpinOption
    ) {
        // With no activity, nothing is shown and the callback is never called.
        if (activity == null) return
        // The 12 dp unit becomes 12 px vertical and 24 px horizontal padding per row at density 1.
        val pad = (12 * activity.resources.displayMetrics.density).toInt()
        val menu = LinearLayout(activity)
        menu.orientation = LinearLayout.VERTICAL
        menu.setBackgroundColor(Color.WHITE)
        val popup = PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // A background drawable is what lets the focusable popup close on outside touches and cast
        // its elevation shadow.
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.elevation = 8f
        val options = ArrayList<Pair<String, String>>()
        if (isBlob) options.add("Unpin" to "unpin")
        // The second option is always present; only its label changes, and the type sent back is
        // "ViewMore" either way.
        options.add((if (isExpandView) "View less" else "View more") to "ViewMore")
        for ((label, type) in options) {
            val item = TextView(activity)
            item.text = label
            item.setTextColor(Color.BLACK)
            item.setPadding(pad * 2, pad, pad * 2, pad)
            item.setOnClickListener { callback.onPortalUnPinOptionCallback(popup, type) }
            menu.addView(item)
        }
        popup.showAsDropDown(view)
    }
}
