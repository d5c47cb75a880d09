/*
 * Hosts a screen whose three header tabs (portal, category and gallery) swap fragments into one
 * shared container. onCreate binds the views and click listeners. It then reads the launching
 * intent's "from" extra to choose the first tab. Later tab clicks and back presses go through
 * onClick and backPress. The last highlighted icon and underline are kept in fields so that only
 * one tab looks selected at a time. How the screen closes depends on the stored fromActivity and
 * fromView values.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.obvaza.android.app.R
import com.obvaza.android.app.kt.channel.SeasonCategoryListFragment
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.ui.fragment.PortalListFragment
import com.obvaza.android.app.utils.AppUtils

class HistoryActivity : ParentActivity() {
    /**
     * The previously highlighted underline and icon. activeSelectedColor resets these before it
     * highlights a new tab.
     */
    private lateinit var viewLastSelected: View
    private lateinit var txtLastSelected: ImageView
    private lateinit var imgBack: ImageView
    private lateinit var txtPortal: ImageView
    private lateinit var txtCategory: ImageView
    private lateinit var txtGallery: ImageView
    /**
     * Value of the "from" extra. It decides both the first tab shown and how back navigation ends.
     */
    private var fromActivity: String? = null
    /**
     * Value of the "From View" extra, read only when "from" is "activity". It is passed to
     * PortalListFragment as that fragment's "from" argument.
     */
    private var fromView: String? = null
    private lateinit var portalView: View
    private lateinit var categoryView: View
    private lateinit var galleryView: View
    private lateinit var llPortal: LinearLayout
    private lateinit var llCategory: LinearLayout
    private lateinit var llGallery: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_portal_list)

        initUIView()
        registerForClickEvent()
        setUIData()
        getIntentData()
    }

    override fun initUIView() {
        super.initUIView()

        imgBack = findViewById(R.id.imgBack)
        txtPortal = findViewById(R.id.txtPortal)
        txtGallery = findViewById(R.id.txtGallery)
        txtCategory = findViewById(R.id.txtCategory)
        // Detached placeholder views, so the first activeSelectedColor call has something to reset
        // before any real tab was selected.
        txtLastSelected = ImageView(this)
        portalView = findViewById(R.id.portalView)
        galleryView = findViewById(R.id.galleryView)
        categoryView = findViewById(R.id.categoryView)
        viewLastSelected = View(this)
        llCategory = findViewById(R.id.llCategory)
        llGallery = findViewById(R.id.llGallery)
        llPortal = findViewById(R.id.llPortal)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()

        imgBack.setOnClickListener(this)
        llPortal.setOnClickListener(this)
        llCategory.setOnClickListener(this)
        llGallery.setOnClickListener(this)
    }

    /**
     * Matching is case-insensitive. Any other value, or no extras at all, leaves the container
     * empty and no tab highlighted.
     */
    fun getIntentData() {
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            fromActivity = extras.getString("from")

            if (fromActivity.equals("activity", ignoreCase = true)) {
                activeSelectedColor(txtPortal, portalView)
                fromView = extras.getString("From View")
                callFragment(PortalListFragment(), false)
            } else if (fromActivity.equals("seasonCategory", ignoreCase = true)) {
                activeSelectedColor(txtCategory, categoryView)
                callFragment(SeasonCategoryListFragment(true), false)
            }
        }
    }

    /**
     * For an "activity" origin: if fromView is endPortalBroadCast, it opens NewHomeActivity with
     * fromView 5; otherwise it returns RESULT_OK with an empty intent. Every other origin goes
     * through back().
     */
    private fun backPress() {
        when {
            fromActivity == "activity" -> {
                if (AppUtils.isStrNotNull(fromView) && fromView.equals("endPortalBroadCast", ignoreCase = true)) {
                    val intent = Intent(this, NewHomeActivity::class.java)
                    intent.putExtra("fromView", 5)
                    startActivity(intent)
                    finish()
                } else {
                    val intentData = Intent()
                    setResult(RESULT_OK, intentData)
                    finish()
                }
            }
            else -> {
                back()
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            R.id.imgBack -> backPress()

            R.id.llPortal -> {
                activeSelectedColor(txtPortal, portalView)
                callFragment(PortalListFragment(), false)
            }

            R.id.llCategory -> {
                activeSelectedColor(txtCategory, categoryView)
                callFragment(SeasonCategoryListFragment(true), false)
            }

            R.id.llGallery -> {
                activeSelectedColor(txtGallery, galleryView)
                callFragment(SeasonCategoryListFragment(true), false)
            }
        }
    }

    fun back() {
        // Only a "savedPortal" origin restarts NewHomeActivity in a cleared task. Every path
        // finishes this activity.
        if (AppUtils.isStrNotNull(fromActivity) && fromActivity.equals("savedPortal", ignoreCase = true)) {
            val intent = Intent(this, NewHomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        finish()
    }

    /**
     * Replaces whatever fragment_container holds, so only one tab fragment is shown at a time.
     */
    private fun callFragment(fragment: Fragment, isAnimation: Boolean) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()

        // The check uses the simple class name. Only a PortalListFragment receives fromView as its
        // "from" argument.
        if ("PortalListFragment".equals(fragment.javaClass.simpleName, ignoreCase = true)) {
            val bundle = Bundle()
            bundle.putString("from", fromView)
            fragment.arguments = bundle
        }
    }

    /**
     * Example: moving from portal to category tints the portal icon white and makes its underline
     * transparent. It then gives the category icon and underline the accent colour and stores them
     * as the last selected.
     */
    private fun activeSelectedColor(currentSelected: ImageView, currentSelectedView: View) {
        txtLastSelected.setColorFilter(resources.getColor(R.color.white))
        currentSelected.setColorFilter(resources.getColor(R.color.colorAccent))
        viewLastSelected.setBackgroundColor(resources.getColor(R.color.transparent))
        currentSelectedView.setBackgroundColor(resources.getColor(R.color.colorAccent))
        txtLastSelected = currentSelected
        viewLastSelected = currentSelectedView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result on to whichever fragment currently fills fragment_container.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        fragment!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * System back follows the same origin-dependent routing as the imgBack button.
     */
    override fun onBackPressed() {
        backPress()
    }
}
