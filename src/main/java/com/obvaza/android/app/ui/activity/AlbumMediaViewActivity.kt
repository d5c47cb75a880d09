/*
 * Shows an album's media one item per page in a ViewPager and lets the user share or delete the
 * item on screen. onCreate binds the views and click handlers, then reads the intent extras, which
 * set the title and button visibility and start loading page 1 of the album. Each successful load
 * parses the items, appends them to arrayAlbumDetailList, asks for the next page until one comes
 * back empty, and rebuilds the adapter at currentPosition. Deleting goes through a confirmation
 * dialog and a delete request, then moves the pager; coming back from another activity reloads
 * from page 1.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.CommentBean
import com.obvaza.android.app.modal.LikeDetailBean
import com.obvaza.android.app.ui.adapter.AlbumMediaViewPageAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

@Suppress("DEPRECATION")
class AlbumMediaViewActivity : ParentActivity() {


    companion object {
        /**
         * Log tag used when both requests log their parameters.
         */
        private val TAG = AlbumMediaViewActivity::class.java.simpleName
    }

    // MARK: - Variable(s) Declaration
    private var txTitle: TextView? = null
    private var imgBack: ImageView? = null
    private var imgShare: ImageView? = null
    private var imgDelete: ImageView? = null
    private var viewpager: ViewPager? = null
    private var albumId: String? = null
    /**
     * Index of the page on screen. It is set from the "Position" extra, by swipes, and by reading
     * the pager on each click, and the pager is moved back to it after every load, so it is the
     * page restored when the adapter is rebuilt.
     */
    var currentPosition = 0
    /**
     * When true, the delete button is hidden, so only share is offered.
     */
    private var IS_FRIEND_ALBUM: Boolean = false
    /**
     * The share button shows only when this equals "1", ignoring case; null or any other value
     * hides it.
     */
    private var albumMode: String? = null
    private var albumName: String? = null
    /**
     * Image id stored by the delete click and read later when the delete request is built, after
     * the dialog is confirmed.
     */
    private var mediaId: String? = null
    private lateinit var pageAdapter: AlbumMediaViewPageAdapter
    /**
     * All items loaded so far across pages, in the order the server sends them. Only a page-1
     * response clears it, and each new adapter is given this same list.
     */
    private var arrayAlbumDetailList: ArrayList<AlbumDetailBean> = ArrayList()
    private var albumUserDetail: String? = null

    /**
     * Page to ask for next; lazyLoading pre-increments it and onActivityResult resets it to 1.
     */
    private var pageNo: Int = 1
    /**
     * Reflects whether the last page returned items. For example, page 1 with 10 items sets it
     * true and page 2 is requested; an empty page 2 sets it false and no page 3 is asked for.
     */
    private var isLoadMore = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_media_view)
        // Views must be bound before listeners are set and before getIntentData touches them,
        // since both use !! on the view fields and would throw on null.
        initUIView()
        registerForClickEvent()
        getIntentData()
    }

    override fun initUIView() {
        super.initUIView()
        imgBack = findViewById(R.id.imgBack)
        txTitle = findViewById(R.id.txTitle)
        viewpager = findViewById(R.id.viewpager)
        imgShare = findViewById(R.id.imgShare)
        imgDelete = findViewById(R.id.imgDelete)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack!!.setOnClickListener(this)
        imgShare!!.setOnClickListener(this)
        imgDelete!!.setOnClickListener(this)

        // Keeps currentPosition in step with swipes; the other two callbacks do nothing.
        viewpager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageSelected(i: Int) {
                this@AlbumMediaViewActivity.currentPosition = i
            }

            override fun onPageScrollStateChanged(i: Int) {

            }

        })
    }

    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {

            R.id.imgBack -> back()
            R.id.imgShare -> {
                // Re-reads the pager's item and ignores the tap when it falls outside the list,
                // for example before any page has loaded.
                currentPosition = viewpager!!.currentItem
                if (currentPosition !in arrayAlbumDetailList.indices) return
                val imageUrl = arrayAlbumDetailList[currentPosition].imageUrl
                // The fixed text is joined with the app's share string and sent with the current
                // item's image URL.
                val shareContent = "Look at the shared Album created with PM APP!" + getString(R.string.share_app_content)
                AppUtils.shareAndDownloadMedia(this@AlbumMediaViewActivity, imageUrl, shareContent)
            }
            R.id.imgDelete -> {
                currentPosition = viewpager!!.currentItem
                if (currentPosition !in arrayAlbumDetailList.indices) return
                // Only remembers which image to delete; the request is sent after the user
                // confirms in the dialog.
                mediaId = arrayAlbumDetailList[currentPosition].imageId
                getDeleteConfirmation()
            }
        }

    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Always returns RESULT_OK with an empty intent. Both the back arrow and the system back key
     * end here, so the caller gets RESULT_OK however the screen is left.
     */
    private fun back() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Needs intent extras, because a missing bundle throws on the first read. A missing "Position"
     * reads as 0 and a missing "IsFriendAlbum" as false. The first load uses pageNo, which is
     * still 1 here.
     */
    fun getIntentData() {
        val intent = intent
        val bundle = intent.extras

        albumId = bundle!!.getString("AlbumId")
        currentPosition = bundle.getInt("Position")

        IS_FRIEND_ALBUM = bundle.getBoolean("IsFriendAlbum")
        albumMode = bundle.getString("AlbumMode")

        albumName = bundle.getString("AlbumName")

        txTitle?.let {
            it.text = albumName
        }


        if (IS_FRIEND_ALBUM) {
            imgDelete!!.visibility = View.GONE
        } else {
            imgDelete!!.visibility = View.VISIBLE
        }

        // The nullable equals extension returns false for a null albumMode, so the share button is
        // then hidden.
        imgShare!!.visibility = if (albumMode.equals("1", true)) View.VISIBLE else View.GONE

        getAlbumDetailListApi(pageNo)
    }

    /**
     * Shows a DELETE/CANCEL dialog; only DELETE sends the request, and CANCEL does nothing.
     */
    private fun getDeleteConfirmation() {
        AlertHelper.showAlertDialogOKCancel(this@AlbumMediaViewActivity, getString(R.string.delete_album),
                getString(R.string.delete_album_img), true, true, "DELETE", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                callDeleteAlbumMediaApi()
            }

            override fun onNegative() {}
        })
    }

    /**
     * Posts AccessToken, AlbumId and the stored ImageId. albumId comes from getIntentData and
     * mediaId from the delete click, and both must be set before this runs.
     */
    private fun callDeleteAlbumMediaApi() {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this@AlbumMediaViewActivity)
        hashMap["AlbumId"] = albumId!!
        hashMap["ImageId"] = mediaId!!


        // Logs the parameters with AccessToken removed, so the token is not written to the log.
        Logger.e(TAG, "delete Album Media hashmap :: ${hashMap.filterKeys { it != "AccessToken" }}")

        AppUtils.showProgress(this@AlbumMediaViewActivity)
        val service = ApiClient.getClient().create(APIInterface::class.java)
        val call = service.deleteAlbumMedia(hashMap)
        val retrofitHelper = RetrofitHelper(this@AlbumMediaViewActivity)

        retrofitHelper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // The server message is shown whether status is true or false; the list and pager
                // change only on true.
                showToast(message)
                AppUtils.hideProgressDialog()

                if (status) {
                    // After removal the pager goes from index 0 to 1, or otherwise one step back,
                    // for example from 3 to 2; the pre-increment or pre-decrement updates
                    // currentPosition to match.
                    pageAdapter.removeView(currentPosition)
                    if (currentPosition == 0) {
                        viewpager!!.currentItem = ++currentPosition
                    } else {
                        viewpager!!.currentItem = --currentPosition
                    }

                    // When nothing is left, the screen closes with RESULT_OK, the same way back()
                    // does.
                    if (arrayAlbumDetailList.isEmpty()) {
                        val intent = Intent()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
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
                // Only a lost connection hides the progress dialog. A slow connection just shows a
                // warning toast.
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
     * Loads one page of album items by posting AccessToken, AlbumId and the page number as text. A
     * progress dialog is shown for each request and hidden on success, error, failure or a lost
     * connection.
     */
    fun getAlbumDetailListApi(pageNumber: Int) {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this@AlbumMediaViewActivity)
        hashMap["AlbumId"] = albumId!!
        hashMap["Page"] = "" + pageNumber


        Logger.e(TAG, "AlbumDetail hashmap ::: ${hashMap.filterKeys { it != "AccessToken" }}")

        AppUtils.showProgress(this@AlbumMediaViewActivity)
        val service = ApiClient.getClient().create(APIInterface::class.java)
        val call = service.albumDetail(hashMap)
        RetrofitHelper(this@AlbumMediaViewActivity).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    try {
                        // Data.ImageUrls holds the items and Data.UserDtail the album creator.
                        // getJSONArray throws JSONException when ImageUrls is missing, which
                        // leaves the block before the list or the adapter changes.
                        val jsonObject = JSONObject(fullResponse).getJSONObject("Data")

                        val mAlbumDetailList = parseJSONObject(jsonObject.getJSONArray("ImageUrls"), jsonObject.optJSONObject("UserDtail"))

                        // Only page 1 clears, so a reload started by onActivityResult replaces the
                        // old items while later pages append to them.
                        if (pageNumber == 1)
                            arrayAlbumDetailList.clear()

                        if (mAlbumDetailList.size > 0) {
                            arrayAlbumDetailList.addAll(mAlbumDetailList)
                            isLoadMore = true
                        } else {
                            isLoadMore = false
                        }

                        // lazyLoading asks for the next page while isLoadMore is true, so pages
                        // keep loading one after another until one comes back empty. The adapter
                        // is replaced after every page, and the pager returns to currentPosition
                        // each time.
                        lazyLoading()
                        pageAdapter = AlbumMediaViewPageAdapter(this@AlbumMediaViewActivity, supportFragmentManager, arrayAlbumDetailList, Constant.ALBUM, albumId)
                        viewpager!!.adapter = pageAdapter
                        viewpager!!.currentItem = currentPosition

                    } catch (e: JSONException) {

                    }

                }
            }

            // Builds one AlbumDetailBean per ImageUrls entry, with isSelected false. The creator's
            // id, name and image come from userDetail and are copied onto every bean; when
            // userDetail is null they stay 0 and empty strings. Missing numbers read as 0, so a
            // missing ImageId becomes "0". Height and Width are read as whole numbers and stored
            // as floats.
            private fun parseJSONObject(lstAlbumArray: JSONArray?, userDetail: JSONObject?): ArrayList<AlbumDetailBean> {
                val lstAlbumDetailBeans = ArrayList<AlbumDetailBean>()
                var albumCreatorUserID = 0
                var albumCreatorName = ""
                var albumCreatorProfile = ""
                if (userDetail != null) {
                    albumCreatorUserID = userDetail.optInt("userId")
                    albumCreatorName = userDetail.optString("userName")
                    albumCreatorProfile = userDetail.optString("profileImage")
                }
                if (lstAlbumArray != null) {
                    val length = lstAlbumArray.length()

                    for (i in 0 until length) {
                        val albumDetailBean = AlbumDetailBean()
                        val jsonObject = lstAlbumArray.optJSONObject(i)
                        albumDetailBean.imageId = "" + jsonObject.optInt("ImageId")
                        albumDetailBean.imageUrl = jsonObject.optString("ImageUrl")
                        albumDetailBean.isSelected = false
                        albumDetailBean.mediaType = jsonObject.optString("MediaType")
                        albumDetailBean.thumbnail = jsonObject.optString("Thumbnail")
                        albumDetailBean.isLike = jsonObject.optBoolean("IsLike")
                        albumDetailBean.isExtremeLike = jsonObject.optBoolean("IsExtremeLike")
                        albumDetailBean.likeCount = jsonObject.optInt("LikeCount")
                        albumDetailBean.likeCountStr = jsonObject.optString("LikeCountStr")
                        albumDetailBean.commentCount = jsonObject.optInt("CommentCount")
                        albumDetailBean.isCover = jsonObject.optBoolean("IsCover")
                        albumDetailBean.commentCountStr = jsonObject.optString("CommentCountStr")
                        albumDetailBean.colorCode = jsonObject.optString("colorCode")
                        albumDetailBean.height = jsonObject.optInt("Height").toFloat()
                        albumDetailBean.width = jsonObject.optInt("Width").toFloat()
                        albumDetailBean.albumCreatorUserID = albumCreatorUserID
                        albumDetailBean.albumCreatorName = albumCreatorName
                        albumDetailBean.albumCreatorProfile = albumCreatorProfile
                        val likeDetailJsonArray = jsonObject.optJSONArray("LikeDetails") ?: JSONArray()
                        val likeDetailBeans = ArrayList<LikeDetailBean>()
                        // optJSONArray returns null when "LikeDetails" is missing, so an empty
                        // array is used in its place. The same holds for "CommentList"
                        // below.
                        for (j in 0 until likeDetailJsonArray.length()) {
                            val likeDetailJsonObject = likeDetailJsonArray.optJSONObject(j)
                            val likeDetailBean = LikeDetailBean()
                            likeDetailBean.profileImage = likeDetailJsonObject.optString("ProfileImage")
                            likeDetailBean.userName = likeDetailJsonObject.optString("UserName")
                            likeDetailBean.userId = likeDetailJsonObject.optInt("UserId")
                            likeDetailBeans.add(likeDetailBean)

                        }
                        albumDetailBean.likeDetailBeans = likeDetailBeans

                        // Each comment keeps its own totals, date text and like flag, read from
                        // the "Like" key.
                        val commentDetailJsonArray = jsonObject.optJSONArray("CommentList") ?: JSONArray()
                        val commentBeans = ArrayList<CommentBean>()
                        for (k in 0 until commentDetailJsonArray.length()) {
                            val commentDetailJsonObject = commentDetailJsonArray.optJSONObject(k)
                            val commentBean = CommentBean()
                            commentBean.profileImage = commentDetailJsonObject.optString("ProfileImage")
                            commentBean.userName = commentDetailJsonObject.optString("UserName")
                            commentBean.userId = commentDetailJsonObject.optInt("UserId")
                            commentBean.commentId = commentDetailJsonObject.optInt("CommentId")
                            commentBean.commentMsg = commentDetailJsonObject.optString("CommentMsg")
                            commentBean.totalCommentCount = commentDetailJsonObject.optInt("TotalCommentCount")
                            commentBean.totalCommentCountStr = commentDetailJsonObject.optString("TotalCommentCountStr")
                            commentBean.commentDateAndTime = commentDetailJsonObject.optString("CommentDateAndTime")
                            commentBean.isLike = commentDetailJsonObject.optBoolean("Like")
                            commentBeans.add(commentBean)

                        }
                        albumDetailBean.commentBeans = commentBeans

                        lstAlbumDetailBeans.add(albumDetailBean)
                    }
                }
                return lstAlbumDetailBeans
            }

            // Server errors and failed calls both show the same generic error message after hiding
            // the progress dialog.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // As with deleting, only a lost connection hides the progress dialog here; a slow
                // one only warns.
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
     * Increments pageNo, then requests that page, but only while the last page had items.
     */
    private fun lazyLoading() {
        if (isLoadMore) {
            getAlbumDetailListApi(++pageNo)
        }
    }

    /**
     * Shows a fixed toast and sends no request.
     */
    override fun callAPI() {
        showToast("we are here.....")
    }

    /**
     * Any return from another activity, whatever the request or result code, restarts loading at
     * page 1. The page-1 response then clears and refills the list and rebuilds the adapter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pageNo = 1
        getAlbumDetailListApi(pageNo)

    }

}
