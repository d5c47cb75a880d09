/*
 * Shows a chat group's details: the icon and name passed by the launching screen, a member list
 * fetched from the server, and buttons to leave the group or delete its conversation. onCreate
 * reads the intent extras first, then builds an adapter over an empty bean, binds views, and
 * starts the detail request. Each server action goes through RetrofitHelper with an anonymous
 * handler whose callbacks hide the shimmer or progress dialog and, on success, edit local database
 * tables and set the leave and delete flags. Those two flags are the shared state that back() and
 * the delete handler return to a caller that opened the screen from chat.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GroupUserListBean
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.GroupUserAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.xmpp.XMPPHelper

import java.util.HashMap
import java.util.LinkedHashMap

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class GroupDetailActivity : ParentActivity() {

    private val TAG = GroupDetailActivity::class.java.simpleName
    private var groupIcon: String? = null
    private var shimmerRecyclerView: ShimmerRecyclerView? = null
    private var backBtn: ImageView? = null
    private var txHeader: TextView? = null
    private lateinit var imgGroup: ImageView
    private lateinit var leaveGroup: TextView
    private var exitGroup: TextView? = null
    private lateinit var recyclerGroupMember: RecyclerView
    private var groupUserList: GroupUserListBean? = null
    /**
     * Stays 0 when the extra is absent, because Bundle.getInt defaults to 0, and 0 is then sent as
     * the group id.
     */
    private var groupId = 0
    private var groupName: String? = null
    /**
     * Compared with Constant.CHAT to decide whether closing the screen returns the leave and
     * delete flags to the caller.
     */
    private var fromView = 0
    /**
     * The two flags are sent back as Constant.LEAVE_STATUS and Constant.DELETE_STATUS; both start
     * false, so plain back navigation from chat reports no change.
     */
    private var leaveGroupStatus = false
    private var deleteGroupStatus = false
    private var groupUserAdapter: GroupUserAdapter? = null

    /**
     * The order matters: initObject must create the adapter before initUIView attaches it, and the
     * detail request needs the shimmer view bound before it starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_detail)
        getIntentData()
        initObject()
        initUIView()
        registerForClickEvent()
        setUIData()
        getGroupDetailApi()
    }


    /**
     * Gives the RecyclerView an adapter over the bean's initial list, so it has something bound
     * before the server replies; onSuccess later replaces the adapter rather than filling this
     * list.
     */
    override fun initObject() {
        groupUserList = GroupUserListBean()
        groupUserAdapter = GroupUserAdapter(this, groupUserList!!.userList)
    }

    /**
     * The launching intent must carry extras, because of the non-null assertion; missing strings
     * come back null, and setUIData asserts groupIcon is non-null.
     */
    fun getIntentData() {
        val intent = intent
        val bundle: Bundle = intent.extras!!
        groupId = bundle.getInt("groupId")
        groupName = bundle.getString("groupName")
        groupIcon = bundle.getString("groupIcon")
        fromView = bundle.getInt(Constant.FROMVIEW)
    }

    /**
     * The leave button starts hidden, and only setUI shows it once membership is known from the
     * server.
     */
    override fun initUIView() {
        super.initUIView()
        shimmerRecyclerView = findViewById(R.id.shimmer_recycler_view)
        txHeader = findViewById(R.id.tvDetails)
        backBtn = findViewById(R.id.backBtn)
        imgGroup = findViewById(R.id.imgGroup)

        recyclerGroupMember = findViewById(R.id.recyclerGroupMember)
        recyclerGroupMember.layoutManager = LinearLayoutManager(this)
        recyclerGroupMember.adapter = groupUserAdapter
        recyclerGroupMember.addItemDecoration(SimpleDividerItemDecoration(this))

        leaveGroup = findViewById(R.id.leaveGroup)
        leaveGroup.visibility = View.GONE
        exitGroup = findViewById(R.id.exitGroup)
    }

    /**
     * The activity is itself the listener, so every click goes to onClick, which dispatches on the
     * view id.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
        leaveGroup.setOnClickListener(this)
        exitGroup!!.setOnClickListener(this)
    }

    /**
     * From chat, the caller gets RESULT_OK with both flags; for example, after a successful leave
     * it receives LEAVE_STATUS true and DELETE_STATUS false. From anywhere else the screen just
     * finishes without setting a result.
     */
    private fun back() {
        if (fromView == Constant.CHAT) {
            val intent = Intent()
            intent.putExtra(Constant.DELETE_STATUS, deleteGroupStatus)
            intent.putExtra(Constant.LEAVE_STATUS, leaveGroupStatus)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            finish()
        }
    }

    /**
     * Uses only the values passed in the intent, so the header and icon appear before the server
     * responds.
     */
    override fun setUIData() {
        super.setUIData()
        AppUtils.loadImage(
            this, imgGroup, groupIcon!!, R.drawable.coverpic,
                R.drawable.coverpic
        )

        txHeader!!.setText(groupName)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.backBtn -> back()
            R.id.leaveGroup -> leftGroup()
            R.id.exitGroup -> deleteGroup()
        }
    }

    /**
     * Asks the server to delete this group's conversation. On success it removes the member row
     * and the chat-list rows for the group locally, sets both flags true, and returns RESULT_OK
     * whatever fromView is.
     */
    private fun deleteGroup() {
        val map: HashMap<String, String> = HashMap<String, String>()
        map.put("AccessToken", AppUtils.getAccessToken(this))
        map.put("GroupID", "" + groupId)

        AppUtils.showProgress(this)
        val call: Call<ResponseBody> = ApiClient.getClient()
            .create(APIInterface::class.java)
            .deleteGroupConversations(map)
        RetrofitHelper(this).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {

                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    AppUtils.hideProgressDialog()
                    // When status is false, the dialog is hidden but nothing else happens and the
                    // screen stays open.
                    if (status) {
                        deleteRecordFromDB(""+groupId)
                        deleteChatListFromDB(""+groupId)
                        leaveGroupStatus = true
                        deleteGroupStatus = true

                        val intent = Intent()
                        intent.putExtra(Constant.DELETE_STATUS, deleteGroupStatus)
                        intent.putExtra(Constant.LEAVE_STATUS, leaveGroupStatus)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                    showToast(getResources().getString(R.string.ADMIN_ERROR));
                }

                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                    showToast(getResources().getString(R.string.ADMIN_ERROR));
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        AppUtils.hideProgressDialog()
                        showToast(getResources().getString(R.string.noInternetConnection));
                    }
                }
            })
    }


    /**
     * A LinkedHashMap keeps the parameters in insertion order. Every callback stops the shimmer,
     * so the placeholder never outlives the request.
     */
    private fun getGroupDetailApi() {
        val map: HashMap<String, String> = LinkedHashMap<String, String>()
        map.put("AccessToken", AppUtils.getAccessToken(this))
        map.put("GroupId", "" + groupId)
        startShimmer(shimmerRecyclerView)
        val getGroupDetail: Call<ResponseBody> = ApiClient.getClient()
            .create(APIInterface::class.java)
            .getGroupDetail(map)

        RetrofitHelper(this).callAPI(
            getGroupDetail,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onResponseError(message: String) {
                    stopShimmer(shimmerRecyclerView)
                }

                override fun onException(exception: String) {
                    stopShimmer(shimmerRecyclerView)
                    showToast(getString(R.string.ADMIN_ERROR))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    stopShimmer(shimmerRecyclerView)
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        stopShimmer(shimmerRecyclerView)
                        showToast(getString(R.string.noInternetConnection))
                    }
                }

                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    stopShimmer(shimmerRecyclerView)
                    // The member list is parsed from the response's "Data" object; a false status
                    // leaves the current list and button state untouched.
                    if (status) {
                        try {
                            val jsonObject = JSONObject(fullResponse)
                            val data =
                                jsonObject.optJSONObject("Data").toString()
                            val gson: Gson = GsonBuilder().create()
                            groupUserList = gson.fromJson(
                                data,
                                GroupUserListBean::class.java
                            )

                            // The adapter is rebuilt around the newly parsed list and rebound,
                            // instead of mutating the list held by the adapter from initObject.
                            groupUserAdapter = GroupUserAdapter(
                                this@GroupDetailActivity,
                                groupUserList?.userList
                            )
                            recyclerGroupMember.adapter = groupUserAdapter
                            setUI(groupUserList)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    /**
     * A user who has left, or a group with no members, sees only the delete button, and
     * leaveGroupStatus becomes true so back() reports it. For example, isLeft false with three
     * users shows only the leave button and leaves the flags unchanged.
     */
    private fun setUI(groupUserList: GroupUserListBean?) {
        if (groupUserList!!.isLeft || groupUserList.userList!!.size == 0) {
            leaveGroupStatus = true
            deleteGroupStatus = false
            exitGroup!!.visibility = View.VISIBLE
            leaveGroup.visibility = View.GONE
        } else {
            exitGroup!!.visibility = View.GONE
            leaveGroup.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Sends the token, the group id and the stored "userID" preference as strings to the leave
     * endpoint.
     */
    private fun leftGroup(){
        val map: MutableMap<String, String> =
            LinkedHashMap<String, String>()
        map.put("AccessToken", AppUtils.getAccessToken(this))
        map.put("GroupId",  "" + groupId)
        map.put("UserId", PreferenceManager.getIntPreference(this,
            "userID").toString() + "")

        AppUtils.showProgress(this@GroupDetailActivity)
        val call = ApiClient.getClient()
            .create(APIInterface::class.java).leftGroup(map)
        RetrofitHelper(this).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {

                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        AppUtils.hideProgressDialog()
                        showToast(getString(R.string.noInternetConnection))
                    }
                }

                override fun onException(exception: String) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.ADMIN_ERROR))
                }

                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    AppUtils.hideProgressDialog()
                    if (status) {
                        showToast(message)
                        // The room id is the literal prefix plus the group id, so group 12 gives
                        // "pmgc12" before AppUtils.removeSpace is applied; that id is passed to
                        // XMPPHelper to unsubscribe from the room.
                        var groupJid = "pmgc" + groupId
                        groupJid = AppUtils.removeSpace(groupJid)
                        XMPPHelper.unSubscribeMUCRoom(this@GroupDetailActivity, groupJid)
                        // Locally the membership row is marked as left, and this user's row for
                        // the group is removed from pm_group.
                        leftGroupFromDB("" + groupId)
                        deleteFriendFromLocal(groupId)
                        // Re-fetches the details so the list reflects the departure. From chat,
                        // the buttons are switched at once to the delete state and the flags are
                        // set for back(). Otherwise the screen finishes with RESULT_OK and no
                        // extras.
                        getGroupDetailApi()
                        if (fromView == Constant.CHAT) {
                            leaveGroupStatus = true
                            deleteGroupStatus = false
                            exitGroup!!.visibility = View.VISIBLE
                            leaveGroup.visibility = View.GONE
                        } else {
                            val intent = Intent()
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            })
    }

    /**
     * Deletes only the current user's row for this group, matched on group_id and the stored
     * "userID"; it returns the result of deleteRecordByCustomQuery.
     */
    private fun deleteFriendFromLocal(groupId: Int): Int {
        val where = ("group_id = " + groupId + " AND user_id = "
                + PreferenceManager.getIntPreference(this, "userID"))
        Logger.d(TAG, "deleteFriendFromLocal group :: " + where)
        val dbHelper = DatabaseHelper.getInstance(this)!!
        return dbHelper.deleteRecordByCustomQuery("pm_group", where)
    }

    /**
     * Matches pm_chat_member rows whose to_id is the group, whose member_type is 2, and whose
     * user_id is the current user. It is used only after a successful delete.
     */
    private fun deleteRecordFromDB(receiverId: String): Int {
        val where = ("to_id = " + receiverId + " AND member_type = 2 AND "
                + "user_id"
                + " = " + PreferenceManager.getIntPreference(this, "userID"))
        Logger.d(TAG, "deleteOneToOneChatFromLocal :: $where")
        val dbHelper = DatabaseHelper.getInstance(this)!!
        return dbHelper.deleteRecordByCustomQuery("pm_chat_member", where)
    }

    /**
     * Clears the current user's pm_chat_message_list rows with contact_type 2 for this
     * chat_group_id.
     */
    private fun deleteChatListFromDB(receiverId: String): Int {
        val where = ("user_id = " + PreferenceManager.getIntPreference(this, "userID")
                + " AND " + "contact_type"
                + " = 2"+ " AND " + "chat_group_id" + " = "
                + receiverId)
        Logger.d(TAG, "deleteALlChatMsgFromLocal :: $where")
        val dbHelper = DatabaseHelper.getInstance(this)!!
        return dbHelper.deleteRecordByCustomQuery("pm_chat_message_list", where)
    }

    /**
     * Updates rather than deletes: is_left is set to 1 on the user's member_type 2 row for the
     * group, so the membership row stays in pm_chat_member.
     */
    private fun leftGroupFromDB(groupId: String?): Int {
        val where = ("user_id = " + PreferenceManager.getIntPreference(this, "userID") + " AND "
                + "member_type = 2 AND " + "to_id"
                + " = " + groupId)

        val cv = ContentValues()
        cv.put("is_left", 1)
        Logger.d(TAG, "leftGroupFromDB :: $where cv - $cv")
        val dbHelper = DatabaseHelper.getInstance(this)!!
        return dbHelper.updateRow("pm_chat_member", cv, where)
    }

    /**
     * Expects a bound view; it is called only from getGroupDetailApi, after initUIView has run.
     */
    private fun startShimmer(shimmer: ShimmerRecyclerView?) {
        shimmer!!.showShimmerAdapter();
    }

    /**
     * Besides removing the placeholder adapter, this sets the whole ShimmerRecyclerView to GONE.
     */
    private fun stopShimmer(shimmer: ShimmerRecyclerView?) {
        shimmer!!.hideShimmerAdapter();
        shimmer.visibility = View.GONE;
    }
}
