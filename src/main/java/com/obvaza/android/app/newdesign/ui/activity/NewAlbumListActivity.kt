/*
 * Hosts the album list for the signed-in user below a header with a back button. onCreate binds
 * the header, wires the back button, then reads the stored integer userID, passes it as a string
 * to a new NewAlbumListFragment, and places that fragment in the container.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.fragment.NewAlbumListFragment
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.PreferenceManager

class NewAlbumListActivity : ParentActivity() {

    private var backBtn: ImageView? = null
    private var txHeader: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_album_list)
        initUIView();
        registerForClickEvent();
        setUIData();

        // The int preference is turned into a string for the fragment; appending "" leaves the
        // value unchanged.
        val userIDStr = PreferenceManager.getIntPreference(
            this@NewAlbumListActivity,
            "userID"
        ).toString() + ""

        // The values 0 and 1 are passed to the fragment exactly as written here.
        val mediaGridFrag = NewAlbumListFragment(userIDStr, 0, 1)
        callFragment(mediaGridFrag)
    }

    override fun initUIView() {
        super.initUIView()
        backBtn = findViewById<ImageView>(R.id.backBtn)
        txHeader = findViewById<TextView>(R.id.txHeader)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })

    }

    override fun setUIData() {
        super.setUIData()
        backBtn!!.setImageResource(R.drawable.nw_ic_back);
        txHeader!!.setText(getString(R.string.album))
    }

    /**
     * The replace is committed without adding to the back stack, so pressing back leaves the
     * activity rather than returning to an earlier fragment.
     */
    private fun callFragment(fragment: Fragment) {
        val fragmentManager = getSupportFragmentManager()
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()
    }

}
