/*
 * Lets the user pick images or videos from device storage in a three-column grid and passes the
 * pick on. The "MediaType" and "fromScreen" extras decide which MediaStore rows are queried, the
 * wording of the count label and where Done leads. Loading starts only once READ_EXTERNAL_STORAGE
 * is held: LoadImages queries MediaStore off the main thread, then builds ImageGalleryAdapter with
 * listCallback. Each selection change comes back through listCallback, which rebuilds the
 * selection lists that Done either forwards to a trim or filter screen or returns as the result.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.ImageDataModel
import com.obvaza.android.app.ui.adapter.ImageGalleryAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.video_filter.trimvideo.TrimVideoActivity

class GalleryActivity : ParentActivity() {

    companion object {
        private val TAG: String = GalleryActivity::class.java.simpleName
    }

    /**
     * Values checked here are "Image", "ImageShop" and "Video"; any other value queries both
     * images and videos.
     */
    private var mediaType: String? = ""
    private var activityFrom: String? = null
    private var btnDone: TextView? = null
    private var txtCountselected: TextView? = null
    private var progressBottom: SpinKitView? = null

    /**
     * Paths of the current selection in pick order, returned under "array" when the caller is not
     * "Profile Activity".
     */
    private var SelectedMedia: ArrayList<String?>? = null
    /**
     * AlbumDetailBean copies of the selection, filled only when fromScreen is "Profile Activity",
     * so other callers receive an empty list under "GallaryArray".
     */
    private var galleryMedia: ArrayList<AlbumDetailBean>? = null

    /**
     * Rebuilt on every selection callback; it always mirrors the items of the latest callback.
     */
    private val newSelectedCountMedia = ArrayList<ImageDataModel>()
    private var imgBack: ImageView? = null
    private var list: ArrayList<ImageDataModel>? = null
    /**
     * gettAllImages returns this same instance, so after a load list and allImages refer to one
     * ArrayList.
     */
    private var allImages: ArrayList<ImageDataModel>? = null
    private var adapter: ImageGalleryAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // Both must exist before loading starts, because gettAllImages clears allImages instead of
        // creating it.
        allImages = arrayListOf()
        list = arrayListOf()

        initUIView()
        registerForClickEvent()
        // Runs last because it may start LoadImages at once, and onPreExecute needs progressBottom
        // from initUIView.
        getIntentData()

    }

    override fun initUIView() {
        super.initUIView()
        imgBack = findViewById(R.id.imgBack)
        btnDone = findViewById(R.id.btnDone)
        txtCountselected = findViewById(R.id.txtCountselected)
        progressBottom = findViewById(R.id.progressBottom)


    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack!!.setOnClickListener(this)
        btnDone!!.setOnClickListener(this)


    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> {
                // Back reports RESULT_CANCELED with an empty Intent, so the caller gets no media.
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
            R.id.btnDone -> {
                // Both lists are null until the adapter reports a selection; Done shows only
                // after a pick.
                Logger.e("MediaArrayyy==", galleryMedia!!.size.toString() + "====" + SelectedMedia!!.size)
                // In the profile flow a video goes to TrimVideoActivity without awaiting a result.
                // Other types go to MultipleImageFilterActivity under request 203, whose OK result
                // closes this screen in onActivityResult.
                if (activityFrom == "Profile Activity") {
                    if ("Video".equals(mediaType, ignoreCase = true)) {
                        val trimVideo = Intent(this, TrimVideoActivity::class.java)
                        trimVideo.putExtra("array", galleryMedia)
                        trimVideo.putExtra("MediaType", mediaType)
                        startActivity(trimVideo)
                    } else {
                        val intent = Intent(this, MultipleImageFilterActivity::class.java)
                        intent.putExtra("array", galleryMedia)
                        intent.putExtra("MediaType", mediaType)
                        startActivityForResult(intent, 203);
                    }
                } else {
                    // Other callers get the selection back directly: paths under "array", beans
                    // under "GallaryArray" and the media type under "MediaType".
                    val intent = Intent()
                    intent.putExtra("array", SelectedMedia)
                    intent.putExtra("GallaryArray", galleryMedia)
                    intent.putExtra("MediaType", mediaType)
                    this.setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    fun getIntentData() {
        val intent = intent
        val extras = intent.extras!!
        mediaType = extras.getString("MediaType")
        activityFrom = extras.getString("fromScreen")
        // Called after the extras are read, because the query and the adapter both depend on
        // mediaType and activityFrom.
        audioPermissionRequire()
    }

    /**
     * The adapter sends the whole current selection each time, so both lists are rebuilt from
     * scratch rather than patched.
     */
    var listCallback: ImageGalleryAdapter.ImageListCallback = object : ImageGalleryAdapter.ImageListCallback {
        override fun onSelectImage(imgArray: ArrayList<ImageDataModel>, count: Int) {
            SelectedMedia = arrayListOf()
            galleryMedia = arrayListOf()
            newSelectedCountMedia.clear()

            Logger.d("newSelectedCountMedia", newSelectedCountMedia.size.toString() +"")
            Logger.d("newSelectedCountMedia old", imgArray!!.size.toString() +"")
            if (count > 0) {
                txtCountselected!!.visibility = View.VISIBLE
                // The category check comes first, so a "Category Activity" caller always sees the
                // shop wording whatever mediaType is.
                if (activityFrom.equals("Category Activity", ignoreCase = true)) {
                    txtCountselected!!.text = "($count / 5) shop items selected"
                } else if (mediaType == "Image") {
                    txtCountselected!!.text = "($count / 10) images selected"
                } else if (mediaType == "Video") {
                    txtCountselected!!.text = "($count / 1) video selected"
                }

                btnDone!!.visibility = View.VISIBLE

                for (i in 0 until imgArray.size) {
                    SelectedMedia!!.add(imgArray.get(i)!!.imagePath)
                    // Records each item's order in the selection. With three picks, the items get
                    // 0, 1 and 2, which the grid redraw below can use.
                    imgArray.get(i)!!.selectedPos = i
                    newSelectedCountMedia.add(imgArray.get(i)!!)
                    Logger.d("newSelectedCountMedia added", newSelectedCountMedia.size.toString() + "")
                    val imageData = imgArray.get(i)!!.imagePath
                    if (activityFrom == "Profile Activity") {
                        val albumDetailBean = AlbumDetailBean()
                        albumDetailBean.imageUrl = imageData
                        albumDetailBean.mediaType = mediaType.toString()
                        galleryMedia!!.add(albumDetailBean)
                    }
                }
                adapter!!.notifyDataSetChanged()
            } else {
                txtCountselected!!.visibility = View.GONE
                btnDone!!.visibility = View.GONE

            }
        }
    }

    /**
     * All six columns are requested, but only index 1, DATA (the file path), is read in
     * gettAllImages.
     */
    var projection: Array<String> = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.DATE_ADDED,
        MediaStore.Files.FileColumns.MEDIA_TYPE,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.TITLE
    )

    fun gettAllImages(activity: Activity): ArrayList<ImageDataModel>? {
        var selection: String? = null
        // Builds a plain SQL WHERE clause on MEDIA_TYPE, with OR joining both types in the mixed
        // case.
        if (mediaType == "Image" || mediaType == "ImageShop") {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mediaType == "Video") {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        // The Files table on the external volume holds every kind of media, so the selection above
        // does the filtering.
        val queryUri: Uri = MediaStore.Files.getContentUri("external")
        // Clearing the shared list keeps a repeated load from adding duplicates.
        allImages!!.clear()
        // Sorted by DATE_ADDED descending, so the newest media appear first in the grid.
        val cursor = activity.contentResolver.query(queryUri, projection, selection, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst()

            if (cursor.moveToFirst()) {
                do {
                    var image = cursor.getString(cursor.getColumnIndex(projection[1]))

                    // Skip entries without an extension and raw .dng files
                    if (AppUtils.isStrNotNull(image) && image.contains(".")) {
                        // The extension runs from the last dot to the end. "IMG_01.DNG" gives
                        // ".DNG", which matches ".dng" ignoring case and is skipped.
                        val fileExtention = image.substring(image.lastIndexOf("."))
                        if (AppUtils.isStrNotNull(fileExtention) && !fileExtention.equals(".dng", ignoreCase = true)) {
                            allImages!!.add(ImageDataModel(image))
                        }
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return allImages
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 203 is the filter screen's request code; on its OK result this screen also finishes with
        // RESULT_OK and an empty Intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 203) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 502 matches the request made in audioPermissionRequire. A denial or empty result starts
        // no load, so the grid stays empty.
        if (requestCode == 502 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LoadImages().execute()
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground on a worker
     * thread, so only the query runs off the UI.
     */
    inner class LoadImages : AsyncTask<Void, Void, java.util.ArrayList<ImageDataModel>?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            progressBottom!!.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg voids: Void): ArrayList<ImageDataModel>? {
            // Assigned on the worker thread and read again in onPostExecute, once the task has
            // finished.
            list = gettAllImages(this@GalleryActivity)
            return list
        }

        override fun onPostExecute(aVoid: ArrayList<ImageDataModel>?) {
            super.onPostExecute(aVoid)
            progressBottom!!.visibility = View.GONE
            val recyclerView = this@GalleryActivity.findViewById<RecyclerView>(R.id.recyclerGallery)
            layoutManager = GridLayoutManager(applicationContext, 3)
            recyclerView.setLayoutManager(layoutManager)
            // Passing listCallback routes every selection change in the grid back to onSelectImage
            // above.
            adapter = ImageGalleryAdapter(this@GalleryActivity, list!!, listCallback, mediaType!!, activityFrom!!)
            recyclerView.setAdapter(adapter)
        }
    }

    /**
     * Set in onPostExecute, so it stays null until the first load finishes.
     */
    var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Despite the name, this checks READ_EXTERNAL_STORAGE; loading starts when it is already
     * granted, or when request 502 is granted in onRequestPermissionsResult.
     */
    private fun audioPermissionRequire() {
        // PermissionHelper either asks for the permission, with the grant handled in
        // onRequestPermissionsResult, or starts the load at once if it is already held.
        PermissionHelper.checkPermission(
            this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(
                        arrayOf<String>(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                        502
                    )
                }

                override fun onPermissionAlreadyGranted() {
                    LoadImages().execute()
                }

            })
    }
}
