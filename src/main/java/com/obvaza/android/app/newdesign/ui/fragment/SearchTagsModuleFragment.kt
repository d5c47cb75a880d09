/*
 * Shows search results for a keyword and filter option as a two-column staggered grid, loaded page
 * by page from the home search request. onViewCreated builds the adapter, then the views, then
 * asks for page 1. The scroll listener raises pageNo and asks for the next page, and
 * pull-to-refresh resets pageNo to 1 and replaces the listener. pageNo, isLoadMore and
 * searchTagArrayList are shared by the response handler, the scroll listener and the item
 * callbacks. A tapped item opens a gallery list, opens a live viewer after an accept request, or
 * opens a video slider.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.obvaza.android.app.R
import com.obvaza.android.app.api.AcceptRejectPortalAPI
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.newdesign.model.SearchTagBean
import com.obvaza.android.app.newdesign.model.SearchTagList
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.adapter.SearchTagModuleAdapter
import com.obvaza.android.app.ui.activity.GalleryPostListActivity
import com.obvaza.android.app.ui.activity.VideoSliderViewActivity
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.voice_call.ViewerActivityRTMP

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

@SuppressLint("NotifyDataSetChanged")
class SearchTagsModuleFragment() : BaseFragment() {
    /**
     * Both values are read from the arguments Bundle on each access. requireArguments throws if no
     * arguments were set, and the !! throws if "searchName" is missing, so the fragment must be
     * created through the two-argument constructor.
     */
    private val searchName: String get() = requireArguments().getString("searchName")!!
    private val selectedOption: Int get() = requireArguments().getInt("selectedOption")

    /**
     * The values go into the arguments Bundle rather than fields. When Android recreates the
     * fragment through the no-argument constructor, it restores that Bundle, so searchName and
     * selectedOption are still readable.
     */
    constructor(searchName: String, selectedOption: Int) : this() {
        arguments = Bundle().apply { putString("searchName", searchName); putInt("selectedOption", selectedOption) }
    }

    private val apiRequestList = ArrayList<Call<*>>()
    /**
     * Set in onAttach and used as the Intent context when opening the video slider and the live
     * viewer.
     */
    private var context: Context? = null
    private lateinit var searchTagAdapter: SearchTagModuleAdapter
    private lateinit var layout: StaggeredGridLayoutManager
    /**
     * Gates the endless scroll. It becomes false when a page comes back with no tagList or an
     * empty one. It becomes true again on a non-empty page or a refresh.
     */
    private var isLoadMore = true
    /**
     * Pages start at 1. A reply for page 1 replaces the list, and a reply for any later page
     * appends to it.
     */
    private var pageNo = 1
    /**
     * The instance given to the adapter in initObject is cleared and filled in place and then
     * followed by notifyDataSetChanged. Only initObject assigns it, so the list is never swapped
     * out.
     */
    private lateinit var searchTagArrayList: ArrayList<SearchTagBean>

    //View Variables
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var txtMessage: TextView
    private lateinit var shimmerForYou: ShimmerFrameLayout
    private lateinit var tagList: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_tag_list, container, false)
    }

    @SuppressLint("WrongConstant")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initIUView sets tagList.adapter to searchTagAdapter, so running it before
        // initObject would read an uninitialized lateinit and throw.
        initObject()
        initIUView(view)
        registerForClickEvent()

        // First request for page 1. The shimmer is hidden because the argument is false.
        performSearch(false)
    }

    override fun initObject() {
        super.initObject()
        searchTagArrayList = ArrayList()
        searchTagAdapter = SearchTagModuleAdapter(requireActivity(), searchTagArrayList)
        searchTagAdapter.setCallback(searchTagCallback)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        shimmerForYou = view.findViewById(R.id.shimmerForYou)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        txtMessage = view.findViewById(R.id.txtMessage)
        tagList = view.findViewById(R.id.tagList)

        // The same manager is handed to the endless scroll listener in lazyLoading, so it must
        // exist before lazyLoading runs.
        layout = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        tagList.layoutManager = layout
        tagList.adapter = searchTagAdapter
        lazyLoading()
        setSwipeToRefresh()
    }

    //-------------------------------------------------------------------------------
    var searchTagCallback = object : SearchTagModuleAdapter.SearchTagCallback {
        override fun onPlay(position: Int) {
            // Returns when the list is empty, for example after a failed page-1 reload has cleared
            // it.
            if(searchTagArrayList.size==0) return
            val isStreamingCountinueForLive = searchTagArrayList[position].isStreamingCountinueForLive
            val type = searchTagArrayList[position].type
            val galleryId = searchTagArrayList[position].galleryId
            val userId = searchTagArrayList[position].userId.toString()

            //----------------------------------------------------------------------------------------------------------
            if (type == 2) //IsGalleryPortal
            {
                val intent = Intent(activity, GalleryPostListActivity::class.java)
                intent.putExtra("isFriendGallery", true)
                intent.putExtra("UserId", userId)
                intent.putExtra("GalleryId", galleryId)
                intent.putExtra("from", "Public Gallery")
                intent.putExtra("SearchName", " ")
                intent.putExtra("SearchByType", " ")
                // The fragment's own startActivityForResult is used here, so the result with
                // request code 204 comes back to this fragment.
                startActivityForResult(intent, 204)
            } else  //----------------------------------------------------------------------------------------------------------
            {
                // For a live portal, the item's server IP and stream server/domain are stored in
                // AppUtils before the accept request. The viewer is opened only from that
                // request's success handler.
                if (isStreamingCountinueForLive) {
                    val portalName = searchTagArrayList[position].portalName
                    val portalId = searchTagArrayList[position].portalId.toString()
                    val streamServer = searchTagArrayList[position].streamServer
                    val streamDomain = searchTagArrayList[position].streamDomain
                    AppUtils.setDynemicServer(searchTagArrayList[position].serverIp)
                    AppUtils.setStreamServer(streamServer, streamDomain)
                    callAcceptRejectPortal(portalName, portalId)
                } else {
                    // The slider list holds every non-live item of type 1 in the whole loaded
                    // list, not only the tapped one. Example: with items [live A, video B (type
                    // 1), gallery C (type 2), video D (type 1)], tapping D sends [B, D] with D's
                    // portalId. The tapped item is in the list only when its type is 1.
                    val livePortalList = ArrayList<PortalVideoSliderModel>()
                    for (searchTagBean in searchTagArrayList) {
                        if (!searchTagBean.isStreamingCountinueForLive) {
                            if (searchTagBean.type == 1) //IsVideoPortal
                            {
                                val portalVideoSliderModel = PortalVideoSliderModel()
                                portalVideoSliderModel.portalID = searchTagBean.portalId.toString()
                                portalVideoSliderModel.videoURL = searchTagBean.videoURL
                                portalVideoSliderModel.portalName = searchTagBean.portalName
                                portalVideoSliderModel.thumbPortalVideo = searchTagBean.thumbPortalVideo
                                portalVideoSliderModel.portalSessionType = "Public"
                                portalVideoSliderModel.userName = searchTagBean.userName
                                livePortalList.add(portalVideoSliderModel)
                            }
                        }
                    }
                    val portalId = searchTagArrayList[position].portalId.toString()
                    val intent = Intent(context, VideoSliderViewActivity::class.java)
                    intent.putExtra("portalId", portalId)
                    // The cast selects the putExtra(String, Serializable) overload; ArrayList is
                    // Serializable.
                    intent.putExtra("livePortalList", livePortalList as Serializable)
                    startActivity(intent)
                }
            }
        }

        override fun onProfileClick(position: Int) {
            val userId = searchTagArrayList[position].userId.toString()
            // Compares the item's userId text with the stored int turned into text. Example: item
            // userId 42 and stored userID 42 give "42" == "42", so isFriendProfile is false.
            val isFriendProfile = userId != "" + PreferenceManager.getIntPreference(
                    requireContext(),
                    "userID"
                )
            val myIntent = Intent(getContext(), UserProfileActivity::class.java)
            myIntent.putExtra("isFriendProfile", isFriendProfile)
            myIntent.putExtra("UserID", "" + userId)
            // This is started from the host activity, so the 204 result reaches the activity's
            // onActivityResult rather than this fragment's.
            activity!!.startActivityForResult(
                myIntent,
                204
            )
        }

    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Swipe to refresh
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        // The list is not cleared here. Old items stay visible until the page-1 reply replaces
        // them.
        swipeToRefresh.setOnRefreshListener {
            isLoadMore = true
            pageNo = 1
            performSearch(false)
            // Replacing the listener gives a fresh instance, so any page or count state it keeps
            // starts over from 1.
            tagList.clearOnScrollListeners()
            lazyLoading()
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------
    private fun lazyLoading() {
        tagList.addOnScrollListener(object : EndlessStaggeredViewScrollListener(layout) {
            // The listener's own page argument is ignored. The fragment's pageNo decides which
            // page is asked for.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                // pageNo is raised before the request is sent. The success handler reads the page
                // the request asked for to tell a first page, which replaces the list, from a
                // later page, which appends to it.
                if (isLoadMore) {
                    pageNo += 1
                    performSearch(false)
                }
            }
        })
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // for getting search tag list
    private fun performSearch(isLoader: Boolean) {
        // A LinkedHashMap keeps the parameters in the order they are put.
        val param: MutableMap<String, String?> =
            LinkedHashMap()
        param["AccessToken"] = AppUtils.getAccessToken(requireContext())
        param["Keyword"] = searchName
        param["TagName"] = "9"
        param["FilterOption"] = "" + selectedOption
        param["Page"] = "" + pageNo
        // A snapshot of the page this request asks for, because pageNo can change before the reply
        // arrives. Example: page 3 is requested, then a refresh sets pageNo to 1. When the page-3
        // reply arrives, 3 > 1, so onSuccess drops it.
        val requestedPage = pageNo

        // Every call in this file passes false, so each request hides the shimmer. It would be
        // shown only for a page-1 request made with true.
        if (isLoader) {
            if (pageNo == 1) shimmerForYou.visibility = View.VISIBLE
        } else shimmerForYou.visibility = View.GONE
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).getHomeSearch(param)
        // RetrofitHelper runs the call and reports the outcome through one of the handler methods
        // below. Each method checks isAdded before touching views, except isInternetConnected when
        // the connection is up, which does nothing.
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {

            // A response for a detached fragment, or a reply to a later page asked for before a
            // refresh, is ignored. Otherwise the shimmer and the refresh spinner are stopped
            // before the status is checked, so they end whatever the outcome.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (!isAdded || requestedPage > pageNo) return
                shimmerForYou.visibility = View.GONE
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                if (status) {
                    // The list is cleared before parsing, so page 1 replaces the old results,
                    // whatever pageNo has become since the request was sent. If the parse then
                    // throws, the list stays empty and no new items are added.
                    if (requestedPage == 1) {
                        searchTagArrayList.clear()
                    }
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // getString returns "Data" as text even when it is a JSON object. The
                        // substring test on that text decides whether Gson parsing is tried at
                        // all.
                        val data: String = jsonObject.getString("Data")
                        if (data.contains("tagList")) {
                            val tagList : SearchTagList? = GsonBuilder().create().fromJson(data, SearchTagList::class.java)

                            // A null result, a null tagList or an empty tagList is treated as the
                            // end of the results.
                            if (tagList != null && !tagList.tagList.isNullOrEmpty()) {
                                searchTagArrayList.addAll(tagList.tagList!!)
                                // Always true after a non-empty addAll. It hides the no-result
                                // message, refreshes the grid and keeps paging open.
                                if (searchTagArrayList.isNotEmpty()) {
                                    txtMessage.visibility = View.GONE
                                    searchTagAdapter.notifyDataSetChanged()
                                    isLoadMore = true
                                }
                            } else {
                                // Stops further scroll requests. The no-result message and the
                                // clearing apply only when pageNo is 1, so on later pages the
                                // loaded items stay.
                                isLoadMore = false
                                if (pageNo == 1) {
                                    searchTagArrayList.clear()
                                    searchTagAdapter.notifyDataSetChanged()
                                    txtMessage.visibility = View.VISIBLE
                                    txtMessage.text = resources.getString(R.string.txtNoResultFound)
                                }
                            }
                        } else {
                            isLoadMore = false
                            if (pageNo == 1) {
                                searchTagArrayList.clear()
                                searchTagAdapter.notifyDataSetChanged()
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.txtNoResultFound)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: JsonParseException) {
                        e.printStackTrace()
                    }
                } else {
                    // A false status leaves the list and isLoadMore unchanged and shows the
                    // message only for page 1.
                    if (pageNo == 1) {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = getString(R.string.txtNoResultFound)
                    }
                }
            }

            // Page 1 clears the grid and shows the admin error text, while a later page keeps what
            // is loaded. onFailure below follows the same rule.
            override fun onResponseError(message: String) {
                if (isAdded) {
                    shimmerForYou.visibility = View.GONE
                    if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                    if (pageNo == 1) {
                        searchTagArrayList.clear()
                        searchTagAdapter.notifyDataSetChanged()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isAdded) {
                    shimmerForYou.visibility = View.GONE
                    if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                    if (pageNo == 1) {
                        searchTagArrayList.clear()
                        searchTagAdapter.notifyDataSetChanged()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            // Only a missing connection is handled. For page 1, the list is cleared and the
            // no-internet text is shown.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    if (isAdded) {
                        shimmerForYou.visibility = View.GONE
                        if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                        if (pageNo == 1) {
                            searchTagArrayList.clear()
                            searchTagAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.noInternetConnection)
                        }
                    }
                }
            }

            // Only shows a toast. The request itself is not stopped.
            override fun isInternetFast(isInternetFast: Boolean) {
                if (isAdded && !isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }

        })
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------
    private fun callAcceptRejectPortal(portalName: String?, portalId: String) {
        val param = HashMap<String, String?>()
        param["RequestType"] = "accept" //Accept / Reject
        param["PortalID"] = portalId
        param["AccessToken"] = AppUtils.getAccessToken(requireContext())
        AppUtils.showProgress(requireContext())
        AcceptRejectPortalAPI.callAcceptRejectPortal(requireContext(), param, object : StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    try {
                        val joData = JSONObject(fullResponse)
                        val jsonObject = joData.getJSONObject("Data")
                        // optBoolean and optString give false and "" for missing keys, so an
                        // absent field does not stop the viewer from opening.
                        val isOne2one = jsonObject.optBoolean("isOne2OnePrivate")
                        val isChatEnable = jsonObject.optBoolean("IsChatOn")
                        val sessionType = jsonObject.optString("SessionType")
                        val deviceType = jsonObject.optString("DeviceType")
                        val portalCreator = jsonObject.optString("PortalCreator")
                        val variationNo = jsonObject.optString("VariationNo")
                        val isDisplayPIP = jsonObject.optBoolean("displayPIP")

                        val intent = Intent(context, ViewerActivityRTMP::class.java)
                        intent.putExtra("sPresenterName", portalName)
                        intent.putExtra("portalId", portalId)
                        intent.putExtra("isOne2one", isOne2one)
                        intent.putExtra("isChatEnable", isChatEnable)
                        intent.putExtra("SessionType", sessionType)
                        intent.putExtra("DeviceType", deviceType)
                        intent.putExtra("VariationNo", variationNo)
                        intent.putExtra("displayPIP", isDisplayPIP)
                        intent.putExtra("UserName", portalCreator)
                        startActivity(intent)
                    } catch (e: JSONException) {

                    }


                } else {
                    showToast(message)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // The superclass handling runs first. The dialog is hidden only while the fragment
                // is attached.
                super.onFailure(call, t)
                if (isAdded) AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                if (isAdded) AppUtils.hideProgressDialog()
            }

            // The dialog is hidden whether or not the fragment is attached. The toast is shown
            // only when it is attached.
            override fun onException(exception: String) {
                super.onException(exception)
                AppUtils.hideProgressDialog()
                if (isAdded) showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            // Nothing happens when the connection is up. Without a connection, the dialog is
            // hidden and a toast is shown if attached.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    if (isAdded) showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            // A slow connection only adds a toast. The request and the progress dialog carry on.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (isAdded && !isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }

            }
        })
    }


    companion object {
        private val TAG = SearchTagsModuleFragment::class.java.simpleName
    }
}
