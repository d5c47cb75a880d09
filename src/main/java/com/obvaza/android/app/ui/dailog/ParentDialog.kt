/*
 * Base dialog that passes every click to AppUtils.preventTwoClick and offers empty setup hooks,
 * which subclasses override and call from onCreate in their own order.
 */
package com.obvaza.android.app.ui.dailog

import android.app.Dialog
import android.content.Context
import android.view.View

import com.obvaza.android.app.utils.AppUtils

open class ParentDialog protected constructor(context: Context) : Dialog(context), View.OnClickListener {

    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
    }

    open fun initObjects() {}

    open fun initUIControls() {}

    open fun registerForListener() {}

    open fun setUIData() {}

}
