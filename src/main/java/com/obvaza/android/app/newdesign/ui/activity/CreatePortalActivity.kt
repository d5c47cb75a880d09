/*
 * Hosts PortalConfigFragment in R.id.fragment_container and passes the launching intent's "from"
 * extra on as a fragment argument. It also forwards activity results to whichever fragment fills
 * that container at the time.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.obvaza.android.app.R
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.fragment.PortalConfigFragment

class CreatePortalActivity: ParentActivity() {

    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.new_activity_create_portal)
        callFragment(PortalConfigFragment())
    }
    //endregion

    //region Methods
    private fun callFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()

        // Arguments are set after commit(). This works because commit() only schedules the
        // transaction, so the fragment is not yet added when its arguments are assigned.
        if (intent != null && intent.hasExtra("from")) {
            val bundle = Bundle()
            bundle.putString("from", intent.getStringExtra("from"))
            fragment.arguments = bundle
        }
    }
    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // The !! throws if the container holds no fragment when a result arrives.
        fragment!!.onActivityResult(requestCode, resultCode, data)
    }
}
