/*
 * Opens the shop screen. It reads the stored user id, binds the header views, titles the header
 * with the shop tab text and hides the cart and add buttons. It then places a
 * NewShopCategoryFragment for that user into fragment_container. The add button, if shown, starts
 * AddCategoryActivity in "add" mode for a result under Constant.REQUEST_ADD_CATEGORY.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.fragment.NewShopCategoryFragment
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager

class ShopActivity : ParentActivity() {
    private var myUserId = 0
    private lateinit var backBtn: ImageView
    private lateinit var txHeader: TextView
    private lateinit var imgCartBtn: ImageView
    private lateinit var imgAddBtn : ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        myUserId = PreferenceManager.getIntPreference(this, "userID")
        // Must run before registerForClickEvent and setUIData, which use the lateinit views it
        // binds.
        initUIView()
        registerForClickEvent()
        setUIData()

        callFragment(
            NewShopCategoryFragment("" + myUserId,
                2,
                false), false
        )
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
        backBtn.setOnClickListener {
            finish()
        }

        imgAddBtn.setOnClickListener {
            val intent = Intent(this@ShopActivity, AddCategoryActivity::class.java)
            intent.putExtra("CategoryMode", "add")
            startActivityForResult(intent, Constant.REQUEST_ADD_CATEGORY)
        }
    }

    override fun setUIData() {
        super.setUIData()
        txHeader.text = getString(R.string.tab_shop)
        imgCartBtn.visibility = View.GONE
        // The add button is hidden here, so its listener is registered but cannot be tapped on
        // this screen.
        imgAddBtn.visibility =View.GONE
    }

    private fun callFragment(fragment: Fragment, isAnimation: Boolean) {
        val ft = supportFragmentManager.beginTransaction()
        // replace removes any fragment already in the container, and the transaction is not added
        // to the back stack, so Back does not return to the old fragment.
        ft.replace(R.id.fragment_container, fragment)
        ft.commit()
    }
}
