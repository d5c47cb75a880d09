/*
 * Presents a bottom sheet whose visible rows and click behaviour depend on a mode string, then
 * turns the user's pick into a callback to the host. The mode is read from the fragment arguments
 * on every access, and each click handler branches on it to start the camera, the system image
 * picker or in-app gallery screens with a request code. onActivityResult matches those request
 * codes (1, 2, 203, 207), turns the result into a path or list, and passes it to the ClickCallback
 * registered through setCallback. Most successful paths end by dismissing the sheet. The capture
 * flow needs createImageFile to run before the result arrives, because the result branch reads the
 * path it stores.
 */
package com.obvaza.android.app.newdesign.ui.bottomsheet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.ui.activity.GalleryActivity
import com.obvaza.android.app.ui.activity.GalleryPostMediaListActivity
import com.obvaza.android.app.ui.activity.MultipleImageFilterActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.image.ImagePicker
import com.obvaza.android.app.utils.image.ImageUtil

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Bottom sheet offering camera, gallery, video, remove-photo and portal choices. Intents,
 * permissions and file paths use the sheet's own context, its host activity.
 */
class BottomSheetChooseMediaOptionFragment() : BottomSheetDialogFragment() {

    /**
     * Looked up again on each access. requireArguments throws if the sheet has no arguments, and
     * the !! throws if the "from" key is missing, so instances must be built with the two-argument
     * constructor. Modes are compared ignoring case, so "album callback" matches "Album Callback".
     */
    private val from: String get() = requireArguments().getString("from")!!
    /**
     * requireContext throws while the fragment is not attached, so this is only safe inside
     * lifecycle and click callbacks.
     */
    private val myContext: Context get() = requireContext()

    // from is kept in the arguments, so a recreated sheet still has it; the context is not kept.
    constructor(from: String, myContext: Context) : this() {
        arguments = Bundle().apply { putString("from", from) }
    }

    /**
     * Tag passed to Logger in the request-code-207 branch.
     */
    private val TAG = BottomSheetChooseMediaOptionFragment::class.java.simpleName
    /**
     * Absolute path of the file the camera is told to write into; set by createImageFile and read
     * back in the request-code-1 result branch.
     */
    private var mCurrentPhotoPath: String? = null
    /**
     * Set only through setCallback; every use is null-checked, so with no callback a result is
     * consumed and the sheet still closes.
     */
    private var clickCallback: ClickCallback? = null
    /**
     * The row views are nullable and bound in onCreateView; setUI and the click handlers
     * dereference them with !!.
     */
    private var pickGalleryLay: RelativeLayout? = null
    private var cameraLay: RelativeLayout? = null
    private var galleryLay: RelativeLayout? = null
    private var videoLay: RelativeLayout? = null
    private var removePhotoLay: RelativeLayout? = null
    private var choosePortalLay: RelativeLayout? = null
    private var cancelLay: TextView? = null


    /**
     * Call before showing the sheet, since results are delivered only to the callback held at that
     * moment.
     */
    fun setCallback(back: ClickCallback?) {
        this.clickCallback = back
    }

    /**
     * Views must be bound before setUI and registerForClickEvent run, because both dereference
     * them with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bottom_sheet_choose_media_option, container, false)
        pickGalleryLay = view.findViewById(R.id.pickGalleryLay)
        cameraLay = view.findViewById(R.id.cameraLay)
        galleryLay = view.findViewById(R.id.galleryLay)
        videoLay = view.findViewById(R.id.videoLay)
        removePhotoLay = view.findViewById(R.id.removePhotoLay)
        choosePortalLay = view.findViewById(R.id.choosePortalLay)
        cancelLay = view.findViewById(R.id.cancelLay)
        setUI()
        registerForClickEvent()
        return view
    }

    /**
     * Only changes the rows named in the matched branch; every other row keeps its layout-file
     * visibility. For example, "Album Callback" shows pick-gallery, hides camera and portal, and
     * leaves gallery, video and remove-photo as inflated. An unknown mode changes nothing.
     */
    private fun setUI() {
        if (from.equals("From Callback", ignoreCase = true) || from.equals("Single Callback", ignoreCase = true)) {
            videoLay!!.visibility = View.GONE
            choosePortalLay!!.visibility = View.GONE
        }else if (from.equals("Channel Callback", ignoreCase = true) || from.equals("Single Remove Callback", ignoreCase = true)) {
            // "Channel Callback" and "Single Remove Callback" are the only modes that force the
            // remove-photo row visible.
            videoLay!!.visibility = View.GONE
            removePhotoLay!!.visibility = View.VISIBLE
            choosePortalLay!!.visibility = View.GONE

        } else if (from.equals("Album Callback", ignoreCase = true)) {
            pickGalleryLay!!.visibility = View.VISIBLE
            cameraLay!!.visibility = View.GONE
            choosePortalLay!!.visibility = View.GONE
        } else if (from.equals("Gallery Callback", ignoreCase = true)) {
            videoLay!!.visibility = View.VISIBLE
            removePhotoLay!!.visibility = View.GONE
            choosePortalLay!!.visibility = View.GONE
        }
        else if (from.equals("Add Video Channel Callback", ignoreCase = true)) {
            // "Add Video Channel Callback" and "Add Season Callback" get identical layouts: only
            // the video and portal rows are left showing.
            pickGalleryLay!!.visibility = View.GONE
            cameraLay!!.visibility = View.GONE
            galleryLay!!.visibility = View.GONE
            videoLay!!.visibility = View.VISIBLE
            removePhotoLay!!.visibility = View.GONE
            choosePortalLay!!.visibility = View.VISIBLE

        }
        else if (from.equals("Add Season Callback", ignoreCase = true)) {
                pickGalleryLay!!.visibility = View.GONE
                cameraLay!!.visibility = View.GONE
                galleryLay!!.visibility = View.GONE
                videoLay!!.visibility = View.VISIBLE
                removePhotoLay!!.visibility = View.GONE
                choosePortalLay!!.visibility = View.VISIBLE

            }
    }

    private fun registerForClickEvent() {

        // Opens the in-app multi-select screen; its result comes back as request code 207 carrying
        // a serializable "array" list.
        pickGalleryLay!!.setOnClickListener {
            val intent = Intent(myContext, GalleryPostMediaListActivity::class.java)
            startActivityForResult(intent, 207)
        }
        cameraLay!!.setOnClickListener {
            // Without camera permission, a runtime request with code 1 is made and no capture
            // starts on this tap. On API levels below M nothing is requested.
            if (!PermissionHelper.checkPermissionGiven(myContext, android.Manifest.permission.CAMERA)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 1)
                }
            } else {
                camera()
            }
            // In "Gallery Callback" mode the sheet closes right after the tap, whether or not
            // capture started.
            if (from.equals("Gallery Callback", ignoreCase = true)) {
                dismiss()
            }
        }

        // Four modes use the system picker with request code 2, which returns a content Uri
        // resolved by getRealPathFromURI. "Album Callback" uses the in-app gallery with request
        // code 203. Modes with no branch, such as "Add Season Callback", do nothing, and their
        // gallery row is hidden by setUI.
        galleryLay!!.setOnClickListener {
            if (from.equals("From Callback", ignoreCase = true)) {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, 2)
            } else if (from.equals("Album Callback", ignoreCase = true)) {
                val intent = Intent(myContext, GalleryActivity::class.java)
                intent.putExtra("MediaType", "Image")
                intent.putExtra("fromScreen", "Album Activity")
                startActivityForResult(intent, 203)
            } else if (from.equals("Channel Callback", ignoreCase = true)) {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, 2)
            } else if (from.equals("Gallery Callback", ignoreCase = true)) {
                val intent = Intent(myContext, GalleryActivity::class.java)
                intent.putExtra("MediaType", "Image")
                intent.putExtra("fromScreen", "Profile Activity")
                // Started without a result code, so nothing comes back to this sheet; the sheet
                // closes just below.
                startActivity(intent)
            } else if (from.equals("Single Callback", ignoreCase = true)) {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, 2)
            }else if (from.equals("Single Remove Callback", ignoreCase = true)) {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, 2)
            }
            if (from.equals("Gallery Callback", ignoreCase = true)) {
                dismiss()
            }
        }


        // Three modes open the in-app gallery for videos with request code 203, handled in
        // onActivityResult. "Gallery Callback" opens it as the profile screen with no result and
        // closes the sheet at once.
        videoLay!!.setOnClickListener {
            if (from.equals("Album Callback", ignoreCase = true)) {
                val intent = Intent(myContext, GalleryActivity::class.java)
                intent.putExtra("MediaType", "Video")
                intent.putExtra("fromScreen", "Album Activity")
                startActivityForResult(intent, 203)
            } else if (from.equals("Add Video Channel Callback", ignoreCase = true)) {
                val intent = Intent(myContext, GalleryActivity::class.java)
                intent.putExtra("MediaType", "Video")
                intent.putExtra("fromScreen", "Album Activity")
                startActivityForResult(intent, 203)
            }
            else if (from.equals("Add Season Callback", ignoreCase = true)) {
                val intent = Intent(myContext, GalleryActivity::class.java)
                intent.putExtra("MediaType", "Video")
                intent.putExtra("fromScreen", "Album Activity")
                startActivityForResult(intent, 203)
            }
            else if (from.equals("Gallery Callback", ignoreCase = true)) {
                val intent = Intent(myContext, GalleryActivity::class.java)
                intent.putExtra("MediaType", "Video")
                intent.putExtra("fromScreen", "Profile Activity")
                startActivity(intent)
                dismiss()
            }
        }
        removePhotoLay!!.setOnClickListener {
            // A recreated sheet has no callback; then, as in the other handlers, the tap only
            // closes the sheet.
            if (clickCallback != null) {
                clickCallback!!.setRemoveImage()
            }
            dismiss()
        }
        // The mode decides which callback runs: "Add Video Channel Callback" calls setPortalList
        // and "Add Season Callback" calls setSeasonPortalList(2). The sheet closes in every mode,
        // even when no callback fires.
        choosePortalLay!!.setOnClickListener {
            if (from.equals("Add Video Channel Callback", ignoreCase = true)) {
                if (clickCallback != null) {
                    clickCallback!!.setPortalList()
                }
            }
            else if (from.equals("Add Season Callback", ignoreCase = true)) {
                if (clickCallback != null) {
                    clickCallback!!.setSeasonPortalList(2)
                }
            }
            dismiss()
        }
        // Only closes the sheet; no callback is invoked.
        cancelLay!!.setOnClickListener { this@BottomSheetChooseMediaOptionFragment.dismiss() }
    }

    /**
     * Launches the system camera and has it write the full image to a file this sheet creates.
     */
    private fun camera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app can handle ACTION_IMAGE_CAPTURE, the tap does nothing.
        if (takePictureIntent.resolveActivity(myContext.packageManager) != null) {
            var photoFile: File? = null
            // An IOException here leaves photoFile null, so the capture is silently skipped.
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            if (photoFile != null) {
                // The file is exposed through a FileProvider Uri whose authority comes from a
                // string resource. That authority has to match a provider the app declares, or
                // getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(this.myContext,
                        getString(R.string.content_provider),
                        photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Started on the host activity with request code 1, the code matched by the
                // capture branch of onActivityResult.
                activity!!.startActivityForResult(takePictureIntent, 1)


            }
        }
    }

    /**
     * Creates an empty file under a folder named after the app at the external storage root,
     * creating the folder first if needed. createTempFile adds a unique string between the
     * "JPEG_<yyyyMMdd_HHmmss>_" prefix and ".jpg", so two captures in the same second still get
     * different files.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.app_name))
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )

        // Recorded so the capture result, which carries no data of its own, can find the image.
        mCurrentPhotoPath = image.absolutePath
        return image
    }


    /**
     * Only RESULT_OK is handled; a cancelled pick leaves the sheet open with nothing delivered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Capture result: the photo at mCurrentPhotoPath is decoded and saved again through
            // ImagePicker under app_name/portalImages with an "IMG_" timestamp name. If the path
            // is empty or decoding returns null, nothing is delivered and the sheet stays open.
            if (requestCode == 1) {
                if (AppUtils.isStrNotNull(mCurrentPhotoPath)) {
                    val bitmapData: Bitmap? = ImageUtil.getBitmapFromPath(mCurrentPhotoPath)
                    if (bitmapData != null) {
                        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                        val imageFileName = "IMG_" + timeStamp + "_"

                        val file = File(Environment.getExternalStorageDirectory(),
                                "/" + myContext.resources?.getString(R.string.app_name) +
                                        "/" + myContext.getString(R.string.portalImages))

                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        // Four modes hand this new path to setImage. "Gallery Callback" wraps it
                        // in a one-item AlbumDetailBean list and opens the filter screen instead.
                        // Any other mode gets a saved file but no callback.
                        val path = ImagePicker.saveImage(bitmapData, file, "$imageFileName.jpg", 50, myContext, mCurrentPhotoPath)
                        when {
                            from.equals("From Callback", ignoreCase = true) -> {
                                if (clickCallback != null) {
                                    clickCallback!!.setImage(path)
                                }
                            }
                            from.equals("Channel Callback", ignoreCase = true) -> {
                                if (clickCallback != null) {
                                    clickCallback!!.setImage(path)
                                }
                            }
                            from.equals("Single Callback", ignoreCase = true) -> {
                                if (clickCallback != null) {
                                    clickCallback!!.setImage(path)
                                }
                            }
                            from.equals("Single Remove Callback", ignoreCase = true) -> {
                                if (clickCallback != null) {
                                    clickCallback!!.setImage(path)
                                }
                            }
                            from.equals("Gallery Callback", ignoreCase = true) -> {
                                val galleryPostMediaList = ArrayList<AlbumDetailBean>()
                                val postMediaBean = AlbumDetailBean()
                                postMediaBean.imageUrl = path
                                postMediaBean.mediaType = "Image"
                                galleryPostMediaList.add(postMediaBean)
                                val filterIntent = Intent(myContext, MultipleImageFilterActivity::class.java)
                                filterIntent.putExtra("array", galleryPostMediaList)
                                filterIntent.putExtra("MediaType", "Image")
                                myContext.startActivity(filterIntent)
                            }
                        }
                        dismiss()
                    }
                }

            } else if (requestCode == 2) {
                val selectedImageUri = data!!.data
                val mProfileImage = getRealPathFromURI(selectedImageUri)
                if (from.equals("From Callback", ignoreCase = true)) {
                    if (clickCallback != null) {
                        clickCallback!!.setImage(mProfileImage)
                    }
                } else if (from.equals("Channel Callback", ignoreCase = true)) {
                    if (clickCallback != null) {
                        clickCallback!!.setImage(mProfileImage)
                    }
                } else if (from.equals("Single Callback", ignoreCase = true)) {
                    if (clickCallback != null) {
                        clickCallback!!.setImage(mProfileImage)
                    }
                }else if (from.equals("Single Remove Callback", ignoreCase = true)) {
                    if (clickCallback != null) {
                        clickCallback!!.setImage(mProfileImage)
                    }
                }

                dismiss()
            } else if (requestCode == 207) {
                if (data != null) {
                    // The cast expects the picker screen to have put an ArrayList of
                    // GalleryPostMediaBean under "array".
                    val list = data.getSerializableExtra("array") as ArrayList<GalleryPostMediaBean>
                    Logger.e(TAG, "Array size :: " + list.size)
                    if (clickCallback != null) {
                        clickCallback!!.getImageArray(list)
                    }
                    dismiss()
                }
            } else if (requestCode == 203) {
                val stringArrayList = data!!.getStringArrayListExtra("array")
                when {
                    from.equals("Album Callback", ignoreCase = true) -> {
                        if (clickCallback != null) {
                            clickCallback!!.getImageStringArray(stringArrayList)
                        }
                    }
                    from.equals("Add Video Channel Callback", ignoreCase = true) -> {
                        if (clickCallback != null) {
                            clickCallback!!.getImageStringArray(stringArrayList)
                        }
                    }
                    from.equals("Add Season Callback", ignoreCase = true) -> {
                        if (clickCallback != null) {
                            clickCallback!!.getImageVideoStringArray(stringArrayList, 1)
                        }
                    }
                }
                dismiss()
            }
        }
    }

    /**
     * Resolves a picked content Uri to a file path by reading the MediaStore DATA column of the
     * first row. A null Uri gives null. If the resolver returns no cursor, the Uri's own path part
     * is used as is.
     */
    private fun getRealPathFromURI(selectedImageUri: Uri?): String? {
        if (selectedImageUri == null) {
            return null
        }
        val proj: Array<String?> = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = myContext.contentResolver?.query(selectedImageUri, proj, null, null, null)
        return if (cursor != null) {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        } else {
            selectedImageUri.path
        }
    }


    /**
     * Implemented by the host to receive results. Which methods fire depends on the mode and on
     * which row or result is handled, as traced in the click handlers and onActivityResult.
     */
    interface ClickCallback {
        fun setPortalList()
        fun setImage(docImage: String?)
        fun setRemoveImage()
        fun setSeasonPortalList(type: Int)
        fun getImageStringArray(strings: ArrayList<String>?)
        fun getImageArray(galleryPostMediaBeans: ArrayList<GalleryPostMediaBean>)
        fun getImageVideoStringArray(strings: ArrayList<String>?, type: Int)
    }
}
