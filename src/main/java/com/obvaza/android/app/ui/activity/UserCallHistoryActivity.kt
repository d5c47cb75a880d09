/*
 * Hosts one UserCallsFragment in fragment_container and copies the launching intent's "from" extra
 * into that fragment's arguments. It also hands every activity result on to whatever fragment
 * currently fills the container.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.fragment.UserCallsFragment

class UserCallHistoryActivity : ParentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_call_history)

        callFragment(UserCallsFragment(true))
    }

    private fun callFragment(f: Fragment) {
        val fm: FragmentManager = supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()

        // commit() only schedules the transaction, so the arguments set below are in place before
        // the fragment is attached.
        ft.replace(R.id.fragment_container, f)
        ft.commit()

        if (intent != null && intent.hasExtra("from")) {

            val bundle: Bundle = f.arguments ?: Bundle()

            bundle.putString("from", intent.getStringExtra("from"))

            f.arguments = bundle
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The !! throws if the container holds no fragment; forwarding passes results of
        // activities started from here on to the fragment.
        val f: Fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)!!

        f.onActivityResult(requestCode, resultCode, data)
    }
}
