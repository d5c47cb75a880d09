/*
 * Opens the shop item detail screen for a shop row, passing the item id and the origin "List".
 * Unlike the profile listener, it makes no preventTwoClick call and does not check the delete
 * selection.
 */
package com.obvaza.android.app.activityModule

import android.content.Intent
import android.view.View
import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.newdesign.ui.activity.SingleShopItemDetailActivity
import com.obvaza.android.app.utils.Constant

class ShopItemClickListener(private val holder: ActivityAdapter.ShopTypeHolder,private val bean: ActivityBean): View.OnClickListener {
    override fun onClick(v: View?) {

        val intent = Intent(holder.adapter.context, SingleShopItemDetailActivity::class.java)
        // Concatenating with an empty string sends the id as text.
        intent.putExtra("shopItemID", "" + bean.shopItemId)
        intent.putExtra(Constant.FROMVIEW,"List")
        holder.adapter.context.startActivity(intent)

    }
}
