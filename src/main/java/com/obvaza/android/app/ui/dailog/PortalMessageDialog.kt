/*
 * Shows a titleless, full-width dialog whose one wired control, the close-portal text, reports
 * taps to an optional ClickEvent listener. onCreate sets the layout and then runs the four
 * ParentDialog hooks in order; only initUIControls does any work here, making this dialog the
 * click listener.
 */
package com.obvaza.android.app.ui.dailog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import com.obvaza.android.app.R

import java.util.Objects

class PortalMessageDialog internal constructor(context: Context) : ParentDialog(context) {
    private var clickEvent: ClickEvent? = null
    private val TAG = PortalMessageDialog::class.java.getSimpleName()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_presenter_events)

        Objects.requireNonNull(window)?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        initObjects()
        initUIControls()
        registerForListener()
        setUIData()
    }

    /**
     * The listener can be set after the dialog is shown, because onClick reads it at tap time.
     */
    fun setCallback(clickEvent: ClickEvent?) {
        this.clickEvent = clickEvent
    }

    override fun initUIControls() {
        val tvClosePortal: TextView = findViewById(R.id.tvClosePortal)
        tvClosePortal.setOnClickListener(this)
    }

    override fun setUIData() {}

    override fun registerForListener() {}

    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            // With no listener the tap does nothing, and the dialog does not dismiss itself here
            // in either case.
            R.id.tvClosePortal -> if (clickEvent != null) {
                clickEvent!!.exitPortal()
            }
        }
    }

    interface ClickEvent {
        fun exitPortal()
    }
}
