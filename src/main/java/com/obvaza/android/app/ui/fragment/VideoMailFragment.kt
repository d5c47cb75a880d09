/*
 * Shows the signed-in user's video mails as a paged list and lets the user open a sender's profile
 * or delete a mail. onCreateView builds the adapter, then the views, then requests page 1. Each
 * reply replaces (page 1) or extends voiceMailBeanList, which then feeds the adapter, the
 * "VideoMails" preference count and the position-based profile and delete callbacks.
 * Pull-to-refresh resets the paging fields and turns on endless scrolling. A local broadcast
 * empties the shown list. onDestroy cancels the tracked list requests.
 */
package com.obvaza.android.app.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.VoiceMailBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.activity.VoicemailListActivity
import com.obvaza.android.app.ui.adapter.MissedVideoMailAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.DividerItemDecorator
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class VideoMailFragment : BaseFragment() {

    /**
     * Set in onAttach and cleared in onDestroy, so it is non-null while the view is built (used by
     * the layout manager) and while callbacks start activities or dialogs.
     */
    private var context: Context? = null
    private var txtMessage: TextView? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var shimmer_recycler_view: ShimmerRecyclerView? = null
    private var adapter: MissedVideoMailAdapter? = null
    /**
     * Only the page-1 branch of a successful list reply first assigns this, so reading it before
     * then throws. The page append casts it to ArrayList, so it must always hold one.
     */
    private lateinit var voiceMailBeanList: List<VoiceMailBean>
    /**
     * Sent as "Type" when listing and as "MediaType" when deleting, so both requests target the
     * same kind of mail.
     */
    private val MEDIAMAIL_TYPE:Int = 2
    /**
     * Holds only list requests, which onDestroy cancels; delete requests are not recorded here.
     * initObject must create it before any list request.
     */
    private var apiAllRequestList: ArrayList<Call<*>>? = null

    //pagination variable
    var pageNo = 1
    /**
     * Set to false by a page with no items. Only a refresh sets it back to true.
     */
    var isLoadMore = true
    var lastHeader = ""

    /**
     * initObject must run before initIUView because the recycler view is given the adapter created
     * there. The shimmer stays up until one of the list reply handlers hides it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_voice_mail, container, false)

        initObject()
        initIUView(view)
        shimmer_recycler_view!!.showShimmerAdapter()

        // Reads the selected tab position and does nothing with it.
        if (VoicemailListActivity.tabLayout != null) {
            VoicemailListActivity.tabLayout!!.selectedTabPosition
        }

        // Page 1 makes the reply replace the list instead of appending to it.
        pageNo = 1
        getAllVideoMailList(pageNo)
        return view
    }

    override fun initObject() {
        apiAllRequestList = ArrayList()
        // voiceMailCallback is a property initialiser, so it is already set when the fragment's
        // view is created.
        adapter = MissedVideoMailAdapter(requireContext(), voiceMailCallback)
    }

    override fun initIUView(view: View) {
        txtMessage = view.findViewById(R.id.txtMessage)
        val recyclerView = view.findViewById<RecyclerView>(R.id.missedPortalList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        val dividerItemDecoration: RecyclerView.ItemDecoration = DividerItemDecorator(
            ContextCompat.getDrawable(requireContext(),
                R.drawable.divider)!!
        )
        recyclerView.addItemDecoration(dividerItemDecoration)

        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view)

        setSwipeToRefresh()
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        // Resetting the fields before the request means the reply for page 1 clears the old list.
        // Later scroll loads then count up from 1 again.
        swipeToRefresh!!.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // Resets the pagination state and loads page 1 again on the main thread, so a
            // pull-to-refresh starts from the first page.
            isLoadMore = true
            lastHeader = ""
            pageNo = 1
            getAllVideoMailList(pageNo)
            // In this class only a refresh installs the endless-scroll listener, so more pages
            // load only after the first pull-to-refresh.
            lazyLoading()
        })
    }

    fun lazyLoading() {
        // Clearing first stops repeated refreshes from stacking listeners, each of which would add
        // 1 to pageNo and fire its own request. The listener goes on the shimmer view, not on
        // missedPortalList.
        shimmer_recycler_view!!.clearOnScrollListeners()
        shimmer_recycler_view!!.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // Further pages are requested only while isLoadMore is true; an empty page
                // clears it.
                if (isLoadMore) {
                    // For example, after page 1 the first onLoadMore sets pageNo to 2 and asks for
                    // page 2. If page 2 is empty, isLoadMore becomes false and pageNo stays at 2.
                    pageNo += 1
                    getAllVideoMailList(pageNo)
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // Paired with the unregister in onDetach, so broadcasts arrive only while the fragment is
        // attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,  IntentFilter("com.notification.videomail"))
    }

    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver)
    }

    /**
     * Any broadcast with the videomail action empties only the adapter and shows the empty
     * message. voiceMailBeanList and the stored "VideoMails" count keep their old values.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            txtMessage!!.visibility = View.VISIBLE
            txtMessage!!.text = resources.getString(R.string.noVideoMailfound)
            adapter!!.setVoiceMail(ArrayList())
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * api to get all Video Mails
     */
    fun getAllVideoMailList(pageNo: Int) {
        // A LinkedHashMap keeps the parameters in the order they are put in.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["Type"] = "" + MEDIAMAIL_TYPE
        params["Page"] = "" + pageNo
        // The log leaves out the access token and prints the other parameters.
        Logger.e(TAG, "hashvid==${params.filterKeys { it != "AccessToken" }}")

        val call = ApiClient.getClient().create(APIInterface::class.java).voiceMailList(params)
        // Recorded so cancelAllRequest can cancel the request if the fragment is destroyed before
        // the reply arrives.
        apiAllRequestList!!.add(call)
        RetrofitHelper(requireContext()).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    shimmer_recycler_view!!.hideShimmerAdapter()
                    // A false status shows the server message as a toast and leaves the list and
                    // pagination as they are.
                    if (status) {
                        try {
                            // The pageNo tested below is this call's parameter, captured by the
                            // handler, not the field. A page-1 reply therefore resets the list
                            // even if the field has moved on. A JSONException is swallowed,
                            // leaving the list unchanged.
                            val dataObject = JSONObject(fullResponse)
                            val datObj = dataObject.getJSONObject("Data")
                            val jsonArrayCategoryList = datObj.getJSONArray("Filelist")
                            // The first page replaces the list; a later page is appended to the
                            // earlier pages.
                            if (pageNo == 1) voiceMailBeanList = ArrayList()
                            val gsonBuilder = Gson()
                            val pageItems = listOf(
                                    *gsonBuilder.fromJson(
                                        jsonArrayCategoryList.toString(),
                                        Array<VoiceMailBean>::class.java))
                            // For example, page 1 with 10 items and page 2 with 5 give a 15-item
                            // list and store 15. An empty page 3 stops further loads and keeps 15.
                            if (pageItems.isEmpty()) isLoadMore = false
                            (voiceMailBeanList as ArrayList<VoiceMailBean>).addAll(pageItems)

                            // An empty result shows the message text and empties the adapter.
                            if (voiceMailBeanList.size == 0) {
                                // Both branches give the adapter the same list; only the message
                                // text's visibility differs.
                                adapter!!.setVoiceMail(voiceMailBeanList)
                                adapter!!.notifyDataSetChanged()
                                txtMessage!!.visibility = View.VISIBLE
                                txtMessage!!.text = resources.getString(R.string.noVideoMailfound)
                            } else {
                                txtMessage!!.visibility = View.GONE
                                adapter!!.setVoiceMail(voiceMailBeanList)
                                adapter!!.notifyDataSetChanged()
                            }
                            // The stored "VideoMails" count is the running total across loaded
                            // pages.
                            PreferenceManager.setIntPreference(requireContext(), "VideoMails", voiceMailBeanList.size)
                        } catch (e: JSONException) {
                        }
                    } else {
                        showToast(message)
                    }
                }

                // A server error shows the admin error text but keeps whatever rows are already in
                // the adapter.
                override fun onResponseError(message: String) {
                    shimmer_recycler_view!!.hideShimmerAdapter()
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                    // Cancelled calls, such as those from cancelAllRequest, skip the UI updates,
                    // because the views may already be gone.
                    if (!isRequestCancel) {
                        shimmer_recycler_view!!.hideShimmerAdapter()
                        if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        shimmer_recycler_view!!.hideShimmerAdapter()
                        if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.noInternetConnection)
                    }
                }

                // A slow connection only shows a toast; the request carries on and its result is
                // still handled.
                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

    /**
     * Both callbacks index voiceMailBeanList by adapter position, so the adapter must be showing
     * that same list.
     */
    var voiceMailCallback: MissedVideoMailAdapter.VideoMailCallback = object : MissedVideoMailAdapter.VideoMailCallback {
        override fun onProfileClick(pos: Int) {
            val senderUserID = voiceMailBeanList[pos].senderUserID
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("isFriendProfile", true)
            intent.putExtra("UserID", senderUserID)
            startActivity(intent)
        }

        override fun onDeleteVideoMail(position: Int) {
            getConfirmationDeleteVoicemail(position)
        }
    }

    /**
     * Only the positive button triggers deleteVoiceMailAPI; the negative button does nothing.
     */
    private fun getConfirmationDeleteVoicemail(position: Int) {
        AlertHelper.showAlertDialogOKCancel(context,
            resources.getString(R.string.DeleteVoiceMail),
            "Are you sure you want to delete VideoMail from your list?",
            true,
            true,
            "Yes",
            "No",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    deleteVoiceMailAPI(position)
                }

                override fun onNegative() {}
            })
    }

    private fun deleteVoiceMailAPI(position: Int) {
        // The id comes from the list at click time. The same position is removed again after a
        // successful reply.
        val voiceCallFileId = voiceMailBeanList[position].voiceCallFileId
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["Type"] = "Single"
        params["VoiceCallFileId"] = voiceCallFileId
        params["MediaType"] = "" + MEDIAMAIL_TYPE
        // Every handler except isInternetFast hides this progress dialog.
        AppUtils.showProgress(requireContext())

        val call: Call<ResponseBody> =
            ApiClient.getClient().create(APIInterface::class.java).clearVoiceMail(params)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()

                if (status) {
                    // Copies the list, removes the row and reassigns it. For example, 3 mails with
                    // position 1 deleted leave 2, and 2 is stored as "VideoMails".
                    val temp: MutableList<VoiceMailBean> =
                        voiceMailBeanList.toMutableList()
                    temp.removeAt(position)
                    voiceMailBeanList = temp

                    adapter!!.setVoiceMail(voiceMailBeanList)
                    adapter!!.notifyDataSetChanged()

                    if (voiceMailBeanList.size == 0) {
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.noVideoMailfound)
                    } else {
                        txtMessage!!.visibility = View.GONE
                        adapter!!.setVoiceMail(voiceMailBeanList)
                        adapter!!.notifyDataSetChanged()
                    }
                    PreferenceManager.setIntPreference(requireContext(), "VideoMails", voiceMailBeanList.size)
                }
                // The server message is shown whether the delete succeeded or not.
                showToast(message)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                AppUtils.hideProgressDialog()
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

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling before clearing context stops list replies from running once the fragment is
        // destroyed.
        cancelAllRequest()
        context = null
    }

    private fun cancelAllRequest() {
        // Each recorded call is cancelled through RetrofitHelper, and null entries are skipped.
        for (call in apiAllRequestList!!) {
            if (call != null) {
                RetrofitHelper.cancelRequest(call)
            }
        }
        // After this, a new list request would fail on the !! in getAllVideoMailList.
        apiAllRequestList = null
    }

    override fun setUserVisibleHint(isFragmentVisible: Boolean) {
        // Always passes true to the superclass, whatever value is given.
        super.setUserVisibleHint(true)
        // Reloads only when the fragment is shown and being made visible, and the activity's tab 0
        // is selected. The static tabLayout must be set by then.
        if (this.isVisible) {
            if (isFragmentVisible) {
                val pos = VoicemailListActivity.tabLayout!!.selectedTabPosition
                Logger.e(
                    TAG,
                    "Pos ::$pos"
                )
                if (pos == 0) {
                    // Requests the field's current pageNo. Only when that is 1 does the reply
                    // replace the list; a later page is appended again.
                    getAllVideoMailList(pageNo)
                }
            }
        }
    }

    companion object {
        private val TAG = VideoMailFragment::class.java.simpleName
        fun newInstance(): VideoMailFragment {
            return VideoMailFragment()
        }
    }
}
