/*
 * Shows GIFs from a list of Giphy results, each drawn from its id in the fixedWidthSmall
 * rendition. Tapping a GIF opens GiphyViewActivity in view mode, with that GIF's id as an extra.
 * setGiphyList only swaps the list reference and does not notify the adapter, so the caller must
 * trigger a refresh for the rows to change.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.giphy.sdk.core.models.enums.RenditionType
import com.giphy.sdk.ui.views.GifView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GiphyResponseModel
import com.obvaza.android.app.ui.activity.GiphyViewActivity
import com.obvaza.android.app.utils.AppUtils

class GifAdapter(private val context: Context) : RecyclerView.Adapter<GifAdapter.MyViewHolder>() {

    /**
     * Starts empty, so the adapter shows no rows until setGiphyList supplies data.
     */
    private var giphyList: List<GiphyResponseModel> = ArrayList()

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val gifView: GifView = itemView.findViewById(R.id.gifView)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GifAdapter.MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.gif_row, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(myViewHolder: GifAdapter.MyViewHolder, pos: Int) {
        val model = giphyList[pos]
        // Each result must have a non-null id, or binding throws.
        myViewHolder.gifView.setMediaWithId(model.id!!, RenditionType.fixedWidthSmall)
        // The bound position is stored on the view and read back on click, so the listener opens
        // the GIF from the view's latest bind.
        myViewHolder.gifView.tag = pos
        myViewHolder.gifView.setOnClickListener {
            AppUtils.preventTwoClick(it)
            val position = myViewHolder.gifView.tag as Int
            val model = giphyList[position]

            val intent = Intent(context, GiphyViewActivity::class.java)
            // The two extras tell GiphyViewActivity to open in view mode and which GIF to show.
            intent.putExtra("is_view", true)
            intent.putExtra("gif_img_id", model.id)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return giphyList.size
    }

    fun setGiphyList(giphyList: List<GiphyResponseModel>) {
        this.giphyList = giphyList
    }
}
