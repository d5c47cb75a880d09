/*
 * Backs a filterable list of strings by keeping a snapshot of the initial items. Each filter pass
 * matches the query against that snapshot as a case-insensitive substring, then replaces the
 * adapter's visible items with the matches.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import java.util.Locale

class TimeZoneAdapter(context: Context, resource: Int, textViewResourceId: Int, objects: ArrayList<String?>) : ArrayAdapter<String?>(context, resource, textViewResourceId, objects) {
    /**
     * A separate copy is needed because ArrayAdapter's clear and add change the list passed in, so
     * each filter pass must start from the full set.
     */
    private val original: ArrayList<String?> = ArrayList<String?>(objects)
    private var filter: Filter? = null

    override fun getFilter(): Filter {
        return TimeZoneFilter()
    }

    private inner class TimeZoneFilter : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val filterResults = FilterResults()
            var filteredItems = ArrayList<String?>()
            // Lowercasing both sides in the default locale lets "LON" match "Europe/London"; an
            // empty query restores every item.
            val query = charSequence.toString().lowercase(Locale.getDefault())
            if (query.isEmpty()) {
                filteredItems = ArrayList<String?>(original)
            } else {
                for (i in 0..<original.size) {
                    val string = original[i]
                    if (string!!.lowercase(Locale.getDefault()).contains(query)) {
                        filteredItems.add(original[i])
                    }
                }
            }
            filterResults.values = filteredItems
            filterResults.count = filteredItems.size
            return filterResults
        }

        /**
         * Runs on the UI thread after performFiltering; adding the matches one by one keeps the
         * snapshot's order.
         */
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            val filteredItems = filterResults.values as ArrayList<String?>
            this@TimeZoneAdapter.clear()
            for (i in filteredItems.indices) {
                this@TimeZoneAdapter.add(filteredItems[i])
            }
            this@TimeZoneAdapter.notifyDataSetChanged()
        }
    }
}
