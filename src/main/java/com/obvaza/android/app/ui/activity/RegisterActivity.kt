/*
 * Hosts RegisterFragment inside fragment_container and writes start and end markers for onCreate
 * through ErrorHandler. The back press runs the default handling first, then opens LoginActivity
 * and finishes. hide() is called both in onCreate and on every resume, and the enter transition is
 * applied on every start.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.fragment.RegisterFragment

class RegisterActivity : ParentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val TAG: String = this.javaClass.getSimpleName()

        ErrorHandler.errorLog(this, "onCreate()", TAG, "onCreate_method start")
        setContentView(R.layout.activity_register)
        hide()
        getGCMToken(this)
        initUIView()
        // savedInstanceState is not checked. Each time onCreate runs, including after recreation,
        // a new RegisterFragment replaces whichever fragment was restored.
        callFragment(RegisterFragment())

        ErrorHandler.errorLog(this, "onCreate()", TAG, "onCreate_method end")
    }

    override fun initUIView() {}
    /**
     * Hides the soft keyboard before leaving and finishes after starting LoginActivity, so the
     * register screen is not left beneath it.
     */
    private fun startLandingPageActivity() {
        hideSoftKeyBoard(this)
        startActivity(Intent(this, LoginActivity::class.java))
        overridePendingTransitionExit()
        finish()
    }

    private fun callFragment(i_Fragment: Fragment) {
        val fragmentManager: FragmentManager = getSupportFragmentManager()
        val transaction: FragmentTransaction =
            fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, i_Fragment)
        transaction.commit()
    }

    /**
     * No fragment is added to the back stack, so the default handling runs first and LoginActivity
     * is started afterwards.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startLandingPageActivity()
    }

    override fun onResume() {
        super.onResume()
        hide()
    }

    override fun onStart() {
        super.onStart()
        overridePendingTransitionEnter()
    }
}
