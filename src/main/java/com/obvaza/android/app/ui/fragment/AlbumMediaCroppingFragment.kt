/*
 * Shows one item of a selected album list for cropping, picked by the position and list passed
 * through newInstance. onCreate reads those arguments, and onCreateView inflates the layout and
 * calls initIUView, which fills the views only for items whose mediaType is Image. A GIF is shown
 * in the plain image view and any other image in the crop view with its grid modes set. A saved
 * filter is applied to the photo editor on a later main-thread pass, and only if the editor has
 * been set up by then. getImageUri saves a bitmap to the device image store and returns its
 * address.
 */
package com.obvaza.android.app.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.naver.android.helloyako.imagecrop.view.ImageCropView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.image.ImageUtil
import ja.burhanrashid52.photoeditor.PhotoEditor
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList

class AlbumMediaCroppingFragment : BaseFragment() {

    private lateinit var mPhotoEditor: PhotoEditor
    private lateinit var mPhotoEditorView: ImageView
    lateinit var imgCropper: ImageCropView
    /**
     * Position in selectedMediaList; onCreate overwrites it from the Position argument, so the 1
     * holds only when no arguments were set.
     */
    var index: Int = 1
    var selectedMediaList: ArrayList<AlbumDetailBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            index = arguments!!.getInt("Position")
            // The cast relies on albumArray having been stored by newInstance as an ArrayList of
            // AlbumDetailBean.
            selectedMediaList = arguments!!.getSerializable("albumArray") as ArrayList<AlbumDetailBean>?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.single_album_cropping, container, false)
        initIUView(view)
        registerForClickEvent()
        return view
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        mPhotoEditorView = view.findViewById(R.id.imgView)
        imgCropper = view.findViewById(R.id.imgCropper)

        // Requires the argument list to be present and index to fall inside it.
        val imgDataModel = selectedMediaList!![index]
        if (imgDataModel.mediaType == "Image") {
            val urlStr = imgDataModel.imageUrl!!
            // Extension from the last dot, so photo.GIF gives .GIF, which is matched below without
            // regard to case.
            val type = urlStr.substring(imgDataModel.imageUrl!!.lastIndexOf("."))
            val fileName =
                imgDataModel.imageUrl!!.substring(0, imgDataModel.imageUrl!!.indexOf("."))
            if (type.equals(".gif", ignoreCase = true)) {
                imgCropper.visibility = View.INVISIBLE
                mPhotoEditorView.visibility = View.VISIBLE
            } else {
                imgCropper.setGridInnerMode(1)
                imgCropper.setGridOuterMode(1)
                mPhotoEditorView.visibility = View.GONE
                imgCropper.visibility = View.VISIBLE
            }
            // mPhotoEditor is lateinit, so it is cleared only after something has set it.
            if (::mPhotoEditor.isInitialized) mPhotoEditor.clearAllViews()
            var photoBitmap = ImageUtil.getBitmapFromPath(imgDataModel.imageUrl)
            // If AppUtils.modifyOrientation throws IOException, the bitmap as read from the path
            // is kept and the error is only logged.
            try {
                if (photoBitmap != null) {
                    photoBitmap = AppUtils.modifyOrientation(photoBitmap, imgDataModel.imageUrl)
                }
            } catch (e: IOException) {
                Logger.d(
                    TAG,
                    "Just a stack trace, nothing to worry about" + e.message
                )
            }
            // The plain view loads straight from the URL, with coverpic as both placeholder and
            // error image, separately from the bitmap given to the cropper.
            AppUtils.loadImage(
                requireContext(),
                mPhotoEditorView,
                imgDataModel.imageUrl,
                R.drawable.coverpic,
                R.drawable.coverpic
            )

            //load image
            imgCropper.setImageBitmap(photoBitmap)
            imgCropper.getCroppedImage()
            if (imgDataModel.filterName != null) {
                // A zero delay still defers the filter until the current main-thread work, such as
                // this view setup, has finished; the initialized check is repeated then because
                // the editor may still be unset.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        if (this@AlbumMediaCroppingFragment::mPhotoEditor.isInitialized) {
                            mPhotoEditor.setFilterEffect(imgDataModel.filterName!!)
                        }
                    }
                }, 0)
            }

        }
    }

    companion object {

        private val TAG = AlbumMediaCroppingFragment::class.java.simpleName

        /**
         * The argument keys must match the ones read in onCreate.
         */
        fun newInstance(
            index: Int,
            selectedMediaList: ArrayList<AlbumDetailBean>
        ): AlbumMediaCroppingFragment {
            val fragment = AlbumMediaCroppingFragment()
            val args = Bundle()
            args.putInt("Position", index)
            args.putSerializable("albumArray", selectedMediaList)
            fragment.arguments = args
            return fragment
        }
    }

    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage writes the bitmap to the shared image store under the title Title and
        // returns the new entry's URI as a string.
        val path = MediaStore.Images.Media.insertImage(
            inContext.getContentResolver(),
            inImage, "Title", null
        )
        return Uri.parse(path)
    }
}
