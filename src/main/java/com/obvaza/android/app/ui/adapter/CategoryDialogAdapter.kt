/*
 * Shows shop categories as a list of names and reports the tapped category's position, name and id
 * through CategoryDialogClick.
 */
package com.obvaza.android.app.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ShopCategoryListBean
import com.obvaza.android.app.utils.AppUtils

class CategoryDialogAdapter(private val listModels: ArrayList<ShopCategoryListBean>, private val callBacks: CategoryDialogClick) : RecyclerView.Adapter<CategoryDialogAdapter.CategoryViewHolder>() {


    public interface CategoryDialogClick {
        fun onCategoryClick(position: Int, catName: String, catId: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): CategoryDialogAdapter.CategoryViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.single_diacategory, parent, false)

        return CategoryViewHolder(v)
    }

    override fun onBindViewHolder(holder: CategoryDialogAdapter.CategoryViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val model = listModels[position]
        holder.tvCategory.text = AppUtils.properString(model.categoryName)

        holder.tvCategory.setOnClickListener{

            // The concatenation always yields a non-null String, so catName is never null even
            // when categoryName is.
            callBacks.onCategoryClick(position, "" + model.categoryName, model.categoryId)
        }
    }

    /**
     * Returns the list size, which is 0 for an empty list.
     */
    override fun getItemCount(): Int {
        return if (listModels.size > 0) listModels.size else 0
    }

    inner class CategoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvCategory: TextView = v.findViewById(R.id.tvCategory)
    }
}
