/*
 * Shows one row per SeasonEpisodeModel with the episode name, default title, date and thumbnail.
 * Taps on a row are reported through SeasonWiseListCallback. The list and callback are non-null
 * and fixed at construction. Binding goes from onBindViewHolder to the inner holder's setData,
 * which reaches the adapter's context and callback directly.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonEpisodeModel
import com.obvaza.android.app.utils.AppUtils

class SeasonWiseListAdapter(
        private val context: Context,
        private val season_episode_list: List<SeasonEpisodeModel>,
        val seasonWiseListCallback: SeasonWiseListCallback
) : RecyclerView.Adapter<SeasonWiseListAdapter.MyViewHolder>() {

    private val TAG: String = SeasonWiseListAdapter::class.java.simpleName


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView: View = LayoutInflater.from(context).inflate(R.layout.new_single_seasonepisode_list, parent, false)
        return MyViewHolder(itemLayoutView)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // If the element arrives as null, setData is skipped and the row keeps whatever it showed
        // before.
        val model: SeasonEpisodeModel? = season_episode_list[position]

        if (model != null) {
            holder.setData(model)
        }


    }

    override fun getItemCount(): Int {
        return season_episode_list.size
    }

    /**
     * It is an inner class so that setData can use the outer adapter's context and callback.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val imageView: ImageView
        private var imgCheck: ImageView? = null
        private val txtSessionType: TextView
        private val txtCreated: TextView
        private val txtPortalName: TextView
        private val llSeason: LinearLayout
        private val verticalLayout: LinearLayout

        init {
            imageView = itemLayoutView.findViewById(R.id.imageView)
            // The field names differ from the layout ids: the episode name goes into
            // txtCategoryName, the date into txtDescription and the title into txtMode.
            txtSessionType = itemLayoutView.findViewById(R.id.txtCategoryName)
            txtCreated = itemLayoutView.findViewById(R.id.txtDescription)
            txtPortalName = itemLayoutView.findViewById(R.id.txtMode)
            llSeason = itemLayoutView.findViewById(R.id.rlMain)
            verticalLayout = itemLayoutView.findViewById(R.id.verticalLayout)
            // This is hidden once when the holder is created, and setData never shows it again, so
            // it stays gone on every row.
            verticalLayout.setVisibility(View.GONE)
        }

        fun setData(bean: SeasonEpisodeModel) {
            txtSessionType.setText(bean.portalEpisodeName)
            txtPortalName.setText(bean.defaultTitle)
            txtCreated.text = bean.portalEpisodeDate
            // Unlike the episode viewer adapter, the thumbnail load here is not guarded by a URL
            // check.
            AppUtils.loadChatImage(context, imageView, bean.portalThumbUrl, R.drawable.portal_placeholder, R.drawable.portal_placeholder)


            // The listener is replaced on every bind. adapterPosition is read at tap time and is
            // RecyclerView.NO_POSITION for a row no longer in the adapter.
            llSeason.setOnClickListener {
                seasonWiseListCallback.onVideoClick(adapterPosition)
            }

        }

    }

    interface SeasonWiseListCallback {
        fun onVideoClick(position: Int)
    }

}
