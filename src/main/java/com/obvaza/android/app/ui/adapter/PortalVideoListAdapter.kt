/*
 * Shows a reorderable list of episode videos, where tapping a row toggles whether it is selected
 * and a long press on the row's handle starts a drag. The adapter and its view holder share the
 * caller's videoBeanArrayList and change each item's isSelected flag and the row order in place.
 * The global Constant.IS_SEASON_UPDATED flag decides whether a selected row shows a counted
 * "Episode N" label or its stored defaultTitle. Drag moves arrive through onRowMoved from the item
 * touch contract. Both a selection change and a drag end in setEpisode, which rebinds every row so
 * setData recounts the numbers.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonEpisodeBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.ItemMoveCallback
import com.obvaza.android.app.utils.StartDragListener

import java.util.Collections
import java.util.TimeZone

class PortalVideoListAdapter(private val context: Context, val videoBeanArrayList: ArrayList<SeasonEpisodeBean>?, private val mStartDragListener: StartDragListener, private val portalVideoAdapterCallBacks: PortalVideoAdapterCallBacks)
    : RecyclerView.Adapter<PortalVideoListAdapter.MyViewHolder>(),
        ItemMoveCallback.ItemTouchHelperContract {

    private val TAG: String = PortalVideoListAdapter::class.java.simpleName
    private var handler: Handler? = null
    private val currentTimeZone: String = TimeZone.getDefault().id
    private val maxVideosAllow = 5

    interface PortalVideoAdapterCallBacks {
        fun onSetEpisode()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.new_single_episode_video, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null entry is skipped, so no data or listeners are set for that row.
        val bean: SeasonEpisodeBean? = videoBeanArrayList!![position]
        if (bean != null) {
            holder.setData(bean, position)

            // Any tap sets the shared flag to true, which switches every selected row from its
            // defaultTitle to a counted "Episode N" label on the next bind. The full rebind
            // matters because one toggle shifts later numbers: with rows 0 and 2 checked, checking
            // row 1 turns row 2 from "Episode 2" into "Episode 3".
            holder.llData.setOnClickListener {
                Constant.IS_SEASON_UPDATED = true
                AppUtils.preventTwoClick(it)
                if (bean.isSelected) {
                    bean.isSelected = false
                    holder.imgCheck.setImageResource(R.drawable.ic_uncheck)
                    setEpisode()
                } else {
                    bean.isSelected = true
                    holder.imgCheck.setImageResource(R.drawable.ic_chek)
                    setEpisode()
                }

            }
            // Returning false leaves the long press unconsumed after the drag listener is asked to
            // start dragging this holder.
            holder.imgHamburger.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    mStartDragListener.requestDrag(holder)
                    return false
                }

            })
        }
    }

    /**
     * A null list counts as empty, so onBindViewHolder is not reached without a list.
     */
    override fun getItemCount(): Int = videoBeanArrayList?.size ?: 0

    /**
     * llData and the two icons are public because onBindViewHolder attaches listeners to them and
     * swaps the check icon directly.
     */
    inner class MyViewHolder(var rowView: View) : RecyclerView.ViewHolder(rowView) {
        val llData: LinearLayout = rowView.findViewById(R.id.llData) as LinearLayout
        private val llDetailView: LinearLayout = rowView.findViewById(R.id.llDetailView) as LinearLayout
        private val imageView: ImageView = rowView.findViewById(R.id.imageView) as ImageView
        private val txtPortalName: TextView = rowView.findViewById(R.id.txtPortalName) as TextView
        private val txtCreated: TextView = rowView.findViewById(R.id.txtCreated) as TextView
        private val txtSeasonEpisode: TextView = rowView.findViewById(R.id.txtSeasonEpisode) as TextView
        val imgCheck: ImageView = rowView.findViewById(R.id.imgCheck)
        val imgHamburger: ImageView = rowView.findViewById(R.id.imgHamburger)
        fun setData(bean: SeasonEpisodeBean, position: Int) {
            txtPortalName.text = bean.videoName
            txtCreated.text = bean.videoDate

            // The drag handle is made visible when the list holds more than one row.
            if (videoBeanArrayList!!.size > 1) {
                imgHamburger.visibility = View.VISIBLE
            }
            try {

                if (bean.isSelected) {
                    // The number is the count of checked rows up to and including this one, so it
                    // stays right in whatever order rows are bound. With the first and third rows
                    // checked, they read "Episode 1" and "Episode 2".
                    val episode = videoBeanArrayList.take(position + 1).count { it.isSelected }
                    imgCheck.setImageResource(R.drawable.ic_chek)
                    txtSeasonEpisode.visibility = View.VISIBLE

                    // Until some row has been tapped, a selected row keeps its stored
                    // defaultTitle.
                    if (Constant.IS_SEASON_UPDATED) {
                        txtSeasonEpisode.text = "Episode $episode"
                    } else {
                        txtSeasonEpisode.text = bean.defaultTitle
                    }

                } else {
                    imgCheck.setImageResource(R.drawable.ic_uncheck)
                    txtSeasonEpisode.visibility = View.INVISIBLE
                }
            } catch (e: Exception) {
                // If anything in the selection block throws, the created text is rewritten from
                // the yyyy-MM-dd HH:mm:ss form to a 12-hour MM/dd/yyyy form.
                txtCreated.text = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm a", bean.videoDate)
            }


            AppUtils.loadChatImage(context, imageView, bean.thumbUrl, R.drawable.portal_placeholder, R.drawable.portal_placeholder)

        }


    }

    /**
     * Items move by adjacent swaps, so the dragged item lands at toPosition and the items between
     * shift one step toward fromPosition. Moving 0 to 2 over A,B,C gives B,A,C at i=0 and B,C,A at
     * i=1.
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        // when two selected rows trade places, their default titles are swapped back
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(videoBeanArrayList, i, i + 1)
                // The titles stay with the positions, not with the moved items. If A holds T1 and
                // B holds T2, after the swap B is at 0 and holds T1, and A is at 1 and holds T2.
                if (videoBeanArrayList!![i].isSelected && videoBeanArrayList[i + 1].isSelected) {
                    val temp = videoBeanArrayList[i].defaultTitle
                    val next = videoBeanArrayList[i + 1].defaultTitle
                    videoBeanArrayList[i].defaultTitle = next
                    videoBeanArrayList[i + 1].defaultTitle = temp
                }
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(videoBeanArrayList, i, i - 1)
                if (videoBeanArrayList!![i].isSelected && videoBeanArrayList[i - 1].isSelected) {
                    val temp = videoBeanArrayList[i].defaultTitle
                    val next = videoBeanArrayList[i - 1].defaultTitle
                    videoBeanArrayList[i].defaultTitle = next
                    videoBeanArrayList[i - 1].defaultTitle = temp
                }
            }
        }

        // The single move reported here matches the net result of the swap loop.
        notifyItemMoved(fromPosition, toPosition)
        // A new Handler on the current thread's looper posts setEpisode 500 ms later, so every row
        // is rebound and renumbered for the new order after the move has been reported.
        handler = Handler()
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                setEpisode()
            }
        }, 500)

    }

    /**
     * Starting a drag and clearing one both paint the row black. The !! requires a non-null
     * holder.
     */
    override fun onRowSelected(myViewHolder: MyViewHolder?) {
        myViewHolder!!.rowView.setBackgroundColor(Color.BLACK)
    }

    override fun onRowClear(myViewHolder: MyViewHolder?) {
        myViewHolder!!.rowView.setBackgroundColor(Color.BLACK)
    }


    /**
     * Rebinds every row so all episode numbers are counted again.
     */
    fun setEpisode() {
        notifyDataSetChanged()
    }


}
