/*
 * Binds each SeasonBean in seasonList to a single_season_item row showing its name and episode
 * count, and passes every user action to the SeasonClick owner, which does the actual navigation,
 * editing or deletion. The adapter keeps only two pieces of state: the list it was given, and the
 * current user's id, which is read once at construction. The edit/delete menu icon shows only on
 * rows whose userId equals that id. deleteSeason hands back just a row position, so the owner must
 * change seasonList and notify the adapter itself.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonBean
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager

/**
 * Seasons of a channel. A tap opens the season's episodes; the owner gets an edit / delete menu.
 */
class SeasonListAdapter(
    private val activity: Activity,
    private val seasonList: ArrayList<SeasonBean>,
    private val seasonClick: SeasonClick
) : RecyclerView.Adapter<SeasonListAdapter.MyViewHolder>() {

    /**
     * The "userID" preference is stored as an int and turned into a String here so it can be
     * compared with each bean's String userId. It is read once, so an existing adapter does not
     * see a later change of that preference.
     */
    private val myUserId = PreferenceManager.getIntPreference(activity, "userID").toString()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.single_season_item, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = seasonList[position]
        holder.txtSeasonName.text = bean.seasonName
        holder.txtEpisodeCount.text = bean.episodesCount
        // Ownership is a plain String equality test. For example, a stored 42 becomes "42" and
        // matches a bean whose userId is "42"; any other value hides the menu icon.
        holder.imgMenu.visibility = if (bean.userId == myUserId) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            AppUtils.preventTwoClick(it)
            seasonClick.redirectToEpisodeList(bean.userId, bean.categoryId, bean.seasonId, bean.seasonName)
        }
        // Each tap on the menu icon builds a new CustomPopupDialog anchored to that icon. Item 0
        // (edit) calls editSeason; any other index calls deleteSeason.
        holder.imgMenu.setOnClickListener { view ->
            val dialog = CustomPopupDialog(activity, listOf(activity.getString(R.string.edit_small), activity.getString(R.string.delete_small)), view)
            dialog.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
                override fun onCategorySelected(pos: Int, category: String) {
                    dialog.dismiss()
                    // holder.adapterPosition is read when the menu item is chosen, not when the
                    // row was bound, so it reflects rows moved since then. It can be
                    // RecyclerView.NO_POSITION (-1) if the row has been removed in the meantime.
                    if (pos == 0) seasonClick.editSeason(bean.categoryId, bean.seasonName, bean.seasonId, seasonList, bean.categoryName)
                    else seasonClick.deleteSeason(bean.categoryId, bean.seasonId, holder.adapterPosition)
                }
            })
        }
    }

    override fun getItemCount(): Int = seasonList.size

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtSeasonName: TextView = itemView.findViewById(R.id.txtSeasonName)
        val txtEpisodeCount: TextView = itemView.findViewById(R.id.txtEpisodeCount)
        val imgMenu: ImageView = itemView.findViewById(R.id.imgMenu)
    }

    interface SeasonClick {
        fun redirectToEpisodeList(userId: String, categoryId: String, seasonId: String, seasonName: String)
        fun editSeason(categoryId: String, seasonName: String, seasonId: String, seasonBeanArrayList: ArrayList<SeasonBean>, categoryName: String)
        fun deleteSeason(categoryId: String, seasonId: String, position: Int)
    }
}
