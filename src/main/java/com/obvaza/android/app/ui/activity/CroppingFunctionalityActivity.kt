/*
 * Shows one cropping page per media item received through the launching intent, and on Done saves
 * each visible crop to a file and forwards the updated list to the filter screen. onCreate binds
 * the views and click handlers before getIntentData builds the pager, because the adapter and
 * indicator are attached to those views. The done task shows progress, walks every index of
 * mediaArray in the background, reads each fragment and cropper through the main thread, and
 * rewrites imageUrl wherever a cropper is shown. It then starts MultipleImageFilterActivity with
 * request code 203 and finishes. mediaArray is the one list the pager renders and the task
 * mutates.
 */
package com.obvaza.android.app.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.ui.adapter.AlbumCroppingPagerAdapter
import com.obvaza.android.app.ui.fragment.AlbumMediaCroppingFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.shuhart.bubblepagerindicator.BubblePageIndicator
import ja.burhanrashid52.photoeditor.PhotoEditorView
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.FutureTask

class CroppingFunctionalityActivity : ParentActivity() {
    lateinit var back_btn: ImageView
    lateinit var txtDone: TextView
    var imgRotate: ImageView? = null


    private var mPhotoEditorView: PhotoEditorView? = null
    private var mRootView: ConstraintLayout? = null
    private var mediaArray: ArrayList<AlbumDetailBean>? = null
    private var mediaIndex: Int = 0
    private var mediatype: String? = null

    var pageAdapter: AlbumCroppingPagerAdapter? = null
    private var viewpager: ViewPager? = null
    private var pager_indicator: BubblePageIndicator? = null


    private val bitmapArrayList = ArrayList<Bitmap>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cropping_functionality)
        initViews()
        getIntentData()
    }

    /**
     * Both click listeners are this activity, so onClick dispatches on the view id.
     */
    private fun initViews() {
        mPhotoEditorView = findViewById(R.id.photoEditorView)
        mRootView = findViewById(R.id.rootView)
        viewpager = findViewById(R.id.viewpager)
        pager_indicator = findViewById(R.id.pager_indicator)

        txtDone = findViewById(R.id.txtDone)
        txtDone.setOnClickListener(this)

        back_btn = findViewById(R.id.back_btn)
        back_btn.setOnClickListener(this)
    }


    /**
     * Progress and navigation run on the main thread around the background loop.
     */
    private fun done() {
        @SuppressLint("StaticFieldLeak")
        val mAddFilesTask = object : AsyncTask<String, String, String>() {

            override fun onPreExecute() {
                super.onPreExecute()
                AppUtils.showProgress(this@CroppingFunctionalityActivity)
            }

            /**
             * The pager, its fragments and the cropper views belong to the main thread: [read] runs
             * there and this waits for its value, so only the file work stays in the background.
             */
            private fun <T> onMainThread(read: () -> T): T = FutureTask(read).also { runOnUiThread(it) }.get()

            override fun doInBackground(vararg strings: String?): String {

                try {
                    // The index serves both as the pager position and as the mediaArray entry, so
                    // an item's new path lands on the item whose page produced the crop.
                    for (i in 0 until mediaArray!!.size) {


                        // The cast throws if the adapter returns anything other than an
                        // AlbumMediaCroppingFragment for that position.
                        val fragment = onMainThread { viewpager!!.adapter!!.instantiateItem(
                            viewpager!!,
                            i
                        ) } as AlbumMediaCroppingFragment


                        // A cropper that is still null leaves that item's imageUrl as it was.
                        if (fragment?.imgCropper != null) {
                            val isShown = onMainThread { fragment.imgCropper!!.isShown }
                            Logger.e("isImage", isShown)
                            // isShown is true only when the cropper and all its ancestors are
                            // visible and attached, so hidden croppers are not saved.
                            if (isShown) {
                                // Save the cropped image and point the media item at the stored file
                                val file = AppUtils.createDirectoryAndSaveFile(this@CroppingFunctionalityActivity, onMainThread { fragment.imgCropper!!.croppedImage })

                                // The saved file's string is parsed as a Uri and resolved through
                                // getRealPathFromURI, which falls back to the Uri path when no
                                // cursor comes back.
                                mediaArray!![i].imageUrl = getRealPathFromURI(Uri.parse(file.toString()))!!
                            }
                        }
                    }


                } catch (e: IOException) {
                    // The catch sits outside the loop, so an IOException stops at the failing
                    // item: earlier items keep their new paths and onPostExecute still runs.
                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                }

                return ""
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                AppUtils.hideProgressDialog()

                val intent = Intent(this@CroppingFunctionalityActivity, MultipleImageFilterActivity::class.java)

                // The same list instance mutated in doInBackground is sent, with the media type
                // unchanged.
                intent.putExtra("array", mediaArray as Serializable?)
                intent.putExtra("MediaType",mediatype)
                startActivityForResult(intent, 203)
                finish()

            }
        }



        mAddFilesTask.execute()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_btn -> onBackPressed()

            R.id.txtDone -> done()

        }
    }

    fun getIntentData() {
        var intent = intent

        // Both extras are required; without them no adapter is set and the pager stays empty.
        if (intent!!.extras!!.containsKey("array") && intent!!.extras!!.containsKey("MediaType")) {
           mediatype = intent!!.extras!!.getString("MediaType")
            mediaArray = intent!!.extras!!.getSerializable("array") as ArrayList<AlbumDetailBean>?
            mediaIndex = if (mediatype == "Image") 1 else 2

            pageAdapter = AlbumCroppingPagerAdapter(
                this,
                supportFragmentManager,
                mediaArray!!
            )
            viewpager!!.adapter = pageAdapter
            // With the limit equal to the list size, every page is kept alive, which lets done()
            // reach each page's cropper.
            viewpager!!.offscreenPageLimit = mediaArray!!.size
            pager_indicator!!.setViewPager(viewpager!!)
        }
    }


    /**
     * Inserts the bitmap into the MediaStore images table under the title "Title" and returns the
     * resulting URI string.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        return MediaStore.Images.Media.insertImage(
            inContext.getContentResolver(),
            inImage,
            "Title",
            null
        )
    }

    /**
     * With a cursor, reads the DATA column of the first row; with none, a Uri such as
     * "/storage/a.jpg" returns "/storage/a.jpg".
     */
    private fun getRealPathFromURI(contentURI: Uri): String? {
        val result: String?
        val cursor = getContentResolver().query(contentURI, null, null, null, null)
        if (cursor == null) {
            result = contentURI.path
        } else {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            result = cursor.getString(idx)
            cursor.close()
        }
        return result
    }

    companion object {

        /**
         * Log tag used by the IOException handler in doInBackground.
         */
        private val TAG = CroppingFunctionalityActivity::class.java.simpleName
    }
}
