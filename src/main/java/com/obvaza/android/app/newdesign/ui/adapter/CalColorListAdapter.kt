/*
 * Shows one round swatch per string in items, each parsed with Color.parseColor and drawn as an
 * outlined oval inside a padded ImageView. A recycled view is reused only when it is already an
 * ImageView; the padding is set only when a new view is made.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

/**
 * Colour choices for an event: each row is a round swatch of one colour string ("#RRGGBB").
 */
class CalColorListAdapter(private val activity: Activity, private val items: List<String>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val density = activity.resources.displayMetrics.density
        val view = convertView as? ImageView ?: ImageView(activity).apply {
            val pad = (8 * density).toInt()
            setPadding(pad * 2, pad, pad * 2, pad)
        }
        view.setImageDrawable(GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setSize((28 * density).toInt(), (28 * density).toInt())
            setColor(Color.parseColor(items[position]))
            // The outline is at least 1 px, because toInt truncates the density: at density 2.75
            // it is 2 px, and at 0.75 it is 1 px.
            setStroke(Math.max(1, density.toInt()), Color.LTGRAY)
        })
        return view
    }
}
