/*
 * Shows the episodes of one season, chosen by category and season ids passed in the intent, and
 * loads them page by page from the server. Each response goes through parseJSONObject into
 * episodeBeanArrayList, the same list object the adapter renders. Adapter callbacks send list
 * positions back to this activity, which uses them to rename, delete, share or play an episode.
 * Renaming, returning from the add screen and finishing an upload all reset pageNo to 1 and reload
 * the list. The number of running uploads is kept in videoUploadCount and mirrored to the
 * "EpisodeUploadCount" preference, so a new instance of the screen can show the upload banner
 * again.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.modal.ImageArrayBean
import com.obvaza.android.app.modal.SeasonEpisodeBean
import com.obvaza.android.app.modal.SeasonEpisodeList
import com.obvaza.android.app.newdesign.ui.activity.EpisodeVideoViewActivity
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.newdesign.ui.dialog.UpdateEpisodeNameDialog
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.SeasonVideoListAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.DividerItemDecorator
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.FilePath
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.ColorUtil

import java.io.ByteArrayOutputStream
import java.util.Arrays
import java.util.Calendar

import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Acts as the click listener for the back and settings buttons through its onClick override. Its
 * UI setup runs through the initUIView, initObject, registerForClickEvent and setUIData overrides,
 * which onCreate calls in a fixed order.
 */
class SeasonVideoListActivity : ParentActivity() {

    private lateinit var txtViewer : TextView
    private lateinit var txtSeasonName : TextView
    private lateinit var recyclerVideoList : RecyclerView
    private lateinit var settingBtn : ImageView
    private lateinit var imgBack : ImageView
    private lateinit var shimmerRecycler : ShimmerRecyclerView
    private lateinit var txtMessage : TextView
    private lateinit var swipeToRefresh : SwipeRefreshLayout
    private lateinit var progressBottom : SpinKitView
    private lateinit var seasonListAdapter : SeasonVideoListAdapter
    private var episodeList: SeasonEpisodeList? = null
    /**
     * Banner that stays visible while videoUploadCount is above zero. setUIData and the upload
     * callbacks show or hide it.
     */
    lateinit var uploadLoaderLay: LinearLayout
    var categoryId : String? = null
    var seasonId : String? = null
    var seasonName : String? = null
    /**
     * Comma-separated PortalIds of the selected episodes. getVideoIds rebuilds it after every
     * non-empty page, and it is sent as PortalId to the add screen and to the upload request. It
     * stays empty until the first page with items arrives.
     */
    var videosId : String = ""
    var categoryName : String? = null
    /**
     * Taken from the "sessionType" extra. It is forwarded to the add screen and to the upload
     * notification config, and the upload notification config asserts it is non-null.
     */
    var mode : String?=null
    /**
     * Taken from the "category Mode" extra, whose key contains a space. initObject asserts it is
     * non-null, so the screen fails during creation without it.
     */
    var categoryMode : String? = null
    /**
     * The list the adapter reads. It is created once in initObject and only changed in place
     * (clear, addAll, removeAt), so the adapter keeps seeing the same object. Positions from
     * adapter callbacks index straight into it.
     */
    var episodeBeanArrayList : ArrayList<SeasonEpisodeBean>? =null
    /**
     * Controls whether scrolling to the end requests the next page. An empty page or a false
     * status sets it to false. A refresh, a successful rename or a non-empty page sets it back to
     * true.
     */
    private var isLoadMore = true
    /**
     * Page counter that starts at 1. The scroll listener increments it before each request, and
     * every full reload sets it back to 1.
     */
    var pageNo = 1
    var mUSerID: String? = null
    /**
     * Captures the activity instance when the field is initialized. Dialogs, preferences and API
     * helpers in this class all use it as their Context.
     */
    val context: Context = this
    private lateinit var txtUploadInfo: TextView
    /**
     * A new sheet instance is created on each permitted tap of the settings button.
     */
    private var bottomSheetFragment: BottomSheetChooseMediaOptionFragment? = null
    /**
     * Assigned only inside onUpload. Reading it before the first upload would throw, because it is
     * lateinit.
     */
    lateinit var request: MultipartUploadRequest
    /**
     * Number of episode uploads started and not yet completed. It goes up once before each request
     * is built and down once on completion, on completion while not observing, or when building
     * the request throws.
     */
    var videoUploadCount = 0
    /**
     * Map from PortalId to episode name. getVideoIds rebuilds it from the currently selected
     * episodes.
     */
    private var episodeJsonObject = JSONObject()
    val TAG : String = SeasonVideoListActivity::class.java.simpleName

    /**
     * initUIView runs before getIntentData because getIntentData changes settingBtn visibility.
     * getIntentData runs before initObject because the adapter needs categoryMode. setUIData comes
     * last because it starts the first request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_season_list)
        initUIView()
        getIntentData()
        initObject()
        registerForClickEvent()
        setUIData()
        // The shimmer placeholder stays up until the first-page response or an error callback
        // hides it.
        shimmerRecycler.visibility = View.VISIBLE
    }

    /**
     * The adapter gets the list object itself, so later changes to episodeBeanArrayList only need
     * a notify call to appear on screen.
     */
    override fun initObject() {
        episodeBeanArrayList = ArrayList()
        seasonListAdapter = SeasonVideoListAdapter(this, episodeBeanArrayList!!, seasonClick, categoryMode!!)
        recyclerVideoList.adapter = seasonListAdapter
    }

    override fun initUIView() {
        txtViewer = findViewById(R.id.txtBtn)
        txtSeasonName = findViewById(R.id.txtHeaderTitle)
        settingBtn = findViewById(R.id.settingBtn)
        imgBack = findViewById(R.id.backBtn)
        imgBack.setImageResource(R.drawable.nw_ic_back)
        shimmerRecycler = findViewById(R.id.shimmer_recycler_view)
        recyclerVideoList = findViewById(R.id.recyclerSeasonList)
        recyclerVideoList.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecorator(ContextCompat.getDrawable(this, R.drawable.divider)!!)
        // Rows are separated by SimpleDividerItemDecoration.
        recyclerVideoList.addItemDecoration(SimpleDividerItemDecoration(this))
        txtMessage = findViewById(R.id.txtMessage)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        progressBottom = findViewById(R.id.progressBottom)
        txtMessage.visibility = View.GONE
        recyclerVideoList.visibility = View.VISIBLE
        txtViewer.visibility = View.GONE
        uploadLoaderLay = findViewById(R.id.uploadLoaderLay)
        txtUploadInfo = findViewById(R.id.txtUploadInfo)
        // The scroll pager and the refresh listener are attached before any data is requested.
        lazyLoading()
        setSwipeToRefresh()
    }

    /**
     * Each extra is read only when its key is present, so a missing key leaves its field null.
     * Later !! assertions on categoryId, seasonId, seasonName, categoryName, categoryMode and mode
     * then fail at the point where each is used.
     */
    fun getIntentData(){
        if (intent.extras != null) {
            if (intent.extras!!.containsKey("categoryId")) {
                categoryId = intent.getStringExtra("categoryId")
            }
            if (intent.extras!!.containsKey("seasonId")) {
                seasonId = intent.getStringExtra("seasonId")
            }
            if (intent.extras!!.containsKey("seasonName")) {
                seasonName = intent.getStringExtra("seasonName")
            }
            if (intent.extras!!.containsKey("sessionType")){
                mode=intent.getStringExtra("sessionType")
            }
            if (intent.extras!!.containsKey("categoryName")) {
                categoryName = intent.getStringExtra("categoryName")
            }
            if (intent.extras!!.containsKey("category Mode")) {
                categoryMode = intent.getStringExtra("category Mode")
            }
            if (intent.extras!!.containsKey("UserId")) {
                mUSerID = intent.getStringExtra("UserId")
                // The stored int preference is turned into a string and compared ignoring case.
                // For example, a stored 42 becomes "42", so a UserId extra of "42" shows the
                // settings button and any other value hides it. With no UserId extra, the layout's
                // own visibility is kept.
                if (mUSerID.equals("" + PreferenceManager.getIntPreference(context, "userID"), true)) {
                    settingBtn.visibility = View.VISIBLE
                } else {
                    settingBtn.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Starts the first-page load. It also restores the upload banner and count when an earlier
     * instance left a positive "EpisodeUploadCount" in preferences.
     */
    override fun setUIData() {
        txtSeasonName.text = seasonName
        getSeasonEpisodeList(pageNo, false)
        if( PreferenceManager.getIntPreference(context, "EpisodeUploadCount") > 0) {
            videoUploadCount = PreferenceManager.getIntPreference(context, "EpisodeUploadCount")
            uploadLoaderLay.visibility = View.VISIBLE
            handleTextVerbaige()
        }
    }

    override fun registerForClickEvent() {
        imgBack.setOnClickListener(this)
        settingBtn.setOnClickListener(this)
    }

    /**
     * On a pull-to-refresh, the list is frozen, cleared and redrawn before page 1 is requested, so
     * the adapter never binds rows that are no longer in the list. The layout is unfrozen in the
     * first-page success path and in each error callback.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            recyclerVideoList.setLayoutFrozen(true)
            isLoadMore = true
            episodeBeanArrayList!!.clear()
            seasonListAdapter.notifyDataSetChanged()
            pageNo = 1
            getSeasonEpisodeList(pageNo, false)
            // Replaces the scroll listener with a fresh EndlessRecyclerOnScrollListener instance
            // after each refresh.
            lazyLoading()
        }
    }

    /**
     * clearOnScrollListeners removes every scroll listener first, so repeated calls do not stack
     * pagers. When the listener asks for more and isLoadMore is true, the page number is raised
     * before the request. For example, with pageNo at 3 the next request asks for page 4.
     */
    private fun lazyLoading() {
        recyclerVideoList.clearOnScrollListeners()
        recyclerVideoList.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    pageNo += 1
                    getSeasonEpisodeList(pageNo, false)
                }
            }
        })
    }

    /**
     * The pageNo parameter shadows the field, and the callbacks below read the parameter, which is
     * the page this request was made for. isBottomLoader only toggles the bottom spinner, and
     * every call in this class passes false.
     */
    fun getSeasonEpisodeList(pageNo : Int, isBottomLoader: Boolean){
        if (isBottomLoader) {
            progressBottom.visibility = View.VISIBLE
        } else {
            progressBottom.visibility = View.GONE
        }
        txtMessage.visibility = View.GONE
        // The request fields are AccessToken, CategoryId, SeasonId and Page. categoryId and
        // seasonId are asserted non-null here.
        val map: MutableMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(context)
        map["CategoryId"] =categoryId!!
        map["SeasonId"] = seasonId!!
        map["Page"] = pageNo.toString()
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).seasonEpisodeList(map)
        val helper = RetrofitHelper(this)
        helper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d("full response","Full Response${fullResponse}")
                // A first-page response clears the list again, even when the caller did not clear
                // it first (as in setUIData), so page 1 always starts from empty. Only page 1
                // stops the refresh indicator, unfreezes the layout and hides the shimmer.
                if (pageNo == 1) {
                    if (episodeList != null) {
                        if (episodeList!!.getSeasonEpisodeArrayList()!!.size > 0) {
                            episodeList!!.getSeasonEpisodeArrayList()!!.clear()
                        }
                    }
                    if (episodeBeanArrayList != null) {
                        if (episodeBeanArrayList!!.size > 0) {
                            episodeBeanArrayList!!.clear()
                        }
                    }
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    recyclerVideoList.setLayoutFrozen(false)
                    shimmerRecycler.visibility =View.GONE
                }
                // A false status stops paging and replaces the list with the unavailable message,
                // whatever page was requested.
                if (status) {
                    try {
                        val responseObject = JSONObject(fullResponse)
                        val dataObject = responseObject.getJSONObject("Data")
                        val videoArray = dataObject.getJSONArray("video_list")
                        val videoViewList: ArrayList<SeasonEpisodeBean> = parseJSONObject(videoArray)
                        if (videoViewList.size > 0) {
                            // The header takes the season name of the first item of each non-empty
                            // page. This overrides the name that came from the extras.
                            txtSeasonName.text = videoViewList[0].seasonName
                            txtMessage.visibility = View.GONE
                            recyclerVideoList.visibility = View.VISIBLE
                            episodeBeanArrayList!!.addAll(videoViewList)
                            seasonListAdapter.notifyDataSetChanged()
                            isLoadMore = true
                            if (episodeBeanArrayList != null && episodeBeanArrayList!!.size > 0) {
                                // Rebuilt over the whole accumulated list, not just the new page.
                                // For example, after two pages of 10 items it holds 20 ids.
                                videosId = getVideoIds(episodeBeanArrayList)
                            }
                        } else {
                            // An empty page stops paging. The message is shown only on page 1, so
                            // rows from earlier pages stay visible when a later page comes back
                            // empty.
                            isLoadMore = false
                            if (pageNo == 1) {
                                txtMessage.visibility = View.VISIBLE
                                recyclerVideoList.visibility = View.GONE
                                txtMessage.setText(R.string.currentlyUnavailable)
                            }
                        }
                    } catch (e: JSONException) {}
                } else {
                    isLoadMore = false
                    txtMessage.visibility = View.VISIBLE
                    recyclerVideoList.visibility = View.GONE
                    txtMessage.setText(R.string.currentlyUnavailable)
                }
                progressBottom.visibility = View.GONE
            }

            // Resets every loading indicator and shows the admin error message. Unlike a false
            // status, it leaves the list view visible and isLoadMore unchanged.
            override fun onResponseError(message: String) {
                progressBottom.visibility = View.GONE
                shimmerRecycler.visibility =View.GONE
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                recyclerVideoList.setLayoutFrozen(false)
                txtMessage.visibility = View.VISIBLE
                txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
            }

            // A cancelled request leaves all views as they were.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                if (!isRequestCancel) {
                    progressBottom.visibility = View.GONE
                    shimmerRecycler.visibility =View.GONE
                    recyclerVideoList.setLayoutFrozen(false)
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            // Acts only when there is no connection. It then resets indicators like the error
            // paths, but shows the no-internet text.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progressBottom.visibility = View.GONE
                    shimmerRecycler.visibility =View.GONE
                    recyclerVideoList.setLayoutFrozen(false)
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.noInternetConnection)
                }
            }

            // Only shows a toast. No loading state is changed.
            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(this@SeasonVideoListActivity.getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Turns each array element into a SeasonEpisodeBean. Fields are read with optString, so a
     * missing key gives an empty string rather than an exception. A null array gives an empty
     * list.
     */
    private fun parseJSONObject(jsonArray : JSONArray?) : ArrayList<SeasonEpisodeBean> {
        val itemArray : ArrayList<SeasonEpisodeBean> = ArrayList()
        if (jsonArray != null) {
            val length = jsonArray.length()
            for (i in 0 until length) {
                val jsonObject: JSONObject = jsonArray.optJSONObject(i)
                val episodeBean = SeasonEpisodeBean()
                episodeBean.seasonId = jsonObject.optString("SeasonId")
                episodeBean.userId = jsonObject.optString("UserId")
                episodeBean.seasonName = jsonObject.optString("SeasonName")
                episodeBean.categoryName = jsonObject.optString("CategoryName")
                episodeBean.categoryId = jsonObject.optString("CategoryId")
                episodeBean.videoDate = jsonObject.optString("VideoDate")
                episodeBean.portalId = jsonObject.optString("PortalId")
                episodeBean.videoUrl = jsonObject.optString("VideoUrl")
                episodeBean.thumbUrl = jsonObject.optString("ThumbUrl")
                episodeBean.videoName = jsonObject.optString("VideoName")
                episodeBean.defaultTitle = jsonObject.optString("DefaultTitle")
                episodeBean.colorCode = jsonObject.optString("colorCode")
                // Every parsed episode is marked selected, so getVideoIds includes every loaded
                // episode.
                episodeBean.isSelected = true
                itemArray.add(episodeBean)
            }
        }
        return itemArray
    }

    // Click callbacks from the episode list adapter
    var seasonClick: SeasonVideoListAdapter.VideoClickCallback = object : SeasonVideoListAdapter.VideoClickCallback {
        // The dialog stays open while the name is empty and shows a required-field error. A
        // non-empty name is written into the list at position before the server call. A successful
        // call then reloads page 1, which replaces that local edit with the server's data.
        override fun showInputDialog(videoName: String?, position: Int) {
            val mDialogView: View = LayoutInflater.from(context).inflate(R.layout.input_dialog, null)
            val mBuilder = AlertDialog.Builder(context)
            mBuilder.setView(mDialogView)
            mBuilder.create()
            val mAlertDialog: AlertDialog = mBuilder.show()

            val episodeEditName = mDialogView.findViewById<EditText>(R.id.editEpisodeName)
            episodeEditName.setText(videoName)
            episodeEditName.error = null
            val BtnSubmit = mDialogView.findViewById<TextView>(R.id.btnSubmit)
            BtnSubmit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (episodeEditName.text.toString().length > 0) {
                        episodeEditName.clearFocus()
                        mAlertDialog.dismiss()
                        // updateEpisodeNameApi reads the name back from the list at the same
                        // position, so this write must happen first.
                        episodeBeanArrayList!![position].videoName = episodeEditName.text.toString()
                        updateEpisodeNameApi(position)
                    } else {
                        episodeEditName.error = resources.getString(R.string.error_field_required)
                        episodeEditName.requestFocus()
                    }
                }
            })
            val BtnCancel = mDialogView.findViewById<TextView>(R.id.btnCancel)
            BtnCancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mAlertDialog.dismiss()
                }
            })

        }

        // Only a positive answer in the confirmation dialog sends the delete request. The episode
        // id from the adapter is passed on as the PortalId.
        override fun deleteVideo(categoryId: String?, seasonId: String?, episodeId: String?, position: Int) {
            AlertHelper.showAlertDialogOKCancel(this@SeasonVideoListActivity,resources.getString(R.string.deleteVideo), resources.getString(R.string.episodeDeleteConfirmation), true, true, "Yes", "No", object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    deleteVideoApi(categoryId, seasonId, episodeId, position)
                }
            })
        }

        // The player gets the clicked index and the whole loaded list, so only episodes paged in
        // so far can be reached from it.
        override fun playVideo(position: Int) {
            val intent = Intent(this@SeasonVideoListActivity, EpisodeVideoViewActivity::class.java)
            intent.putExtra("Position", position)
            intent.putExtra(Constant.VIDEO_ARRAY, episodeBeanArrayList)
            startActivity(intent)
        }

        // Builds the share text from the category, season and episode names at pos. The episode's
        // thumbnail URL is the media handed to AppUtils.shareAndDownloadMedia, and it is asserted
        // non-null.
        override fun shareApp(pos: Int) {
            val shareVideoName :String? = episodeBeanArrayList!![pos].videoName
            val shareSeasonName :String? = episodeBeanArrayList!![pos].seasonName
            val shareCategoryName :String? = episodeBeanArrayList!![pos].categoryName
            val sharePortalThumbUri :String? = episodeBeanArrayList!![pos].thumbUrl

            val shareBodyMessage = ("Channel : "+shareCategoryName+" Season : "+shareSeasonName+" Episode : "+shareVideoName+" Look at the shared Channel's Episonds created with PM APP!" + getString(R.string.share_app_content))

            AppUtils.shareAndDownloadMedia(this@SeasonVideoListActivity, sharePortalThumbUri!!, shareBodyMessage)
        }
    }

    /**
     * Sends the category, season, PortalId and new name of the episode at position. A true status
     * reloads from page 1, and a false one shows the server message as a toast. The progress
     * dialog is closed in every callback except the slow-internet one.
     */
    fun updateEpisodeNameApi(position: Int) {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(context)
        map["CategoryId"] = episodeBeanArrayList!![position].categoryId
        map["SeasonId"] = episodeBeanArrayList!![position].seasonId
        map["PortalId"] = episodeBeanArrayList!![position].portalId
        map["EpisodeName"] = episodeBeanArrayList!![position].videoName
        // AccessToken is filtered out before the request fields are logged.
        Logger.d(TAG, "Episode name update data :: " + Arrays.toString(map.filterKeys { it != "AccessToken" }.entries.toTypedArray()))
        AppUtils.showProgress(context)
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).updateEpisode(map)
        val helper = RetrofitHelper(context)
        helper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                try {
                    if (status) {
                        // The reload resets paging and clears the list before requesting page 1,
                        // the same way a pull-to-refresh does.
                        isLoadMore = true
                        episodeBeanArrayList!!.clear()
                        seasonListAdapter.notifyDataSetChanged()
                        pageNo = 1
                        getSeasonEpisodeList(pageNo, false)
                    } else {
                        showToast(message)
                    }
                    AppUtils.hideProgressDialog()
                } catch (e: Exception) {
                    Logger.d(TAG, getString(R.string.justStackTraceNothingToWorryAbout) + e.message)
                    AppUtils.hideProgressDialog()
                }
            }

            override fun onResponseError(message: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(this@SeasonVideoListActivity.getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * A successful delete removes the row locally without asking the server for the list again. An
     * empty list then shows the unavailable message. A false status shows the server message and
     * also sets isLoadMore to false, which stops further paging.
     */
    fun deleteVideoApi(categoryId: String?, seasonId: String?, portalId: String?, position: Int) {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(context)
        map["CategoryId"] = categoryId!!
        map["SeasonId"] = seasonId!!
        map["PortalId"] = portalId!!
        Logger.e(TAG, "delete episode hashmap :: " + map.filterKeys { it != "AccessToken" })
        AppUtils.showProgress(this)
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).deleteEpisode(map)
        val helper = RetrofitHelper(context)
        helper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    showToast(message)
                    AppUtils.hideProgressDialog()
                    episodeBeanArrayList!!.removeAt(position)
                    seasonListAdapter.notifyItemRemoved(position)
                    // Rows after the removed one are rebound so their stored positions match the
                    // shorter list. For example, deleting index 2 of 5 leaves 4 items, and rows
                    // from index 2 onward are redrawn.
                    seasonListAdapter.notifyItemRangeChanged(position, seasonListAdapter.getItemCount())
                    if (episodeBeanArrayList!!.size > 0) {
                        txtMessage.visibility = View.GONE
                    } else {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.setText(R.string.currentlyUnavailable)
                    }
                } else {
                    AppUtils.hideProgressDialog()
                    isLoadMore = false
                    showToast(message)
                }
                progressBottom.visibility = View.GONE
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                progressBottom.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                if (!isRequestCancel) {
                    AppUtils.hideProgressDialog()
                    progressBottom.visibility = View.GONE
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            // Acts only when there is no connection. It closes the progress dialog and the bottom
            // spinner before showing a toast.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    progressBottom.visibility = View.GONE
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(this@SeasonVideoListActivity.getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * The settings button opens the media option sheet only when no upload is running. While
     * videoUploadCount is 1 or more, it shows a one-video-at-a-time toast instead.
     */
    override fun onClick(v : View) {
       super.onClick(v)
        when (v.id) {
            R.id.backBtn -> onBackPressed()
            R.id.settingBtn -> {
                if (videoUploadCount >= 1) {
                    showToast(getString(R.string.OneVideoAtaTime))
                } else {
                    bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Add Video Channel Callback", this)
                    bottomSheetFragment!!.show(supportFragmentManager, bottomSheetFragment!!.tag)
                    // The callback is attached after show is called, and the sheet's choices are
                    // delivered through callback.
                    bottomSheetFragment!!.setCallback(callback)
                }
            }
        }
    }

    /**
     * A RESULT_OK for request code 115 or 209 clears the list and reloads page 1. Code 209 is the
     * one setPortalList uses for the add screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 115 || requestCode == 209) {
                episodeBeanArrayList!!.clear()
                seasonListAdapter.notifyDataSetChanged()
                pageNo = 1
                getSeasonEpisodeList(1, false)
            }
        }
    }

    var callback: BottomSheetChooseMediaOptionFragment.ClickCallback = object : BottomSheetChooseMediaOptionFragment.ClickCallback {
        override fun setImage(docImage: String?) {
        }

        override fun setRemoveImage() {
        }

        // The first path in the picked list opens the episode name dialog, whose onUpload goes to
        // dialogclick. The list must be non-null and have at least one item.
        override fun getImageStringArray(strings: ArrayList<String>?) {
            UpdateEpisodeNameDialog(this@SeasonVideoListActivity, strings!![0]!!).apply {
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCancelable(true)
                setCallback(dialogclick)
                show()
            }
        }

        override fun getImageArray(imagearray: java.util.ArrayList<GalleryPostMediaBean>) {
        }

        override fun getImageVideoStringArray(strings: ArrayList<String>?,type : Int) {
        }

        override fun setSeasonPortalList(type : Int) {
        }

        // Opens the add screen with the current list, videosId and the season's ids and names.
        // Request code 209 makes onActivityResult reload this list when that screen returns
        // RESULT_OK.
        override fun setPortalList() {
            val mIntent = Intent(context, SeasonAddVideoListActivity::class.java)
            mIntent.putExtra("selectedPortalList",episodeBeanArrayList)
            mIntent.putExtra("sessionType",mode)
            mIntent.putExtra("PortalId", videosId)
            mIntent.putExtra("seasonId", seasonId)
            mIntent.putExtra("seasonName",seasonName)
            mIntent.putExtra("categoryId",categoryId)
            mIntent.putExtra("fromScreen", "SeasonVideoListActivity")
            startActivityForResult(mIntent,209)
        }

    }

    /**
     * Handles a picked video and its episode name. It extracts a thumbnail, saves it through
     * getImageUri, and resolves the saved thumbnail to a file path. It then takes the thumbnail's
     * colour and size, writes them with the name into a JSON MediaDetail, and sends the video and
     * thumbnail in one multipart POST.
     */
    var dialogclick : UpdateEpisodeNameDialog.Dialogclick =object  : UpdateEpisodeNameDialog.Dialogclick {
        override fun onUpload(videoPath: String, episodeName: String) {
            // The thumbnail bitmap is asserted non-null on the next line, so the file at videoPath
            // must yield a frame.
            val bitmap: Bitmap? = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND)
            val thumbnailUri = getImageUri(context, bitmap!!)
            val thumbnailPath: String = FilePath.getPath(context, thumbnailUri)!!
            val imageArrayBean = ImageArrayBean()
            imageArrayBean.fileUrl = videoPath!!
            imageArrayBean.thumbnail = thumbnailPath
            try {
                val color = ColorUtil.getColor(bitmap)
                // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six hex digits. For
                // example, an int colour of 0xFF336699 becomes "#336699".
                val rgb = String.format("#%06X", 0xFFFFFF and color)
                imageArrayBean.colorCode=(rgb)
                // Width and height are taken only when colour extraction does not throw. Otherwise
                // the bean keeps its own defaults for all three values.
                imageArrayBean.imageHeight = bitmap.height.toFloat()
                imageArrayBean.imageWidth = bitmap.width.toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Logger.e(TAG, "thumbanil :: " + imageArrayBean.thumbnail)
            val jsonObject = JSONObject()
            try {
                // All values are stored as strings. For example, a 320-pixel-wide thumbnail gives
                // "320.0" for width.
                jsonObject.put("width",""+imageArrayBean.imageWidth)
                jsonObject.put("height",""+imageArrayBean.imageHeight)
                jsonObject.put("colorCode", ""+imageArrayBean.colorCode)
                jsonObject.put("episodeName", ""+episodeName)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Logger.e(TAG, "json Object  :: " + jsonObject)
            uploadLoaderLay.visibility = View.VISIBLE
            // The counter is raised and saved before the request is built. A failure in the try
            // block below lowers it again, as does completion of the upload.
            videoUploadCount++
            handleTextVerbaige()
            PreferenceManager.setIntPreference(context, "EpisodeUploadCount", videoUploadCount)
            try {
                // The upload goes to ApiClient.BASE_URL plus the createUpdateSeason path. An
                // exception while the request is built or subscribed is handled by the catch block
                // below.
                request = MultipartUploadRequest(context, ApiClient.BASE_URL + "v7/season/createUpdateSeason")
                        .setMethod("POST")
                        .setNotificationConfig_2 { _, uploadId ->
                            getNotificationConfig(
                                    uploadId!!,
                                    R.string.episode_upload,
                                    categoryId!!,
                                    seasonId!!,
                                    seasonName!!,
                                    categoryName!!,
                                    categoryMode!!,
                                    mode!!,videoUploadCount
                            )
                        }
                // The library keeps the uploaded files after success, so the picked video stays
                // on the device.
                request.setAutoDeleteFilesAfterSuccessfulUpload(false)
                              .addParameter("AccessToken", AppUtils.getAccessToken(context))
                              .addParameter("CategoryId", categoryId!!)
                              .addParameter("SeasonName", seasonName!!)
                              .addParameter("SeasonId", seasonId!!)
                              .addParameter("PortalId", videosId)
                              .addParameter("MediaDetail", "" + jsonObject.toString())
                              .addFileToUpload(videoPath, "File")
                              .addFileToUpload(imageArrayBean.thumbnail!!, "Thumbnail")
                              .subscribe(this@SeasonVideoListActivity, this@SeasonVideoListActivity, object : RequestObserverDelegate {
                                  // Progress is only logged.
                                  override fun onProgress(context: Context, uploadInfo: UploadInfo) {
                                      Logger.e("LIFECYCLE", "Progress " + uploadInfo.progressPercent)
                                  }

                                  // Success is only logged. The counter and list updates happen in
                                  // onCompleted.
                                  override fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {
                                      Logger.e("LIFECYCLE", "Success " + uploadInfo.progressPercent + " ")
                                      Logger.e("LIFECYCLE", "Success Server Response" + serverResponse.bodyString + " ")
                                  }

                                  // Errors are only logged here.
                                  override fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable) {
                                      Logger.e("LIFECYCLE", "Error " + exception.message)
                                  }

                                  // Lowers the counter, updates the banner text and visibility,
                                  // saves the count, and reloads page 1 so the new episode
                                  // appears.
                                  override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
                                      Logger.e("LIFECYCLE", "Completed ")
                                      val seasonIntent = Intent(this@SeasonVideoListActivity, SeasonVideoListActivity::class.java)
                                      seasonIntent.putExtra("categoryId", categoryId)
                                      seasonIntent.putExtra("seasonId", seasonId)
                                      seasonIntent.putExtra("UserId", mUSerID)
                                      seasonIntent.putExtra("seasonName", seasonName)
                                      seasonIntent.putExtra("categoryName", categoryName)
                                      seasonIntent.putExtra("category Mode", categoryMode)
                                      seasonIntent.putExtra("sessionType", mode)
                                      videoUploadCount--
                                      uploadLoaderLay.visibility = if (videoUploadCount == 0) View.GONE else View.VISIBLE
                                      handleTextVerbaige()
                                      PreferenceManager.setIntPreference(this@SeasonVideoListActivity, "EpisodeUploadCount", videoUploadCount)
                                      episodeBeanArrayList!!.clear()
                                      seasonListAdapter.notifyDataSetChanged()
                                      pageNo = 1
                                      getSeasonEpisodeList(pageNo, false)

                                  }

                                  // Completion while this screen is not observing lowers the
                                  // counter and saves it.
                                  override fun onCompletedWhileNotObserving() {
                                      // Unlike onCompleted, this path does not reload the list.
                                      Logger.e("LIFECYCLE", "Completed while not observing")
                                      videoUploadCount--
                                      uploadLoaderLay.visibility = if (videoUploadCount == 0) View.GONE else View.VISIBLE
                                      handleTextVerbaige()
                                      PreferenceManager.setIntPreference(this@SeasonVideoListActivity, "EpisodeUploadCount", videoUploadCount)

                                  }
                              })
            } catch (e: Exception) {
                // Undoes the increment made before the request: lowers the counter, updates the
                // banner and saves the count. The exception message is then shown as a toast.
                videoUploadCount--
                uploadLoaderLay.visibility = if (videoUploadCount == 0) View.GONE else View.VISIBLE
                handleTextVerbaige()
                PreferenceManager.setIntPreference(context, "EpisodeUploadCount", videoUploadCount)
                showToast(e.message!!)
                Logger.e(TAG, "exception :: " + e.message)
            }

        }
    }

    /**
     * Always returns RESULT_OK to the caller and finishes the activity directly.
     */
    override fun onBackPressed() {
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }

    /**
     * Joins the PortalId of each selected episode with commas and drops the trailing comma. For
     * example, ids 7, 9 and 12 give "7,9,12". A null or empty list returns an empty string.
     * episodeJsonObject is emptied first and then refilled with PortalId to name pairs.
     */
    private fun getVideoIds(videoBeanArrayList: ArrayList<SeasonEpisodeBean>?): String {
        if (episodeJsonObject.length() > 0)
            episodeJsonObject = JSONObject()
        var videoIds = StringBuilder()
        if (videoBeanArrayList != null && videoBeanArrayList.size > 0) {
            for (i in videoBeanArrayList.indices) {
                try {
                    val videoBean = videoBeanArrayList[i]
                    if (videoBean.isSelected) {
                        videoIds.append(videoBean.portalId).append(",")
                        episodeJsonObject.put(videoBean.portalId, videoBean.videoName)
                    }
                } catch (e: JSONException) {
                }
            }
            if (videoIds.toString().endsWith(",")) {
                videoIds = StringBuilder(videoIds.substring(0, videoIds.length - 1))
            }
        }
        return videoIds.toString()
    }

    /**
     * Picks singular or plural wording from videoUploadCount. For example, 1 gives "1 video is
     * uploading..." and 3 gives "3 videos are uploading...".
     */
    fun handleTextVerbaige(){
        val txtToSet: String = if (videoUploadCount == 1) {
            " video is "
        } else {
            " videos are "
        }
        txtUploadInfo.text = videoUploadCount.toString() + "${txtToSet}uploading..."
    }

    companion object {
        /**
         * Saves the bitmap to the device's image collection through
         * MediaStore.Images.Media.insertImage, titled "IMG_" plus the current time. It returns the
         * parsed URI string that the call gives back, which onUpload then resolves to a file path.
         */
        fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
            val bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "IMG_" + Calendar.getInstance().time, null)
            return Uri.parse(path)
        }
    }

}
