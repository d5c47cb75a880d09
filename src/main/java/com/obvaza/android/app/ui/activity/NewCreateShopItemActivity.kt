/*
 * Adds, edits or shows shop items of a category as a horizontal list that moves one item per
 * swipe. The "AlbumMode" extra of the launching Intent picks the mode. The extras then decide
 * which items fill the list, which title and counter show, and how the CreateShopAdapter is built.
 * The adapter hands its edited list back through a callback. Tapping publish turns that list, plus
 * image files in add mode, into one multipart request. A successful edit restarts the category
 * screen with the list, and a successful add closes this screen with RESULT_OK.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.newdesign.ui.activity.ShopItemLikeCommentActivity
import com.obvaza.android.app.ui.adapter.CreateShopAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.io.File
import java.io.Serializable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

class NewCreateShopItemActivity : ParentActivity() {

    private lateinit var txtTitle: TextView
    lateinit var txtPublish: TextView
    private lateinit var imgBack: ImageView
    lateinit var recycleItem: RecyclerView
    lateinit var itemAdapter: CreateShopAdapter
    /**
     * Index of the item on screen. It starts at the "Position" extra in edit and view modes, or 0
     * in add mode, and is passed to the adapter. After a scroll settles, it is overwritten with
     * the 1-based page number used by the counter.
     */
    var currentPosition: Int = 0
    lateinit var bean: SoldUnsoldItemBean
    lateinit var txtCount: TextView
    /**
     * Read with Bundle.getBoolean, so it becomes false rather than null when the extra is missing.
     * It is later unwrapped with !! for the adapter and for the restart Intent.
     */
    var isFriendCategory: Boolean? = null

    /**
     * Local file paths of the images to upload, set only in add mode.
     */
    private var mediaArray: List<String>? = null

    /**
     * Items shown and published. setUIData creates an empty list. Add mode replaces it with the
     * extra list, the other modes append the single item from the extras, and the adapter callback
     * may replace it again.
     */
    private var detailItemArray: MutableList<SoldUnsoldItemBean>? = null
    private var creatorUserName: String? = null
    private var creatorUserImage: String? = null
    private var categoryid: String? = null
    private var itemId: String? = null
    private var selectedCategoryItemId: String? = null
    private var mode: String? = null
    private var categoryMode: String? = null

    private var galleryArray: ArrayList<AlbumDetailBean>? = null

    private var createdUserId: Int = 0

    private var categoryName: String? = null
    private var categoryDesc: String? = null
    lateinit var layoutManager : LinearLayoutManager
    var myUserId = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_createshop_item)
        // Order matters: views must be found before listeners and data use them, and setUIData
        // must create the empty list before getIntentData appends to it through !!.
        initUIView()
        registerForClickEvent()
        setUIData()
        getIntentData()
    }

    override fun initUIView() {
        super.initUIView()
        txtTitle = findViewById(R.id.txtTitle)
        txtPublish = findViewById(R.id.txtPublish)
        imgBack = findViewById(R.id.imgBack)
        recycleItem = findViewById(R.id.recycleItem)
        txtCount = findViewById(R.id.txtCount)

        // A horizontal linear layout with a PagerSnapHelper makes each swipe settle on exactly one
        // item, so the first visible position is the item on screen.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycleItem.layoutManager = layoutManager
        layoutManager.findFirstVisibleItemPosition()
        PagerSnapHelper().attachToRecyclerView(recycleItem)


    }
    fun getIntentData(){

        myUserId = PreferenceManager.getIntPreference(this, "userID")
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {

            categoryid = bundle.getString("CategoryId")
            mode = bundle.getString("AlbumMode")
            isFriendCategory = bundle.getBoolean("IsFriendAlbum")
            categoryMode = bundle.getString("mode")
            createdUserId = bundle.getInt("UserId")
            categoryName = bundle.getString("CategoryName")
            categoryDesc = bundle.getString("CategoryDescription")
            bean = SoldUnsoldItemBean()
            // In add mode the whole list and the image paths come from the extras and paging
            // starts at the first item, so three items show the counter "1 / 3".
            if (mode == POST_ADD) {
                mediaArray = bundle.getSerializable("array") as List<String>?
                detailItemArray = bundle.getSerializable("categoryArray") as MutableList<SoldUnsoldItemBean>?
                itemAdapter  = CreateShopAdapter(this, detailItemArray!!,isFriendCategory!!,mode!!,0,false, categoryMode!!)
                txtTitle.text = resources.getString(R.string.newItem)
                txtCount.visibility = View.VISIBLE
                if (detailItemArray != null)
                 txtCount.text = (currentPosition+1).toString() + " / " + detailItemArray!!.size
                txtPublish.visibility = View.VISIBLE
            }
            else if (mode == POST_EDIT || mode.equals(POST_AVAILABLE,true)) {
                txtPublish.visibility = View.VISIBLE
                itemId = bundle.getString("itemId")
                currentPosition = bundle.getInt("Position")
                txtTitle.text = resources.getString(R.string.titleEditItem)
                bean = bundle.getSerializable("categoryArray") as SoldUnsoldItemBean
               // The single item is appended to the empty list from setUIData, so the list holds
               // one item and the counter stays hidden.
               detailItemArray!!.add(bean)
                txtCount.visibility = View.GONE
                itemAdapter  = CreateShopAdapter(this, detailItemArray!!,isFriendCategory!!,mode!!,currentPosition,false, categoryMode!!)
            } else {
                //view
                itemId = bundle.getString("itemId")
                // Any other mode is read-only: publish is hidden, the title shows the item name,
                // and the adapter gets true instead of false as its sixth argument.
                currentPosition = bundle.getInt("Position")
                bean = bundle.getSerializable("categoryArray") as SoldUnsoldItemBean
                detailItemArray!!.add(bean)
                txtPublish.visibility = View.GONE
                creatorUserName = "" + bean.creatorName;
                creatorUserImage = "" + bean.creatorProfileImage;
                txtCount.visibility = View.GONE
                txtTitle.text = "" + bean.itemName
                itemAdapter  = CreateShopAdapter(this, detailItemArray!!,isFriendCategory!!,mode!!,currentPosition,true, categoryMode!!)
            }
        }
        // The callback is set before the adapter is attached, so list changes made in the adapter
        // replace detailItemArray.
        itemAdapter.setCallback(detailCallBacks)
        recycleItem.adapter = itemAdapter
        recycleItem.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                    }
                    // Only the idle state updates the counter. The layout position is 0-based, so
                    // 1 is added: settling on index 2 of 5 items shows "3 / 5".
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        currentPosition = layoutManager.findFirstVisibleItemPosition()+1
                        txtCount.text = currentPosition.toString() + " / " + detailItemArray!!.size

                        Logger.e("position", ""+currentPosition)

                    }
                }
            }

        })
    }

    /**
     * The adapter passes its current list here. It is cast to a mutable list and becomes what
     * createNewShopPost sends and what a successful edit passes on.
     */
    var detailCallBacks: CreateShopAdapter.ItemDetailCallBacks = object : CreateShopAdapter.ItemDetailCallBacks {
        override fun onView(position: Int, itemId: String, arrayList: List<SoldUnsoldItemBean>) {
            detailItemArray = arrayList as MutableList<SoldUnsoldItemBean>?
        }

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack.setOnClickListener(this)
        txtPublish.setOnClickListener(this)
    }

    override fun setUIData() {
        super.setUIData()
        detailItemArray = ArrayList()
    }


    override fun onClick(view: View) {
        super.onClick(view)

        val id = view.id

        when (id) {
            R.id.imgBack -> {
                // The toolbar back arrow reports RESULT_CANCELED, while the system back button
                // goes through back() and reports RESULT_OK.
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
            R.id.txtPublish -> {
                Logger.e(TAG,"" + detailItemArray+"imagestring")
                createNewShopPost()
            }
        }
    }

    /**
     * Used by the system back button and by a successful add; the caller gets RESULT_OK with an
     * empty Intent.
     */
    private fun back() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onBackPressed() {

        back()

    }

    private fun createNewShopPost() {

        // Text fields go into a LinkedHashMap and keep their insertion order; files travel
        // separately as parts.
        val uploadFileMap = LinkedHashMap<String,  RequestBody>()
        uploadFileMap["AccessToken"]  = RequestBody.create("text/plain".toMediaTypeOrNull(), AppUtils.getAccessToken(this))
        uploadFileMap["CategoryId"]  = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + categoryid)

        val parts = ArrayList<MultipartBody.Part>()

        // Edit and available send no files, only the item id and the item list.
        if (mode == POST_EDIT||mode == POST_AVAILABLE) {
            uploadFileMap["ItemId"]  = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + itemId)

                Logger.d(TAG,"CategoryItems :  "+ detailItemArray)

            if (detailItemArray!!.isNotEmpty()) {

                // The list is joined in by string concatenation, so the value is whatever
                // SoldUnsoldItemBean's string form gives, wrapped in a CategoryItems object. An
                // empty list leaves the field out.
                uploadFileMap["CategoryItems"]  = RequestBody.create("text/plain".toMediaTypeOrNull(), "{\"CategoryItems\":" + detailItemArray + "}")
            }
            postShopApi(uploadFileMap, parts)
        } else {

            // The loop both builds the parts and sends the request, which goes out only at the
            // last index. A null or empty mediaArray sends nothing, and a rejected last file still
            // sends the parts gathered before it.
            if(mediaArray!=null&&mediaArray!!.isNotEmpty()) for (i in mediaArray!!.indices) {
                val imagestring = mediaArray!![i]
                Logger.e(TAG,imagestring + "imagestring")
                // The extension runs from the last dot and is matched ignoring case, so
                // "photo.JPG" gives ".JPG", which is accepted. Other types, and a path with no dot,
                // only show a toast and are not uploaded.
                val extension = imagestring.substring(imagestring.lastIndexOf(".").coerceAtLeast(0))
                if (extension.equals(".png", true) || extension.equals(
                        ".jpg",
                        true
                    ) || extension.equals(".jpeg", true)
                ) {

                    if (AppUtils.isStrNotNull(imagestring)) {
                        val file = File(imagestring)
                        val requestBody = RequestBody.create(
                            "image/jpg".toMediaTypeOrNull(),
                            file
                        )
                        // Each accepted file becomes one part under the repeated name Files[],
                        // carrying its file name.
                        parts.add(
                            MultipartBody.Part.createFormData(
                                "Files[]",
                                file.name,
                                requestBody
                            )
                        )


                        if (mediaArray!![i] != null) {
                            // The same key is rewritten for each accepted file, so the map ends
                            // with one CategoryItems value. If no file is accepted, the field is
                            // absent.
                            uploadFileMap["CategoryItems"]  =
                                RequestBody.create(
                                    "text/plain".toMediaTypeOrNull(),
                                    "{\"CategoryItems\":" + "" + this.detailItemArray + "}"
                                )
                        }
                    }
                } else {
                    showToast("invalid")
                }

                if (i == mediaArray!!.size - 1) {
                    postShopApi(uploadFileMap, parts)
                }
            }
        }

    }

    private fun postShopApi(partMap: Map<String, RequestBody>, parts: List<MultipartBody.Part>) {
        Logger.e(TAG,"PartSize ::" + parts.size)
        Logger.e(TAG,"hashMapHashMap ::$partMap")

        // The dialog shown here is hidden by onSuccess, onResponseError and onFailure, and by the
        // connectivity checks only when they report a problem.
        AppUtils.showProgress(this)
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).addItemInCateogry(partMap, parts)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                showToast(message)
                // A false status only shows the server message and leaves the screen open for
                // another try.
                if (status) {
                    if (mode == POST_EDIT||mode == POST_AVAILABLE) {
                        // killActivity is called on both category screens before a fresh
                        // CategoryItemsActivity is started with the updated list, and this screen
                        // finishes right after starting it.
                        ShopItemLikeCommentActivity.killActivity()
                        CategoryItemsActivity.killActivity()
                        val intent = Intent(this@NewCreateShopItemActivity,
                            CategoryItemsActivity::class.java)
                        intent.putExtra("CategoryId", categoryid)
                        intent.putExtra("categoryType", 1)
                        intent.putExtra("CategoryName",""+categoryName)
                        intent.putExtra("CategoryDescription", "" + categoryDesc)

                        intent.putExtra("categoryArray", detailItemArray as Serializable?)
                        // Friend categories reopen in soldUnsold mode, others in edit mode.
                        intent.putExtra("CategoryMode",if(isFriendCategory!!) POST_SOLDUNSOLD else  POST_EDIT)
                        intent.putExtra("IsFriendAlbum",isFriendCategory!!)
                        startActivityForResult(intent, 201)
                        finish()
                    } else {
                        back()
                    }
                }
            }

            // Errors and failures hide the dialog without any message to the user.
            override fun onResponseError(error: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isConnected: Boolean) {
                if (!isConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isFast: Boolean) {
                if (!isFast) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    companion object {

        private val TAG = NewCreateShopItemActivity::class.java.simpleName

        /**
         * The first three values are matched against the "AlbumMode" extra, and any other value
         * means view mode; soldUnsold is only sent on to CategoryItemsActivity.
         */
        const val POST_ADD = "add"
        const val POST_AVAILABLE = "available"
        const val POST_EDIT = "edit"
        const val POST_SOLDUNSOLD = "soldUnsold"
    }
}
