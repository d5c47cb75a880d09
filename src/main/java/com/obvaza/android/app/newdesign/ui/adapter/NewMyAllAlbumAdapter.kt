/*
 * Shows albums as a grid of cards, each with a name, a check mark and one cover image whose height
 * follows the image's proportions. onBindViewHolder works out selection from deleteGalleryList,
 * picks the cover source and wires item, edit and menu clicks to the host through AlbumCallBacks.
 * The overflow menu, selectAll, unselectall and setAlbumList all change that one selection list,
 * call notifyDataSetChanged and, except setAlbumList, pass the same list instance back through
 * isDeleteAvailable. Set a callback before selectAll, unselectall or the edit button are used,
 * since those paths call it without a null check.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumListModel
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.video_filter.utils.UIUtils

class NewMyAllAlbumAdapter(
    var activity: Activity,
    var listModels: java.util.ArrayList<AlbumListModel>,
    var isFriendAlbum: Boolean,
    searchType: Int
) :
    RecyclerView.Adapter<NewMyAllAlbumAdapter.MyViewHolder>() {
    /**
     * Read once in init from AppUtils.deviceWidth and halved for every card, so cards assume two
     * columns across the device width.
     */
    private val deviceWidth: Int
    var isDeleteOnGoing: Boolean = false
    var isSelectedAll: Boolean = false
    /**
     * Holds the albums marked for deletion. It is the only source of selection state, because each
     * bind overwrites model.isSelected from it.
     */
    var deleteGalleryList: java.util.ArrayList<AlbumListModel> = java.util.ArrayList<AlbumListModel>()
    var callBacks: AlbumCallBacks? = null
    private var drawablePic: GradientDrawable? = null
    private val searchType: Int

    init {
        this.searchType = searchType
        this.deviceWidth = AppUtils.deviceWidth(activity)
    }

    fun setCallback(albumCallBacks: AlbumCallBacks?) {
        this.callBacks = albumCallBacks
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(activity)
            .inflate(R.layout.new_single_album_list, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = listModels.get(position)
        holder.txt_albumName.setText(AppUtils.properString(model.albumName))


        // contains relies on AlbumListModel equality, so a new list of equal-looking models may
        // still show as selected.
        if (deleteGalleryList.contains(model)) {
            model.isSelected = true
            holder.img_check.setVisibility(View.VISIBLE)
        } else {
            model.isSelected = false
            holder.img_check.setVisibility(View.GONE)
        }

        // Friend albums cannot be long-pressed and get no overflow menu, so the edit and delete
        // paths stay with the user's own albums.
        if (isFriendAlbum) {
            holder.imgLay.setLongClickable(false)
            holder.btnMenu.setVisibility(View.GONE)
        } else {
            holder.imgLay.setLongClickable(true)
            holder.btnMenu.setVisibility(View.VISIBLE)
        }
        // The listener captures the position from bind time, and the host receives that index.
        holder.imgLay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (callBacks != null) {
                    callBacks!!.onAlbumClick(position)
                }
            }
        })
        // Holders are reused, so all image slots are hidden first and only image1 is shown again
        // below.
        holder.image1.setVisibility(View.GONE)
        holder.image2.setVisibility(View.GONE)
        holder.lay2.setVisibility(View.GONE)
        holder.image3.setVisibility(View.GONE)
        holder.image4.setVisibility(View.GONE)


        // Gives image1 a height from the first image's size: with a device width of 1080,
        // getAspectHeight gets 540 and half of that image's height and width. An empty list, a
        // zero height or any exception, such as a null imageList, falls back to the _150sdp
        // dimension.
        try {
            Logger.d("HeightAlbum", model.height.toString() + "")
            if (!model.imageList!!.isEmpty() && model.imageList!!.get(0).height > 0) {
                holder.image1.getLayoutParams().height = (AppUtils.getAspectHeight(
                    deviceWidth / 2,
                    model.imageList!!.get(0).height.toFloat() / 2,
                    model.imageList!!.get(0).width.toFloat() / 2
                ))
            } else {
                holder.image1.getLayoutParams().height =
                    UIUtils.getResources().getDimension(R.dimen._150sdp).toInt()
            }
        } catch (e: Exception) {
            holder.image1.getLayoutParams().height =
                UIUtils.getResources().getDimension(R.dimen._150sdp).toInt()
            e.printStackTrace()
        }

        // Search type 3 always shows the default image with the default fill colour and skips the
        // album's own images.
        if (searchType == 3) {
            holder.image1.setVisibility(View.VISIBLE)
            AppUtils.checkGifImage(
                activity,
                holder.image1,
                "test.png",
                DEFAULT_FILL_COLOR,
                DEFAULT_FILL_COLOR
            )
        } else {
            holder.image1.setVisibility(View.VISIBLE)
            // A cover image overrides the height set above. It uses the album's own height and
            // width, halved, with the album colour code for both colour arguments.
            if (AppUtils.isStrNotNull(model.coverImage)) {
                val colorCodeInt: Int = AppUtils.getColorCodeInt(model.colorCode)
                Logger.d(
                    "ColorCodeAlbum",
                    colorCodeInt.toString() + " ServerColor " + model.colorCode
                )
                holder.image1.setVisibility(View.VISIBLE)
                holder.image1.getLayoutParams().height =
                    AppUtils.getAspectHeight(
                        deviceWidth / 2,
                        model.height / 2, model.width / 2
                    )
                AppUtils.checkGifImage(
                    activity,
                    holder.image1,
                    model.coverImage,
                    colorCodeInt,
                    colorCodeInt
                )
            } else {
                holder.image1.setVisibility(View.VISIBLE)
                // Without a cover, the first listed image and its colour code are used, or the
                // default image when the list is empty.
                if (!model.imageList!!.isEmpty()) {
                    val colorCodeInt: Int =
                        AppUtils.getColorCodeInt(model.imageList!!.get(0).colorCode)
                    AppUtils.checkGifImage(
                        activity,
                        holder.image1,
                        model.imageList!!.get(0).imageUrl,
                        colorCodeInt,
                        colorCodeInt
                    )
                } else {
                    AppUtils.checkGifImage(
                        activity,
                        holder.image1,
                        "test.png",
                        DEFAULT_FILL_COLOR,
                        DEFAULT_FILL_COLOR
                    )
                }
            }
        }

        // Rebinds every item, then reports the bind-time position to the host.
        holder.edit_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                notifyDataSetChanged()
                callBacks!!.onAlbumEdit(position)
            }
        })
        holder.btnMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                notifyDataSetChanged()
                openOptionPopup(position, model, holder.btnMenu)
            }
        })
    }

    /**
     * Builds a two-item drop-down anchored on the menu button. Menu index 0 must stay Edit and
     * index 1 Delete, because onCategorySelected branches on that index.
     */
    private fun openOptionPopup(position: Int, model: AlbumListModel, v: View) {
        val stringList: MutableList<String> = ArrayList()

        stringList.add(activity.getString(R.string.edit_small))
        stringList.add(activity.getString(R.string.delete_small))

        val customPopupDialog = CustomPopupDialog(activity, stringList, v)
        customPopupDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        customPopupDialog.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        customPopupDialog.setOutsideTouchable(true)
        customPopupDialog.isFocusable = true
        customPopupDialog.showAsDropDown(v)
        customPopupDialog.setCategorySelectedListener(object :
            PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(p: Int, category: String) {
                if (p == 0) {
                    AppUtils.preventTwoClick(v)
                    notifyDataSetChanged()
                    if (callBacks != null) {
                        callBacks!!.onAlbumEdit(position)
                    }
                } else if (p == 1) {
                    AppUtils.preventTwoClick(v)
                    notifyDataSetChanged()
                    // Delete does not remove anything here. It marks the model and lets the host
                    // decide through isDeleteAvailable, which receives the adapter's own list.
                    deleteGalleryList.add(model)
                    if (callBacks != null) {
                        callBacks!!.isDeleteAvailable(deleteGalleryList)
                    }
                }
                // Runs for any chosen index, so the popup closes even if the index matches neither
                // branch.
                customPopupDialog.dismiss()
            }
        })
    }

    /**
     * Each position reports its own view type, so a recycled holder is only reused for the same
     * position. onCreateViewHolder ignores the value.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        // A size is never negative, so this always equals listModels.size.
        return if (listModels.size > 0) listModels.size else 0
    }

    /**
     * Looks up all child views once when the holder is created, so binding only sets their state.
     */
    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {
        var txt_albumName: TextView = itemLayoutView.findViewById<TextView>(R.id.txt_albumName)
        var album_lay: LinearLayout = itemLayoutView.findViewById<LinearLayout>(R.id.album_lay)
        var edit_button: ImageView = itemLayoutView.findViewById<ImageView>(R.id.edit_button)
        var action_lay: RelativeLayout = itemLayoutView.findViewById<RelativeLayout>(R.id.action_lay)
        var imgLay: LinearLayout = itemLayoutView.findViewById<LinearLayout>(R.id.imgLay)
        var image3: ImageView = itemLayoutView.findViewById<ImageView>(R.id.image3)
        var image1: ImageView = itemLayoutView.findViewById<ImageView>(R.id.image1)
        var image2: ImageView = itemLayoutView.findViewById<ImageView>(R.id.image2)
        var image4: ImageView = itemLayoutView.findViewById<ImageView>(R.id.image4)
        var btnMenu: ImageView = itemLayoutView.findViewById<ImageView>(R.id.btnMenu)
        var img_check: ImageView = itemLayoutView.findViewById<ImageView>(R.id.img_check)
        var lay2: LinearLayout = itemLayoutView.findViewById<LinearLayout>(R.id.lay2)
        var relName: RelativeLayout = itemLayoutView.findViewById<RelativeLayout>(R.id.relName)
    }

    /**
     * Replaces the selection with every current album, rebinds so each card shows its check mark,
     * then reports the full list to the host.
     */
    fun selectAll() {
        isSelectedAll = true
        deleteGalleryList.clear()
        deleteGalleryList.addAll(listModels)
        notifyDataSetChanged()
        callBacks!!.isDeleteAvailable(deleteGalleryList)
    }

    /**
     * Empties the selection and reports the empty list, which the host can read as nothing left to
     * delete.
     */
    fun unselectall() {
        isSelectedAll = false
        deleteGalleryList.clear()
        notifyDataSetChanged()
        callBacks!!.isDeleteAvailable(deleteGalleryList)
    }

    /**
     * Keeps the given list itself rather than a copy. The selection is cleared because it referred
     * to the previous albums.
     */
    fun setAlbumList(albumList: java.util.ArrayList<AlbumListModel>) {
        this.listModels = albumList
        deleteGalleryList.clear()
        notifyDataSetChanged()
    }

    /**
     * Host hooks: clicks and edits report an adapter position, while isDeleteAvailable receives
     * the current selection list.
     */
    interface AlbumCallBacks {
        fun onAlbumClick(position: Int)

        fun onAlbumEdit(position: Int)

        fun onAlbumDelete(position: Int)

        fun isDeleteAvailable(deleteGalleryList: java.util.ArrayList<AlbumListModel>?)
    }

    companion object {
        private val TAG: String = NewMyAllAlbumAdapter::class.java.simpleName

        // Placeholder fill colour used when an album has no image
        private const val DEFAULT_FILL_COLOR: Int = -11974317
    }
}
