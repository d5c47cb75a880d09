/*
 * Binds each SeasonEpisodeBean in episodeList to a single_season_video_item row with a title, date
 * and thumbnail, and passes taps to the VideoClickCallback owner. The share icon's visibility
 * depends on categoryMode, which is fixed for the whole adapter. The rename/delete menu shows only
 * on episodes whose userId matches the current user's id, which is read once at construction.
 * playVideo, shareApp and showInputDialog receive only adapter positions, so the owner looks the
 * episode up in its own list and has to keep that list in step with episodeList.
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
import com.obvaza.android.app.modal.SeasonEpisodeBean
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager

/**
 * Episodes of a season. A tap plays the episode; public channels can be shared; the owner gets a
 * rename / delete menu.
 */
class SeasonVideoListAdapter(
    private val activity: Activity,
    private val episodeList: ArrayList<SeasonEpisodeBean>,
    private val videoClickCallback: VideoClickCallback,
    private val categoryMode: String
) : RecyclerView.Adapter<SeasonVideoListAdapter.MyViewHolder>() {

    /**
     * The int "userID" preference is converted to a String once, for the per-row ownership test in
     * onBindViewHolder.
     */
    private val myUserId = PreferenceManager.getIntPreference(activity, "userID").toString()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.single_season_video_item, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = episodeList[position]
        // When videoName does not pass AppUtils.isStrNotNull, the row shows the bean's
        // defaultTitle instead.
        holder.txtPortalName.text = if (AppUtils.isStrNotNull(bean.videoName)) bean.videoName else bean.defaultTitle
        holder.txtCreated.text = bean.videoDate
        val color = AppUtils.getColorCodeInt(bean.colorCode)
        AppUtils.loadChatImage(activity, holder.imageView, bean.thumbUrl, color, color)
        // The comparison ignores case, so "public" or "PUBLIC" also shows the share icon; any
        // other categoryMode hides it on every row.
        holder.imgShare.visibility = if (categoryMode.equals("Public", true)) View.VISIBLE else View.GONE
        holder.imgMenu.visibility = if (bean.userId == myUserId) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            AppUtils.preventTwoClick(it)
            // The position is read at tap time through holder.adapterPosition, so it stays correct
            // after rows have moved since binding.
            videoClickCallback.playVideo(holder.adapterPosition)
        }
        holder.imgShare.setOnClickListener { videoClickCallback.shareApp(holder.adapterPosition) }
        // Each tap on the menu icon builds a new popup anchored to it. Item 0 opens the rename
        // input with the current videoName, which may be null. Any other item calls deleteVideo
        // with the bean's categoryId, seasonId, and its portalId as the episode id.
        holder.imgMenu.setOnClickListener { view ->
            val dialog = CustomPopupDialog(activity, listOf(activity.getString(R.string.edit_small), activity.getString(R.string.delete_small)), view)
            dialog.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
                override fun onCategorySelected(pos: Int, category: String) {
                    dialog.dismiss()
                    if (pos == 0) videoClickCallback.showInputDialog(bean.videoName, holder.adapterPosition)
                    else videoClickCallback.deleteVideo(bean.categoryId, bean.seasonId, bean.portalId, holder.adapterPosition)
                }
            })
        }
    }

    override fun getItemCount(): Int = episodeList.size

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val txtPortalName: TextView = itemView.findViewById(R.id.txtPortalName)
        val txtCreated: TextView = itemView.findViewById(R.id.txtCreated)
        val imgShare: ImageView = itemView.findViewById(R.id.imgShare)
        val imgMenu: ImageView = itemView.findViewById(R.id.imgMenu)
    }

    /**
     * deleteVideo's episodeId parameter receives the bean's portalId, and every position argument
     * comes from holder.adapterPosition when the tap happens.
     */
    interface VideoClickCallback {
        fun showInputDialog(videoName: String?, position: Int)
        fun deleteVideo(categoryId: String?, seasonId: String?, episodeId: String?, position: Int)
        fun playVideo(position: Int)
        fun shareApp(pos: Int)
    }
}
