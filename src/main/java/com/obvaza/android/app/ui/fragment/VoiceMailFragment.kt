/*
 * Shows a paged list of voicemails from the server, with pull to refresh, paging on scroll,
 * opening a sender's profile and deleting one item. onCreateView builds the adapter and views,
 * then loads page 1 only when the host activity's tab layout is missing or on its first tab. Every
 * list reply goes through callbacks that hide the shimmer placeholder, stop the refresh spinner,
 * and then either refresh the adapter from voiceMailBeanList or show a message in txtMessage. The
 * profile and delete paths both index voiceMailBeanList by adapter position, so the adapter is
 * always fed from that same list. Each list request is stored in apiRequestList so that onDestroy
 * can cancel it.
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
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.MissedVoiceMailAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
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

class VoiceMailFragment : BaseFragment() {
    /**
     * Set in onAttach and cleared in onDestroy; used for the layout manager, the profile intent
     * and the delete dialog.
     */
    private var context: Context? = null
    private var adapter: MissedVoiceMailAdapter? = null
    /**
     * Holds every list request started by getAllVoiceMailList, but delete requests are not added.
     * It is set to null once onDestroy has cancelled them.
     */
    private var apiRequestList: ArrayList<Call<*>>? = null
    private var txtMessage: TextView? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var shimmer_recycler_view: ShimmerRecyclerView? = null

    /**
     * Sent as "Type" in list requests and as "MediaType" in delete requests.
     */
    private val MEDIAMAIL_TYPE = 1

    /**
     * Accumulates the loaded pages. Appending and removing cast it to ArrayList, which works
     * because only ArrayList instances are ever assigned to it here.
     */
    private var voiceMailBeanList: List<VoiceMailBean>? = ArrayList()
    /**
     * The last page requested; the scroll listener increments it and pull to refresh resets it to
     * 1.
     */
    var pageNo = 1
    var isLoadMore = true
    var lastHeader = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val v = inflater.inflate(R.layout.fragment_voice_mail, container, false)

        initObject()
        initIUView(v)

        // The placeholder stays until a callback hides it: success, an error response, a
        // non-cancelled failure, or no connection.
        shimmer_recycler_view!!.showShimmerAdapter()
        // tabLayout is read from the activity class. When it is null the position counts as 0, so
        // the fragment still loads. If tab 1 is selected, nothing loads here and
        // setUserVisibleHint triggers the load later.
        val page=if(VoicemailListActivity.tabLayout!=null) VoicemailListActivity.tabLayout!!.selectedTabPosition else 0
        pageNo = 1
        if(page==0) {
            getAllVoiceMailList(pageNo)
        }

        return v
    }

    companion object {
        private val TAG = VoiceMailFragment::class.java.simpleName

        fun newInstance(): VoiceMailFragment {
            return VoiceMailFragment()
        }
    }

    /**
     * Must run before initIUView, because the recycler is given this adapter. The adapter reports
     * profile and delete taps through voiceMailCallback.
     */
    override fun initObject() {
        apiRequestList = ArrayList()
        adapter = MissedVoiceMailAdapter(requireContext(), voiceMailCallback)
    }

    override fun initIUView(view: View) {
        txtMessage = view.findViewById(R.id.txtMessage)
        val rvVoiceList = view.findViewById<RecyclerView>(R.id.missedPortalList)
        // This uses the context field stored in onAttach.
        rvVoiceList.layoutManager = LinearLayoutManager(context)
        rvVoiceList.adapter = adapter
        rvVoiceList.addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view)

        setSwipeToRefresh()
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener {
            // The request setup and adding the scroll listener run here on the main thread; the
            // view updates happen later in the request callbacks.
            isLoadMore = true
            lastHeader = ""
            pageNo = 1
            getAllVoiceMailList(pageNo)
            // Each pull to refresh replaces the scroll listener, so one scroll to the end triggers
            // onLoadMore once.
            lazyLoading()
        }
    }

    /**
     * In this file it is called only from the refresh listener, so scroll paging starts after the
     * first pull to refresh. The listener is attached to the shimmer view.
     */
    fun lazyLoading() {
        shimmer_recycler_view!!.clearOnScrollListeners()
        shimmer_recycler_view!!.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // isLoadMore is cleared when a page comes back empty, which stops paging here.
                if (isLoadMore) {
                    pageNo += 1
                    getAllVoiceMailList(pageNo)
                }
            }
        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // Registered here and paired with the unregister call in onDetach; the receiver listens
        // for the "com.notification.voicemail" action.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, IntentFilter("com.notification.voicemail"))
    }

    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver)
    }


    /**
     * The pageNo parameter shadows the field, and the callbacks below capture this parameter. A
     * reply to a page-1 request therefore always resets the list, even if scrolling has since
     * advanced the field.
     */
    fun getAllVoiceMailList(pageNo: Int) {

        val paramHash = LinkedHashMap<String, String>()
        paramHash["AccessToken"] = AppUtils.getAccessToken(requireContext())
        paramHash["Type"] = "" + MEDIAMAIL_TYPE
        paramHash["Page"] = "" + pageNo

        Logger.e(TAG, "hash==$paramHash")

        val call = ApiClient.getClient().create(APIInterface::class.java).voiceMailList(paramHash)
        // Recorded so that onDestroy can cancel the request if it is still running.
        apiRequestList!!.add(call)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                shimmer_recycler_view!!.hideShimmerAdapter()
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // Expects the object Data holding the array Filelist. A missing key throws
                        // JSONException, which the empty catch absorbs, so the previous list stays
                        // on screen.
                        val dataArray = jsonObject.getJSONObject("Data").getJSONArray("Filelist")

                        // The first page replaces the whole list; a later page from lazyLoading
                        // is appended to the earlier pages.
                        if (pageNo == 1) voiceMailBeanList = ArrayList()
                        run {
                            val pageItems = Gson().fromJson(dataArray.toString(), Array<VoiceMailBean>::class.java).toList()
                            // For example, if page 3 returns an empty Filelist, isLoadMore becomes
                            // false and later scrolls stop requesting page 4.
                            if (pageItems.isEmpty()) isLoadMore = false
                            (voiceMailBeanList as ArrayList<VoiceMailBean>).addAll(pageItems)
                            // Both branches give the adapter the full accumulated list; they
                            // differ only in whether the "no voicemail" message is shown. For
                            // example, an empty first page shows that message.
                            if (voiceMailBeanList!!.size != 0) {
                                txtMessage!!.visibility = View.GONE
                                adapter!!.setVoiceMail(voiceMailBeanList!!)
                                adapter!!.notifyDataSetChanged()
                            } else {
                                adapter!!.setVoiceMail(voiceMailBeanList!!)
                                adapter!!.notifyDataSetChanged()
                                txtMessage!!.visibility = View.VISIBLE
                                txtMessage!!.text = resources.getString(R.string.noVoiceMailfound)
                            }
                        }

                        // The stored "VoiceMails" count is the running total across loaded pages.
                        PreferenceManager.setIntPreference(requireContext(), "VoiceMails", voiceMailBeanList!!.size)
                    } catch (e: JSONException) {
                    }
                } else {
                    // A false status leaves the list as it was and only shows the server's
                    // message.
                    showToast(message)
                }
            }


            // The error text is shown above whatever the adapter already holds; the list is not
            // cleared.
            override fun onResponseError(message: String) {
                shimmer_recycler_view!!.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                txtMessage!!.visibility = View.VISIBLE
                txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                // Cancelled requests, such as those stopped in onDestroy, skip all view updates.
                if (!isRequestCancel) {
                    shimmer_recycler_view!!.hideShimmerAdapter()
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            // Only a lost connection changes the views; a true value does nothing here.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    shimmer_recycler_view!!.hideShimmerAdapter()
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.noInternetConnection)
                }
            }

            // A slow connection only shows a toast and does not stop the request.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast)
                    showToast(getString(R.string.internetIsSlow))
            }

        })
    }

    /**
     * Clears what the adapter shows and shows the empty message. voiceMailBeanList and the stored
     * count keep their values.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            txtMessage!!.visibility = View.VISIBLE
            txtMessage!!.text = resources.getString(R.string.noVoiceMailfound)
            adapter!!.setVoiceMail(ArrayList())
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Positions arrive from the adapter and index voiceMailBeanList directly, which holds only
     * while the adapter was last given this same list.
     */
    var voiceMailCallback: MissedVoiceMailAdapter.VoiceMailCallback = object : MissedVoiceMailAdapter.VoiceMailCallback {
        override fun onProfileClick(pos: Int) {
            // The sender id is turned into a string before it is added as the "UserID" extra.
            val senderId = "" + voiceMailBeanList!![pos].senderUserID
            val i = Intent(context, UserProfileActivity::class.java)
            i.putExtra("isFriendProfile", true)
            i.putExtra("UserID", senderId)
            startActivity(i)
        }

        override fun onDeleteVoiceMail(position: Int) {
            getConfirmationDeleteVoicemail(position)
        }
    }


    /**
     * The delete request runs only after "Yes"; "No" closes the dialog without any action.
     */
    private fun getConfirmationDeleteVoicemail(position: Int) {
        AlertHelper.showAlertDialogOKCancel(context, resources.getString(R.string.DeleteVoiceMail), "Are you sure you want to delete voiceMail from your list?", true, true, "Yes", "No", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                deleteVoiceMailAPI(position)
            }

            override fun onNegative() {

            }
        })
    }

    private fun deleteVoiceMailAPI(position: Int) {
        // The file id is read at the position current when the user confirmed, before the request
        // is sent.
        val voiceCallFileId = "" + voiceMailBeanList!![position].voiceCallFileId
        val paramHash = LinkedHashMap<String, String>()
        paramHash["AccessToken"] = AppUtils.getAccessToken(requireContext())
        // "Single" asks the server to clear one file, identified by VoiceCallFileId.
        paramHash["Type"] = "Single"
        paramHash["VoiceCallFileId"] = voiceCallFileId
        paramHash["MediaType"] = "" + MEDIAMAIL_TYPE

        // The progress dialog is hidden on success, on failure, on an error response, or when
        // there is no connection.
        AppUtils.showProgress(requireContext())
        val call = ApiClient.getClient().create(APIInterface::class.java).clearVoiceMail(paramHash)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    (voiceMailBeanList as ArrayList<VoiceMailBean>).removeAt(position)
                    adapter!!.notifyDataSetChanged()
                    if (!voiceMailBeanList!!.isEmpty()) {
                        txtMessage!!.visibility = View.GONE
                        adapter!!.setVoiceMail(voiceMailBeanList!!)
                        adapter!!.notifyDataSetChanged()
                    } else {
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.noVoiceMailfound)
                    }
                    PreferenceManager.setIntPreference(requireContext(), "VoiceMails", voiceMailBeanList!!.size)
                }
                // The server's message is shown whether or not the delete succeeded.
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
                if (!isInternetFast)
                    showToast(getString(R.string.internetIsSlow))
            }

        })
    }

    /**
     * Cancels the pending list requests before releasing the stored context.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelAllRequest()
        context = null
    }

    private fun cancelAllRequest() {
        // Each stored call is handed to RetrofitHelper.cancelRequest, whose failure callback then
        // reports the request as cancelled.
        for (call in apiRequestList!!) {
            if (call != null)
                RetrofitHelper.cancelRequest(call)
        }
        apiRequestList = null
    }

    /**
     * When the fragment is visible and tab 0 is selected, it requests the current pageNo. That is
     * page 1 until scroll paging has advanced it.
     */
    override fun setUserVisibleHint(isFragmentVisible: Boolean) {
        super.setUserVisibleHint(true)
        if (this.isVisible && isFragmentVisible) {
            // we check that the fragment is become visible
            val selectedTabPosition = VoicemailListActivity.tabLayout!!.selectedTabPosition
            Logger.e(TAG, "Pos ::" + selectedTabPosition)
            if (selectedTabPosition == 0) {
                getAllVoiceMailList(pageNo)
            }
        }
    }

}
