/*
 * Shows ten rows inflated from the season_row layout. The context is used only for inflation, and
 * nothing is bound, so each row keeps the layout's own content.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R

class NewChannelAdapter(private val context: Context) : RecyclerView.Adapter<NewChannelAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.season_row, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {}
    /**
     * The count is fixed and does not depend on any data.
     */
    override fun getItemCount(): Int {
        return 10
    }
}
