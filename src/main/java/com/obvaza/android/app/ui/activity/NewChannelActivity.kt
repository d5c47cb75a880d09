/*
 * Shows the channel screen: a header titled with the channel string, a back button that finishes
 * the activity, and Shared_My_Public_SeasonFragment placed into fragment_container. The settings
 * button is wired to open SeasonCategoryActivity with request code 115, but initUIView hides it,
 * so that path runs only if the button is made visible again.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.adapter.NewChannelAdapter
import com.obvaza.android.app.ui.fragment.Shared_My_Public_SeasonFragment
import com.obvaza.android.app.utils.widget.MontseertMediumTextView

class NewChannelActivity : ParentActivity() {

    /**
     * Declared lateinit, so it must be assigned in initUIView before registerForClickEvent reads
     * it; onCreate keeps that order.
     */
    private lateinit var settingBtn: ImageView
    private var backBtn: ImageView? = null
    private var newChannelAdapter: NewChannelAdapter? = null
    private var recyclerChannel: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_channel)
        initObject()
        initUIView()
        registerForClickEvent()
        setUIData()

        //Call fragment for sharedseason/my season/public season
        callFragment(Shared_My_Public_SeasonFragment())
    }

    override fun initObject() {}

    override fun initUIView() {
        val titleTxtView = findViewById<MontseertMediumTextView>(R.id.titleTxtView)
        settingBtn = findViewById(R.id.settingBtn)
        backBtn = findViewById(R.id.backBtn)

        settingBtn.visibility = View.GONE
        titleTxtView.text = resources.getString(R.string.channel)
    }

    override fun registerForClickEvent() {
        settingBtn.setOnClickListener(this)
        backBtn!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.settingBtn -> {
                startActivityForResult(Intent(this@NewChannelActivity, SeasonCategoryActivity::class.java), 115)
            }
            R.id.backBtn ->
                finish()
        }
    }

    override fun setUIData() {}

    /*Call Fragment*/
    private fun callFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // replace removes any fragment already in the container, so calling this again swaps the
        // content instead of stacking it.
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()
    }
}
