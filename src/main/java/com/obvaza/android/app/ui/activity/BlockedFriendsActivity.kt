/*
 * Shows the signed-in user's blocked list from the server and lets them remove entries, block or
 * unblock users, and open profiles. onCreate binds the views, shows a shimmer placeholder and
 * starts getAllBlockedList; its success path parses the "Data" object into blockedUserList and
 * builds a new BlockedFriendAdapter wired to clickListener. Adapter callbacks route to
 * deleteSingleUnblock, callBlockUnblockUser or the profile screen. A single removal edits
 * blockedUserList in place, so adapter positions must match its lstblock indices, while
 * block/unblock, clear-all and returning from a profile refetch the whole list.
 */
package com.obvaza.android.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.modal.BlockedUserList
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.adapter.BlockedFriendAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.DividerItemDecorator
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.util.LinkedHashMap

class BlockedFriendsActivity : ParentActivity() {
    /**
     * Used as the log tag when the clear-all response is logged.
     */
    private val TAG = BlockedFriendsActivity::class.java.simpleName
    private var imgBack: ImageView? = null
    private lateinit var recyclerBlocked: RecyclerView
    /**
     * Last parsed server response; replaced on every fetch and mutated in place by
     * deleteSingleUnblock, whose row positions index into its lstblock.
     */
    private var blockedUserList: BlockedUserList? = null
    private var txtClearAll: TextView? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var txtMessage: TextView? = null
    private var shimmer_recycler_view: ShimmerRecyclerView? = null

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_friends)
        initObject()
        initUIView()
        registerForClickEvent()
        // The placeholder stays until a fetch callback hides it; onSuccess, onResponseError,
        // onFailure and isInternetConnected(false) each hide it, while a slow-network report only
        // warns.
        shimmer_recycler_view!!.showShimmerAdapter()
        getAllBlockedList()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun initUIView() {
        txtMessage = findViewById(R.id.txtMessage)
        imgBack = findViewById(R.id.imgBack)
        recyclerBlocked = findViewById(R.id.recyclerBlocked)
        txtClearAll = findViewById(R.id.txtClearAll)
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.new_divider)
        // ContextCompat.getDrawable returns null if the drawable can't be loaded, and the !! then
        // throws during onCreate.
        val dividerItemDecoration = DividerItemDecorator(dividerDrawable!!)
        recyclerBlocked.layoutManager = mLayoutManager
        recyclerBlocked.addItemDecoration(dividerItemDecoration)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        shimmer_recycler_view = findViewById(R.id.shimmer_recycler_view)
        // Runs after swipeToRefresh is looked up, because the listener setup dereferences it with
        // !!.
        setSwipeToRefresh()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh re-runs the same fetch; the fetch callbacks clear isRefreshing,
                // so the spinner stops on success, error or no connection.
                getAllBlockedList()
            }
        })
    }

    override fun registerForClickEvent() {
        imgBack!!.setOnClickListener(this)
        txtClearAll!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> {
                back()
            }
            R.id.txtClearAll -> {
                // Clearing happens only after the user confirms; choosing no does nothing and
                // keeps the list.
                AlertHelper.showAlertDialogOKCancel(this, getString(R.string.app_name),
                        getString(R.string.clearAllUnblockFriend), true, true,
                        getString(android.R.string.yes), getString(android.R.string.no), object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        clearAllUnBockUserList()
                    }

                    override fun onNegative() {}
                })
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }

    private fun back() {
        finish()
        overridePendingTransitionExit()
    }

    /*get block user list*/
    @SuppressLint("UseRequireInsteadOfGet")
    private fun getAllBlockedList() {
        // LinkedHashMap keeps the parameters in insertion order when they are sent.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this@BlockedFriendsActivity)
        val apiInterface = ApiClient.getClient()!!.create(APIInterface::class.java)
        val call = apiInterface.blockList(params)
        // callAPI needs a non-null Call, so a null result from blockList throws here.
        RetrofitHelper(this@BlockedFriendsActivity).callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                shimmer_recycler_view!!.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
                // With status false nothing is shown: the shimmer is already hidden and the
                // previous adapter, if any, stays in place.
                if (status) {
                    // A response without a "Data" object, or one that isn't JSON, lands in the
                    // empty catch and leaves the screen unchanged.
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val jsonData = jsonObject.getJSONObject("Data")
                        JSONParseData(jsonData.toString())
                    } catch (e: JSONException) {
                    }
                }
            }

            override fun onResponseError(message: String) {
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
                shimmer_recycler_view!!.hideShimmerAdapter()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
                shimmer_recycler_view!!.hideShimmerAdapter()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    if (swipeToRefresh!!.isRefreshing) {
                        swipeToRefresh!!.isRefreshing = false
                    }
                    shimmer_recycler_view!!.hideShimmerAdapter()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }

            // Each successful fetch builds a fresh adapter over the newly parsed lstblock, so any
            // earlier rows are replaced rather than merged.
            private fun JSONParseData(response: String) {
                val gson = GsonBuilder().create()
                blockedUserList = gson.fromJson(response, BlockedUserList::class.java)
                recyclerBlocked.adapter = BlockedFriendAdapter(this@BlockedFriendsActivity, blockedUserList?.lstblock, clickListener)
                // Gson leaves lstblock null when "Data" has no such field, and the !! then throws;
                // txtClearAll ends up hidden in both branches, and only an empty list shows the
                // message.
                if (blockedUserList?.lstblock!!.size > 0) {
                    txtClearAll!!.visibility = View.GONE
                    txtMessage!!.visibility = View.GONE
                } else {
                    txtClearAll!!.visibility = View.GONE
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = getString(R.string.no_unblocked_user_found)
                }
            }
        })
    }

    /*block user api*/
    private fun callBlockUnblockUser(userId: Int, action: String?) {
        // The map is typed as HashMap but built as LinkedHashMap, so parameter order still follows
        // insertion.
        val params: HashMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this@BlockedFriendsActivity)
        // A null action throws here, before the progress dialog is shown or any request is made.
        params["action"] = action!!
        // The id is sent as text, e.g. userId 42 becomes "42".
        params["blockUserId"] = "" + userId
        AppUtils.showProgress(this@BlockedFriendsActivity)
        BlockUnblockUserAPI.blockUnBlockUser(this@BlockedFriendsActivity, params, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    showToast(message)
                    // On success the whole list is refetched instead of being edited locally, so
                    // the shown rows reflect the server's new state.
                    getAllBlockedList()
                    // Only a "block" action, compared case-insensitively so "BLOCK" also matches,
                    // is written to the user log; unblock actions are not logged.
                    if (action.equals("block", ignoreCase = true)) {
                        AppUtils.callInsertUserLogAPI(this@BlockedFriendsActivity, "INFO", "Block Friend Screen", "Block Friend", "Block Friend successfully", "Block Id : $userId")
                    }
                } else {
                    showToast(message)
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
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(resources.getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /*delete single Unblock*/
    @SuppressLint("UseRequireInsteadOfGet")
    private fun deleteSingleUnblock(position: Int, userId: Int) {
        // Sends the row's user id under the "Blockeid" key; the same endpoint is used by clear-all
        // without this key.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this@BlockedFriendsActivity)
        params["Blockeid"] = "" + userId
        AppUtils.showProgress(this@BlockedFriendsActivity)
        val apiInterface = ApiClient.getClient()!!.create(APIInterface::class.java)
        val call = apiInterface.deleteUnblockFriend(params)
        RetrofitHelper(this@BlockedFriendsActivity).callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // Order matters: the removal is announced, then the row leaves
                    // blockedUserList, then the rows from position onward are rebound so their
                    // stored positions shift down. For example, with 5 rows and position 1, index
                    // 1 is removed, 4 remain, and rows 1 to 4 are refreshed.
                    recyclerBlocked.adapter!!.notifyItemRemoved(position)
                    blockedUserList!!.lstblock!!.removeAt(position)
                    recyclerBlocked.adapter!!.notifyItemRangeChanged(position, blockedUserList!!.lstblock!!.size)
                    // Mirrors the visibility rule in JSONParseData: the empty-list message appears
                    // only once the last row is removed.
                    if (blockedUserList!!.lstblock!!.size > 0) {
                        txtClearAll!!.visibility = View.GONE
                        txtMessage!!.visibility = View.GONE
                    } else {
                        txtClearAll!!.visibility = View.GONE
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = getString(R.string.no_unblocked_user_found)
                    }
                }
                // The server message is shown whether or not the deletion succeeded.
                showToast(message)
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

    /*clear All unblock user*/
    private fun clearAllUnBockUserList() {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this@BlockedFriendsActivity)
        AppUtils.showProgress(this@BlockedFriendsActivity)
        val apiInterface = ApiClient.getClient()!!.create(APIInterface::class.java)
        // Calls the same deleteUnblockFriend endpoint as a single removal, sending only
        // AccessToken and no "Blockeid".
        val call = apiInterface.deleteUnblockFriend(params)
        RetrofitHelper(this@BlockedFriendsActivity).callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // The full response body is logged at error level on every success callback,
                // whatever its status.
                Logger.e(TAG, "Clear All Unblocked UserList Response :: $fullResponse")
                // A false status shows nothing and leaves the list unchanged; only a true status
                // toasts and refetches.
                if (status) {
                    showToast(message)
                    getAllBlockedList()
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 204 is the request code onProfile uses, so coming back from a profile opened here
        // refetches the list whatever resultCode is.
        if (requestCode == 204) {
            getAllBlockedList()
        }
    }

    /**
     * Passed to every adapter that JSONParseData builds. Row removal uses both position and id,
     * block/unblock uses only the id because it refetches afterwards, and profile opening uses
     * only the id.
     */
    var clickListener: BlockedFriendAdapter.ClickListener = object : BlockedFriendAdapter.ClickListener {
        override fun OnUnblockUser(pos: Int, userId: Int) {
            deleteSingleUnblock(pos, userId)
        }

        override fun blockUnBlockUser(pos: Int, userId: Int, action: String) {
            callBlockUnblockUser(userId, action)
        }

        override fun onProfile(pos: Int, userId: Int) {
            val groupIntent = Intent(this@BlockedFriendsActivity, UserProfileActivity::class.java)
            groupIntent.putExtra("isFriendProfile", true)
            // The profile screen receives the id as a string extra along with a flag marking it as
            // a friend profile.
            groupIntent.putExtra("UserID", "" + userId)
            // Started for a result so onActivityResult can refresh the list after any block change
            // made on the profile screen.
            startActivityForResult(groupIntent, 204)
        }
    }
}
