/*
 * Lets the user page through a list of images passed in by intent, edit the image on the current
 * page, and hand the whole list on for posting. onCreate binds the views, attaches the listeners,
 * then reads the "array" extra into mediaArray and builds the pager adapter from it. The toolbar
 * buttons act on the page at viewpager.currentItem: crop opens the cropper, rotate copies the
 * image into app-private storage and opens ImageFilterActivity, and done forwards the list to
 * GalleryPostActivity. onActivityResult writes an edited file path back into the same mediaArray
 * entry and rebuilds the adapter so the pager shows the new file.
 */
package com.obvaza.android.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.obvaza.android.app.R
import com.obvaza.android.app.imagefilter.ImageFilterActivity
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.ui.adapter.AlbumMediaViewPageAdapter
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.cropper.CropImage
import com.shuhart.bubblepagerindicator.BubblePageIndicator
import java.io.File
import java.io.IOException
import java.io.Serializable

class MultipleImageFilterActivity : ParentActivity() {

    private var viewpager : ViewPager?=null
    var pageAdapter: AlbumMediaViewPageAdapter? = null
    private var imgCrop : ImageView? = null
    private var imgRotate : ImageView? = null
    private var backBtn : ImageView? = null
    private var txtDone : TextView? = null
    private var pager_indicator: BubblePageIndicator? = null
    /**
     * Item list shared by every handler; it stays null until getIntentData finds both required
     * extras, and each edit result overwrites imageUrl of the entry at the current page.
     */
    private var mediaArray: ArrayList<AlbumDetailBean>? = null

    companion object {
        private val TAG: String = MultipleImageFilterActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullScreen()
        setContentView(R.layout.activity_multiple_image_filter)
        // Views must be bound before registerForClickEvent dereferences them with !!, and the data
        // is loaded last, so the page listener only fires once an adapter exists.
        initUIView()
        registerForClickEvent()
        getIntentData()
    }

    override fun initUIView() {
        super.initUIView()
        viewpager  = findViewById(R.id.viewpager)
        pager_indicator = findViewById(R.id.pager_indicator)
        imgRotate = findViewById(R.id.imgRotate)
        backBtn = findViewById(R.id.backBtn)
        txtDone = findViewById(R.id.txtDone)
        imgCrop = findViewById(R.id.imgCrop)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgCrop!!.setOnClickListener(this)
        imgRotate!!.setOnClickListener(this)
        backBtn!!.setOnClickListener(this)
        txtDone!!.setOnClickListener(this)
        viewpager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                // While scrolling, position is the first visible page; the rotate button is hidden
                // for GIFs and shown for anything else. For "/x/a.GIF" the last dot gives ".GIF",
                // which matches because case is ignored.
                val filePath = mediaArray!![position].imageUrl!!
                val dotIndex = filePath.lastIndexOf(".")
                val extension = filePath.substring(dotIndex)
                if (extension.equals(".gif", ignoreCase = true)) {
                    imgRotate!!.visibility = View.GONE
                }else{
                    imgRotate!!.visibility = View.VISIBLE
                }
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    fun getIntentData() {
        val i = intent
        val bundle = i.extras
        // This throws if the intent carries no extras at all; the pager is filled only when both
        // "array" and "MediaType" are present, and otherwise it stays empty.
        val keys = bundle!!.containsKey("array")
        if (keys && bundle.containsKey("MediaType")) {
            mediaArray = bundle.getSerializable("array") as ArrayList<AlbumDetailBean>?

            pageAdapter = AlbumMediaViewPageAdapter(
                this@MultipleImageFilterActivity,
                supportFragmentManager,
                mediaArray!!,
                Constant.OTHER,
                "0"
            )
            viewpager!!.adapter = pageAdapter
            // The indicator is bound after the adapter is set so it can read the page count.
            pager_indicator!!.setViewPager(viewpager!!)

        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgCrop -> {
                // Gives the cropper a file Uri built from the stored path of the page now shown.
                val imageUrl = mediaArray!![viewpager!!.currentItem].imageUrl
                CropImage.activity(Uri.fromFile(File(imageUrl)))
                    .start(this@MultipleImageFilterActivity)
            }
            R.id.imgRotate -> try {
                val filePath = mediaArray!![viewpager!!.currentItem].imageUrl!!
                val dotIndex = filePath.lastIndexOf(".")
                val extension = filePath.substring(dotIndex)
                val capturedImagePath =
                    mediaArray!![viewpager!!.currentItem].imageUrl!!.substring(
                        0,
                        mediaArray!![viewpager!!.currentItem].imageUrl!!.indexOf(".")
                    )
                // Decodes the current image, then writes it as PNG at quality 100 into an
                // app-private file named "bitmap" plus the source extension, so "/p/a.jpg" becomes
                // "bitmap.jpg". The same name is reused, so each rotate overwrites the previous
                // copy, and ImageFilterActivity receives only that file name under "ImageUrl".
                val bitmap = MediaStore.Images.Media.getBitmap(
                    contentResolver, Uri.fromFile(File(mediaArray!![viewpager!!.currentItem].imageUrl))
                )
                val capturedImageBitmap =
                    "bitmap" + extension

                val fos = openFileOutput(
                    capturedImageBitmap,
                    Context.MODE_PRIVATE
                )
                bitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    100, fos
                )
                fos.close()
                // The bitmap is recycled only after its pixels have been written and the stream
                // closed.
                bitmap.recycle()
                startActivityForResult(
                    Intent(
                        this@MultipleImageFilterActivity,
                        ImageFilterActivity::class.java
                    ).putExtra("ImageUrl", capturedImageBitmap).putExtra("fromScreen", "Multiple"),
                    119
                )
            } catch (e: IOException) {
                // Only I/O failures are caught and logged; in that case the filter screen is not
                // opened.
                Logger.d(TAG, e.toString() + "")
            }
            R.id.backBtn -> onBackPressed()
            R.id.txtDone -> {
                val newPostIntent = Intent(this@MultipleImageFilterActivity, GalleryPostActivity::class.java)
                // Sends the whole list, including any edited paths, with a fixed "Image" media
                // type and add mode.
                newPostIntent.putExtra("array", mediaArray as Serializable?)
                newPostIntent.putExtra("MediaType", "Image")
                newPostIntent.putExtra("AlbumMode", GalleryPostActivity.POST_ADD)
                startActivityForResult(newPostIntent, 203)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the list untouched.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                119 -> {
                    val extras = data!!.extras
                    // The edited file is read as a Uri under the "data" extra, and only its path
                    // component is stored as the new imageUrl of the current entry.
                    val resultUri: Uri? =  extras!!.get("data") as Uri?
                    if (resultUri != null) {
                        val FilePath = resultUri.path
                        val selectedpos = viewpager!!.currentItem
                        mediaArray!![selectedpos].imageUrl = FilePath!!
                        pageAdapter = AlbumMediaViewPageAdapter(
                            this@MultipleImageFilterActivity,
                            supportFragmentManager,
                            mediaArray!!,
                            Constant.OTHER,
                            "0"
                        )
                        // Setting a new adapter returns the pager to page 0, so the index saved
                        // before the swap is applied again.
                        viewpager!!.adapter = pageAdapter
                        viewpager!!.currentItem = selectedpos
                    }
                }

                203 -> {
                    // Reads the cropper's result from the returned intent, replaces the current
                    // entry's path with the path of its Uri, and rebuilds the pager the same way
                    // as for 119.
                    val result = CropImage.getActivityResult(data)
                    val resultUri = result.uri
                    if (resultUri != null) {
                        val selectedpos = viewpager!!.currentItem
                        val resultpath = resultUri.path
                        mediaArray!![selectedpos].imageUrl = resultpath!!
                        pageAdapter = AlbumMediaViewPageAdapter(
                            this@MultipleImageFilterActivity,
                            supportFragmentManager,
                            mediaArray!!,
                            Constant.OTHER,
                            "0"
                        )
                        viewpager!!.adapter = pageAdapter
                        viewpager!!.currentItem = selectedpos
                    }
                }
            }
        }
    }
}
