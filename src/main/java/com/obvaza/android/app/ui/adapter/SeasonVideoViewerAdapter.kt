/*
 * Builds one episode row per bean from the row layout and fills it with the episode name and, when
 * present, a thumbnail. The remove and rename taps do not change the list here. They hand the
 * row's position at click time to SeasonAdapterCallBacks. The owning screen must edit the list and
 * notify the adapter.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonEpisodeBean
import com.obvaza.android.app.utils.AppUtils

import java.util.ArrayList

/**
 * Backs a list of episode rows; a null list shows zero rows, and a null callback disables member
 * removal and episode renaming.
 */
class SeasonVideoViewerAdapter(
    private val context: Context,
    private val videoBeanArrayList: ArrayList<SeasonEpisodeBean>?,
    private val seasonAdapterCallBacks: SeasonAdapterCallBacks?
) :
    RecyclerView.Adapter<SeasonVideoViewerAdapter.MyViewHolder>() {

    private val TAG: String = SeasonVideoViewerAdapter::class.java.simpleName


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView: View = LayoutInflater.from(context)
            .inflate(R.layout.new_single_video_viewer, parent, false)
        return MyViewHolder(itemLayoutView)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The non-null assertion holds because getItemCount returns 0 for a null list, so
        // RecyclerView never asks to bind a row in that case.
        val bean = videoBeanArrayList!![position]

        holder.txtName.text = "" + bean.videoName
        // The thumbnail is loaded only when AppUtils.isStrNotNull accepts the URL; the same
        // placeholder drawable is passed for both drawable arguments.
        if (AppUtils.isStrNotNull(bean.thumbUrl)) {
            AppUtils.loadChatImage50sdp(context, holder.imgThumbnail, bean.thumbUrl, R.drawable.portal_placeholder, R.drawable.portal_placeholder)
        }

        // The position is read when the tap happens, not at bind time, so it follows rows that
        // have moved since they were bound.
        holder.ivRemoveMember.setOnClickListener {
            seasonAdapterCallBacks?.onMemberRemove(holder.adapterPosition)
        }
        holder.txtEditEpisodeName.setOnClickListener {
            // Like removal, this reads adapterPosition at click time; a gone row or a null
            // callback makes the tap do nothing.
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                // The name passed is the one captured when this row was last bound.
                seasonAdapterCallBacks?.showInputDialog(bean.videoName, currentPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return videoBeanArrayList?.size ?: 0
    }

    /**
     * The hosting screen implements this, and each position it receives is an adapter position
     * taken at tap time.
     */
    interface SeasonAdapterCallBacks {
        fun showInputDialog(episodeName: String,position: Int)
        fun onMemberRemove(position: Int)
    }

    /**
     * Each view is looked up once per inflated row and reused whenever the holder is rebound.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var txtName: TextView
        var txtEditEpisodeName: TextView
        var imgThumbnail: ImageView
        var ivRemoveMember: ImageView
        var ivVideoThumbnail: CardView

        init {
            imgThumbnail = itemLayoutView.findViewById(R.id.imageView)
            txtName = itemLayoutView.findViewById(R.id.txtName)
            txtEditEpisodeName = itemLayoutView.findViewById(R.id.txtEditEpisodeName)
            ivRemoveMember = itemLayoutView.findViewById(R.id.ivRemoveMember)
            ivVideoThumbnail = itemLayoutView.findViewById(R.id.ivVideoThumbnail)
        }
    }

}
