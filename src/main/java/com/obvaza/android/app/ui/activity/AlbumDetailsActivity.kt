/*
 * Shows one album's media in a two-column staggered grid and lets its owner add, upload, delete or
 * set a cover for items. onCreate reads the intent extras, builds the adapter over
 * arrayAlbumDetailList and loads page 1 through getAlbumDetailListApi. After that, an
 * endless-scroll listener raises pageNo for each later page while isLoadMore holds. The adapter
 * reports the current selection through albumDetailCallBacks into deleteDataList, and the overflow
 * menu's delete and cover actions read from it. A successful add, upload or delete, an OK return
 * from the media viewer, a swipe or an ON_ALBUM_VALUE_CHANGE event each reset pageNo to 1, reload,
 * and attach a fresh scroll listener.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.borjabravo.readmoretextview.ReadMoreTextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.CommentBean
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.modal.ImageArrayBean
import com.obvaza.android.app.modal.LikeDetailBean
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.ui.adapter.AlbumDetailAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Extends ParentActivity, which supplies showToast, the initUIView and registerForClickEvent
 * hooks, and the click listener that setOnClickListener(this) hands every registered view to.
 */
class AlbumDetailsActivity : ParentActivity() {
    private lateinit var albumDetailAdapter: AlbumDetailAdapter
    private lateinit var albumDetailList: RecyclerView
    /**
     * The list the adapter is built over. getIntentData replaces it with a new ArrayList before
     * the adapter is made, and after that it is only changed in place (clear, addAll, removeAll),
     * so the adapter keeps the same list.
     */
    private var arrayAlbumDetailList: MutableList<AlbumDetailBean> = ArrayList()
    /**
     * Flipped by selectDeselectAll and used there to decide whether every item is selected or
     * cleared. No reload resets it.
     */
    var isSelectAllMedia = false
    private lateinit var iv_Selectall: ImageView
    private lateinit var backBtn: ImageView
    private lateinit var headerTitle: TextView
    private lateinit var llAdd: ImageView
    private var bottomSheetFragment: BottomSheetChooseMediaOptionFragment? = null
    private lateinit var shimmerRecyclerView: ShimmerFrameLayout
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    /**
     * One-based page number sent to the server. The scroll listener raises it by one, and every
     * full reload sets it back to 1 first.
     */
    private var pageNo = 1
    /**
     * Set to true after a page that brought items and to false after an empty page. onLoadMore
     * checks it, so scrolling stops asking for pages once the server returns none.
     */
    private var isLoadMore = true
    private var albumId: String? = null
    private var albumMode: String? = null
    private var albumName: String? = null
    private var albumDescription: String? = null
    /**
     * Read from the intent. When true the add button is hidden, and the value is passed on to the
     * adapter and the media viewer.
     */
    private var IsFriend_Album = false
    private var lblAlbumName: TextView? = null
    private var lblAlbumDescription: TextView? = null
    private lateinit var txtAlbumName: TextView
    private lateinit var txtDescription: ReadMoreTextView
    private lateinit var txtMessage: TextView
    private lateinit var view: View
    private lateinit var menuBtn: ImageView
    private lateinit var llCallMenuItem: LinearLayout
    private lateinit var layoutDelete: LinearLayout
    private lateinit var txtDelete: TextView
    private lateinit var layoutBlock: LinearLayout
    private lateinit var txtBlock: TextView
    /**
     * Holds the selection as last reported by the adapter in isDeleteAvailable, which swaps in the
     * adapter's list itself. Delete and make-cover both read it, and every successful page load
     * clears it.
     */
    private var deleteDataList: MutableList<AlbumDetailBean> = ArrayList()
    private var myUserId = 0
    private lateinit var mLayoutManager: StaggeredGridLayoutManager
    var imageStrings: ArrayList<ImageArrayBean>? = null

    lateinit var progressBottom: SpinKitView
    /**
     * The order matters here. initUIView must run before getIntentData, which uses headerTitle,
     * llAdd and albumDetailList. getIntentData must run before the first API call, which needs
     * albumId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here lets onEvent receive bus posts for as long as the activity lives.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_album_details)
        myUserId = PreferenceManager.getIntPreference(this@AlbumDetailsActivity, "userID")
        initObject()
        initUIView()
        registerForClickEvent()
        getIntentData()
        // The shimmer covers the grid until the first response arrives. onSuccess hides it.
        shimmerRecyclerView.visibility = View.VISIBLE
        getAlbumDetailListApi(pageNo)
    }

    override fun initUIView() {
        super.initUIView()
        lblAlbumName = findViewById(R.id.lblAlbumName)
        lblAlbumDescription = findViewById(R.id.lblAlbumDescription)
        backBtn = findViewById(R.id.back_btn)
        headerTitle = findViewById(R.id.header_title)
        iv_Selectall = findViewById(R.id.iv_Selectall)
        iv_Selectall.setVisibility(View.GONE)
        txtAlbumName = findViewById(R.id.txtAlbumName)
        txtDescription = findViewById(R.id.txtDescription)
        view = findViewById(R.id.view)
        shimmerRecyclerView = findViewById(R.id.shimmer_recycler_view)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        albumDetailList = findViewById(R.id.albumDetailList)
        txtMessage = findViewById(R.id.txtMessage)
        llAdd = findViewById(R.id.img_add)
        menuBtn = findViewById(R.id.menuBtn)
        llCallMenuItem = findViewById(R.id.llCallMenuItem)
        layoutDelete = findViewById(R.id.layoutDelete)
        txtDelete = findViewById(R.id.txtDelete)
        layoutBlock = findViewById(R.id.layoutBlock)
        txtBlock = findViewById(R.id.tv_block)
        txtDelete.setText(getString(R.string.delete_small))
        txtBlock.setText(getString(R.string.makeAsAlbumCover))
        progressBottom = findViewById(R.id.progressBottom)
        // Two vertical columns. lazyLoading below builds its scroll listener on this manager, so
        // the manager must exist first.
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        albumDetailList.setLayoutManager(mLayoutManager)
        lazyLoading()
        setSwipeToRefresh()
    }

    /**
     * Kept in a field so lazyLoading can remove the old listener before adding a new one. Without
     * that, each reload would stack another listener and one scroll to the end would fire several
     * page requests.
     */
    private var endlessScrollListener: EndlessStaggeredViewScrollListener? = null

    private fun lazyLoading() {
        endlessScrollListener?.let { albumDetailList.removeOnScrollListener(it) }
        endlessScrollListener = object :
            EndlessStaggeredViewScrollListener(mLayoutManager) {
            // The page argument is ignored, and the activity's own pageNo counter drives paging.
            // For example, after page 1 is shown, the first scroll to the end sets pageNo to 2 and
            // requests page 2.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (isLoadMore) {
                    pageNo++
                    getAlbumDetailListApi(pageNo)
                }
            }
        }
        albumDetailList.addOnScrollListener(endlessScrollListener!!)
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setOnRefreshListener {
            // The swipe spinner is turned off at once and the shimmer is not shown, so this reload
            // runs with no visible indicator. The isRefreshing check in onSuccess then finds it
            // already false.
            swipeToRefresh.isRefreshing = false
            pageNo = 1
            getAlbumDetailListApi(pageNo)
            // Re-attaches a new scroll listener, as every full reload in this class does.
            lazyLoading()
        }
    }

    /**
     * The extras are required: without them bundle!! throws. AlbumId must also be present, because
     * every request later reads albumId!!.
     */
    fun getIntentData() {
        val bundle = intent.extras
        albumId = bundle!!.getString("AlbumId")
        albumName = bundle.getString("AlbumName")
        albumDescription = bundle.getString("AlbumDescription")
        IsFriend_Album = bundle.getBoolean("IsFriendAlbum")
        albumMode = bundle.getString("AlbumMode")
        headerTitle.setText(this@AlbumDetailsActivity.resources.getString(R.string.album))
        val visibility = if (IsFriend_Album) {
            View.GONE
        } else {
            View.VISIBLE
        }
        llAdd.setVisibility(visibility)
        // Both lists start empty for each call. The cast on arrayAlbumDetailList below holds
        // because it was just created as an ArrayList.
        deleteDataList = ArrayList()
        arrayAlbumDetailList = ArrayList()
        albumDetailAdapter =
            AlbumDetailAdapter(this@AlbumDetailsActivity, arrayAlbumDetailList as ArrayList<AlbumDetailBean>, IsFriend_Album)
        albumDetailAdapter.setCallback(albumDetailCallBacks)
        albumDetailList.adapter = albumDetailAdapter
    }

    /**
     * Back, add, select-all and the menu button go through onClick. The two menu rows use their
     * own lambdas, which first call menuClick to close the open menu and then act on
     * deleteDataList.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn.setOnClickListener(this)
        llAdd.setOnClickListener(this)
        iv_Selectall.setOnClickListener(this)
        menuBtn.setOnClickListener(this)
        layoutDelete.setOnClickListener {
            menuClick()
            getDeleteConfirmation((deleteDataList)as ArrayList<AlbumDetailBean>)
        }
        layoutBlock.setOnClickListener {
            menuClick()
            // Only one item can be the cover, so a selection of more than one is refused with a
            // toast instead of a request.
            if (deleteDataList.size > 1) {
                showToast(getString(R.string.onlyOneAlbumCover))
            } else {
                makeCoverPhoto((deleteDataList)as ArrayList<AlbumDetailBean>)
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.back_btn -> back()
            R.id.img_add -> {
                // A new sheet is made on each tap and kept in the field so that onActivityResult
                // can pass picker results on to it. The callback is set after show is called.
                bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Album Callback", this)
                bottomSheetFragment?.show(
                    supportFragmentManager,
                    bottomSheetFragment?.tag
                )
                bottomSheetFragment?.setCallback(callback)
            }
            R.id.iv_Selectall -> selectDeselectAll()
            R.id.menuBtn -> menuClick()
        }
    }

    /**
     * Toggles the menu: a visible menu is hidden and a hidden one is shown. The menu-row handlers
     * rely on this to close it.
     */
    private fun menuClick() {
        if (llCallMenuItem.visibility == View.VISIBLE) {
            llCallMenuItem.visibility = View.GONE
        } else {
            llCallMenuItem.visibility = View.VISIBLE
        }
    }

    /**
     * Flips the flag and the header icon, then, for each loaded item, asks the adapter to select
     * or unselect and sets the item's isSelected to match. Items not yet loaded are not touched.
     */
    private fun selectDeselectAll() {
        if (isSelectAllMedia) {
            isSelectAllMedia = false
            iv_Selectall.setImageResource(R.drawable.ic_uncheck)
        } else {
            isSelectAllMedia = true
            iv_Selectall.setImageResource(R.drawable.ic_chek)
        }
        for (i in 0 until arrayAlbumDetailList.size) {
            val bean = arrayAlbumDetailList[i]
            if (isSelectAllMedia) {
                albumDetailAdapter.selectAll()
            } else {
                albumDetailAdapter.unselectall()
            }
            bean.isSelected = isSelectAllMedia
            arrayAlbumDetailList[i] = bean
        }
    }

    /**
     * Always returns RESULT_OK with an empty intent, whether the header back button or the system
     * back was used.
     */
    private fun back() {
        val intent = Intent()
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Every result is first passed to the bottom sheet, if one has been opened, so it can finish
     * camera or gallery picks. A result from the media viewer with OK then reloads from page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (bottomSheetFragment != null) {
            bottomSheetFragment!!.onActivityResult(requestCode, resultCode, data)
        }
        if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_VIEW_ALBUM_MEDIA) {
            pageNo = 1
            getAlbumDetailListApi(1)
            lazyLoading()
        }
    }

    /**
     * Joins the media ids with commas and trims the trailing comma. For example, ids 5 and 9 build
     * "5,9," and return "5,9". An empty list returns an empty builder.
     */
    fun getMediaIds(beans: ArrayList<GalleryPostMediaBean>): StringBuilder {
        var mediaIds = StringBuilder()
        for (i in beans.indices) {
            mediaIds.append(beans[i].mediaId.toString())
            mediaIds.append(",")
        }
        if (mediaIds.toString().endsWith(",")) {
            mediaIds = StringBuilder(mediaIds.substring(0, mediaIds.length - 1))
        }
        Logger.e(TAG, "final mediaIds :: $mediaIds")
        return mediaIds
    }

    /**
     * Links already-existing media ids to this album. A mediaType of "Image" in any case is sent
     * as "1", and any other value as "2". The progress dialog shown here is closed in every
     * callback except isInternetFast.
     */
    fun addImagesFromGalleryAPI(mediaIds: String, mediaType: String) {
        val map: MutableMap<String, String> = HashMap()
        map["AccessToken"] = AppUtils.getAccessToken(this@AlbumDetailsActivity)
        map["AlbumId"] = albumId!!
        map["MediaId"] = mediaIds
        map["MediaType"] = "${if (mediaType.equals("Image", ignoreCase = true)) 1 else 2}"
        // Subtracting the key makes a copy without the token, so only the other fields are logged.
        Logger.e(TAG, "gallery to album :: ${map - "AccessToken"}")
        AppUtils.showProgress(this@AlbumDetailsActivity)
        val call = ApiClient.getClient().create(APIInterface::class.java).addImagesFromGallery(map)
        RetrofitHelper(this@AlbumDetailsActivity).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                showToast(message)
                if (status) {
                    // Hides the shimmer, so the page-1 reload that follows runs without it.
                    shimmerRecyclerView.visibility = View.GONE
                    pageNo = 1
                    getAlbumDetailListApi(pageNo)
                    lazyLoading()
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Compresses the bitmap to JPEG into a byte stream, then inserts the bitmap into the
     * MediaStore with the title "IMG_" plus the current date text. It returns the string the
     * MediaStore gives back, parsed as a Uri.
     */
    fun getImageUri(inContext: Context?, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(
            contentResolver, inImage, "IMG_" + Calendar.getInstance().time, null
        )
        return Uri.parse(path)
    }

    /**
     * Loads one page of album media. The LinkedHashMap keeps the fields in insertion order. The
     * response is read from Data.ImageUrls, with Data.UserDetail optional.
     */
    fun getAlbumDetailListApi(pageNo: Int) {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(this@AlbumDetailsActivity)
        map["AlbumId"] = albumId!!
        map["Page"] = "$pageNo"
        Logger.e(TAG, "AlbumDetail hashmap ::: ${map - "AccessToken"}")
        val call =
            ApiClient.getClient().create(APIInterface::class.java).albumDetail(map)
        RetrofitHelper(this@AlbumDetailsActivity).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // No dialog is opened by this method, but this call closes any progress dialog
                // that is still open.
                AppUtils.hideProgressDialog()
                shimmerRecyclerView.visibility = View.GONE
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val jdata = jsonObject.getJSONObject("Data")
                        val imageUrls = jdata.getJSONArray("ImageUrls")
                        val userDetail = jdata.optJSONObject("UserDetail")
                        val list = parseJSONObject(imageUrls, userDetail)
                        // Page 1 replaces the list, and later pages append to it.
                        if (pageNo == 1) {
                            arrayAlbumDetailList.clear()
                        }
                        // Any selection held here is dropped on every successful load, whichever
                        // page it is.
                        deleteDataList.clear()
                        // For example, if page 3 comes back empty, isLoadMore turns false, the
                        // list keeps pages 1 and 2, and the no-media message stays hidden because
                        // pageNo is not 1.
                        if (list.size > 0) {
                            txtMessage.visibility = View.GONE
                            arrayAlbumDetailList.addAll(list)
                            isLoadMore = true
                        } else {
                            isLoadMore = false
                            if (pageNo == 1) {
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.noMediafound)
                            }
                        }
                        // Album name and description come from the intent extras, not from the
                        // response. They are refilled on every successful load.
                        lblAlbumName?.visibility = View.VISIBLE
                        lblAlbumDescription?.visibility = View.VISIBLE
                        txtAlbumName.text = albumName
                        txtDescription.text = albumDescription
                        view.visibility = View.INVISIBLE
                        albumDetailAdapter.notifyDataSetChanged()
                    } catch (e: JSONException) {}
                } else {
                    // When status is false, the error text is shown and the list is left as it
                    // was.
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            // Turns each media object into an AlbumDetailBean. The album creator's id, name and
            // picture are copied into every bean. Without UserDetail the id is 0 and the name and
            // picture are empty. org.json's opt getters give "" for missing strings and 0 or false
            // for missing numbers and flags, so absent fields never stop parsing.
            private fun parseJSONObject(lstAlbumArray: JSONArray?, userDetail: JSONObject?) : ArrayList<AlbumDetailBean> {
                val arrayAlbumDetailList = ArrayList<AlbumDetailBean>()
                val creatorUserId: Int
                var creatorUserName: String? = ""
                var creatorProfileImage: String? = ""
                if (userDetail != null) {
                    creatorUserId = userDetail.optInt("userId")
                    creatorUserName = userDetail.optString("userName")
                    creatorProfileImage = userDetail.optString("profileImage")
                } else {
                    creatorUserId = 0
                }
                if (lstAlbumArray != null) {
                    for (i in 0 until lstAlbumArray.length()) {
                        val mediaJson = lstAlbumArray.optJSONObject(i)
                        val albumDetailMediaBean = AlbumDetailBean()
                        // ImageId is kept as the text of an int, so a missing id becomes "0".
                        // makeCoverPhoto later parses it back with toInt.
                        albumDetailMediaBean.imageId = "" + mediaJson.optInt("ImageId")
                        albumDetailMediaBean.imageUrl = mediaJson.optString("ImageUrl")
                        albumDetailMediaBean.isSelected = false
                        albumDetailMediaBean.mediaType = mediaJson.optString("MediaType")
                        albumDetailMediaBean.thumbnail = mediaJson.optString("Thumbnail")
                        albumDetailMediaBean.isLike = mediaJson.optBoolean("IsLike")
                        albumDetailMediaBean.isExtremeLike = mediaJson.optBoolean("IsExtremeLike")
                        albumDetailMediaBean.likeCount = mediaJson.optInt("LikeCount")
                        albumDetailMediaBean.likeCountStr = mediaJson.optString("LikeCountStr")
                        albumDetailMediaBean.commentCount = mediaJson.optInt("CommentCount")
                        albumDetailMediaBean.isCover = mediaJson.optBoolean("IsCover")
                        albumDetailMediaBean.commentCountStr = mediaJson.optString("CommentCountStr")
                        albumDetailMediaBean.colorCode = mediaJson.optString("colorCode")
                        // Height and Width are read as ints and stored as floats. A missing value
                        // gives 0f.
                        albumDetailMediaBean.height = mediaJson.optInt("Height").toFloat()
                        albumDetailMediaBean.width = mediaJson.optInt("Width").toFloat()
                        albumDetailMediaBean.albumCreatorUserID = creatorUserId
                        albumDetailMediaBean.albumCreatorName = creatorUserName!!
                        albumDetailMediaBean.albumCreatorProfile = creatorProfileImage!!

                        //Likes Json
                        val likeArray = mediaJson.optJSONArray("LikeDetails") ?: JSONArray()
                        val likeDataBeans = ArrayList<LikeDetailBean>()
                        for (k in 0 until likeArray.length()) {
                            val jsonObject = likeArray.optJSONObject(k)
                            val bean = LikeDetailBean()
                            bean.profileImage = jsonObject.optString("ProfileImage")
                            bean.userName = jsonObject.optString("UserName")
                            bean.userId = jsonObject.optInt("UserId")
                            likeDataBeans.add(bean)
                        }
                        albumDetailMediaBean.likeDetailBeans = likeDataBeans
                        //Comment Json
                        val commentArray = mediaJson.optJSONArray("CommentList") ?: JSONArray()
                        val commentLists = ArrayList<CommentBean>()
                        for (k in 0 until commentArray.length()) {
                            val comment = commentArray.optJSONObject(k)
                            val commentBean = CommentBean()
                            commentBean.profileImage = comment.optString("ProfileImage")
                            commentBean.userName = comment.optString("UserName")
                            commentBean.userId = comment.optInt("UserId")
                            commentBean.commentId = comment.optInt("CommentId")
                            commentBean.commentMsg = comment.optString("CommentMsg")
                            commentBean.totalCommentCount = comment.optInt("TotalCommentCount")
                            commentBean.totalCommentCountStr = comment.optString("TotalCommentCountStr")
                            commentBean.commentDateAndTime = comment.optString("CommentDateAndTime")
                            // The comment's own like flag comes from the "Like" key, not "IsLike"
                            // as on media items.
                            commentBean.isLike = comment.optBoolean("Like")
                            commentLists.add(commentBean)
                        }

                        albumDetailMediaBean.commentBeans = commentLists
                        arrayAlbumDetailList.add(albumDetailMediaBean)
                    }
                }
                return arrayAlbumDetailList
            }

            // This is used for page loads, so every failure shows the generic admin-error toast.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Every ClickCallback method is passed to an AlbumDetailsCallback built on this activity.
     * onPick is an extra member that routes by source: "gallery" and "camera" both send the ids to
     * addImagesFromGalleryAPI, and "post" opens GalleryPostActivity.
     */
    var callback =
        object : BottomSheetChooseMediaOptionFragment.ClickCallback by AlbumDetailsCallback(this@AlbumDetailsActivity) { fun onPick(where: String, mediaIds: String, type: String) {
            if (where.equals("gallery", ignoreCase = true)) {
                addImagesFromGalleryAPI(mediaIds, type)
            } else if (where.equals("camera", ignoreCase = true)) {
                addImagesFromGalleryAPI(mediaIds, type)
            } else if (where.equals("post", ignoreCase = true)) {
                // For "post", the callback's media value is forwarded to GalleryPostActivity as the
                // "array" list. The activity starts only if something can handle the intent.
                val intent = Intent(this@AlbumDetailsActivity, GalleryPostActivity::class.java)
                // Each picked item becomes an AlbumDetailBean carrying its file URL as imageUrl,
                // its thumbnail and colorCode, with type "Image". The screen is opened in POST_ADD
                // mode.
                intent.putExtra("array", ArrayList((mediaIds as ArrayList<ImageArrayBean>).map { m -> AlbumDetailBean().apply { imageUrl = m.fileUrl; thumbnail = m.thumbnail; colorCode = m.colorCode; mediaType = "Image" } }))
                intent.putExtra("MediaType", "Image").putExtra("AlbumMode", GalleryPostActivity.POST_ADD)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    showToast(getString(R.string.mendatoryPermission))
                }
            }
        } }

    /**
     * Receives taps and selection changes from the adapter.
     */
    var albumDetailCallBacks: AlbumDetailAdapter.AlbumDetailCallBacks =
        object : AlbumDetailAdapter.AlbumDetailCallBacks {
            // Opens the viewer at the tapped position with the album context. It starts for a
            // result under REQUEST_VIEW_ALBUM_MEDIA, so an OK return makes onActivityResult reload
            // page 1.
            override fun onView(position: Int) {
                val intent = Intent(this@AlbumDetailsActivity, AlbumMediaViewActivity::class.java)
                intent.putExtra("Position", position)
                intent.putExtra("AlbumId", albumId)
                intent.putExtra("IsFriendAlbum", IsFriend_Album)
                intent.putExtra("AlbumMode", albumMode)
                intent.putExtra("AlbumName", albumName)
                startActivityForResult(intent, Constant.REQUEST_VIEW_ALBUM_MEDIA)
            }

            // A non-empty selection shows the menu button and select-all. An empty one hides both
            // and closes the menu. In both cases the list is stored so that later delete and cover
            // actions see the current selection.
            override fun isDeleteAvailable(deleteList: ArrayList<AlbumDetailBean>) {
                if (deleteList!!.isNotEmpty()) {
                    menuBtn.visibility = View.VISIBLE
                    iv_Selectall.visibility = View.VISIBLE
                } else {
                    llCallMenuItem.visibility = View.GONE
                    menuBtn.visibility = View.GONE
                    iv_Selectall.visibility = View.GONE
                }
                deleteDataList = deleteList
            }
        }

    /**
     * Collects the imageId of each selected bean. For example, ids "12" and "40" give "[12, 40]",
     * which becomes "12, 40" with a space after the comma. The request is sent only if DELETE is
     * chosen.
     */
    private fun getDeleteConfirmation(deletelist: ArrayList<AlbumDetailBean>?) {
        val selectedMediaIds: MutableList<String> = ArrayList()
        for (i in deletelist!!.indices) {
            selectedMediaIds.add("" + deletelist[i].imageId)
        }
        // turn the list's "[a, b]" form into a plain comma-separated id list
        val mediaIds = selectedMediaIds.toString().replace("[", "").replace("]", "")
            .replace("\"", "")
        AlertHelper.showAlertDialogOKCancel(this@AlbumDetailsActivity,
            getString(R.string.delete_album),
            getString(R.string.delete_album_img),
            true,
            true,
            "DELETE",
            "CANCEL",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    // Hides the menu button as soon as deletion is confirmed, before the request
                    // is sent.
                    menuBtn.visibility = View.GONE
                    callDeleteAlbumMediaApi(mediaIds)
                }

                override fun onNegative() {}
            })
    }

    /**
     * Deletes the given ids from this album on the server, then updates the grid.
     */
    private fun callDeleteAlbumMediaApi(mediaIds: String) {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(this@AlbumDetailsActivity)
        map["AlbumId"] = albumId!!
        map["ImageId"] = mediaIds
        Logger.e(TAG, "delete Album Media hashmap :: ${map - "AccessToken"}")
        AppUtils.showProgress(this@AlbumDetailsActivity)
        val call =
            ApiClient.getClient().create(APIInterface::class.java).deleteAlbumMedia(map)
        RetrofitHelper(this@AlbumDetailsActivity).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                showToast(message)
                AppUtils.hideProgressDialog()
                if (status) {
                    // Removes the selected beans locally, so the grid updates before the reload
                    // returns.
                    arrayAlbumDetailList.removeAll(deleteDataList)
                    albumDetailAdapter.setAlbumList(arrayAlbumDetailList as ArrayList<AlbumDetailBean>)
                    deleteDataList.clear()
                    albumDetailAdapter.notifyDataSetChanged()
                    menuBtn.visibility = View.GONE
                    iv_Selectall.visibility = View.GONE
                    // finish() does not return, so the page-1 reload below is still sent even when
                    // the last item was removed.
                    if (arrayAlbumDetailList.isEmpty()) {
                        finish()
                    }
                    pageNo = 1
                    shimmerRecyclerView.visibility = View.VISIBLE
                    getAlbumDetailListApi(pageNo)
                    lazyLoading()
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Uploads local files to the album as one multipart request. Each file becomes a "Files[]"
     * part. A text part "MediaDetail[i]" holds an object keyed by a file name, whose value gives
     * width, height and colorCode as strings. Items with a thumbnail also add a "Thumbnail[]"
     * part. A null or empty list still sends the request, with no file parts.
     */
    fun saveMediaApi(imageStrings: ArrayList<ImageArrayBean>?) {
        val params: MutableMap<String, RequestBody> = HashMap()
        params["AccessToken"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            AppUtils.getAccessToken(this@AlbumDetailsActivity))
        params["AlbumId"] = RequestBody.create("text/plain".toMediaTypeOrNull(), albumId!!)
        Logger.e(TAG, "Dana AlbumId : $albumId")
        val list: MutableList<MultipartBody.Part> = ArrayList()
        val listThumbnail: MutableList<MultipartBody.Part> = ArrayList()
        if (imageStrings != null && imageStrings.size > 0) {
            for (i in imageStrings.indices) {
                val filePath = imageStrings[i].fileUrl
                val thumbNailVideo = imageStrings[i].thumbnail
                Logger.e(TAG, "video path : $filePath")
                Logger.e(TAG, "video thumbnail : $thumbNailVideo")
                val mediaDetailJson = JSONObject()
                try {
                    // The values are joined to "" and so are sent as text. For example, 720 by
                    // 1280 becomes "width":"720","height":"1280".
                    mediaDetailJson.put("width", "" + imageStrings[i].imageWidth)
                    mediaDetailJson.put("height", "" + imageStrings[i].imageHeight)
                    mediaDetailJson.put("colorCode", "" + imageStrings[i].colorCode)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val file = File(filePath)
                // Every file part is typed image/jpg, whatever the item is. The part's filename is
                // the last path segment of fileUrl.
                val requestBody = RequestBody.create("image/jpg".toMediaTypeOrNull(), file)
                val fileToUpload = MultipartBody.Part.createFormData("Files[]", file.name, requestBody)
                list.add(fileToUpload)
                // For example, item 0 at /x/a.jpg without a thumbnail gives MediaDetail[0] =
                // {"a.jpg":{"width":"720","height":"1280","colorCode":"c"}}.
                params["MediaDetail[$i]"] = RequestBody.create(
                    "text/plain".toMediaTypeOrNull(),
                    "{\"" + file.name + "\":" + mediaDetailJson.toString() + "}"
                )
                Logger.e(TAG, "Dana Mediadetail : {\"" + file.name + "\":" + mediaDetailJson.toString() + "}")
                if (AppUtils.isStrNotNull(thumbNailVideo)) {
                    val thumbnailFile = File(thumbNailVideo)
                    // with a thumbnail, the detail entry for this index is keyed by the thumbnail's name
                    params["MediaDetail[$i]"] = RequestBody.create(
                        "text/plain".toMediaTypeOrNull(),
                        "{\"" + thumbnailFile.name + "\":" + mediaDetailJson.toString() + "}"
                    )
                    Logger.d(
                        "MediaDetail[$i]",
                        RequestBody.create(
                            "text/plain".toMediaTypeOrNull(),
                            "{\"" + thumbnailFile.name + "\":" + mediaDetailJson.toString() + "}"
                        )
                    )
                    // The thumbnail goes in its own list, so its parts are sent apart from the
                    // main files.
                    val thumbnailRequestBody = RequestBody.create("image/jpg".toMediaTypeOrNull(), thumbnailFile)
                    val thumbnailPart =
                        MultipartBody.Part.createFormData("Thumbnail[]", thumbnailFile.name, thumbnailRequestBody)
                    listThumbnail.add(thumbnailPart)
                }
            }
        }
        AppUtils.showProgress(this@AlbumDetailsActivity)
        val call =
            ApiClient.getClient().create(APIInterface::class.java).uploadMedia(params, list, listThumbnail)
        RetrofitHelper(this@AlbumDetailsActivity).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                showToast(message)
                if (status) {
                    shimmerRecyclerView.visibility = View.GONE
                    pageNo = 1
                    getAlbumDetailListApi(pageNo)
                    lazyLoading()
                }
            }

            // Upload errors and failures only close the dialog and show no message.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Asks the server to make the first selected item the album cover. No progress dialog is shown
     * for this request.
     */
    private fun makeCoverPhoto(selectedList: ArrayList<AlbumDetailBean>?) {
        Logger.e(TAG, "deleteDataList size ${selectedList!!.size}")
        val map: MutableMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(this@AlbumDetailsActivity)
        map["AlbumId"] = albumId!!
        map["MediaId"] = "" + selectedList[0].imageId
        Logger.e(TAG, "AlbumCover hashmap ::: ${map - "AccessToken"}")
        val call = ApiClient.getClient().create(APIInterface::class.java).makeCoverAlbum(map)
        RetrofitHelper(this@AlbumDetailsActivity).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // Marks only the matching item as cover and clears every other item, comparing ids
                // as ints. For example, with a selection of "17" and loaded ids 3, 17 and 22, the
                // items get false, true and false.
                if (status) {
                    for (j in arrayAlbumDetailList.indices) {
                        if (arrayAlbumDetailList[j].imageId!!.toInt() == selectedList.get(0).imageId!!.toInt()) {
                            arrayAlbumDetailList[j].isCover = true
                        } else {
                            arrayAlbumDetailList[j].isCover = false
                        }
                    }
                    // selectedList is the same object as deleteDataList, so clearing it also
                    // empties the activity's selection.
                    selectedList.clear()
                    menuBtn.visibility = View.GONE
                    iv_Selectall.visibility = View.GONE
                    iv_Selectall.visibility = View.GONE
                    albumDetailAdapter.notifyDataSetChanged()
                }
                showToast(message)
            }

            override fun onResponseError(message: String) {
                // An error shows the text message in place of the list only while pageNo is 1. On
                // later pages the grid is left as it is and no message appears.
                if (pageNo == 1) {
                    shimmerRecyclerView.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (pageNo == 1) {
                    shimmerRecyclerView.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    shimmerRecyclerView.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.noInternetConnection)
                }
            }
        })
    }

    /**
     * Matches the register call in onCreate, so the bus stops delivering to this activity once it
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives every String posted on the default bus. With the default thread mode it runs on the
     * thread that posted. The log line prints for any non-empty string, but only a
     * case-insensitive match with ON_ALBUM_VALUE_CHANGE reloads page 1.
     */
    @Subscribe
    fun onEvent(strEventType: String) {
        if (AppUtils.isStrNotNull(strEventType)) {
            Logger.d("authenticate", "true")
            if (strEventType.equals(Events.ON_ALBUM_VALUE_CHANGE.toString(), ignoreCase = true)) {
                pageNo = 1
                getAlbumDetailListApi(1)
                lazyLoading()
            }
        }
    }

    companion object {
        /**
         * The class's simple name, used as the tag for every log call in this file.
         */
        val TAG: String = AlbumDetailsActivity::class.java.simpleName
    }
}
