/*
 * Shows the chat screen: a header whose back button finishes the activity, and a NewChatFragment
 * placed into the fragment container during onCreate. The back button uses its own anonymous
 * listener rather than the activity's onClick.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.obvaza.android.app.R
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.fragment.NewChatFragment
import com.obvaza.android.app.utils.PreferenceManager

class NewChatListActivity : ParentActivity() {

    private var backBtn: ImageView? = null
    private var txHeader: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_chat_list)
        initUIView()
        registerForClickEvent()
        setUIData()
        PreferenceManager.getIntPreference(this, "userID").toString()
        callFragment(NewChatFragment())
    }

    override fun initUIView() {
        super.initUIView()
        backBtn = findViewById(R.id.backBtn)
        txHeader = findViewById(R.id.headerTxt)

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

    }

    override fun setUIData() {
        super.setUIData()
        backBtn!!.setImageResource(R.drawable.nw_ic_back)
        txHeader!!.text = getString(R.string.chat)

    }

    /**
     * Replaces whatever occupies R.id.fragment_container and commits at once. Because onCreate
     * calls this on every creation, a fragment restored after recreation is replaced by a new one.
     */
    private fun callFragment(fragment: Fragment) {
        val frManager = supportFragmentManager
        val frTransaction = frManager.beginTransaction()
        frTransaction.replace(R.id.fragment_container, fragment)
        frTransaction.commit()
    }
}
