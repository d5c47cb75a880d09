/*
 * Shows an about screen whose buttons lead elsewhere: the privacy, terms and marketplace buttons
 * all open TnCActivity and differ only in the "from" string extra, and the report button opens
 * ReportIssueActivity. onCreate inflates the layout, binds the views, makes the activity their
 * click listener and sets the header, in that order. onClick then routes each tap by view id. Each
 * forward navigation is followed by the enter transition, and leaving the screen by the exit
 * transition.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.ReportIssueActivity
import com.obvaza.android.app.ui.activity.TnCActivity

class AboutActivity : ParentActivity() {

    companion object {
        private val TAG = AboutActivity::class.java.simpleName
    }

    //region defining variables
    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView
    private lateinit var btnViewPrivacy: TextView
    private lateinit var btnViewTNC: TextView
    private lateinit var btnViewMarketAgree: TextView
    private lateinit var btnReport: TextView
    //endregion

    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated before initUIView, or findViewById would return null for
        // every id.
        setContentView(R.layout.new_activity_about)
        initUIView()
        // Runs after initUIView because the lateinit views are read here; reversing the two calls
        // throws UninitializedPropertyAccessException.
        registerForClickEvent()
        setUIData()
    }
    //endregion

    //region Methods
    override fun initUIView() {
        super.initUIView()

        //regions initializing variables
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        btnViewPrivacy = findViewById(R.id.btnViewPrivacy)
        btnViewTNC = findViewById(R.id.btnViewTNC)
        btnViewMarketAgree = findViewById(R.id.btnViewMarketAgree)
        btnReport = findViewById(R.id.btnReport)
        //endregion
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()

        //region register click events
        backBtn.setOnClickListener(this)
        btnViewPrivacy.setOnClickListener(this)
        btnViewTNC.setOnClickListener(this)
        btnViewMarketAgree.setOnClickListener(this)
        btnReport.setOnClickListener(this)
        //endregion
    }

    override fun setUIData() {
        super.setUIData()

        txHeader.text = getString(R.string.about)
    }

    override fun onClick(view: View) {
        super.onClick(view)

        // Ids not listed fall into the empty else branch and get only the superclass handling.
        when (view.id) {
            R.id.backBtn -> back()
            R.id.btnViewPrivacy -> {
                // This label is the only thing TnCActivity receives, so it must match the value
                // that screen looks for to pick the document.
                openPrivacyPolicy("Privacy Policy")
            }
            R.id.btnViewTNC -> {
                openPrivacyPolicy("Terms n Condition")
            }
            R.id.btnViewMarketAgree -> {
                openPrivacyPolicy("marketPlace Agreement")
            }
            R.id.btnReport -> {
                ErrorHandler.errorLog(this,"onClick()",javaClass.simpleName, "btnReport_click  start")
                reportAboutFailure()
                ErrorHandler.errorLog(this,"onClick()",javaClass.simpleName, "btnReport_click  end")
            }
            else -> {
            }
        }
    }
    //endregion

    fun reportAboutFailure() {
        startActivity(Intent(this, ReportIssueActivity::class.java))
        overridePendingTransitionEnter()
    }

    private fun openPrivacyPolicy(putExtra: String) {
        val i = Intent(this, TnCActivity::class.java)
        // Key "from" carries the label; onClick passes one of three fixed strings here.
        i.putExtra("from", putExtra)
        startActivity(i)
        overridePendingTransitionEnter()
    }

    private fun back() {
        finish()
        overridePendingTransitionExit()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        back()
    }
}
