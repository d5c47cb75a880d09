/*
 * Fetches a list of portal videos from the server, lets the user tick and drag-reorder them, and
 * hands the ticked ones back to the caller. onCreate runs setup in a fixed order. setUIData then
 * builds the adapter around videoList, attaches drag support and starts getUserVideoList. On
 * success, that call parses the JSON into SeasonEpisodeBean items, swaps in any previously
 * selected beans by portalId, and appends the result to videoList. Tapping the add button collects
 * the selected beans in adapter order. fromScreen decides whether they go back with result code
 * 209 or are posted through updateEpisodeList. videosId is shared: it is first read from the
 * intent to filter the fetch, then overwritten with the comma-joined selected ids.
 */
package com.obvaza.android.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonEpisodeBean
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.PortalVideoListAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.DividerItemDecorator
import com.obvaza.android.app.utils.ItemMoveCallback
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.StartDragListener
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import java.io.Serializable
import java.util.Arrays
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * Implements StartDragListener so the adapter can ask this screen to begin a drag through the
 * ItemTouchHelper built in setUIData.
 */
class SeasonAddVideoListActivity : ParentActivity(), StartDragListener {
    private val TAG = SeasonAddVideoListActivity::class.java.simpleName
    private val context: Context = this

    private var imgBack: ImageView? = null
    private lateinit var recyclerVideoList: RecyclerView
    private var portalVideoListAdapter: PortalVideoListAdapter? = null
    /**
     * Fixed at 1, so only the first page is ever requested and the pageNo == 1 branches in the
     * fetch callback always apply.
     */
    private val pageNo = 1
    private lateinit var txtAdd: TextView
    private lateinit var txHeader: TextView
    /**
     * The same list instance is passed to the adapter, so it must only be changed in place
     * (addAll); replacing it after setUIData would leave the adapter showing the old list.
     */
    private var videoList = ArrayList<SeasonEpisodeBean>()
    /**
     * Rebuilt from scratch on every add tap, so earlier taps leave nothing behind.
     */
    private var shareList = ArrayList<SeasonEpisodeBean>()
    private var txtMessage: TextView? = null
    private var categoryId: String? = null
    private var shimmer_recycler_view: ShimmerRecyclerView? = null
    private var touchHelper: ItemTouchHelper? = null
    /**
     * Beans chosen earlier; setVideoAdapter substitutes each one for the fetched bean with the
     * same portalId so its state carries over.
     */
    private var previouslySelectedVideoList: ArrayList<SeasonEpisodeBean>? = ArrayList()
    /**
     * Holds the portal id filter from the intent until addVideos replaces it with the selected ids
     * joined by commas.
     */
    private var videosId: String? = null
    private var seasonType: String = ""
    /**
     * Maps portalId to videoName for the selected beans; filled by getVideoIds and sent as
     * EpisodeName.
     */
    private var episodeJsonObject = JSONObject()
    private var fromScreen: String? = null
    private var seasonId: String? = null

    private var seasonName: String? = null

    /**
     * getIntentData must run before setUIData, because setUIData starts the fetch that reads
     * videosId and seasonId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_season_video_list)

        initObject()
        initUIView()
        getIntentData()
        registerForClickEvent()
        setUIData()
    }

    override fun initObject() {
        videoList = ArrayList()
    }

    override fun initUIView() {
        imgBack = findViewById(R.id.backBtn)
        val context: Context = this
        val linearLayoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecorator(
            ContextCompat.getDrawable(
                context,
                R.drawable.divider
            )!!
        )

        recyclerVideoList = findViewById(R.id.recyclerVideoList)
        recyclerVideoList.layoutManager = linearLayoutManager

        recyclerVideoList.addItemDecoration(SimpleDividerItemDecoration(context))

        shimmer_recycler_view = findViewById(R.id.shimmer_recycler_view)

        txtMessage = findViewById(R.id.txtMessage)
        txtAdd = findViewById(R.id.txtBtn)

        txHeader = findViewById(R.id.txHeader)
        txHeader.text = resources.getString(R.string.addVideos)
        txtAdd.text = resources.getString(R.string.addImage)
    }

    /**
     * Each extra is read only when present, so missing extras keep the field defaults (empty list,
     * empty seasonType, null strings).
     */
    fun getIntentData() {
        intent?.let {
            if (it.hasExtra("selectedPortalList")) {
                // The extra must be an ArrayList of SeasonEpisodeBean; any other serializable type
                // makes this cast throw.
                previouslySelectedVideoList =
                    it.getSerializableExtra("selectedPortalList") as ArrayList<SeasonEpisodeBean>
            }

            if (it.hasExtra("sessionType")) {
                // If the sessionType key is present, its value must be a non-null string.
                seasonType = it.getStringExtra("sessionType")!!
            }

            if (it.hasExtra("PortalId")) {
                videosId = it.getStringExtra("PortalId")
            }
            if (it.hasExtra("seasonId")) {
                seasonId = it.getStringExtra("seasonId")
            }
            if (it.hasExtra("fromScreen")) {
                fromScreen = it.getStringExtra("fromScreen")
            }
            if (it.hasExtra("seasonName")) {
                seasonName = it.getStringExtra("seasonName")
            }
            if (it.hasExtra("categoryId")) {
                categoryId = it.getStringExtra("categoryId")
            }
        }
    }

    /**
     * Both views route to onClick on this activity, which switches on the view id.
     */
    override fun registerForClickEvent() {
        imgBack!!.setOnClickListener(this)
        txtAdd.setOnClickListener(this)
    }

    /**
     * The adapter holds videoList by reference and is created before any data arrives; the list
     * fills later in setVideoAdapter.
     */
    override fun setUIData() {
        portalVideoListAdapter = PortalVideoListAdapter(
            context,
            videoList,
            this,
            adapterCallBacks
        )

        // ItemTouchHelper callback
        val callback = ItemMoveCallback(portalVideoListAdapter!! as ItemMoveCallback.ItemTouchHelperContract)
        // ItemMoveCallback needs the adapter to implement ItemTouchHelperContract, otherwise the
        // cast above throws.
        touchHelper = ItemTouchHelper(callback)
        touchHelper!!.attachToRecyclerView(recyclerVideoList)

        recyclerVideoList.adapter = portalVideoListAdapter
        recyclerVideoList.addItemDecoration(SimpleDividerItemDecoration(context))

        // The shimmer stays visible until one of the fetch callbacks hides it.
        shimmer_recycler_view!!.showShimmerAdapter()

        getUserVideoList()
    }

    /**
     * Initialised during construction, so it is already set when setUIData passes it to the
     * adapter.
     */
    var adapterCallBacks: PortalVideoListAdapter.PortalVideoAdapterCallBacks =
        object : PortalVideoListAdapter.PortalVideoAdapterCallBacks {
            // Reassigning the same adapter and notifying redraws every row after an episode
            // change.
            override fun onSetEpisode() {
                recyclerVideoList.adapter = recyclerVideoList.adapter

                portalVideoListAdapter!!.notifyDataSetChanged()
            }
        }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.backBtn -> {
                // Back returns RESULT_CANCELED with an empty intent, so the caller gets no
                // selection.
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
            R.id.txtBtn -> {
                addVideos()
            }
        }
    }

    /**
     * Walks the adapter's own list, so the selection follows the order shown there. For example,
     * selected portalIds 12 and 7 build "12,7," which is trimmed to "12,7". With nothing selected,
     * videosId becomes "".
     */
    private fun addVideos() {
        shareList = ArrayList()
        val videoIds = StringBuilder()
        //check selected portals


        if (portalVideoListAdapter != null) {
            videosId = ""
            val videoBeans =
                portalVideoListAdapter!!.videoBeanArrayList as ArrayList<SeasonEpisodeBean>
            var ii = 0
            val size = videoBeans.size
            while (ii < size) {
                if (videoBeans[ii].isSelected) {
                    shareList.add(videoBeans[ii])
                    videoIds.append(videoBeans[ii].portalId).append(",")
                }
                ii++
            }
            var selectedVideoIds = videoIds.toString()
            if (selectedVideoIds.endsWith(",")) {
                selectedVideoIds = videoIds.substring(0, videoIds.length - 1)
            }
            videosId = selectedVideoIds
        }

        // If fromScreen matches neither value, the selection is collected but nothing further
        // happens.
        if (shareList.size > 0) {
            if (fromScreen.equals("SeasonCreatetActivity", true)) {
                val resultIntent = Intent()
                resultIntent.putExtra("fromView", shareList as Serializable)
                // Uses the custom result code 209, and the beans go back under the fromView extra.
                setResult(209, resultIntent)
                finish()
            } else if (fromScreen.equals("SeasonVideoListActivity", true)) {
                // Called for its effect of refilling episodeJsonObject before the request is
                // built; the returned id string is not used.
                getVideoIds(shareList)
                updateEpisodeList()
            }
        } else {
            showToast(resources.getString(R.string.selectVideo))
        }

    }

    /**
     * seasonName, categoryId and seasonId must have come through the intent, and videosId must be
     * set by addVideos. Each is forced non-null here.
     */
    private fun updateEpisodeList() {
        val paramsVideo = HashMap<String, String>()
        paramsVideo["AccessToken"] = AppUtils.getAccessToken(context)
        paramsVideo["SeasonName"] = seasonName!!
        paramsVideo["EpisodeName"] = episodeJsonObject.toString()
        paramsVideo["PortalId"] = videosId!!
        paramsVideo["CategoryId"] = categoryId!!
        paramsVideo["SeasonId"] = seasonId!!
        Logger.d(TAG, "create season data :: " + Arrays.toString(paramsVideo.entries.toTypedArray()))

        AppUtils.showProgress(context)
        val call = ApiClient.getClient()!!.create(APIInterface::class.java)
            .createUpdateSeason(paramsVideo)
        RetrofitHelper(context).callAPI(
                call!!,
                object : RetrofitHelper.StringRequestHandler() {
                    // The server message is always shown; the screen closes with RESULT_OK only
                    // when status is true.
                    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                        AppUtils.hideProgressDialog()
                        try {
                            showToast(message)
                            if (status) {
                                val returnIntent = Intent()
                                setResult(RESULT_OK, returnIntent)
                                finish()
                            }

                        } catch (e: Exception) {
                        }
                    }

                    // Error and failure paths show a generic error and dismiss the progress
                    // dialog, leaving the screen open for another try.
                    override fun onResponseError(message: String) {
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                        AppUtils.hideProgressDialog()
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                        AppUtils.hideProgressDialog()
                    }

                    // Only a lost connection dismisses the progress dialog; a slow connection just
                    // warns and lets the request continue.
                    override fun isInternetConnected(isInternetConnected: Boolean) {
                        if (!isInternetConnected) {
                            AppUtils.hideProgressDialog()
                            showToast(resources.getString(R.string.noInternetConnection))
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
     * LinkedHashMap keeps the parameters in insertion order.
     */
    private fun getUserVideoList() {
        val paramsVideo: MutableMap<String, String?> =
            LinkedHashMap()
        paramsVideo["AccessToken"] = AppUtils.getAccessToken(context)
        paramsVideo["Page"] = "" + pageNo
        paramsVideo["Type"] = ""
        paramsVideo["PortalId"] = ""
        paramsVideo["SeasonId"] = "0"

        // PortalId filters only when videosId is non-empty.
        if (videosId != null && !videosId.equals("",true)) {
            paramsVideo["PortalId"] = videosId!!
        }
        // SeasonId is sent only with a non-empty videosId. For example, videosId "5,9" with
        // seasonId null sends PortalId "5,9" and SeasonId "0".
        if (seasonId != null && videosId != null && !videosId.equals("", true)) {
            paramsVideo["SeasonId"] = seasonId!!
        }

        val call = ApiClient.getClient()!!.create(APIInterface::class.java)
            .portalList(paramsVideo)
        RetrofitHelper(context).callAPI(
                call!!,
                object : RetrofitHelper.StringRequestHandler() {
                    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                        shimmer_recycler_view!!.hideShimmerAdapter()

                        if (status) {
                            try {
                                val jsonObject = JSONObject(fullResponse)
                                // A missing Data object throws a JSONException that is caught
                                // below, leaving only the hidden shimmer and no message.
                                val mainJsonData = jsonObject.getJSONObject("Data")

                                if (mainJsonData.has("portal_list")) {
                                    val portalList = mainJsonData.getJSONArray(
                                        "portal_list"
                                    )
                                    val videoBeans = parseJSONObject(portalList)
                                    // Non-empty results reveal the list and add button; an empty
                                    // or missing portal_list shows the noPortal message instead.
                                    if (videoBeans.size > 0) {
                                        txtMessage!!.visibility = View.GONE
                                        recyclerVideoList.visibility = View.VISIBLE
                                        txtAdd.visibility = View.VISIBLE
                                        setVideoAdapter(videoBeans)
                                    } else if (pageNo == 1) {
                                        txtMessage!!.visibility = View.VISIBLE
                                        recyclerVideoList.visibility = View.GONE
                                        txtAdd.visibility = View.GONE
                                        txtMessage!!.text = context.getString(R.string.noPortal)
                                    }
                                } else if (pageNo == 1) {
                                    txtMessage!!.visibility = View.VISIBLE
                                    recyclerVideoList.visibility = View.GONE
                                    txtAdd.visibility = View.GONE
                                    txtMessage!!.text = context.getString(R.string.noPortal)
                                }
                            } catch (e: JSONException) {
                            }
                        } else {
                            txtMessage!!.visibility = View.VISIBLE
                            recyclerVideoList.visibility = View.GONE
                            txtAdd.visibility = View.GONE
                            txtMessage!!.text = context.getString(R.string.noPortal)
                        }
                    }

                    // Each array element becomes one bean with fields copied key by key; optString
                    // gives an empty string for missing keys, and a null array yields an empty
                    // list.
                    private fun parseJSONObject(lstVideosArray: JSONArray?): ArrayList<SeasonEpisodeBean> {
                        val videoBeans = ArrayList<SeasonEpisodeBean>()
                        if (lstVideosArray != null) {
                            var i = 0
                            val total = lstVideosArray.length()
                            while (i < total) {
                                val videoDataObject = lstVideosArray.optJSONObject(i)
                                val videoBean = SeasonEpisodeBean()
                                videoBean.seasonId = videoDataObject.optString("SeasonId")
                                videoBean.userId = videoDataObject.optString("UserId")
                                videoBean.seasonName =
                                    videoDataObject.optString("SeasonName")
                                videoBean.categoryName =
                                    videoDataObject.optString("CategoryName")
                                videoBean.categoryId =
                                    videoDataObject.optString("CategoryId")
                                videoBean.episodesCount =
                                    videoDataObject.optString("EpisodesCount")
                                videoBean.portalId = videoDataObject.optString("PortalId")
                                videoBean.thumbUrl = videoDataObject.optString("ThumbUrl")
                                videoBean.videoUrl = videoDataObject.optString("VideoUrl")
                                videoBean.videoDate = videoDataObject.optString("VideoDate")
                                videoBean.videoName = videoDataObject.optString("VideoName")
                                videoBean.defaultTitle = videoDataObject.optString("DefaultTitle")

                                videoBeans.add(videoBean)

                                i++
                            }
                        }
                        return videoBeans
                    }

                    override fun onResponseError(message: String) {
                        shimmer_recycler_view!!.hideShimmerAdapter()
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                    }

                    // Cancelled requests leave the UI untouched, so the shimmer keeps showing.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                        if (!isRequestCancel) {
                            shimmer_recycler_view!!.hideShimmerAdapter()
                            txtMessage!!.visibility = View.VISIBLE
                            txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                        }
                    }

                    override fun isInternetConnected(isInternetConnected: Boolean) {
                        if (!isInternetConnected) {
                            shimmer_recycler_view!!.hideShimmerAdapter()
                            txtMessage!!.visibility = View.VISIBLE
                            txtMessage!!.text = resources.getString(R.string.noInternetConnection)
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
     * For previous selections [portalId 7] and fetched ids [3, 7, 9], index 1 is replaced by the
     * earlier bean. An id not in the fetched list gives position -1, and the resulting index
     * exception is caught and logged, so that bean is skipped.
     */
    private fun setVideoAdapter(videoBeans: ArrayList<SeasonEpisodeBean>) {
        if (previouslySelectedVideoList != null) {
            if (previouslySelectedVideoList!!.size > 0) {
                var i = 0
                val size = previouslySelectedVideoList!!.size
                while (i < size) {
                    val position: Int
                    try {
                        val selectedVideoId = previouslySelectedVideoList!![i].portalId
                        position = getSelectedVideoId(selectedVideoId, videoBeans)
                        videoBeans[position] = previouslySelectedVideoList!![i]
                    } catch (ex: Exception) {
                        Logger.d(TAG, getString(R.string.justStackTraceNothingToWorryAbout) + ex.message)
                    }
                    i++
                }
            }
        }
        if (videoBeans.size > 0) {
            // Appends rather than replaces, which is safe here because the fetch runs once per
            // screen.
            videoList.addAll(videoBeans)
            portalVideoListAdapter!!.notifyDataSetChanged()

            // The empty-result case is not handled here; the callback has already set that UI.
            txtAdd.visibility = View.VISIBLE
            txtMessage!!.visibility = View.GONE
        }
    }

    /**
     * Returns the index of the first bean whose portalId matches ignoring case, or -1 when none
     * matches.
     */
    private fun getSelectedVideoId(selectedUserId: String?, videoBeans: ArrayList<SeasonEpisodeBean>): Int {
        var position = -1
        var i = 0
        val size = videoBeans.size
        while (i < size) {
            val currentSelectedId = videoBeans[i].portalId
            if (selectedUserId.equals(currentSelectedId, true)) {
                position = i
                break
            }
            i++
        }
        return position
    }

    /**
     * Invoked by the adapter when a row's drag handle is touched; touchHelper must already exist
     * from setUIData.
     */
    override fun requestDrag(viewHolder: RecyclerView.ViewHolder) {
        touchHelper!!.startDrag(viewHolder!!)
    }

    /**
     * Clears episodeJsonObject, then adds portalId to videoName for each selected bean; a repeated
     * portalId keeps the last name. For selected beans 12 and 7 it returns "12,7", and an empty or
     * null list returns "".
     */
    private fun getVideoIds(videoBeanArrayList: java.util.ArrayList<SeasonEpisodeBean>?): String {
        if (episodeJsonObject.length() > 0) {
            episodeJsonObject = JSONObject()
        }

        val videoId = StringBuilder()
        if (videoBeanArrayList != null && videoBeanArrayList.size > 0) {
            val size = videoBeanArrayList.size
            for (ii in 0 until size) {
                try {
                    val videoBean = videoBeanArrayList[ii]
                    if (videoBean.isSelected) {
                        videoId.append(videoBean.portalId).append(",")

                        episodeJsonObject.put(videoBean.portalId, videoBean.videoName)
                    }
                } catch (e: JSONException) {
                }
            }

            var selectedVideoIds = videoId.toString()
            if (selectedVideoIds.endsWith(",")) {
                selectedVideoIds = videoId.substring(0, videoId.length - 1)
            }
            return selectedVideoIds
        } else {
            return videoId.toString()
        }
    }
}
