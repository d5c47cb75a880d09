/*
 * Shows hashtag rows in a RecyclerView from a list of HashtagListBean, filling each row with a
 * name and a preformatted post-count string. Taps on the row or on its image go through
 * AppUtils.preventTwoClick and then to an optional HashtagCallback registered with setCallback,
 * which receives the row's current adapter position.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.HashtagListBean
import com.obvaza.android.app.utils.AppUtils

class HashtaglistAdapter(activity: Activity, list: ArrayList<HashtagListBean>) : RecyclerView.Adapter<HashtaglistAdapter.MyViewHolder>() {

    /**
     * This is the same ArrayList object the caller passed in, with no copy made, so the caller's
     * edits appear here once the adapter is notified.
     */
    private val listBeans:ArrayList<HashtagListBean> = list
    private val context: Context = activity

    /**
     * Stays null until setCallback runs, and while it is null, taps are silently ignored.
     */
    private var hashtagCallback: HashtagCallback? = null

    fun setCallback(callback: HashtagCallback?) {
        this.hashtagCallback = callback
    }


    interface HashtagCallback {
        fun onHashtagDetails(adapterPosition: Int)
    }


    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        val txtPostCount: TextView = itemLayoutView.findViewById(R.id.txtPostCount)
        val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.mainLayout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.single_hashtag_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = listBeans.get(position)

        if (bean != null) {
            holder.txtName.text = bean.hashTagName

            holder.txtPostCount.text = bean.hashTagPostCountStr


            // Both click targets report the same event, so the whole row and its image behave
            // alike. holder.adapterPosition is read when the tap happens rather than captured at
            // bind time, so it follows later inserts and removals, and it can be
            // RecyclerView.NO_POSITION for a row that was already removed.
            holder.imgProfile.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    if (hashtagCallback != null) {
                        hashtagCallback!!.onHashtagDetails(holder.adapterPosition)
                    }
                }
            })

            holder.mainLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    if (hashtagCallback != null) {
                        hashtagCallback!!.onHashtagDetails(holder.adapterPosition)
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // This equals listBeans.size, because a size is never negative, and an empty list gives 0.
        return if (listBeans.size > 0) listBeans.size else 0
    }
}
