/*
 * Shows one hashtag's header and a three-column grid of its posts, loaded from the server by the
 * hashtag id passed in the launching intent. onCreate sets up the views first, then reads the
 * intent extras, which shows the shimmer and starts the first request, and then fills the header
 * text from those extras. fromView comes from the intent and chooses both the endpoint
 * getHashtagDetailApi calls and the screen a tapped post opens. Pull-to-refresh and a result from
 * the media detail screen both run the same request again, and every callback that ends a request
 * hides the shimmer.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryPublicPostList
import com.obvaza.android.app.modal.HashtagDetailBean
import com.obvaza.android.app.ui.adapter.GalleryPublicPostAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class HashTagDetailActivity : ParentActivity() {

    private var shimmerGallery: ShimmerFrameLayout? = null
    private var imgBack: ImageView? = null
    private var txtHashtagName: TextView? = null
    private lateinit var imgProfile: ImageView
    private lateinit var settingBtn: ImageView
    private var txtHashPost: TextView? = null
    private var txtPost: TextView? = null
    private lateinit var recyclerGallery: RecyclerView
    private var hashtagId: String? = null
    private var hashtagName: String? = null
    private var hashtagPost: String? = null
    private var hashtagDetailBean: HashtagDetailBean? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var singleMediaList: GalleryPublicPostList? = null
    /**
     * Stays 0 when the intent has no such extra; it is compared with Constant.ALBUM and
     * Constant.OTHER, and is set to ALBUM after a media-detail result.
     */
    private var fromView = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hash_tag_detail)
        // Order matters: getIntentData uses shimmerGallery with !!, so the views must be bound
        // first, and setUIData reads the names that getIntentData stores.
        initObject()
        initUIView()
        getIntentData()
        registerForClickEvent()
        setUIData()
    }

    override fun initUIView() {
        super.initUIView()

        // Created empty here so the success callback can set hashtagList on it through !!.
        singleMediaList = GalleryPublicPostList()

        imgBack = findViewById(R.id.backBtn)

        txtHashtagName = findViewById(R.id.tvHeader)
        imgProfile = findViewById(R.id.imgProfile)
        settingBtn = findViewById(R.id.settingBtn)
        txtHashPost = findViewById(R.id.txtHashPost)
        txtPost = findViewById(R.id.txtPost)
        shimmerGallery = findViewById(R.id.shimmerGallery)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        recyclerGallery = findViewById(R.id.recyclerPost)

        val layoutManager = GridLayoutManager(this, 3)
        recyclerGallery.layoutManager = layoutManager
        // The dimension is rounded to whole pixels, so 2.6px becomes 3.
        var spaceInPixels = Math.round(this.resources.getDimension(R.dimen._2sdp))
        val mEqualSpacingItemDecoration = EqualSpacingItemDecoration(spaceInPixels, 2)
        recyclerGallery.addItemDecoration(mEqualSpacingItemDecoration)

        settingBtn.visibility = View.GONE

        setSwipeToRefresh()
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack!!.setOnClickListener(this)
    }

    private fun setSwipeToRefresh() {

        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        // A refresh reuses the current hashtagId and fromView, so after a 212 result it calls the
        // album endpoint.
        swipeToRefresh!!.setOnRefreshListener {
            getHashtagDetailApi(hashtagId)
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {

            R.id.backBtn -> {
                finish()
            }
        }
    }

    fun getIntentData() {
        // extras!! throws when the activity is started with no extras at all; a missing key only
        // gives null, or 0 for getInt.
        hashtagId = intent.extras!!.getString("HashtagId")
        hashtagName = intent.extras!!.getString("HashtagName")
        hashtagPost = intent.extras!!.getString("HashtagPost")
        fromView = intent.extras!!.getInt(Constant.FROMVIEW)

        shimmerGallery!!.visibility = View.VISIBLE

        getHashtagDetailApi(hashtagId)
    }

    override fun setUIData() {
        super.setUIData()

        txtHashtagName!!.text = hashtagName
        txtHashPost!!.text = hashtagName
        txtPost!!.text = hashtagPost

    }

    private fun getHashtagDetailApi(hashtagId: String?) {

        val parameters = LinkedHashMap<String, String>()
        parameters["AccessToken"] = AppUtils.getAccessToken(this)
        // Joining with "" turns a null id into the text "null" instead of throwing.
        parameters["HashTagId"] = hashtagId + ""

        var call: Call<ResponseBody>? = null
        // The album endpoint is used only when fromView equals Constant.ALBUM; any other value,
        // including the default 0, goes to hashtagDetail.
        if (fromView == Constant.ALBUM) {
            call = ApiClient.getClient()!!.create(APIInterface::class.java).getAlbumHashtagDetail(parameters)
        } else {
            call = ApiClient.getClient()!!.create(APIInterface::class.java).hashtagDetail(parameters)
        }

        val helper = RetrofitHelper(this)
        helper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                // The spinner and shimmer are stopped before status is checked, so they stop
                // whether status is true or false.
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
                shimmerGallery!!.visibility = View.GONE
                if (status) {

                    try {
                        // The hashtag_list value inside Data is taken as JSON text and mapped by
                        // Gson onto HashtagDetailBean, which replaces the bean from any earlier
                        // load.
                        var dataString = JSONObject(fullResponse).getJSONObject("Data").getString("hashtag_list")
                        hashtagDetailBean = GsonBuilder().create().fromJson(dataString, HashtagDetailBean::class.java)
                        AppUtils.loadChatImage(this@HashTagDetailActivity, imgProfile, hashtagDetailBean!!.randomPicUrl, R.drawable.coverpic, R.drawable.coverpic)
                    } catch (e: JSONException) {
                    }

                    // A new adapter is set only when the list has items; an empty list leaves the
                    // earlier adapter and grid visibility as they were.
                    if (hashtagDetailBean!!.mediaList!!.size > 0) {
                        recyclerGallery.visibility = View.VISIBLE
                        var adapter = GalleryPublicPostAdapter(this@HashTagDetailActivity, hashtagDetailBean!!.mediaList!!)
                        recyclerGallery.adapter = adapter
                        adapter.setCallback(postCallBack)

                        // singleMediaList now points to the same list the adapter shows.
                        singleMediaList!!.hashtagList = hashtagDetailBean!!.mediaList
                    }
                }

            }

            override fun onResponseError(errorMessage: String) {
                swipeToRefresh!!.isRefreshing = false
                shimmerGallery!!.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                swipeToRefresh!!.isRefreshing = false
                shimmerGallery!!.visibility = View.GONE
            }

            override fun isInternetConnected(isNetConnected: Boolean) {

                // A true value does nothing; only a lost connection stops the indicators and shows
                // a toast.
                if (isNetConnected == false) {

                    swipeToRefresh!!.isRefreshing = false
                    shimmerGallery!!.visibility = View.GONE
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun onException(errorMessage: String) {
                swipeToRefresh!!.isRefreshing = false
                shimmerGallery!!.visibility = View.GONE
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetFast(isNetFast: Boolean) {
                super.isInternetFast(isNetFast)
                // A slow connection only shows a toast and leaves the shimmer and spinner running.
                if (!isNetFast) {
                    showToast(getString(R.string.internetIsSlow))

                }
            }
        })
    }

    /**
     * position is an index into hashtagDetailBean.mediaList, the list handed to the adapter, so a
     * tapped cell maps to its media id.
     */
    var postCallBack: GalleryPublicPostAdapter.PublicPostCallBack = object : GalleryPublicPostAdapter.PublicPostCallBack {
        override fun onViewPublicPost(position: Int) {
            var mediaId = hashtagDetailBean!!.mediaList!![position].mediaId.toString()

            // With OTHER, the post list screen gets the hashtag id, name and tapped position. Any
            // other fromView opens the album media detail by MediaId.
            if (fromView == Constant.OTHER) {
                startActivity(
                    Intent(this@HashTagDetailActivity, SingleMediaPostListActivity::class.java).apply {
                        putExtra("HashtagId", hashtagId)
                        putExtra("selectedPosition", position)
                        putExtra("Post Type", "Hashtag")
                        putExtra("HashtagName", hashtagName)
                    })
            } else {
                // Request code 212 is what onActivityResult checks to load the hashtag again.
                startActivityForResult(Intent(this@HashTagDetailActivity, AlbumMediaDetailActivity::class.java).apply {
                    putExtra("MediaId", mediaId)
                }, 212)
            }
        }
    }

    /**
     * Only RESULT_OK results are handled; a canceled return changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 117) {
                // data!! throws if an OK result with code 117 has no intent. The extra is cast to
                // GalleryPublicPostList and replaces the list that was stored after loading.
                singleMediaList = data!!.getSerializableExtra("SingleMediaArray") as GalleryPublicPostList
            } else if (requestCode == 212) {
                // Returning from a media detail screen: reload the hashtag as an album hashtag
                fromView = Constant.ALBUM
                getHashtagDetailApi(hashtagId)
            }

        }

    }

}
