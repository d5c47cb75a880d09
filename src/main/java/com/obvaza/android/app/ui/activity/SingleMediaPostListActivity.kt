/*
 * Shows a vertical feed of single media posts, either the paged "Recent" public feed or the full
 * post list of one hashtag, chosen by the "Post Type" extra. onCreate reads the extras, binds the
 * views, builds the adapter over the shared allPublicPostList and then requests the first data.
 * Each successful load mutates that list in place and notifies the adapter. Row callbacks from the
 * adapter, the option dialog, the contact dialog and a local broadcast all address rows by their
 * index in that list; most update the bean first and then call the like, delete, save, archive or
 * comment endpoint. On leaving, the last parsed GalleryPublicPostList is handed back to the caller
 * as the result.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.api.ArchiveGalleryPostRequestAPI
import com.obvaza.android.app.api.GetHashtagIdFromNameAPI
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.api.SaveGalleryPostRequestAPI
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.GalleryPublicPostList
import com.obvaza.android.app.modal.HashtagDetailBean
import com.obvaza.android.app.modal.HashtagListBean
import com.obvaza.android.app.modal.MediaListBean
import com.obvaza.android.app.modal.PublicPostBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.SingleMediaListAdapter
import com.obvaza.android.app.ui.dailog.ContactDialog
import com.obvaza.android.app.ui.dailog.GalleryOptionDialog
import com.obvaza.android.app.ui.dailog.ReportGalleryDialog
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.ShareMedia
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.hasthtag.SocialAutoCompleteText
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.regex.Pattern

/**
 * The ParentActivity hooks initUIView, initObject, registerForClickEvent and setUIData are
 * overridden here and called in a fixed order from onCreate. The onClick override receives clicks
 * for both the back button and the post text, because registerForClickEvent passes this activity
 * as their listener.
 */
class SingleMediaPostListActivity : ParentActivity() {

    /**
     * Log tag used by every Logger call in the class.
     */
    private val TAG = SingleMediaPostListActivity::class.java.simpleName

    /**
     * The only list behind the adapter. It is created in initObject and afterwards only cleared,
     * appended to or changed by index, never reassigned, so the adapter holding the same reference
     * sees each change. All the !! accesses depend on initObject having run.
     */
    private var allPublicPostList: ArrayList<PublicPostBean>? = null
    private lateinit var singleMediaListAdapter: SingleMediaListAdapter

    /**
     * Last parsed page of the Recent feed. It is set only in getPublicPostAPI, so it stays null on
     * a hashtag screen, and back() returns it to the caller as it stands.
     */
    private var galleryPublicPostList: GalleryPublicPostList? = null

    /**
     * Row index taken from the extras (0 when absent). The list is scrolled to it after data
     * arrives.
     */
    private var selectedPos = 0

    /**
     * One-based page for the Recent feed. Endless scrolling raises it, and both refresh and a
     * posted comment reset it to 1.
     */
    private var pageNo = 1
    /**
     * Turned off when a page comes back empty, which stops the endless listener from asking again.
     * Refresh and a posted comment turn it back on.
     */
    private var isLoadMore = true
    /**
     * Gallery id of the post being shared. It is stored here because the contact dialog callback
     * only receives the chosen contacts.
     */
    private var selectedGalleryId: String? = null

    /**
     * "Recent" selects the paged public feed. Any other value takes the hashtag path, and only
     * "Hashtag" reads the hashtag extras.
     */
    private var postType: String? = null
    private var hashtagName: String? = null

    /**
     * Set only for the "Hashtag" type. getHashtagDetailApi dereferences it with !!, and it is
     * stamped on beans before the comment screen opens.
     */
    private var hashtagId: String? = null
    /**
     * Row that the inline comment bar writes to. -1 means no row is chosen, and onClick refuses to
     * post in that state.
     */
    private var commentPosition = -1
    private var editPosition = -1
    /**
     * Row picked for sending to contacts, read later by clickEvent.
     */
    private var selectedMediaPos = 0

    /**
     * Current user's id, cached in onCreate and passed to ShareMedia as the sender.
     */
    private var myUserId = 0

    // Gallery ids with a like/delete request still in flight
    var likeList: MutableList<String> = mutableListOf()

    private lateinit var recyclerGallery: RecyclerView
    private lateinit var txtMessage: TextView
    private lateinit var progress: SpinKitView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var commentLay: LinearLayout
    private lateinit var editComment: SocialAutoCompleteText
    private lateinit var txtPost: TextView
    /**
     * Nullable, unlike the other views, so setUIData only loads the avatar when the layout has
     * this view.
     */
    private var userImage: ImageView? = null
    private lateinit var back_btn: ImageView
    private lateinit var txtHeader: TextView
    private lateinit var shimmer_recycler_view: ShimmerRecyclerView

    /**
     * The call order matters: getIntentData must run before initUIView and initObject, because
     * both read postType and initObject dereferences it with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_single_media_post_list)
        // Read before any API call so that clickEvent can pass it to ShareMedia.
        myUserId = PreferenceManager.getIntPreference(this, "userID")

        getIntentData()
        initUIView()
        initObject()
        registerForClickEvent()
        setUIData()

        // The shimmer stays up until a response callback of the first request hides it.
        shimmer_recycler_view.showShimmerAdapter()

        // Recent starts at page 1. Every other type loads the whole hashtag list in one call,
        // which needs hashtagId.
        if (postType == "Recent") getPublicPostAPI(pageNo)
        else getHashtagDetailApi()
    }

    /**
     * Only results from the comment screen are handled here. It sends the edited bean back under
     * "array" together with its row, and that row is replaced in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == Constant.REQ_GALLERY_COMMENT) {
            // A missing bean leaves the row unchanged.
            if (data?.getSerializableExtra("array") == null) return
            val publicPostBean = data.getSerializableExtra("array") as PublicPostBean
            // Falls back to 0 when the extra is absent, which would overwrite the first row.
            val selectedPosition = data.getIntExtra("selectedPosition", 0)
            // The row index must still exist. If the list was reloaded or shortened while the
            // comment screen was open, this can throw or replace a different post.
            allPublicPostList!![selectedPosition] = publicPostBean

            recyclerGallery.adapter?.notifyItemChanged(selectedPosition)
        }
    }

    override fun initUIView() {
        super.initUIView()

        back_btn = findViewById(R.id.back_btn)
        txtHeader = findViewById(R.id.txtHeader)
        shimmer_recycler_view = findViewById(R.id.shimmer_recycler_view)
        recyclerGallery = findViewById(R.id.recyclerGallery)

        // The layout manager is attached here so that initObject can call scrollToPosition on it
        // with !!.
        recyclerGallery.layoutManager = LinearLayoutManager(this)
        recyclerGallery.addItemDecoration(SimpleDividerItemDecoration(this))
        txtMessage = findViewById(R.id.txtMessage)
        progress = findViewById(R.id.progress)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        commentLay = findViewById(R.id.commentLay)
        userImage = findViewById(R.id.userImage)
        editComment = findViewById(R.id.editComment)
        txtPost = findViewById(R.id.txtPost)

        // Endless paging is installed only for Recent here. postType is already known because
        // getIntentData ran first. postComment installs the same listener later for every type.
        if (postType == "Recent")
            lazyLoading()
        setSwipeToRefresh()

        // Listens for extreme-like requests addressed by row position. It is paired with the
        // unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(likePostReceiver, IntentFilter("com.data.likePostlist"))

    }

    override fun initObject() {
        super.initObject()

        // A fresh empty list; it is filled by the first API response.
        allPublicPostList = arrayListOf()

        // The adapter receives this same list instance, so later clear/addAll/removeAt calls only
        // need a notify. postType!! throws if the extra was missing.
        singleMediaListAdapter = SingleMediaListAdapter(this, allPublicPostList!!, supportFragmentManager, postType!!)
        singleMediaListAdapter.setCallBack(mediaCallBack)
        recyclerGallery.adapter = singleMediaListAdapter
        // The list is still empty at this point, so this scroll has nothing to reach. Both load
        // methods repeat it once rows exist.
        recyclerGallery.layoutManager!!.scrollToPosition(selectedPos)
    }

    override fun registerForClickEvent() {
        back_btn.setOnClickListener(this)
        txtPost.setOnClickListener(this)
        recyclerGallery.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }


    /**
     * Clears every scroll listener before adding the endless one, so repeated calls from refresh
     * or postComment leave exactly one. Otherwise each added listener would fire onLoadMore and
     * request the same page again.
     */
    private fun lazyLoading() {
        recyclerGallery.clearOnScrollListeners()
        recyclerGallery.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // After an empty page, scrolling to the end does nothing until isLoadMore is
                // turned back on.
                if (isLoadMore) {
                    if (postType == "Recent") {
                        pageNo += 1
                        getPublicPostAPI(pageNo)
                    } else {
                        // Only reached on a hashtag screen after postComment installed this
                        // listener. Each scroll to the end then reloads the whole hashtag list.
                        getHashtagDetailApi()
                    }
                }
            }
        })
    }


    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)

        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {

                // For Recent, paging is reset to page 1, which clears the list on success, and the
                // endless listener is reinstalled in case an earlier empty page stopped it.
                if (postType == "Recent") {
                    isLoadMore = true
                    pageNo = 1
                    getPublicPostAPI(pageNo)
                    lazyLoading()
                } else {
                    // The hashtag list is refetched whole; its success path clears and refills the
                    // rows.
                    getHashtagDetailApi()
                }

            }
        })
    }

    fun getIntentData() {
        // Throws if the activity was started without extras.
        val bundle = intent.extras!!

        // Bundle.getInt returns 0 when the key is missing, so the feed then opens at the top.
        selectedPos = bundle.getInt("selectedPosition")
        postType = bundle.getString("Post Type")

        // The hashtag extras are read only for this exact type. Any other non-Recent type leaves
        // hashtagId null, and getHashtagDetailApi would fail on it.
        if (postType == "Hashtag") {
            hashtagId = bundle.getString("HashtagId")
            hashtagName = bundle.getString("HashtagName")
        }
    }

    /**
     * Loads every post of hashtagId in a single request, with no paging. It is used for the first
     * load, for refresh, after a comment and by the endless listener on hashtag screens.
     */
    private fun getHashtagDetailApi() {

        val map = LinkedHashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["HashTagId"] = hashtagId!!

        val call: Call<ResponseBody> = ApiClient.getClient()!!.create(APIInterface::class.java).getHashtagDetailAll(map)

        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // Every callback hides the shimmer and stops the refresh spinner, so the screen
                // never stays in a loading state after an answer.
                shimmer_recycler_view.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                if (status) {

                    // Stays null when "Data" or "hashtag_list" is missing, because the
                    // JSONException below is swallowed. The screen then shows the empty message.
                    var hashtagDetailBean: HashtagDetailBean? = null

                    try {

                        val jsonObject = JSONObject(fullResponse)
                        val jsonData = jsonObject.getJSONObject("Data")
                        // "hashtag_list" is read as a raw JSON string and handed to Gson, which
                        // maps it onto HashtagDetailBean.
                        val jsonHashtag = jsonData.getString("hashtag_list")

                        val gson = GsonBuilder().create()
                        hashtagDetailBean = gson.fromJson(jsonHashtag, HashtagDetailBean::class.java)

                    } catch (e: JSONException) {
                    }

                    // A non-empty mediaList replaces the rows. An empty or missing bean shows
                    // txtMessage and hides the recycler instead.
                    if (hashtagDetailBean != null && hashtagDetailBean.mediaList!!.size > 0) {

                        // The rows are cleared only when new data is present, so an empty answer
                        // keeps the old rows in memory behind the hidden recycler.
                        allPublicPostList!!.clear()

                        txtMessage.visibility = View.GONE
                        recyclerGallery.visibility = View.VISIBLE

                        allPublicPostList!!.addAll(hashtagDetailBean.mediaList!!)
                        singleMediaListAdapter.notifyDataSetChanged()


                        // This also runs on refresh and after a comment, so each reload jumps back
                        // to selectedPos. For example, with 5 rows and selectedPos 5 the check
                        // still passes.
                        if (selectedPos <= allPublicPostList!!.size)
                            recyclerGallery.layoutManager!!.scrollToPosition(selectedPos)

                    } else {
                        txtMessage.visibility = View.VISIBLE
                        recyclerGallery.visibility = View.GONE
                    }
                }
            }

            override fun onResponseError(message: String) {
                shimmer_recycler_view.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                shimmer_recycler_view.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    shimmer_recycler_view.hideShimmerAdapter()
                    // This path shows a toast and leaves txtMessage unchanged, unlike the Recent
                    // loader.
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exception: String) {
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false

                shimmer_recycler_view.hideShimmerAdapter()

                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                // A slow connection only produces a warning; the request continues.
                if (!isInternetFast) showToast(getString(R.string.internetIsSlow))
            }
        })
    }

    /**
     * Fetches one page of the public feed, with the page number sent as text. For example, page 3
     * sends Page "3".
     */
    private fun getPublicPostAPI(page: Int) {
        val map = LinkedHashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["Page"] = "" + page
        val call: Call<ResponseBody> = ApiClient.getClient()!!.create(APIInterface::class.java).publicPostList(map)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                shimmer_recycler_view.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                if (status) {

                    // Page 1 replaces the rows and later pages append to them, so refreshing never
                    // duplicates posts.
                    if (page == 1) allPublicPostList!!.clear()
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // "Data" is taken as a raw string and parsed by Gson into
                        // GalleryPublicPostList, whose hashtagList holds the posts for this page.
                        val jsonData = jsonObject.getString("Data")
                        galleryPublicPostList = GsonBuilder().create().fromJson(jsonData, GalleryPublicPostList::class.java)
                    } catch (e: JSONException) {
                    }

                    // A page with posts is appended. For example, a second page of 10 posts after
                    // a first page of 10 gives 20 rows and one notify for the whole list.
                    if (galleryPublicPostList!!.hashtagList!!.size > 0) {
                        txtMessage.visibility = View.GONE
                        recyclerGallery.visibility = View.VISIBLE

                        allPublicPostList!!.addAll(galleryPublicPostList!!.hashtagList!!)

                        singleMediaListAdapter.notifyDataSetChanged()

                        // The first page scrolls to selectedPos as long as it is within the list
                        // size plus one.
                        if (page == 1 && selectedPos <= allPublicPostList!!.size) recyclerGallery.layoutManager!!.scrollToPosition(selectedPos)

                    } else {
                        // An empty page ends paging. The empty message appears only when page 1 is
                        // empty; on later pages the rows already shown stay visible.
                        isLoadMore = false
                        if (page == 1) {
                            txtMessage.visibility = View.VISIBLE
                            recyclerGallery.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onResponseError(message: String) {
                shimmer_recycler_view.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                shimmer_recycler_view.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    shimmer_recycler_view.hideShimmerAdapter()

                    // Without a connection the message goes into txtMessage rather than a toast,
                    // and the recycler's visibility is left as it was.
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = getString(R.string.noInternetConnection)
                }

            }

            override fun onException(exception: String) {
                shimmer_recycler_view.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) showToast(getString(R.string.internetIsSlow))
            }

        })
    }

    override fun setUIData() {
        super.setUIData()
        // The header shows a fixed string for Recent and hashtagName otherwise. hashtagName is
        // null unless the type is "Hashtag".
        if (postType == "Recent")
            txtHeader.setText(R.string.recent_post)
        else
            txtHeader.text = hashtagName

        userImage?.apply {
            // The current user's avatar beside the comment bar is built from the stored profile
            // image, display name and id.
            AppUtils.loadUserImageCircleWithName(
                this@SingleMediaPostListActivity, this,
                PreferenceManager.getStringPreference(this@SingleMediaPostListActivity, "userProfileImage"),
                PreferenceManager.getStringPreference(this@SingleMediaPostListActivity, "displayName"),
                PreferenceManager.getIntPreference(this@SingleMediaPostListActivity, "userID"), 0, 0)
        }

    }

    /**
     * isSaved is the post's state before the tap: it sends IsSave "2" when the post is currently
     * saved and "1" otherwise. onSavePost flips the bean itself after this call.
     */
    private fun savePostAPI(galleryId: String, isSaved: Boolean) {
        val map = LinkedHashMap<String, String>()
        map["GalleryId"] = galleryId
        if (isSaved) map["IsSave"] = "2" else map["IsSave"] = "1"

        // The progress spinner stays up until one of the callbacks below hides it; the
        // slow-connection callback leaves it visible.
        progress.visibility = View.VISIBLE
        SaveGalleryPostRequestAPI.saveGalleryPost(this, map, object : StringRequestHandler() {
            // Status and body are ignored on success, because the bean was already toggled by the
            // caller.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress.visibility = View.GONE

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                progress.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onException(exception: String) {
                progress.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress.visibility = View.GONE
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) showToast(getString(R.string.internetIsSlow))
            }

        })
    }

    /**
     * isArchive is the state before the tap: it sends Status "2" when the post is currently
     * archived and "1" otherwise. onArchivePost removes the row itself.
     */
    private fun archivePostAPI(galleryId: String, isArchive: Boolean) {
        val map = LinkedHashMap<String, String>()
        map["GalleryId"] = galleryId
        if (isArchive) map["Status"] = "2" else map["Status"] = "1"

        progress.visibility = View.VISIBLE

        ArchiveGalleryPostRequestAPI.archiveGalleryPost(this, map, object : StringRequestHandler() {
            // The success reply is not inspected, because the row is already gone from the list.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress.visibility = View.GONE

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                progress.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onException(exception: String) {
                progress.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress.visibility = View.GONE
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) showToast(getString(R.string.internetIsSlow))
            }

        })
    }

    /**
     * Asks before deleting. Only Yes sends the request, and the row is removed later, in the
     * request's success callback.
     */
    private fun confirmationDialogue(galleryId: String, position: Int) {
        AlertHelper.showAlertDialogOKCancel(
            this, resources.getString(R.string.delete_gallery_title), resources.getString(R.string.remove_gallery_confirmation),
            true, true, "Yes", "No", object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    // The row is looked up when Yes is tapped, using the position captured when
                    // the dialog opened.
                    val mediaId = allPublicPostList!![position].mediaId.toString()
                    galleryPostLikeDislikeAndDeleteApi(galleryId, mediaId, -1, position)
                }

                override fun onNegative() {
                }

            }
        )
    }

    /**
     * Keeps the gallery id for clickEvent, then opens the contact picker.
     */
    private fun selectContactDialog(galleryId: String) {
        selectedGalleryId = galleryId

        val dialog = ContactDialog(this@SingleMediaPostListActivity)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // The dialog cannot be dismissed by back or an outside tap, so only its own controls close
        // it.
        dialog.setCancelable(false)
        dialog.setCallback(clickEvent)
        dialog.show()
    }

    /**
     * Sends one gallery share message per chosen contact, built from the row at selectedMediaPos
     * and the id in selectedGalleryId. That id must be numeric, because it goes through toInt().
     */
    var clickEvent: ContactDialog.ClickEvent = object : ContactDialog.ClickEvent {

        override fun onContactClick(list: List<ChatMemberBean>) {

            // An empty selection sends nothing. Duplicate contacts each receive a separate
            // message.
            for (i in list!!.indices) {
                val ejjaberType = list[i].contactType
                val title = list[i].userDisplayName
                val image = list[i].userImage
                val mTo = list[i].ejjaberUserName
                val toUserId = list[i].userId

                // image!! requires every selected contact to carry a userImage.
                ShareMedia(
                    this@SingleMediaPostListActivity,
                    myUserId,
                    ChatMimeType.GALLERY,
                    title, image!!, toUserId
                ).shareGallery(
                    allPublicPostList!![selectedMediaPos].gallery_List!!.userName,
                    allPublicPostList!![selectedMediaPos].gallery_List!!.profileImage,
                    selectedGalleryId!!.toInt(), allPublicPostList!![selectedMediaPos].mediaUrl,
                    allPublicPostList!![selectedMediaPos].gallery_List!!.caption,
                    ejjaberType, toUserId, mTo
                )

            }

        }
    }


    /**
     * Row actions reported by SingleMediaListAdapter. Every position is an index into
     * allPublicPostList.
     */
    var mediaCallBack: SingleMediaListAdapter.SingleMediaCallBack = object : SingleMediaListAdapter.SingleMediaCallBack {
        override fun onMenuClick(position: Int) {

            // The owner check compares the post's userId with the stored userID. Its result goes
            // to the option dialog together with the archive flag.
            val isArchive = allPublicPostList!![position].gallery_List!!.isArchive
            val userId = allPublicPostList!![position].gallery_List!!.userId
            val isMyGallery = PreferenceManager.getIntPreference(this@SingleMediaPostListActivity, "userID") == userId

            val dialog = GalleryOptionDialog(this@SingleMediaPostListActivity, position)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setGalleryCallback(galleryCallBack, isMyGallery)
            dialog.setGalleryArchive(isArchive)
            dialog.setCancelable(true)
            dialog.show()
        }

        // Toggles the like before the request returns. For example, an unliked post with likeCount
        // 4 becomes liked with 5 and sends status 1, while a liked or extreme-liked post with 4
        // drops to 3 and sends status 2.
        override fun onLikeUnlikeClick(position: Int) {

            val galleryId = allPublicPostList!![position].gallery_List!!.galleryId.toString()
            val isLike = allPublicPostList!![position].gallery_List!!.isLike
            val isExtreme = allPublicPostList!![position].gallery_List!!.isExtremeLike

            // 1 likes the post, 2 removes any like
            val likeStatus = if (!isLike && !isExtreme) "1" else "2"

            // Removing clears both flags, so one tap also takes back an extreme like.
            if (likeStatus == "2") {
                allPublicPostList!![position].gallery_List!!.isExtremeLike = false
                allPublicPostList!![position].gallery_List!!.isLike = false
            } else {
                allPublicPostList!![position].gallery_List!!.isLike = likeStatus == "1"
            }

            val userID = PreferenceManager.getIntPreference(this@SingleMediaPostListActivity, "userID")
            val likeCount = allPublicPostList!![position].gallery_List!!.likeCount
            if (likeStatus == "1") {
                allPublicPostList!![position].gallery_List!!.likeCount = likeCount + 1
            } else {
                // Only the first likeDetails entry for the current user is removed. The break
                // stops the index loop right after removeAt shrinks the list.
                if (allPublicPostList!![position].gallery_List!!.likeDetails?.size!! > 0)
                    for (i in allPublicPostList!![position].gallery_List!!.likeDetails?.indices!!) {
                        if ((allPublicPostList!![position].gallery_List!!.likeDetails?.get(i)!!.userId == userID!!)) {
                            allPublicPostList!![position].gallery_List!!.likeDetails?.removeAt(i)
                            break
                        }
                    }

                allPublicPostList!![position].gallery_List!!.likeCount = likeCount - 1
            }
            // Every row is redrawn, not only the one that changed.
            singleMediaListAdapter.notifyDataSetChanged()
            val mediaId = allPublicPostList!![position].mediaId.toString()
            // If a request for this gallery is still in flight, this call returns at once and the
            // local change above stays without a request.
            galleryPostLikeDislikeAndDeleteApi(galleryId, mediaId, likeStatus.toInt(), position)

        }

        override fun onUserNameClick(theWord: String) {
            // The adapter passes the bare word, so "@" is added back before the username lookup.
            getUserIdApi("@$theWord")
        }

        override fun onHasgtagClick(theWord: String) {
            // The "#" is added back so the lookup receives the tag as typed.
            getHashtagIdApi("#$theWord")
        }

        // Opens the comment list in "view" mode with the row bean attached. The screen's result
        // comes back through onActivityResult under REQ_GALLERY_COMMENT.
        override fun onComment(position: Int) {

            // The current hashtagId is stamped on the bean so the comment screen can send it back.
            // It is only set when an id is present.
            hashtagId?.let { allPublicPostList!![position].hashTagId = it }
            // This is the same object that sits in the list, so the hashtagId stamped above
            // travels with it.
            val bean = allPublicPostList!![position]

            val userId = allPublicPostList!![position].gallery_List!!.userId
            val galleryId = allPublicPostList!![position].gallery_List!!.galleryId
            val caption = allPublicPostList!![position].gallery_List!!.caption
            val profileImage = allPublicPostList!![position].gallery_List!!.profileImage
            val userName = allPublicPostList!![position].gallery_List!!.userName

            val intent = Intent(this@SingleMediaPostListActivity, GalleryCommentListActivity::class.java)
            intent.putExtra("Comment Activity", "view")
            intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
            intent.putExtra("isFriendGallery", true)
            intent.putExtra("UserId", userId)
            intent.putExtra("GalleryId", galleryId)
            intent.putExtra("Caption", caption)
            intent.putExtra("ProfileImage", profileImage)
            intent.putExtra("UserName", userName)
            intent.putExtra("publicPostBean", bean as Serializable)
            intent.putExtra("selectedPosition", position)
            intent.putExtra("Post Type", postType)

            startActivityForResult(intent, Constant.REQ_GALLERY_COMMENT)
        }

        // Same as onComment, but it opens in "comment" mode and also sends the bean under "array".
        // That is the key onActivityResult reads when the bean comes back.
        override fun onWriteComment(position: Int) {
            hashtagId?.let { allPublicPostList!![position].hashTagId = it }
            val bean = allPublicPostList!![position]

            val userId = allPublicPostList!![position].gallery_List!!.userId
            val galleryId = allPublicPostList!![position].gallery_List!!.galleryId
            val caption = allPublicPostList!![position].gallery_List!!.caption
            val profileImage = allPublicPostList!![position].gallery_List!!.profileImage
            val userName = allPublicPostList!![position].gallery_List!!.userName

            val intent = Intent(this@SingleMediaPostListActivity, GalleryCommentListActivity::class.java)
            intent.putExtra("Comment Activity", "comment")
            intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
            intent.putExtra("isFriendGallery", true)
            intent.putExtra("UserId", userId)
            intent.putExtra("GalleryId", galleryId)
            intent.putExtra("Caption", caption)
            intent.putExtra("ProfileImage", profileImage)
            intent.putExtra("UserName", userName)
            intent.putExtra("publicPostBean", bean as Serializable)
            intent.putExtra("array", allPublicPostList!![position] as Serializable)
            intent.putExtra("selectedPosition", position)
            intent.putExtra("Post Type", postType)

            startActivityForResult(intent, Constant.REQ_GALLERY_COMMENT)
        }


        // Opens the inline comment bar with the keyboard up and remembers the row. onClick posts
        // to that row when txtPost is tapped.
        override fun onCommentPost(position: Int) {
            commentLay.visibility = View.VISIBLE
            editComment.requestFocus()
            AppUtils.showSoftKeyboard(this@SingleMediaPostListActivity, editComment)
            commentPosition = position
        }

        // The position is checked against the list size, and only a post without an extreme like
        // reacts. With isLike true and likeCount 7 the count stays 7; with isLike false it becomes
        // 8. A second double tap does nothing.
        override fun onDoubleTap(position: Int) {
            if (position < allPublicPostList!!.size) {
                val galleryId = allPublicPostList!![position].gallery_List!!.galleryId.toString()

                val isExtremeLike = allPublicPostList!![position].gallery_List!!.isExtremeLike
                // The empty string is chosen only when the post is already extreme-liked, and that
                // branch never reaches toInt(). The value sent is therefore always 3.
                val likeStatus = if (!isExtremeLike) "3" else ""

                if (isExtremeLike == false) {
                    allPublicPostList!![position].gallery_List!!.isExtremeLike = true
                    if (allPublicPostList!![position].gallery_List!!.isLike == false) {
                        val likeCount = allPublicPostList!![position].gallery_List!!.likeCount
                        allPublicPostList!![position].gallery_List!!.likeCount = likeCount + 1
                    }

                    // Only this row is redrawn.
                    singleMediaListAdapter.notifyItemChanged(position)
                    val mediaId = allPublicPostList!![position].mediaId.toString()
                    galleryPostLikeDislikeAndDeleteApi(galleryId, mediaId, likeStatus.toInt(), position)
                }
            }

        }

        // The row is remembered before the contact dialog opens, because clickEvent reads it
        // later.
        override fun onPostSend(position: Int) {
            val galleryId = allPublicPostList!![position].gallery_List!!.galleryId.toString()
            selectedMediaPos = position
            selectContactDialog(galleryId)
        }

        override fun onSavePost(position: Int) {
            val galleryId = allPublicPostList!![position].gallery_List!!.galleryId.toString()
            // isSave!! requires the flag to be set. Its old value goes to the request, and then
            // the bean is flipped locally.
            val isSave = allPublicPostList!![position].gallery_List!!.isSave!!
            savePostAPI(galleryId, isSave)

            allPublicPostList!![position].gallery_List!!.isSave = !isSave

            singleMediaListAdapter.notifyDataSetChanged()
        }

        // Opens the list of users who liked this gallery.
        override fun onLikeTextClick(position: Int) {
            val galleryId = allPublicPostList!![position].gallery_List!!.galleryId.toString()

            val intent = Intent(this@SingleMediaPostListActivity, GalleryPostLikeListActivity::class.java)
            intent.putExtra("GalleryId", galleryId)
            intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
            startActivity(intent)

        }

        // The profile opens as a friend's profile unless the post belongs to the stored userID.
        // The id is passed as text.
        override fun onViewProfile(position: Int) {
            val userId = allPublicPostList!![position].gallery_List!!.userId
            val isFriendProfile = userId != PreferenceManager.getIntPreference(this@SingleMediaPostListActivity, "userID")

            val intent = Intent(this@SingleMediaPostListActivity, UserProfileActivity::class.java)
            intent.putExtra("UserID", "" + userId!!.toString())
            intent.putExtra("isFriendProfile", isFriendProfile)
            startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
        }

    }

    /**
     * Actions chosen in GalleryOptionDialog, each addressed by the row position the dialog was
     * created with.
     */
    var galleryCallBack: GalleryOptionDialog.GalleryCallBack = object : GalleryOptionDialog.GalleryCallBack {
        // Copies the row's media fields into one AlbumDetailBean, which is sent as "array", and
        // one MediaListBean. The MediaListBean is appended to gallery_List.mediaList before that
        // object is sent as "galleryItem".
        override fun onEditPost(position: Int) {

            val array = arrayListOf<AlbumDetailBean>()
            val albumDetailBean = AlbumDetailBean()
            albumDetailBean.mediaId = allPublicPostList!![position].mediaId
            albumDetailBean.mediaType = allPublicPostList!![position].mediaType
            albumDetailBean.height = allPublicPostList!![position].mediaHeight
            albumDetailBean.colorCode = allPublicPostList!![position].colorCode
            albumDetailBean.imageUrl = allPublicPostList!![position].mediaUrl
            albumDetailBean.thumbnail = allPublicPostList!![position].mediaThumbnail
            albumDetailBean.width = allPublicPostList!![position].mediaWidth
            albumDetailBean.tagToBeTaggeds = allPublicPostList!![position].taggedUser

            val mediaListBean = MediaListBean()
            mediaListBean.mediaId = allPublicPostList!![position].mediaId
            mediaListBean.mediaType = allPublicPostList!![position].mediaType
            mediaListBean.mediaHeight = allPublicPostList!![position].mediaHeight
            mediaListBean.colorCode = allPublicPostList!![position].colorCode
            mediaListBean.mediaUrl = allPublicPostList!![position].mediaUrl
            mediaListBean.mediaThumbnail = allPublicPostList!![position].mediaThumbnail
            mediaListBean.mediaWidth = allPublicPostList!![position].mediaWidth
            mediaListBean.taggedUser = allPublicPostList!![position].taggedUser

            array.add(albumDetailBean)

            val mediaItem = arrayListOf<MediaListBean>()
            mediaItem.add(mediaListBean)

            allPublicPostList!![position].gallery_List!!.mediaList!!.addAll(mediaItem)

            editPosition = position

            val intent = Intent(this@SingleMediaPostListActivity, GalleryPostActivity::class.java)
            intent.putExtra("AlbumMode", GalleryPostActivity.POST_EDIT)
            intent.putExtra("array", array as Serializable)
            intent.putExtra("MediaType", allPublicPostList!![position].mediaType)
            intent.putExtra("GalleryId", allPublicPostList!![position].gallery_List!!.galleryId)
            intent.putExtra("Caption", "" + allPublicPostList!![position].gallery_List!!.caption)
            intent.putExtra("galleryType", allPublicPostList!![position].gallery_List!!.galleryType)
            intent.putExtra("galleryItem", allPublicPostList!![position].gallery_List as Serializable?)
            startActivityForResult(intent, Constant.REQUEST_EDIT_GALLERY)
        }

        // The row is removed locally at once, while the request is still running. This differs
        // from delete, which waits for server success.
        override fun onArchivePost(position: Int) {
            val galleryId = allPublicPostList!![position].gallery_List!!.galleryId.toString()
            val isArchive = allPublicPostList!![position].gallery_List!!.isArchive

            archivePostAPI(galleryId, isArchive)
            allPublicPostList!!.removeAt(position)
            singleMediaListAdapter.notifyDataSetChanged()
            // When the last row goes, the message switches to "no records found", but the
            // now-empty recycler keeps its visibility.
            if (allPublicPostList!!.size <= 0) {
                txtMessage.visibility = View.VISIBLE
                txtMessage.text = resources.getString(R.string.noRecordsFound)
            }

        }

        // Deletion goes through the confirmation dialog first.
        override fun onDeletePost(position: Int) {
            val galleryId = allPublicPostList!![position].gallery_List!!.galleryId.toString()
            confirmationDialogue(galleryId, position)
        }

        // The report dialog receives only the gallery id and handles the rest itself.
        override fun onReportPost(position: Int) {
            val galleryId = allPublicPostList!![position].gallery_List!!.galleryId.toString()

            val dialog = ReportGalleryDialog(this@SingleMediaPostListActivity, galleryId)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(true)
            dialog.show()

        }

    }

    // likeStatus: 1 like, 2 unlike, 3 extreme like; -1 deletes the post instead
    private fun galleryPostLikeDislikeAndDeleteApi(galleryId: String, mediaId: String, likeStatus: Int, position: Int) {

        // One request per gallery id at a time, so a second tap while one is pending is dropped.
        // Success, response error, failure, exception and no connection all release the id; a
        // slow-connection notice does not.
        if (likeList.contains(galleryId)) return
        likeList.add(galleryId)

        val map = LinkedHashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["GalleryId"] = galleryId
        map["HashtagPostId"] = mediaId
        // HashtagId is sent only when hashtagId holds text, which happens on hashtag screens.
        if (AppUtils.isStrNotNull(hashtagId)) map["HashtagId"] = "" + hashtagId

        val call: Call<ResponseBody>
        // -1 goes to the delete endpoint without a Status field; every other value goes to the
        // like endpoint with Status set to that number.
        if (likeStatus == -1)
            call = ApiClient.getClient()!!.create(APIInterface::class.java).galleryPostDelete(map)
        else {
            map["Status"] = "" + likeStatus
            call = ApiClient.getClient()!!.create(APIInterface::class.java).galleryPostLikeDislike(map)
        }

        // The access token is filtered out before the parameters are logged.
        Logger.e(TAG, "gallery post like dislike hashmap:: ${map.filterKeys { it != "AccessToken" }}")
        progress.visibility = View.VISIBLE
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                likeList.remove(galleryId)
                progress.visibility = View.GONE
                if (status) {
                    // The row removed is the position captured when the request started. If rows
                    // shifted in the meantime, a different post can be removed.
                    if (likeStatus == -1) {
                        allPublicPostList!!.removeAt(position)
                        if (allPublicPostList!!.size > 0) {
                            txtMessage.visibility = View.GONE
                            recyclerGallery.visibility = View.VISIBLE
                        } else {
                            txtMessage.visibility = View.VISIBLE
                            recyclerGallery.visibility = View.GONE
                        }
                    }

                    // For likes the bean was already changed before the call, so success only
                    // redraws the list.
                    singleMediaListAdapter.notifyDataSetChanged()
                }
            }

            override fun onResponseError(message: String) {
                likeList.remove(galleryId)
                progress.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                likeList.remove(galleryId)
                progress.visibility = View.GONE
            }

            override fun onException(exception: String) {
                likeList.remove(galleryId)
                progress.visibility = View.GONE
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    likeList.remove(galleryId)
                    progress.visibility = View.GONE
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) showToast(getString(R.string.internetIsSlow))
            }
        })
    }


    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            R.id.back_btn -> back()
            R.id.txtPost -> {
                val commentMsg = editComment.text.toString()
                // A post needs non-empty text and a row chosen through onCommentPost.
                if (AppUtils.isStrNotNull(commentMsg) && commentPosition != -1) {
                    postComment(commentMsg, allPublicPostList!![commentPosition].gallery_List!!.galleryId, commentPosition)
                    // The bar is cleared and hidden right away, while the comment request runs in
                    // the background.
                    hideSoftKeyBoard(editComment, this)
                    editComment.setText("")
                    editComment.clearFocus()
                    commentLay.visibility = View.GONE

                }
            }
        }

    }


    // API Calling..
    private fun postComment(commentMsg: String, galleryId: Int, position: Int) {

        // Hashtags and mentions are pulled from the text into comma-joined fields. For example,
        // "nice #sun @ann #sea" adds HashTag "#sun,#sea" and MentionUser "@ann".
        val map = HashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["CommentMsg"] = commentMsg
        map["GalleryId"] = "" + galleryId
        if (AppUtils.isStrNotNull(commentMsg)) {
            val commaHashtag = getCommaHashtag(commentMsg).toString()
            if (AppUtils.isStrNotNull("" + commaHashtag)) map["HashTag"] = "" + commaHashtag
        }
        if (AppUtils.isStrNotNull(commentMsg)) {
            val commaUserName = getCommaUserName(commentMsg).toString()
            if (AppUtils.isStrNotNull("" + commaUserName)) map["MentionUser"] = "" + commaUserName
        }

        val call: Call<ResponseBody> = ApiClient.getClient()!!.create(APIInterface::class.java).galleryPostComment(map)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                super.onSuccess(fullResponse, status, message)
                // On success the whole feed reloads from the start for both types, and the endless
                // listener is reinstalled even on hashtag screens.
                if (status) {
                    commentPosition = -1
                    isLoadMore = true
                    pageNo = 1
                    if (postType == "Recent") {
                        getPublicPostAPI(pageNo)
                    } else {
                        getHashtagDetailApi()
                    }
                    lazyLoading()
                }
            }

            override fun onResponseError(message: String) {
                // These overrides only defer to the base handler, which adds no screen handling
                // here.
                super.onResponseError(message)
            }

            override fun onException(exception: String) {
                super.onException(exception)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                super.isInternetConnected(isInternetConnected)
            }

        })

    }

    /**
     * Collects every "#" followed by word characters (letters, digits, underscore), in order and
     * with repeats. For example, "#a-b #c #c" gives "#a,#c,#c". The builder stays empty when
     * nothing matches or the text fails isStrNotNull.
     */
    private fun getCommaHashtag(caption: String): StringBuilder {
        var sBuilder = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val pattern = Pattern.compile("(#\\w+)")
            val matcher = pattern.matcher(caption)

            while (matcher.find()) {
                sBuilder.append(matcher.group(1))
                sBuilder.append(",")
            }
            // The builder is rebuilt without the trailing comma.
            if (sBuilder.toString().endsWith(",")) {
                sBuilder = StringBuilder(sBuilder.substring(0, sBuilder.length - 1))
            }
            Logger.e(TAG, "final hashtag :: $sBuilder")
        }

        return sBuilder
    }

    private fun getCommaUserName(caption: String): StringBuilder {
        var sBuilder = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val pattern = Pattern.compile("(@\\w+)")
            val matcher = pattern.matcher(caption)

            while (matcher.find()) {
                sBuilder.append(matcher.group(1))
                sBuilder.append(",")
            }
            if (sBuilder.toString().endsWith(",")) {
                sBuilder = StringBuilder(sBuilder.substring(0, sBuilder.length - 1))
            }
            Logger.e(TAG, "final userName :: $sBuilder")
        }
        return sBuilder
    }

    /**
     * Looks up a user by username, with the "@" included, and opens that profile as a friend
     * profile whatever the id turns out to be.
     */
    private fun getUserIdApi(tag: String) {
        Logger.e(TAG, "user name :: $tag")

        val map: LinkedHashMap<String, String> = LinkedHashMap()
        map["FriendUsername"] = "" + tag

        Logger.d(TAG, "findUserIdFromUserName hashMap :: $map")

        GetUserIdFromNameAPI.callAPIUserId(this, map, object : StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val jsonData = jsonObject.getJSONObject("Data")
                        // optString gives an empty string when FriendId is absent, and the profile
                        // screen still opens with it.
                        val friendId = jsonData.optString("FriendId")

                        val intent = Intent(this@SingleMediaPostListActivity, UserProfileActivity::class.java)
                        intent.putExtra("UserID", "${friendId}")
                        intent.putExtra("isFriendProfile", true)
                        startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
                    } catch (e: JSONException) {
                    }
                } else {
                    // A false status means the name did not resolve, so only a toast is shown.
                    showToast(getString(R.string.user_not_found))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                showToast(getString(R.string.ADMIN_ERROR))

            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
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
     * Resolves a tag name, "#" included, to its details and opens HashTagDetailActivity. A false
     * status hides the progress spinner without any message.
     */
    private fun getHashtagIdApi(tagName: String) {

        val map = HashMap<String, String>()
        map["HashTag"] = "" + tagName
        map["Type"] = "2"

        progress.visibility = View.VISIBLE

        GetHashtagIdFromNameAPI.getHashtagId(this, map, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress.visibility = View.GONE
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val jsonData = jsonObject.getJSONObject("Data")
                        val hashtagJson = jsonData.getString("HashtagDetail")
                        // "HashtagDetail" is parsed by Gson into HashtagListBean, whose id, name,
                        // picture and post-count text fill the extras.
                        val hashtagBean = GsonBuilder().create().fromJson(hashtagJson, HashtagListBean::class.java)

                        val intent = Intent(this@SingleMediaPostListActivity, HashTagDetailActivity::class.java)
                        intent.putExtra("HashtagId", "" + hashtagBean.hashTagId)
                        intent.putExtra("HashtagName", hashtagBean.hashTagName)
                        intent.putExtra("HashtagUrl", hashtagBean.randomPicUrl)
                        intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
                        intent.putExtra("HashtagPost", hashtagBean.hashTagPostCountStr)
                        startActivity(intent)
                    } catch (e: JSONException) {
                    }

                }
            }

            override fun onResponseError(message: String) {
                progress.visibility = View.GONE
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress.visibility = View.GONE
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress.visibility = View.GONE
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exception: String) {
                progress.visibility = View.GONE
                showToast(getString(R.string.ADMIN_ERROR))

            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) showToast(getString(R.string.internetIsSlow))
            }

        })
    }

    /**
     * Applies an extreme like to the row at "Position" (default 0), with the same rules as
     * onDoubleTap. The position is not checked here, so it must be a valid index into
     * allPublicPostList.
     */
    var likePostReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val position = intent.getIntExtra("Position", 0)
            Logger.e(TAG, "position ::: $position")

            val galleryId = allPublicPostList!![position].gallery_List!!.galleryId.toString()
            Logger.e(TAG, "list size  ::: ${allPublicPostList!!.size}")
            Logger.e(TAG, "galleryId ::: $galleryId")

            val isExtremeLike = allPublicPostList!![position].gallery_List!!.isExtremeLike

            // As in onDoubleTap, the empty value is never passed to toInt(), so only status 3 is
            // ever sent.
            val likeStatus = if (!isExtremeLike) "3" else ""

            if (isExtremeLike == false) {
                allPublicPostList!![position].gallery_List!!.isExtremeLike = true
                if (allPublicPostList!![position].gallery_List!!.isLike == false) {
                    val likeCount = allPublicPostList!![position].gallery_List!!.likeCount
                    allPublicPostList!![position].gallery_List!!.likeCount = likeCount + 1
                }

                // Unlike onDoubleTap, the whole list is redrawn here.
                recyclerGallery.adapter!!.notifyDataSetChanged()
                val mediaId = allPublicPostList!![position].mediaId.toString()
                galleryPostLikeDislikeAndDeleteApi(galleryId, mediaId, likeStatus.toInt(), position)
            }
        }
    }

    /**
     * Returns the last Recent page under "SingleMediaArray" with RESULT_OK, then finishes. On a
     * hashtag screen the extra is null.
     */
    private fun back() {
        val intent = Intent()
        intent.putExtra("SingleMediaArray", galleryPublicPostList as Serializable?)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        // back() sets the result before the default back handling runs.
        back()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Unregisters the receiver that initUIView registered, so broadcasts stop reaching this
        // finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(likePostReceiver)
        super.onDestroy()
    }
}
