package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.fragment.CreateGroupFragment

/**
 * GroupActivity activity for display group information
 */
class GroupActivity : ParentActivity() {
    private var txtTitle: TextView? = null

    /**
     * In onCreate method, reference view UI and also base instance
     * @param savedInstanceState its type is Bundle
     * @return No return value
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group)
        initUIView()
        getIntentData()
    }

    /**
     * initUIView method for initiate UI
     * @return No return value
     */
    override fun initUIView() {
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener(this)
        txtTitle = findViewById<View>(R.id.txtTitle) as TextView
    }

    /**
     * Called when a view has been clicked.
     * @param view The view that was clicked.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.imgBack) {
            finish()
        }
    }

    /**
     * Retrieve data from previous activity and display it in UI
     * @return No return value
     */
    fun getIntentData() {
        val myIntent = intent // gets the previously created intent
        if (myIntent != null) {
            // The same bundle is handed to the fragment as its arguments and also read here for
            // the title.
            val bundle = myIntent.getBundleExtra("bundleData")
            val fragment = CreateGroupFragment()
            fragment.arguments = bundle
            callFragment(fragment, false)

            // A "groupMode" of 1 switches the title to edit mode; any other value, or a missing
            // key, keeps the title from the layout.
            val group_screen_type = bundle.getInt("groupMode", 0)
            if (group_screen_type == 1) {
                // initUIView runs first in onCreate, so txtTitle is already set here.
                txtTitle!!.text = getString(R.string.titleEditGroup)
            }
        }
    }

    private fun callFragment(fragment: Fragment, isAnimation: Boolean) {
        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        // Replacing rather than adding keeps a single fragment in the container; isAnimation has
        // no effect on the transaction.
        ft.replace(R.id.fragment_container, fragment)
        ft.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to whichever fragment is in the container, which is normally the
        // CreateGroupFragment added in getIntentData.
        val fragment_ = supportFragmentManager.findFragmentById(R.id.fragment_container)
        fragment_!!.onActivityResult(requestCode, resultCode, data)
    }
}
