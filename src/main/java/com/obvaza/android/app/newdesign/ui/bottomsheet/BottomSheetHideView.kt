/*
 * Shows a bottom sheet that offers to hide one kind of item, chosen by an integer code that is
 * compared with Constant.PORTAL, SHOP or CHANNEL. The code travels in the fragment arguments.
 * onCreateView inflates the layout, finds its views, sets the label texts from the code and then
 * wires the click. Tapping the row hands the same code to the ClickCallback given through
 * setCallback and then dismisses the sheet.
 */
package com.obvaza.android.app.newdesign.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant

class BottomSheetHideView() : BottomSheetDialogFragment() {

    /**
     * Read from the arguments on every access. requireArguments throws if the no-argument
     * constructor was used and no arguments were set before the views are created.
     */
    private val fromView: Int get() = requireArguments().getInt("fromView")

    // fromView is kept in the arguments, so a recreated sheet still has it.
    constructor(fromView: Int) : this() {
        arguments = Bundle().apply { putInt("fromView", fromView) }
    }

    private var hideViewLay: LinearLayout? = null
    private var txtHide: TextView? = null
    private var txtHideDesc: TextView? = null

    interface ClickCallback {
        fun setOnHide(fromView: Int)
    }

    /**
     * Kept only in this field and not in the arguments, so a recreated sheet has no callback until
     * setCallback is called again.
     */
    private var clickCallback: ClickCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_bottom_sheet_hide_view, container, false)

        hideViewLay = view.findViewById(R.id.hideViewLay)
        txtHide = view.findViewById(R.id.txtHide)
        txtHideDesc = view.findViewById(R.id.txtHideDesc)

        setUI()
        registerForClickEvent()

        return view
    }

    private fun registerForClickEvent() {
        hideViewLay!!.setOnClickListener {

            AppUtils.preventTwoClick(it)
            // With no callback set, a tap still dismisses the sheet and reports nothing.
            if (clickCallback != null) {
                clickCallback!!.setOnHide(fromView)
            }
            dismiss()
        }
    }

    private fun setUI() {
        // Any other code leaves both texts as the layout defines them.
        if (fromView == Constant.PORTAL) {
            txtHide!!.text = getString(R.string.hide_portal_label)
            txtHideDesc!!.text = getString(R.string.hide_portal_desc)
        } else if (fromView == Constant.SHOP) {
            txtHide!!.text = getString(R.string.hide_shop_label)
            txtHideDesc!!.text = getString(R.string.hide_shop_label_desc)
        } else if (fromView == Constant.CHANNEL) {
            txtHide!!.text = getString(R.string.hide_channel_label)
            txtHideDesc!!.text = getString(R.string.hide_channel_label_desc)
        }
    }

    fun setCallback(back: ClickCallback?) {
        clickCallback = back;
    }
}
