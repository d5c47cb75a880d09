/*
 * Opens a shop category from the home shop list. It compares the category owner's user ID with the
 * stored "userID" preference to tell the user's own shop from another user's, then starts
 * CategoryItemsActivity for a result with code 110, passing the category's fields, the whole shop
 * list and an ownership-dependent mode.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.content.Intent
import com.obvaza.android.app.newdesign.ui.adapter.PublicShopListAdapter
import com.obvaza.android.app.ui.activity.CategoryItemsActivity
import com.obvaza.android.app.utils.PreferenceManager
import java.io.Serializable

class NewHomeFragmentShopCallback(private val fragment: NewHomeFragment) : PublicShopListAdapter.ShopCallback {

    override fun onClick(position: Int) {
        val isFriendShop: Boolean
        // Example: with a stored userID of 42, a category with userId 42 is the user's own shop
        // and gets mode "edit" and IsFriendAlbum false; userId 7 gives "soldUnsold" and true.
        val isOwnShop =
            fragment.shopCategoryList!![position].userId == PreferenceManager.getIntPreference(
                fragment.requireContext(),
                "userID"
            )

        // isFriendShop is true for another user's shop.
        isFriendShop = isOwnShop != true


        val intent = Intent(fragment.activity as Context?, CategoryItemsActivity::class.java)
        intent.putExtra(
            "CategoryId",
            fragment.shopCategoryList!![position].categoryId
        )
        // categoryType is always 2 when launched from this list.
        intent.putExtra(
            "categoryType",
            2
        )
        intent.putExtra(
            "CategoryName",
            fragment.shopCategoryList!![position].categoryName
        )
        intent.putExtra(
            "CategoryDescription",
            fragment.shopCategoryList!![position].categoryDescription
        )
        intent.putExtra(
            "categoryArray",
            fragment.shopCategoryList as Serializable

        )
        intent.putExtra(
            "CategoryMode",
            if (isFriendShop) "soldUnsold" else "edit"
        ) //for myAlbum send "edit" for FriendsAlbum send "soldUnsold"
        // Uses the same value as isFriendShop, so IsFriendAlbum is true exactly when the mode is
        // soldUnsold.
        intent.putExtra("IsFriendAlbum", isOwnShop != true)
        fragment.startActivityForResult(intent, 110)
    }
}
