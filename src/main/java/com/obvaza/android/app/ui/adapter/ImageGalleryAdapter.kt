/*
 * Shows device media files in a grid where the user picks files up to a limit set by the media
 * type, and reports the current picks through ImageListCallback. Each bind chooses the video
 * marker from the file extension, loads the thumbnail and shows the pick number of a selected
 * model. A tap switches the model's isSelected and updates the adapter-wide count and
 * SelectedList, then passes both to the callback. The limits are 10 for "Image", 5 for
 * "ImageShop", and one file of at most 1500 MB for "Video". Any other mediaType value has no
 * limit.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ImageDataModel
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

import java.util.ArrayList

class ImageGalleryAdapter(private val context: Context, var list: ArrayList<ImageDataModel>, var imageListCallback: ImageListCallback,
                          media: String,
                          private val activityFrom: String) : RecyclerView.Adapter<ImageGalleryAdapter.MyViewHolder>() {
    /**
     * Changed only by taps, going up by one on each select and down by one on each deselect. Every
     * row shares this value.
     */
    var count = 0
    var selectedImageCount = 0
    /**
     * Holds the picks in tap order, and the callback receives this same list instance every time.
     */
    var SelectedList: ArrayList<ImageDataModel> = ArrayList()
    private val mediaType: String

    init {
        mediaType = media
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.gallery, viewGroup, false)
        return MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val imageDataModel: ImageDataModel = list[position]

        if (imageDataModel != null) {
            try {
                val filePath = imageDataModel.imagePath
                // A path with no dot gives -1, and substring(-1) throws. The catch below then
                // skips both the marker and the thumbnail. For "clip.mp4" the extension is ".mp4".
                val ii = filePath.lastIndexOf(".")
                val extensionn = filePath.substring(ii)
                // Anything that is not a known image extension is shown with the video marker
                if (AppUtils.isStrNotNull(extensionn)) {
                    // Case is ignored, so "IMG.PNG" hides the marker, while ".mp4" or ".heic"
                    // shows it.
                    if (!((extensionn).equals(".jpg", ignoreCase = true)
                                    || (extensionn).equals(".jpeg", ignoreCase = true)
                                    || (extensionn).equals(".dng", ignoreCase = true)
                                    || (extensionn).equals(".png", ignoreCase = true)
                                    || (extensionn).equals(".gif", ignoreCase = true))) {
                        holder.ivVideoThumb.visibility = View.VISIBLE
                    } else {
                        holder.ivVideoThumb.visibility = View.GONE
                    }
                }
                val colorCode = AppUtils.getColorCodeInt(imageDataModel.imageColor)
                AppUtils.loadImage(context, holder.ivGallery, imageDataModel.imagePath, colorCode, colorCode)
            } catch (e: Exception) {
                Logger.e(TAG, "image extension :: " + e.message)
            }

            // The count badge is hidden first and shown again only for a selected model, so a
            // bound holder never keeps another state's badge.
            holder.tvCount.visibility = View.GONE
            if (imageDataModel.isSelected) {
                selectedImageCount++
                holder.tvCount.visibility = View.VISIBLE
                // selectedPos is zero-based, so a model with selectedPos 0 shows "1".
                holder.tvCount.text = "" + (imageDataModel.selectedPos + 1).toString()
            }

            // The listener captures this bind's model and holder, so a tap changes exactly that
            // model and its badge.
            holder.ivGallery.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    if (imageDataModel.isSelected) {
                        // Deselecting is always allowed and needs no limit check.
                        count--
                        imageDataModel.isSelected = false
                        SelectedList.remove(imageDataModel)
                        imageListCallback.onSelectImage(SelectedList, count)
                        holder.tvCount.visibility = View.GONE
                    } else {
                        // The checks run in order. With count at 10 the 11th image is refused. For
                        // video the size test comes before the one-file test, so an oversized file
                        // gets the size message even when a video is already picked.
                        if (mediaType == "Image" && count >= 10) {
                            Toast.makeText(context, context.getString(R.string.TenImagesOnly), Toast.LENGTH_SHORT).show()

                        } else if (mediaType == "ImageShop" && count >= 5) {
                            Toast.makeText(context, context.getString(R.string.fiveImagesOnly), Toast.LENGTH_SHORT).show()

                        } else if (mediaType == "Video" && AppUtils.isStrNotNull(imageDataModel.imagePath) && AppUtils.fileSizeInMb(imageDataModel.imagePath)> 1500) {
                            Toast.makeText(context, context.getString(R.string.notMorethan1500mb), Toast.LENGTH_SHORT).show()

                        } else if (mediaType == "Video" && count >= 1) {
                            Toast.makeText(context, context.getString(R.string.OneVideoOnly), Toast.LENGTH_SHORT).show()

                        } else {
                            // This is reached only when no limit matched, so count and
                            // SelectedList grow together.
                            count++
                            imageDataModel.isSelected = true
                            SelectedList.add(imageDataModel)
                            imageListCallback.onSelectImage(SelectedList, count)
                            holder.tvCount.visibility = View.VISIBLE
                        }

                    }
                }

            })
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * size is the adapter's count at the time of the call.
     */
    interface ImageListCallback {
        fun onSelectImage(imgg: ArrayList<ImageDataModel>, size: Int)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The rest of the views are looked up in init. All of them must exist in the gallery
         * layout, or the casts fail when a holder is created.
         */
        var ivGallery: ImageView = itemView.findViewById(R.id.ivGallery) as ImageView
        var ivVideoThumb: ImageView
        var ivAccept: ImageView
        var tvCount: TextView

        init {
            ivVideoThumb = itemView.findViewById(R.id.ivVideoThumb) as ImageView
            ivAccept = itemView.findViewById(R.id.ivAccept) as ImageView
            tvCount = itemView.findViewById(R.id.tvCount) as TextView
        }
    }

    companion object {
        private val TAG = ImageGalleryAdapter::class.java.simpleName
    }
}
