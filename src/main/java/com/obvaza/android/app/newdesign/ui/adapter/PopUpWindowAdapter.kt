/*
 * Fills a popup list with text options and forwards taps to an optional CategorySelectedListener.
 * When typeAdapter is 1, the rows act as a single-choice list. The option number saved under the
 * "filterOption" preference marks one row with an icon, and the other rows hide that icon but keep
 * its space. Any other typeAdapter removes the icon from every row.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager

class PopUpWindowAdapter(
    var context: Context,
    private val categories: List<String>,
    var typeAdapter: Int
) : RecyclerView.Adapter<PopUpWindowAdapter.CategoryViewHolder>() {

    private var categorySelectedListener: CategorySelectedListener? = null
    var row_index = -1
    /**
     * One-based number of the marked option; stays 1 unless the preference holds a value.
     */
    var selectedOption = 1
    fun setCategorySelectedListener(categorySelectedListener: CategorySelectedListener?) {
        this.categorySelectedListener = categorySelectedListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // Re-read each time a holder is created, so a changed preference only affects holders
        // created afterwards. The text "null" (any case) or an empty string leaves selectedOption
        // unchanged.
        if (!PreferenceManager.getStringPreference(context, "filterOption").equals("null", true)
            && !PreferenceManager.getStringPreference(context, "filterOption")
                .equals(null, true)
            && PreferenceManager.getStringPreference(context, "filterOption").isNotEmpty()
        ) {
            selectedOption =
                PreferenceManager.getStringPreference(context, "filterOption").toInt()
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.new_single_popupitem, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.tvCategory.text = category

        // Handle item click
        holder.itemView.setOnClickListener {
            // row_index is only logged here; nothing in this class updates it from -1.
            Logger.d(Logger.TAG, "position" + row_index + "+++++" + position)
            categorySelectedListener?.onCategorySelected(position, category)
        }

        // Positions are zero-based and the stored option is one-based, so a saved "2" marks the
        // row at position 1.
        if (selectedOption == position + 1 && typeAdapter == 1) {
            holder.imgLogo.visibility = View.VISIBLE
        } else {
            if (typeAdapter == 1) {
                // INVISIBLE still takes layout space, while GONE below removes the icon from the
                // row's layout.
                holder.imgLogo.visibility = View.INVISIBLE
            } else {
                holder.imgLogo.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCategory: TextView = itemView.findViewById(R.id.tvCategory)
        var imgLogo: ImageView = itemView.findViewById(R.id.imgLogo)
    }

    fun interface CategorySelectedListener {
        fun onCategorySelected(position: Int, category: String)
    }
}
