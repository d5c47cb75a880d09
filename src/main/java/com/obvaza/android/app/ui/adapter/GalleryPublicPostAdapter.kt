/*
 * Shows public posts as a grid of images and reports which one was tapped. Each image loads with a
 * colour from the post's colour code, used both while it loads and if it fails. A tap passes the
 * holder's adapter position to the callback from setCallback; with no callback set, the tap does
 * nothing further.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PublicPostBean
import com.obvaza.android.app.utils.AppUtils

class GalleryPublicPostAdapter(
    activity: Activity,
    private val postBeans: ArrayList<PublicPostBean>
) :
    RecyclerView.Adapter<GalleryPublicPostAdapter.MyViewHolder>() {
    private val context: Context = activity
    private var postCallBack: PublicPostCallBack? = null

    fun setCallback(callback: PublicPostCallBack?) {
        this.postCallBack = callback
    }

    interface PublicPostCallBack {
        fun onViewPublicPost(adapterPosition: Int)
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val img: ImageView = itemLayoutView.findViewById(R.id.img)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView =
            LayoutInflater.from(context).inflate(R.layout.single_gallery_profile, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = postBeans[position]
        if (bean != null) {
            // The parsed colour fills both the placeholder and error slots of loadChatImage.
            val colorCode = AppUtils.getColorCodeInt(bean.colorCode)
            AppUtils.loadChatImage(context, holder.img, bean.mediaUrl, colorCode, colorCode)

            holder.img.setOnClickListener {
                AppUtils.preventTwoClick(it)
                // adapterPosition is read at click time rather than bind time, so it follows the
                // row if items moved after binding.
                postCallBack?.let { it.onViewPublicPost(holder.adapterPosition) }
            }
        }
    }

    override fun getItemCount(): Int {
        // Both branches yield the list size, so an empty list gives 0.
        return if (postBeans.size != 0) postBeans.size else 0
    }
}
