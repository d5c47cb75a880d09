/*
 * Hosts one portal list fragment, chosen by the "From View" intent extra. onCreate first sets up a
 * fixed header and hides the cart and add buttons. It then compares the extra, ignoring case,
 * against four names that map to a user, saved, shared or missed portal fragment. When
 * AppUtils.isStrNotNull rejects the extra, the user portal list in private portal mode is shown
 * instead. callFragment swaps the chosen fragment into fragment_container.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.fragment.MissedPortalListFragment
import com.obvaza.android.app.ui.fragment.SavedPortalFragment
import com.obvaza.android.app.ui.fragment.SharedPortalFragment
import com.obvaza.android.app.ui.fragment.UserPortalListFragment
import com.obvaza.android.app.utils.AppUtils

class PortalListActivity : ParentActivity() {

    private var fromView: String? = null
    private var backBtn: ImageView? = null
    private var txHeader: TextView? = null
    private var imgCartBtn: ImageView? = null
    private var imgAddBtn: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_portal_list)
        initUIView()
        registerForClickEvent()
        setUIData()

        intent?.let {
            fromView = it.getStringExtra("From View")
        }

        // A value that passes this check but matches none of the four branches puts no fragment in
        // the container.
        if (AppUtils.isStrNotNull(fromView)) {
            when {
                fromView.equals("endPortalBroadCast", true) -> {
                    // This branch passes an empty mode string, while the default branch below
                    // passes the private portal mode string.
                    callFragment(UserPortalListFragment(false, ""))
                }
                fromView.equals("savedPortal", true) -> {
                    callFragment(SavedPortalFragment())
                }
                fromView.equals("sharedPortal", true) -> {
                    callFragment(SharedPortalFragment())
                }
                fromView.equals("missedPortal", true) -> {
                    callFragment(MissedPortalListFragment())
                }
            }
        } else {
            callFragment(UserPortalListFragment(false, getString(R.string.private_portal_mode)))
        }
    }

    override fun initUIView() {
        super.initUIView()
        backBtn = findViewById(R.id.backBtn)
        txHeader = findViewById(R.id.txHeader)
        imgCartBtn = findViewById(R.id.imgCartBtn)
        imgAddBtn = findViewById(R.id.imgAddBtn)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener { finish() }
        imgAddBtn!!.setOnClickListener {

        }

    }


    override fun setUIData() {
        super.setUIData()
        txHeader!!.text = getString(R.string.tab_portals)
        imgCartBtn!!.visibility = View.GONE
        imgAddBtn!!.visibility = View.GONE
    }

    /**
     * Each call replaces whatever fragment the container held, so only the latest one stays shown.
     */
    private fun callFragment(fragment: Fragment) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()

        // The class name is matched whole with equals, ignoring case, so only a class named
        // exactly PortalListFragment gets the "from" argument. The argument is set after commit,
        // which only schedules the transaction.
        if ("PortalListFragment".equals(fragment.javaClass.simpleName, ignoreCase = true)) {
            val bundle = Bundle()
            bundle.putString("from", "seasonCategory")
            fragment.arguments = bundle
        }
    }
}
