/*
 * Hosts three friend-related fragments in one container and switches between them from icons at
 * the top of the screen. Each tab click tints its icon as the active one and replaces the
 * container's fragment with a new instance. Activity results are passed on to whichever fragment
 * is showing at that moment.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.obvaza.android.app.R
import com.obvaza.android.app.ui.fragment.AddFriendFragmentNew
import com.obvaza.android.app.ui.fragment.FriendListFragmentNew
import com.obvaza.android.app.ui.fragment.GroupListFragment

class FriendsActivity : ParentActivity() {

    private lateinit var imgBack: ImageView
    private lateinit var imgFriendList: ImageView
    private lateinit var imgAddFriend: ImageView
    private lateinit var imgGroupList: ImageView
    private lateinit var imgSetting: ImageView
    /**
     * A detached ImageView stands in as the previous selection, so the first activeSelectedColor
     * call has something to reset without a null check.
     */
    private lateinit var imgLastSelected: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends)

        initUIView()
        registerForClickEvent()
        setUIData()

        // Opens on the friend list tab, with its icon highlighted.
        activeSelectedColor(imgFriendList)
        callFragment(FriendListFragmentNew(), false)
    }

    override fun initUIView() {
        imgBack = findViewById(R.id.imgBack)
        imgFriendList = findViewById(R.id.imgFriendList)
        imgAddFriend = findViewById(R.id.imgAddFriend)
        imgGroupList = findViewById(R.id.imgGroupList)
        imgSetting = findViewById(R.id.imgSetting)
        imgLastSelected = ImageView(this)
    }

    override fun registerForClickEvent() {
        imgBack.setOnClickListener(this)
        imgFriendList.setOnClickListener(this)
        imgAddFriend.setOnClickListener(this)
        imgGroupList.setOnClickListener(this)
        imgSetting.setOnClickListener(this)

    }

    /**
     * Every click builds a new fragment instance, so a tab does not keep its state when the user
     * leaves it and comes back.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> {
                finish()
            }
            R.id.imgFriendList -> {
                activeSelectedColor(imgFriendList)
                callFragment(FriendListFragmentNew(), false)
            }
            R.id.imgAddFriend -> {
                activeSelectedColor(imgAddFriend)
                callFragment(AddFriendFragmentNew(-1, "", 1), false)
            }
            R.id.imgGroupList -> {
                activeSelectedColor(imgGroupList)
                callFragment(GroupListFragment(), false)
            }
        }
    }

    private fun callFragment(fragment: Fragment, isAnimation: Boolean) {

        val fragmentManager = supportFragmentManager
        val listTransaction = fragmentManager.beginTransaction()

        // replace removes the current fragment and no back stack entry is added, so Back closes
        // the activity instead of going to the previous tab.
        listTransaction.replace(R.id.fragment_container, fragment)
        listTransaction.commit()
    }

    /**
     * Resets the old icon to white, tints the new one with the accent colour, and then records the
     * new one so the next call can reset it.
     */
    private fun activeSelectedColor(currentSelected: ImageView) {
        imgLastSelected.setColorFilter(resources.getColor(R.color.white))
        currentSelected.setColorFilter(resources.getColor(R.color.colorAccent))
        imgLastSelected = currentSelected
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Sends the result to the fragment now in fragment_container, which is the one that
        // started the request if the user has not changed tabs since.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        fragment!!.onActivityResult(requestCode, resultCode, data)
    }

}
