/*
 * Turns media picked in a bottom sheet into upload requests on AlbumDetailsActivity. Picked
 * gallery items go straight to addImagesFromGalleryAPI by id. Picked file paths are sorted by
 * extension: png, jpg and jpeg files are saved through ImagePicker into a folder named after the
 * app, gifs keep their own path, and everything else is compressed to mp4 as a video. Each path
 * becomes an ImageArrayBean in activity.imageStrings, carrying an RGB hex colour and the bitmap
 * size. A countdown shared with the compression callbacks decides when saveMediaApi runs, so
 * activity.imageStrings must stay the same list until the batch has been sent.
 */
package com.obvaza.android.app.ui.activity

import android.media.ThumbnailUtils
import android.os.Environment
import android.provider.MediaStore
import android.text.format.Formatter
import android.view.View
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.modal.ImageArrayBean
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.FilePath
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.image.ImagePicker
import com.obvaza.android.app.utils.image.ImageUtil
import com.obvaza.android.app.utils.widget.ColorUtil
import com.obvaza.android.app.video_compressor.VideoCompress
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements the bottom sheet's ClickCallback for the AlbumDetailsActivity it wraps. Only
 * getImageArray and getImageStringArray do any work here.
 */
internal class AlbumDetailsCallback(private val activity: AlbumDetailsActivity) :
    BottomSheetChooseMediaOptionFragment.ClickCallback {

    override fun getImageArray(galleryPostMediaBeans: ArrayList<GalleryPostMediaBean>) {
        // The triple-quoted template only turns the activity's result into a String. The !! throws
        // on a null list.
        val mediaIds = """${activity.getMediaIds(galleryPostMediaBeans!!)}"""
        // The whole batch is sent with the first bean's mediaType, so a mixed selection goes up
        // under that one type. An empty list throws at index 0.
        activity.addImagesFromGalleryAPI(mediaIds, galleryPostMediaBeans[0].mediaType)
    }

    /**
     * Left empty, like setImage, setRemoveImage and the portal methods below. Picked paths arrive
     * through getImageStringArray instead.
     */
    override fun getImageVideoStringArray(strings: ArrayList<String>?, type: Int) {
    }

    override fun setImage(docImage: String?) {

    }

    override fun setRemoveImage() {

    }

    override fun getImageStringArray(strings: ArrayList<String>?) {
        // Each call starts a fresh list, and the images and callbacks below fill it. An empty
        // input leaves pending at 0 and the loop never runs, so saveMediaApi is not called at all.
        // A null input throws at the !!.
        activity.imageStrings = ArrayList()
        // Items still to be handled; the batch uploads when this reaches zero.
        var pending = strings!!.size
        // pending is captured by the compression listener, so the loop and the callbacks count
        // down the same variable. For example, with two jpgs and one video, pending starts at 3.
        // The loop takes it to 1, and the video's onSuccess or onFail takes it to 0 and uploads.
        for (x in strings!!.indices) {
            val fileName = strings[x]
            // Takes everything from the last dot on, so "a.JPG" gives ".JPG". A path with no dot
            // gives the whole path, which routes it to the video branch.
            val ext = fileName?.substring(fileName.lastIndexOf('.').coerceAtLeast(0))
            if (ext.equals(".png", ignoreCase = true) || ext.equals(".jpg", ignoreCase = true) || ext.equals(
                    ".jpeg",
                    ignoreCase = true
                )
            ) {
                // A blank path or an undecodable bitmap adds no entry, but still counts as handled
                // for the upload check below.
                if (AppUtils.isStrNotNull(strings[x])) {
                    val thumbnail = ImageUtil.getBitmapFromPath(strings[x])
                    if (thumbnail != null) {
                        // The timestamp is only accurate to the second. The index x keeps names
                        // distinct within one call, and a trailing underscore comes before ".jpg".
                        val imageFileName =
                            "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_" + x + "_"

                        // This is a visible folder under the external storage root. Videos use a
                        // dot-prefixed one instead.
                        val imageFile = File(
                            Environment.getExternalStorageDirectory(),
                            "/" + activity.getString(R.string.app_name)
                        )
                        if (!imageFile.exists()) {
                            imageFile.mkdirs()
                        }
                        val imagePath = ImagePicker.saveImage(
                            thumbnail, imageFile, "$imageFileName.jpg", 50, activity,
                            strings[x]
                        )

                        val color = ColorUtil.getColor(thumbnail)
                        // The mask drops the alpha byte and %06X pads to six digits. So a colour
                        // of 0x80FF0000 gives "#FF0000", and 0xFF0000FF gives "#0000FF".
                        val hexColor = java.lang.String.format("#%06X", 0xFFFFFF and color)
                        val imageArrayBean = ImageArrayBean()
                        // The bean points at the saved copy, not at the picked file.
                        imageArrayBean.fileUrl = (imagePath)
                        imageArrayBean.thumbnail = ""
                        imageArrayBean.colorCode = hexColor
                        imageArrayBean.imageHeight = thumbnail.height.toFloat()
                        imageArrayBean.imageWidth = thumbnail.width.toFloat()
                        activity.imageStrings!!.add(imageArrayBean)
                    }
                }

                // upload once the last item has been handled
                if (--pending == 0) {
                    activity.saveMediaApi(activity.imageStrings)
                }
            } else if (ext.equals(".gif", ignoreCase = true)) {
                // A gif is decoded only to get its colour and size, and it keeps its original
                // path. There is no blank-path check here, and a failed decode adds no bean but is
                // still counted.
                val thumbnail = ImageUtil.getBitmapFromPath(strings[x])
                if (thumbnail!= null) {
                    val color = ColorUtil.getColor(thumbnail)
                    val hexColor = java.lang.String.format("#%06X", 0xFFFFFF and color)
                    val imageArrayBean = ImageArrayBean()
                    imageArrayBean.fileUrl = (strings[x])
                    imageArrayBean.thumbnail = ""
                    imageArrayBean.colorCode = hexColor
                    imageArrayBean.imageHeight = thumbnail.height.toFloat()
                    imageArrayBean.imageWidth = thumbnail.width.toFloat()
                    activity.imageStrings!!.add(imageArrayBean)
                }
                // upload once the last item has been handled
                if (--pending == 0) {
                    activity.saveMediaApi(activity.imageStrings)
                }
            } else {
                // The frame that ThumbnailUtils extracts serves as the video's thumbnail. It is
                // saved through getImageUri and resolved back to a file path.
                val thumbnail = ThumbnailUtils.createVideoThumbnail(
                    strings[x],
                    MediaStore.Images.Thumbnails.MINI_KIND
                )

                val uri = activity.getImageUri(activity, thumbnail)

                var path = FilePath.getPath(activity, uri)
                Logger.e(AlbumDetailsActivity.TAG, "final_thumbnail :: $path")

                val file = File(
                    Environment.getExternalStorageDirectory(),
                    "/." + activity.getString(R.string.app_name)
                )
                // This is the same hidden folder as file, written as a string ending in "/" so
                // that a file name can be appended.
                val folderPath =
                    Environment.getExternalStorageDirectory().toString() + "/." + activity.getString(R.string.app_name) + "/"
                if (!file.exists()) {
                    file.mkdirs()
                }
                // The index x keeps output names distinct when several videos are picked in the
                // same second.
                val currentTimestamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_" + x
                val imageFileName = "VID_$currentTimestamp"

                val outputFilePath = "$folderPath$imageFileName.mp4"

                Logger.e(AlbumDetailsActivity.TAG, "outputFilePath :: $outputFilePath")

                // Compression reports back later, so beans for videos are added out of loop order.
                // The upload fires only once every item, including each video, has reported back.
                VideoCompress.compressVideoMedium(strings[x],
                    outputFilePath,
                    object : VideoCompress.CompressListener {
                        override fun onStart() {
                            // There is one progress view for the whole activity. Every video shows
                            // it on start and hides it on its own success or failure.
                            activity.progressBottom!!.visibility = View.VISIBLE
                        }

                        override fun onSuccess() {
                            activity.progressBottom!!.visibility = View.GONE

                            Logger.e(
                                AlbumDetailsActivity.TAG,
                               "input size ::" + Formatter.formatFileSize(
                                    activity,
                                    File(strings[x]).length()
                                )
                            )
                            Logger.e(AlbumDetailsActivity.TAG, "outputFile size ::" + Formatter.formatFileSize(activity,File(outputFilePath).length()))

                            // If the thumbnail path could not be resolved, the compressed video
                            // adds no bean but still counts as handled.
                            if (path != null) {
                                val rawImageFileBean = ImageArrayBean()
                                rawImageFileBean.fileUrl = (outputFilePath)
                                rawImageFileBean.thumbnail = path
                                // The extracted frame can be null when no frame could be read. In
                                // that case this block throws and the bean is added without a
                                // colour or size.
                                try {
                                    val color = ColorUtil.getColor(thumbnail)
                                    val hexColor = java.lang.String.format("#%06X", 0xFFFFFF and color)
                                    rawImageFileBean.colorCode = hexColor
                                    rawImageFileBean.imageHeight = thumbnail.height.toFloat()
                                    rawImageFileBean.imageWidth = thumbnail.width.toFloat()

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Beans are added as each compression finishes. So videos can land
                                // after images that came later in the input.
                                activity.imageStrings!!.add(rawImageFileBean)
                            }

                            // upload once the last item has been handled
                            if (--pending == 0) {
                                Logger.e(
                                    AlbumDetailsActivity.TAG,
                                    "array size :: " + activity.imageStrings!!.size
                                )
                                activity.saveMediaApi(activity.imageStrings)
                            }
                        }

                        // A failure shows a toast and counts the item as handled, so the rest of
                        // the batch is still uploaded.
                        override fun onFail() {
                            activity.progressBottom!!.visibility = View.GONE

                            activity.showToast(
                                activity.getString(R.string.error_while_upload_media)
                            )
                            if (--pending == 0) {
                                activity.saveMediaApi(activity.imageStrings)
                            }
                        }

                        override fun onProgress(percent: Float) {
                        }
                    })
            }
        }
    }

    override fun setPortalList() {
    }

    override fun setSeasonPortalList(type: Int) {
    }

}
