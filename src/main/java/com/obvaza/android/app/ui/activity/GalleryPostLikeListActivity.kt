/*
 * Shows the users who liked a post, picking one of three sources from an integer in the launching
 * intent: album media, shop item or gallery post. onCreate binds the views, wires the back button,
 * then reads the extras, which shows a shimmer placeholder and starts the matching request.
 * Pull-to-refresh repeats that request with the id saved on the first read. Each success handler
 * parses the response's "Data" field with Gson into a list model, keeps it in a field and installs
 * a new GalleryPostLikeAdapter. Tapping a row reads the user id from the stored list that matches
 * the source and opens that user's profile.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.api.GalleryPostLikesListAPI
import com.obvaza.android.app.modal.GalleryPostLikeList
import com.obvaza.android.app.modal.ShopPostLikeList
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.GalleryPostLikeAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * ParentActivity supplies initUIView, registerForClickEvent, onClick and showToast; each override
 * here calls super first and then adds its own views or ids.
 */
class GalleryPostLikeListActivity : ParentActivity() {

    private var backBtn: ImageView? = null
    private lateinit var shimmerRecyclerView: ShimmerRecyclerView
    private lateinit var recyclerGallery: RecyclerView
    private var swipeToRefresh: SwipeRefreshLayout? = null

    private var galleryId: String? = null

    /**
     * Stays 0 until getIntentData runs. Any value other than Constant.ALBUM or
     * Constant.SHOP_COMMENT takes the gallery branch, both on load and on refresh. It also decides
     * which list likeCallBack reads.
     */
    private var fromView = 0
    /**
     * Filled by both the album and the gallery requests, so likeCallBack reads it for every source
     * except SHOP_COMMENT.
     */
    private var postLikeList: GalleryPostLikeList? = null
    /**
     * Filled only by the shop request and read by likeCallBack only when fromView is SHOP_COMMENT.
     */
    private var shopLikeList: ShopPostLikeList? = null
    private var mediaId: String? = null
    //    Shop
    private var shopItemId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gallery_post_like_list)

        // Order matters: getIntentData uses the lateinit shimmerRecyclerView, and
        // registerForClickEvent uses backBtn, so both must already be bound by initUIView.
        initUIView()
        registerForClickEvent()
        getIntentData()
    }

    override fun initUIView() {
        super.initUIView()

        backBtn = findViewById(R.id.back_btn)
        shimmerRecyclerView = findViewById(R.id.shimmer_recycler_view)
        recyclerGallery = findViewById(R.id.recyclerGallery)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)

        val layoutManager = LinearLayoutManager(this)
        recyclerGallery.layoutManager = layoutManager
        // Added once per onCreate. Later requests swap only the adapter, so the divider is never
        // stacked twice.
        recyclerGallery.addItemDecoration(SimpleDividerItemDecoration(this));

        setSwipeToRefresh()
    }

    /**
     * The listener reuses mediaId, shopItemId or galleryId as getIntentData saved them, so a
     * refresh always reloads the same post. It never re-reads the intent.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener {

            if (fromView == Constant.ALBUM) {
                shimmerRecyclerView.showShimmerAdapter()
                getAlbumPostLikeList(mediaId)
            } else if (fromView == Constant.SHOP_COMMENT) {
                shimmerRecyclerView.showShimmerAdapter()
                getShopPostLikeList(shopItemId)
            } else {
                shimmerRecyclerView.showShimmerAdapter()
                // Requires the GalleryId extra, since the non-null assertion throws when it was
                // absent.
                getGalleryPostLikeList(galleryId!!)
            }

        }

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.back_btn -> finish()
        }
    }

    fun getIntentData() {
        val bundle = intent.extras
        // The activity needs extras to be present. A missing FROMVIEW key reads as 0 and falls
        // through to the gallery branch.
        fromView = bundle!!.getInt(Constant.FROMVIEW)

        if (fromView == Constant.ALBUM) {
            mediaId = bundle.getString("MediaId")
            shimmerRecyclerView.showShimmerAdapter()
            getAlbumPostLikeList(mediaId)
        } else if (fromView == Constant.SHOP_COMMENT) {
            shopItemId = bundle.getString("itemId")
            shimmerRecyclerView.showShimmerAdapter()
            getShopPostLikeList(shopItemId)
        } else {
            galleryId = bundle.getString("GalleryId")
            shimmerRecyclerView.showShimmerAdapter()
            getGalleryPostLikeList(galleryId!!)
        }

    }


    /**
     * Sends MediaId and AccessToken through the albumUserList endpoint using RetrofitHelper. A
     * null albumId becomes the text "null" through Kotlin's toString on a nullable value.
     */
    private fun getAlbumPostLikeList(albumId: String?) {
        val requestMap = LinkedHashMap<String, String?>()
        requestMap["MediaId"] = albumId.toString()

        requestMap["AccessToken"] = AppUtils.getAccessToken(this)
        Logger.e(" HashtagId hashmap ::: ", requestMap.toString() + "")
        val retrofit = ApiClient.getClient()!!
        val apiInterface = retrofit.create(APIInterface::class.java)
        val call = apiInterface.albumUserList(requestMap)

        val retrofitHelper = RetrofitHelper(this)

        retrofitHelper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // Every callback that ends the request hides the shimmer and stops the refresh
                // spinner before anything else. This way the loading state ends whether or not any
                // data comes back.
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false

                // When status is false the message is ignored and the adapter stays as it was, so
                // an earlier list (or none) remains on screen.
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // getString throws JSONException when "Data" is missing. The empty catch
                        // then leaves the current adapter in place with no toast.
                        val user = jsonObject.getString("Data")

                        val gsonBuilder = GsonBuilder()
                        val gson = gsonBuilder.create()
                        postLikeList = gson.fromJson(user, GalleryPostLikeList::class.java)

                        // A new adapter replaces the old one on each success. Rows can start a
                        // profile tap only after setCallback attaches likeCallBack.
                        val adapter = GalleryPostLikeAdapter(this@GalleryPostLikeListActivity, postLikeList?.likeUserList)
                        recyclerGallery.adapter = adapter
                        adapter.setCallback(likeCallBack)

                    } catch (ignored: JSONException) {
                    }
                }
            }

            override fun onResponseError(message: String) {
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                showToast(getString(R.string.ADMIN_ERROR))
            }

            // Acts only on false: it clears the loading state and shows a no-connection toast.
            override fun isInternetConnected(isInternetConnect: Boolean) {
                if (!isInternetConnect) {
                    shimmerRecyclerView.hideShimmerAdapter()
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            // Only warns about a slow connection. The shimmer and spinner are left for the success
            // or failure callbacks to clear.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }


    /**
     * Same flow as the album request, but it sends ItemId to shopLikeUserList and stores the
     * result as ShopPostLikeList. The same adapter class then shows these likers.
     */
    private fun getShopPostLikeList(shopItemId: String?) {
        val requestMap = LinkedHashMap<String, String?>()
        requestMap["ItemId"] = shopItemId.toString()

        requestMap["AccessToken"] = AppUtils.getAccessToken(this)
        Logger.e(" HashtagId hashmap ::: ", requestMap.toString() + "")
        val retrofit = ApiClient.getClient()!!
        val apiInterface = retrofit.create(APIInterface::class.java)
        val call = apiInterface.shopLikeUserList(requestMap)

        val retrofitHelper = RetrofitHelper(this)

        retrofitHelper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false

                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val user = jsonObject.getString("Data")

                        val gsonBuilder = GsonBuilder()
                        val gson = gsonBuilder.create()
                        shopLikeList = gson.fromJson(user, ShopPostLikeList::class.java)

                        val adapter = GalleryPostLikeAdapter(this@GalleryPostLikeListActivity, shopLikeList?.likeUserList)
                        recyclerGallery.adapter = adapter
                        adapter.setCallback(likeCallBack)

                    } catch (ignored: JSONException) {
                    }
                }
            }



            override fun onResponseError(message: String) {
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnect: Boolean) {
                if (!isInternetConnect) {
                    shimmerRecyclerView.hideShimmerAdapter()
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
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
     * Puts only GalleryId in the map and leaves the call to GalleryPostLikesListAPI. Its handler
     * overrides onException where the other two override onResponseError, and its isInternetFast
     * does not call super.
     */
    private fun getGalleryPostLikeList(galleryId: String) {
        val requestMap = LinkedHashMap<String, String>()
        requestMap["GalleryId"] = galleryId

        GalleryPostLikesListAPI.getGalleryPostLikesListAPI(this, requestMap, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val user = jsonObject.getString("Data")

                        val gsonBuilder = GsonBuilder()
                        val gson = gsonBuilder.create()
                        postLikeList = gson.fromJson(user, GalleryPostLikeList::class.java)

                        val adapter = GalleryPostLikeAdapter(this@GalleryPostLikeListActivity, postLikeList?.likeUserList)
                        recyclerGallery.adapter = adapter
                        adapter.setCallback(likeCallBack)

                    } catch (ignored: JSONException) {
                    }
                }

            }

            override fun onException(exception: String) {
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnect: Boolean) {
                if (!isInternetConnect) {
                    shimmerRecyclerView.hideShimmerAdapter()
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Maps a tapped row position to a user. SHOP_COMMENT reads shopLikeList; every other source
     * reads postLikeList, so the list filled by the current request must be the one indexed. The
     * stored "userID" preference picks own versus other profile: with a stored 42, tapping user 42
     * gives isFriendProfile false and tapping 57 gives true.
     */
    var likeCallBack: GalleryPostLikeAdapter.LikeCallBack = object : GalleryPostLikeAdapter.LikeCallBack {
        override fun onProfileclick(position: Int) {
            val toLogUserId = PreferenceManager.getIntPreference(this@GalleryPostLikeListActivity, "userID")
            val userId: Int = if (fromView == Constant.SHOP_COMMENT) shopLikeList!!.likeUserList!![position].userId else postLikeList!!.likeUserList!![position].userId

            val isFriendProfile = userId != toLogUserId
            val intent = Intent(this@GalleryPostLikeListActivity, UserProfileActivity::class.java)
            intent.putExtra("isFriendProfile", isFriendProfile)
            // The id travels as a decimal string, so user 57 is sent as "57".
            intent.putExtra("UserID", "" + userId.toString())
            startActivity(intent)
            // Applies the slide-in-from-right animation to the profile screen that was just
            // started.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
