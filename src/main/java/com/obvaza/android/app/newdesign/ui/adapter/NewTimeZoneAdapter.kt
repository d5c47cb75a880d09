/*
 * Shows a list of time zones in a RecyclerView, lets the user narrow it by typing, and reports
 * taps to a listener set with setCallback. The adapter keeps two lists: filterGroup holds the full
 * list given at construction, and listModels holds the rows currently displayed. The Filter reads
 * only filterGroup and hands its result to publishResults, which replaces listModels and redraws.
 * Because of this, each query starts again from the full list rather than from the previous
 * result.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.TimezoneList

import java.util.Locale

class NewTimeZoneAdapter(
     context: Context?,
    private var listModels: List<TimezoneList>
) :
    RecyclerView.Adapter<NewTimeZoneAdapter.TimezoneViewHolder>(), Filterable {
    /**
     * Full list used as the source for every filter pass; unlike listModels it is never
     * reassigned.
     */
    private val filterGroup = listModels
    private var callBacks: TimeZoneClick? = null

    fun setCallback(listener: TimeZoneClick?) {
        this.callBacks = listener
    }

    interface TimeZoneClick {
        /**
         * Receives the row position, the row's utcTimeID as catName and its value as catId.
         */
        fun onCategoryClick(position: Int, catName: String, catId: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimezoneViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_newtimezone, parent, false)
        return TimezoneViewHolder(view)
    }

    override fun onBindViewHolder(holder: TimezoneViewHolder, position: Int) {
        var model = listModels[position]
        // Concatenating with an empty string turns a null field into the text "null" instead of
        // failing.
        holder.tvName.text = "" + model.value
        holder.tvTimezone.text = "" + model.text
        holder.linTimezone.setOnClickListener {
            callBacks!!.onCategoryClick(position, "" + model.utcTimeID, "" + model.value)
        }
    }

    override fun getItemCount(): Int {
        return if (listModels.size > 0) listModels.size else 0
    }


    inner class TimezoneViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTimezone: TextView = v.findViewById(R.id.tvTimezone)
        var tvName: TextView = v.findViewById(R.id.tvName)
        var linTimezone: LinearLayout = v.findViewById(R.id.linTimezone)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs off the main thread. An empty query returns the full list. Otherwise it keeps
             * entries whose value starts with the query, ignoring case in the default locale, so
             * "ab" matches "Abc" but not "cAb".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()

                val result =
                    if (charString.isEmpty()) {
                        filterGroup
                    } else {
                        val filteredList = mutableListOf<TimezoneList>()
                        filterGroup.forEach { categoryTemp ->
                            if (categoryTemp.value!!.lowercase(Locale.getDefault())
                                    .startsWith(charString.lowercase(Locale.getDefault()))
                            ) {
                                filteredList.add(categoryTemp)
                            }
                        }
                        filteredList

                    }

                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // Runs on the main thread; the cast holds because performFiltering always stores a
                // List<TimezoneList> in values.
                listModels = filterResults.values as List<TimezoneList>
                notifyDataSetChanged()
            }
        }
    }
}
