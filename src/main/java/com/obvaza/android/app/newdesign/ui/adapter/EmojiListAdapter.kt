/*
 * Shows a row of reaction emojis in a RecyclerView and picks each row's drawable by matching the
 * emoji name, ignoring case, against a fixed set of string resources. Taps go to a callback that
 * the host installs with setCallback. Until one is set, a tap only runs AppUtils.preventTwoClick.
 * Each position reports its own view type, so a row's view is reused only for that same position.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.PortalViewerEmojiBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

import java.util.ArrayList

class EmojiListAdapter(private val context: Context, private val viewerEmojiBeans: ArrayList<PortalViewerEmojiBean>) : RecyclerView.Adapter<EmojiListAdapter.MyViewHolder>() {
    val TAG = EmojiListAdapter::class.java.simpleName
    interface ClickCallback {
        fun OnClick(position: Int)

    }

    /**
     * Stays null until setCallback runs. Click listeners read this field at tap time, so a
     * callback set after binding still receives later taps.
     */
    private var clickCallback: ClickCallback? = null

    fun setCallback(clickCallback: ClickCallback?) {
        this.clickCallback = clickCallback

    }

    class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
       /**
        * Looked up once per inflated row, so binding does not repeat findViewById.
        */
       val imageEmoji: ImageView = itemLayoutView.findViewById<View>(R.id.imageEmoji) as ImageView

    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context)
                .inflate(R.layout.single_emoji_list, parent, false)

        return MyViewHolder(itemLayoutView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val portalViewerEmojiBean = viewerEmojiBeans.get(position)
        if (portalViewerEmojiBean != null) {
            // Names are tried in a fixed order: like, love, care, haha, surprise, sad, anger. A
            // name that matches none of them sets no image, so the view keeps whatever the layout
            // or an earlier bind of this position put there.
            if (portalViewerEmojiBean.getEmojiName()
                    .equals(context.getString(R.string.emoji_like), ignoreCase = true)
            ) {
                holder.imageEmoji.setImageResource(R.drawable.emoji_like)
            } else if (portalViewerEmojiBean.getEmojiName()
                    .equals(context.getString(R.string.emoji_love), ignoreCase = true)
            ) {
                holder.imageEmoji.setImageResource(R.drawable.emoji_love)
            } else if (portalViewerEmojiBean.getEmojiName()
                    .equals(context.getString(R.string.emoji_care), ignoreCase = true)
            ) {
                holder.imageEmoji.setImageResource(R.drawable.emoji_care)
            } else if (portalViewerEmojiBean.getEmojiName()
                    .equals(context.getString(R.string.emoji_haha), ignoreCase = true)
            ) {
                holder.imageEmoji.setImageResource(R.drawable.emoji_haha)
            } else if (portalViewerEmojiBean.getEmojiName()
                    .equals(context.getString(R.string.emoji_surprise), ignoreCase = true)
            ) {
                holder.imageEmoji.setImageResource(R.drawable.emoji_surprise)
            } else if (portalViewerEmojiBean.getEmojiName()
                    .equals(context.getString(R.string.emoji_sad), ignoreCase = true)
            ) {
                holder.imageEmoji.setImageResource(R.drawable.emoji_sad)
            } else if (portalViewerEmojiBean.getEmojiName()
                    .equals(context.getString(R.string.emoji_anger), ignoreCase = true)
            ) {
                holder.imageEmoji.setImageResource(R.drawable.emoji_anger)
            }
            // The listener captures the position being bound, and that index is what OnClick
            // receives. Each rebind replaces the listener.
            holder.itemView.setOnClickListener { view ->
                AppUtils.preventTwoClick(view)
                if (clickCallback != null) {
                    // The vibration runs only when a callback is present, and always before the
                    // callback is invoked.
                    AppUtils.doLiteVibrate(context)
                    clickCallback!!.OnClick(position)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Writes the size through Logger.e on every call the RecyclerView makes for the count.
        Logger.e(TAG, "Tessa adapter size :: " + viewerEmojiBeans.size)
        return viewerEmojiBeans.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position as the view type gives every row a distinct type, so the recycled
        // view pool never hands one row's view to another position.
        return position
    }
}
