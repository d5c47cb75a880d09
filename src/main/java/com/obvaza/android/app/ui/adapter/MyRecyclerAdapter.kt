/*
 * Shows a fixed 50 rows, each inflated from the single_contact layout, with no data bound to them.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R

class MyRecyclerAdapter(private val context: Context) : RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder>() {

    val mTAG = MyRecyclerAdapter::class.java.simpleName


    override fun getItemViewType(position: Int): Int {
        // Returning the position makes every row its own view type, so a holder inflated for one
        // position is only reused for that same position.
        return position
    }

    class MyViewHolder(itemLayoutView: View?) : RecyclerView.ViewHolder(itemLayoutView!!) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.single_contact, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

    }

    override fun getItemCount(): Int {
        return 50
    }
}
