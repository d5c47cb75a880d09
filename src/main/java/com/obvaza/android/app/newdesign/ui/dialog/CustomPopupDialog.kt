/*
 * Shows a PopupWindow that holds a vertical RecyclerView of strings drawn by PopUpWindowAdapter.
 * Every constructor stores the context and items and calls setupView, which builds the list and
 * makes it the content view. The constructor that takes a View also shows the popup straight away
 * as a drop-down pulled up over that view. The other constructors leave showing to the caller.
 * setCategorySelectedListener passes its listener on to the adapter, which each constructor has
 * already created.
 */
package com.obvaza.android.app.newdesign.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.utils.Logger

import kotlin.math.roundToInt

class CustomPopupDialog : PopupWindow {
    private lateinit var recycler_popup: RecyclerView
    var listPopupItems: List<String>
    private var dropdownAdapter: PopUpWindowAdapter? = null
    private var context: Context
    /**
     * Passed to the adapter in setupView. Only the third constructor assigns it before that call,
     * so the other two constructors pass 0.
     */
    var typePopup: Int = 0;

    constructor(context: Context, items: List<String>) : super(context) {
        this.context = context
        listPopupItems = items
        setupView()
    }

    constructor(context: Context, items: List<String>, view: View) : super(context) {
        this.context = context
        this.listPopupItems = items
        this.setupView()
        Logger.d("ItemSize", "" + items.size)
        val heightValue: Int
        // Two items give an upward offset of _80sdp, and any other count gives _130sdp.
        if (items.size == 2) {
            heightValue = context.resources.getDimension(R.dimen._80sdp).roundToInt()
        } else {
            heightValue = context.resources.getDimension(R.dimen._130sdp).roundToInt()
        }
        // The location is never filled in, so y stays 0
        val location = IntArray(2)
        val y = location[1]
        val displayMetrics = this.context.resources.displayMetrics
        // Two thirds of the screen height in pixels, so a 2400-pixel screen gives 1600.
        val height = displayMetrics.heightPixels * 2 / 3
        println("Height:" + height)
        // With y at 0, the height-based offset in the else branch is the one applied.
        if (y > height) {
            this.showAsDropDown(view, 0, -320)
        } else {
            this.showAsDropDown(view, 0, -heightValue)
        }
    }

    constructor(context: Context, optionList: List<String>, typePopup: Int) : super(context) {
        this.context = context
        this.listPopupItems = optionList
        this.typePopup = typePopup;
        this.setupView()
    }

    fun setCategorySelectedListener(categorySelectedListener: PopUpWindowAdapter.CategorySelectedListener?) {
        dropdownAdapter!!.setCategorySelectedListener(categorySelectedListener)
    }

    private fun setupView() {
        val layout = LayoutInflater.from(context).inflate(R.layout.new_activity_popupview, null, false)
        recycler_popup = layout.findViewById(R.id.recycler_popup)
        recycler_popup.setHasFixedSize(true)
        recycler_popup.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        dropdownAdapter = PopUpWindowAdapter(context,listPopupItems,typePopup)
        recycler_popup.setAdapter(dropdownAdapter)
        contentView = layout
    }
}
