/*
 * Shows the signed-in user's groups as a list split into sections by first letter. Rows are read
 * from the local database through LocalStorageGroup, and the server copy is fetched again on
 * swipe-to-refresh or on return from the group edit, create and detail screens. Typing in the
 * search field shared through NewFriendGroupFragment's companion filters the rows.
 * groupListArrayList holds both the header and group rows, and every row action from the adapter
 * callback finds its group by position in that list. Sharing a portal with a group runs
 * getDataFromPortalConfig, an optional confirmation dialog, getHashKeyParams, createPortal, the
 * audio permission check and then startPortal, passing the permission flags and member string
 * between steps through fields.
 */
package com.obvaza.android.app.ui.fragment

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.api.GroupListAPI
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.modal.AlphabetItem
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.GroupList
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.GroupActivity
import com.obvaza.android.app.ui.activity.GroupDetailActivity
import com.obvaza.android.app.ui.adapter.GroupListAdapter
import com.obvaza.android.app.ui.fragment.NewFriendGroupFragment.Companion.cancelBtn
import com.obvaza.android.app.ui.fragment.NewFriendGroupFragment.Companion.etSearch
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalDatabaseAPICallback
import com.obvaza.android.app.utils.database.LocalStorageGroup
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.IndexFastScrollRecyclerView
import com.obvaza.android.app.voice_call.BroadCasterActivity
import com.obvaza.android.app.newdesign.ui.activity.NewGroupCreateActivity

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

import retrofit2.Call

class GroupListFragment : BaseFragment() {

    private val TAG = GroupListFragment::class.java.simpleName
    private lateinit var recycleGroupList : IndexFastScrollRecyclerView
    private lateinit var groupListAdapter: GroupListAdapter
    /**
     * The list that is shown: section header rows mixed in with group rows, in display order. The
     * adapter is built over this same instance, so an adapter position is an index here. It is
     * created in initObject and must exist before any load appends to it.
     */
    private lateinit var groupListArrayList: ArrayList<GroupList>
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private var myUserId : Int = 0
    /**
     * First letter of the last header row added while rebuilding the list. It is compared against
     * each group's letter to decide when a new section starts.
     */
    private var lastHeader: String? = null
    private lateinit var shimmerRecycler: ShimmerRecyclerView
    /**
     * Calls listed here are cancelled in onDetach. The list is created in onAttach and set to null
     * after detach, so calls add to it through a null-safe call.
     */
    private var apiRequestList: ArrayList<Call<*>>? = null
    private lateinit var txtMessage: TextView
    /**
     * The three permission flags stay false unless the "saveAsDefaultPermission" preference is
     * set. Their values are sent as text in the portal request and copied into the
     * PortalConfigBean.
     */
    private var permission_camera = false
    private var permission_microphone = false
    private var permission_chat = false
    /**
     * The groupMembers value of the row picked for a portal share. getHashKeyParams sends it as
     * InviteViewers.
     */
    private var groupMember: String? = null
    /**
     * Kept so that onDestroyView can remove it from etSearch. That field lives in another
     * fragment's companion, so it can outlive this fragment's view and would otherwise keep
     * calling performSearch into views that are gone.
     */
    private var searchWatcher: TextWatcher? = null
    private lateinit var progress: SpinKitView

    fun getMyUserId(): Int {
        return myUserId
    }

    fun setMyUserId(myUserIdValue: Int) {
        this.myUserId = myUserIdValue
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here and not in onViewCreated, so a request can be tracked at any point while
        // attached. onDetach cancels the calls and sets the list to null again.
        apiRequestList = arrayListOf()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_group_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The user id must be read before the first load, because getGroupFromDb filters rows by
        // it.
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        // initObject runs before initIUView, so the list exists before any callback can append to
        // it.
        initObject()
        initIUView(view)
        registerForClickEvent()
        setSearch()
        // The shimmer placeholder stays until one of the database callbacks in getGroupFromDb
        // hides it.
        shimmerRecycler.showShimmerAdapter()
        // An empty search string loads every group of this user.
        getGroupFromDb(context, myUserId, "", false)
    }

    override fun initObject() {
        groupListArrayList = arrayListOf()
    }

    override fun initIUView(view: View) {
        progress = view.findViewById(R.id.progress)
        recycleGroupList = view.findViewById(R.id.friendList)
        recycleGroupList.layoutManager = LinearLayoutManager(context)
        txtMessage = view.findViewById(R.id.txtMessage)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        shimmerRecycler = view.findViewById(R.id.shimmer_recycler_view)
        setSwipeToRefresh()
    }

    /**
     * A pull goes to the server, not to the database. Once the server rows are stored,
     * databaseAPICallback reloads from the database, and that reload's callbacks turn the
     * refreshing indicator off.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                val localStorageGroup = LocalStorageGroup(requireContext())
                localStorageGroup.setAPICallback(databaseAPICallback)
                localStorageGroup.getAllGroupsFromAPI(requireContext())
            }
        }
                                             )
    }

    /**
     * Used by both the swipe refresh and onActivityResult. Only onDatabaseInsertFinished does any
     * work; the other hooks just log.
     */
    var databaseAPICallback: LocalDatabaseAPICallback = object : LocalDatabaseAPICallback() {
        override fun onAPICallStarted() {
            super.onAPICallStarted()
            Logger.d(TAG, "LocalDatabaseAPICallback :: onAPICallStarted")
        }

        /**
         * Called on api call finished
         */
        override fun onAPICallFinished() {
            super.onAPICallFinished()
            Logger.d(TAG, "LocalDatabaseAPICallback :: onAPICallFinished")


        }

        /**
         * Called on data insertion started
         */
        override fun onDatabaseInsertStarted() {
            super.onDatabaseInsertStarted()
            Logger.d(TAG, "LocalDatabaseAPICallback :: onDatabaseInsertStarted")

        }

        /**
         * Called on data insertion finished; reloads the list from the database
         */
        override fun onDatabaseInsertFinished() {
            super.onDatabaseInsertFinished()
            Logger.d(TAG, "LocalDatabaseAPICallback :: onDatabaseInsertFinished")

            // Reloads with an empty search, so the list shows all groups again after a server
            // sync.
            getGroupFromDb(context,myUserId, "", false)
        }


    }

    /**
     * Builds the search text from the shared field and queries the database. The keyboard is
     * hidden only when the user submits or clears the field, not while typing.
     */
    private fun performSearch(isHideKeyboard: Boolean) {
        if (isHideKeyboard) {
            hideSoftKeyBoard(etSearch, activity as Context?)
            etSearch?.clearFocus()
        }
        val search = "" +  etSearch?.text
        getGroupFromDb(context,myUserId, search, false)
    }

    private fun setSearch() {

        // If the shared field has not been created yet, this view gets no search, IME or cancel
        // listeners at all.
        if (etSearch == null) {
            return
        }

        etSearch?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Only the IME search action is used; any other editor action returns false so the
                // system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(true)
                    return true
                }
                return false
            }
        })
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Every edit searches again. Non-empty text keeps the keyboard open and shows the
            // cancel button. Empty text hides the button and the keyboard and runs the query with
            // an empty string, which lists all groups.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()) {
                    cancelBtn?.visibility = View.VISIBLE
                    performSearch(false)
                }else{
                    cancelBtn?.visibility = View.GONE
                    performSearch(true)
                }
            }
        }.also { searchWatcher = it })

        // Clears the field and shows the full list again. setText("") also fires the text
        // watcher's empty-text branch.
        cancelBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                etSearch?.visibility = View.VISIBLE
                cancelBtn?.visibility = View.GONE
                etSearch?.setText("")
                performSearch(true)

            }
        })
    }


    /**
     * First step of sharing a portal with the group at position. The saved permission defaults are
     * read off the main thread. The result is then used on the main thread: if "keyDialogue" is 0,
     * the confirmation dialog is shown; otherwise the request is built right away. Ticking the
     * dialog's check box stores 1, so later shares skip the dialog.
     */
    fun getDataFromPortalConfig( position : Int) {
        val getDataFromDb = object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg voids: Void?): Void? {
                // When saved defaults are off, the flags keep whatever values they already hold,
                // which are false until a share with saved defaults has run.
                if (PreferenceManager.getBooleanPreference(requireContext(), "saveAsDefaultPermission")) {
                    permission_camera = PreferenceManager.getBooleanPreference(requireContext(), "isPIP")
                    permission_microphone = PreferenceManager.getBooleanPreference(requireContext(), "isMicrophone")
                    permission_chat = PreferenceManager.getBooleanPreference(requireContext(), "isChat")
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // The position is resolved only after the background read. It indexes
                // groupListArrayList, header rows included.
                groupMember = groupListArrayList[position].groupMembers
                if (PreferenceManager.getIntPreference(requireContext(), "keyDialogue") == 0) {
                    showScreenSharingAlertDialogue()
                } else {
                    getHashKeyParams()
                }
            }
        }
        getDataFromDb.execute()


    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches this view's watcher from the shared field so that later edits do not reach a
        // destroyed view.
        searchWatcher?.let { etSearch?.removeTextChangedListener(it) }
        searchWatcher = null
    }

    override fun onStart() {
        super.onStart()
        // Registration is tied to onStart and onStop, so string events are received only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reacts only to EVENT_EDIT_CREATE_GROUP, compared case-insensitively. Delivery is cancelled
     * so lower-priority subscribers do not also handle it. GroupActivity is then opened in group
     * mode 0 with request code 104, and onActivityResult treats that code as a signal to refresh
     * from the server.
     */
    @Subscribe
    fun onEvent(event: String) {
        if (AppUtils.isStrNotNull(event)) {
            if (event.equals(Events.EVENT_EDIT_CREATE_GROUP.toString(), ignoreCase = true)) {
                Logger.d(TAG, "EVENT_EDIT_CREATE_GROUP :: got event ")
                EventBus.getDefault().cancelEventDelivery(event)


                val bundle = Bundle()
                bundle.putInt("groupMode", 0)
                val intent = Intent(context, GroupActivity::class.java)
                intent.putExtra("bundleData", bundle)
                startActivityForResult(intent, 104)


            }


        }
    }


    private fun getUserGroupListAPI(searchString: String, isLoader: Boolean) {
        txtMessage.visibility = View.GONE
        val paramApi = HashMap<String, String>()
        if (AppUtils.isStrNotNull(searchString)) {
            paramApi["SearchName"] = searchString
        }

        if (isLoader) {
            progress.visibility = View.VISIBLE
        } else {
            progress.visibility = View.GONE
        }

        val apiCall: Call<ResponseBody> = GroupListAPI.getUserGroupList(requireContext(), paramApi, object :
            GroupListAPI.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String,list: ArrayList<GroupList>) {

                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }

                shimmerRecycler.hideShimmerAdapter()
                progress.visibility = View.GONE
                if (status) {
                    groupListArrayList.clear()
                    if (list.size > 0) {
                        getHeaderListLatter(list)
                    } else {

                        recycleGroupList.adapter = null
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text =  resources.getString(R.string.noGroupFound)
                    }
                } else {
                    if (isAdded && context != null) {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = message
                    }
                }
            }

            override fun onResponseError(message: String) {
                progress.visibility = View.GONE
                shimmerRecycler.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }

                if (isAdded && context != null) {
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress.visibility = View.GONE
                shimmerRecycler.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }

                if (isAdded && context != null) {
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress.visibility = View.GONE
                    shimmerRecycler.hideShimmerAdapter()
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }

                    if (isAdded && context != null) {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.noInternetConnection)
                    }
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
        apiRequestList?.add(apiCall)
    }


    /**
     * Sorts the groups in place by the upper-cased first letter of the name only, then walks them
     * and inserts a header row each time the letter changes. Collections.sort is stable, so groups
     * with the same letter keep their input order. Example: input beta, Alpha, apple gives A,
     * Alpha, apple, B, beta. Rows are appended, so callers must clear groupListArrayList first.
     */
    private fun getHeaderListLatter(groups: ArrayList<GroupList>) {

        Collections.sort(groups, Comparator<GroupList?> { s1, s2 ->
            val string1 = s1!!.groupName[0].toString().uppercase(Locale.getDefault())
            val string2 = s2!!.groupName[0].toString().uppercase(Locale.getDefault())
            string1.compareTo(string2)
        })
        // the list is rebuilt from scratch, so section headers start over
        lastHeader = null
        val size: Int = groups.size
        for (ctr in 0 until size) {
            val group: GroupList = groups[ctr]
            val firstChar = group.groupName[0].toString().uppercase(Locale.getDefault())
            // TextUtils.equals treats a null lastHeader as different from any letter, so the first
            // group always opens a section.
            if (!TextUtils.equals(lastHeader, firstChar)) {
                lastHeader = firstChar
                // A header row is a bare GroupList with only the letter as its name and isSection
                // set to true. Row callbacks index over these rows too.
                val sectionRow = GroupList()
                sectionRow.groupName = firstChar
                sectionRow.isSection = true
                groupListArrayList.add(sectionRow)
            }
            groupListArrayList.add(group)
        }

        initialiseData()
    }

    private fun initialiseData() {
        val mAlphabetItems: MutableList<AlphabetItem> = ArrayList()
        val strAlphabets: MutableList<String> = ArrayList()
        for (i in 0 until groupListArrayList.size) {
            val name: String? = groupListArrayList[i].groupName
            if (name == null || name.trim { it <= ' ' }.isEmpty()) continue
            val word = name.substring(0, 1)
            if (!strAlphabets.contains(word)) {
                if (!groupListArrayList[i].isSection) {
                    strAlphabets.add(word)
                    mAlphabetItems.add(AlphabetItem(i, word, false))
                }
            }
        }
        // A new adapter is created on every reload over the same list instance, and the callback
        // is attached again. The callback therefore comes from the field's value at rebuild time.
        // context!! requires the fragment to still be attached.
        groupListAdapter = GroupListAdapter(context!!, groupListArrayList)
        recycleGroupList.adapter = groupListAdapter
        groupListAdapter.setCallBack(groupListCallback)
    }


    /**
     * Handles row actions from the adapter. Each position is an index into groupListArrayList as
     * it is when the action fires. Screens opened with request code 104 or REQUEST_VIEW_GROUP
     * cause a server refresh when they return.
     */
    private var groupListCallback: GroupListAdapter.GroupListCallback = object : GroupListAdapter.GroupListCallback {
        override fun onPortalShare(position: Int) {
            getDataFromPortalConfig(position)
        }

        override fun onEditGroup(position: Int) {
            // Editing is allowed only for group admins; other users get a warning toast. groupMode
            // 1 is sent here, while the create path in onEvent sends 0.
            if(groupListArrayList[position].isAdmin) {
                val groupId = groupListArrayList[position].groupId
                val groupName = groupListArrayList[position].groupName
                val groupIcon = groupListArrayList[position].groupIcon
                val intent = Intent(
                    context,
                    NewGroupCreateActivity::class.java
                )
                intent.putExtra("groupId", groupId)
                intent.putExtra("groupName", groupName)
                intent.putExtra("groupIcon", groupIcon)
                intent.putExtra("groupMode", 1)
                startActivityForResult(intent, 104)


            }
            else{
                showToast(getString(R.string.editGroupWarn))
            }

        }

        // Voice and video calls both open the member bottom sheet; only the call type constant
        // differs.
        override fun onGroupVoiceCall(position: Int) {
            val item = groupListArrayList[position]
            showBottomSheetDialogFragment(item, Constant.TYPE_GROUP_VOICE_CALL)
        }

        override fun onDeleteGroup(position: Int) {

            val groupName = groupListArrayList[position].groupName
            // Deleting also requires admin rights. The group id is read again from the list when
            // Yes is tapped, using the position captured when the dialog was opened.
            if(groupListArrayList[position].isAdmin){
                val message = "Are you sure you want to delete $groupName from your group list?"
                AlertHelper.showAlertDialogOKCancel(
                    context,
                    resources.getString(R.string.groupDeleteTitle),
                    message,
                    true,
                    true,
                    "Yes",
                    "No",
                    object : AlertHelper.AlertButtonCallBacks() {
                        override fun onPositive() {
                            val groupId = groupListArrayList[position].groupId
                            deleteUserGroupAPI(groupId,position)
                        }
                    })
            }
            else {
                showToast(getString(R.string.deleteGroupWarn))
            }
        }

        override fun onGroupVideoCall(position: Int) {
            val item = groupListArrayList[position]
            showBottomSheetDialogFragment(item, Constant.TYPE_GROUP_VIDEO_CALL)
        }

        // Opens the detail screen for the group. Returning from it with REQUEST_VIEW_GROUP
        // triggers a refresh.
        override fun onGroupProfile(position: Int) {
            val groupId = groupListArrayList[position].groupId
            val groupName = groupListArrayList[position].groupName
            val groupIcon = groupListArrayList[position].groupIcon
            val intent = Intent(activity, GroupDetailActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("groupName", groupName)
            intent.putExtra("groupIcon", groupIcon)
            intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
            startActivityForResult(intent, Constant.REQUEST_VIEW_GROUP)
        }

        // Opens the group chat by passing a ChatMemberBean marked as a group contact. The chat
        // screen is started without a request code, so returning from it does not refresh the
        // list.
        override fun onGroupChat(pos: Int) {
            val chatMemberBean = ChatMemberBean()
            chatMemberBean.contactType = ChatMemberBean.CONTACT_TYPE_GROUP
            chatMemberBean.groupId = groupListArrayList[pos].groupId
            chatMemberBean.userDisplayName = groupListArrayList[pos].groupName
            chatMemberBean.userImage = groupListArrayList[pos].groupIcon
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("chatMemberBean", chatMemberBean)
            startActivity(intent)

        }

    }

    fun getGroupListCallback(): GroupListAdapter.GroupListCallback {
        return groupListCallback
    }

    fun setGroupListCallback(groupListCallback: GroupListAdapter.GroupListCallback) {
        this.groupListCallback = groupListCallback
    }

    /**
     * Any of the three request codes starts a server refresh, whatever the result code is. The
     * indicator is turned on here because no swipe started it. The database reload in
     * databaseAPICallback turns it off again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 104 || requestCode == Constant.ADD_NEW_GROUP_REQ_CODE || requestCode ==
            Constant.REQUEST_VIEW_GROUP){
            swipeToRefresh.isRefreshing = true
            val localStorageGroup = LocalStorageGroup(requireContext())
            localStorageGroup.setAPICallback(databaseAPICallback)
            localStorageGroup.getAllGroupsFromAPI(requireContext())
        }
    }

    /**
     * Deletes the local copy of one group for the signed-in user only. For example, groupId 7 and
     * stored userID 42 give the clause "group_id = 7 AND user_id = 42" on table pm_group. It
     * returns what deleteRecordByCustomQuery returns, and the caller does not use that value.
     */
    private fun deleteGroupFromLocal(groupId: Int):Int{
        val whereClause =
            "group_id" + " = "+groupId+" AND "  + "user_id"+ " = " +
                    PreferenceManager.getIntPreference(requireContext(), "userID")

        Logger.d(TAG,"deleteFriendFromLocal group :: $whereClause")
        return DatabaseHelper.getInstance(PortalApp.context).deleteRecordByCustomQuery("pm_group",whereClause)
    }

    /**
     * Deletes on the server first. The list row and the local record are removed only after a
     * successful response. A blocking progress dialog is shown before the call, and every ending
     * callback hides it.
     */
    fun deleteUserGroupAPI(groupId: Int, position: Int) {


        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["GroupID"] = "" + groupId
        AppUtils.showProgress(requireContext())
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java)
            .deleteUserGroup(params)
        val retrofitHelper = RetrofitHelper(requireContext())
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(responseBody: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()

                if (status) {
                    showToast(resources.getString(R.string.groupDeletedSuccessfully))
                    // Removes the single row and notifies the adapter, so the list updates without
                    // being rebuilt.
                    groupListArrayList.removeAt(position)
                    groupListAdapter.notifyItemRemoved(position)
                    // The empty message appears only when no rows at all remain, header rows
                    // included.
                    if(groupListArrayList.size==0){
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text =  resources.getString(R.string.noGroupFound)
                    }

                    // The local record is deleted last, so a later database reload does not bring
                    // the group back.
                    deleteGroupFromLocal(groupId)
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
                // Only a lost connection needs handling here; a true value means the request
                // continues.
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
     * Confirmation dialog for a portal share. The check box and its surrounding row both toggle
     * btnClick and store "keyDialogue". While the box is ticked, Cancel is disabled and greyed
     * out, so OK is the only way to close the dialog from its buttons. OK continues to
     * getHashKeyParams; Cancel only closes the dialog and the share stops.
     */
    private fun showScreenSharingAlertDialogue() {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialogue_screen_sharing)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnCheck = dialog.findViewById<View>(R.id.btnCheck) as CheckBox
        val btnOk = dialog.findViewById<View>(R.id.btnOk) as TextView
        val btnCancel = dialog.findViewById<View>(R.id.btnCancel) as TextView
        val layout = dialog.findViewById<LinearLayout>(R.id.checkLayout)
        btnCheck.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                btnClick = 1
                btnCancel.isEnabled = false
                btnCancel.setTextColor(resources.getColor(R.color.gray))
                PreferenceManager.setIntPreference(
                    requireContext(),
                    "keyDialogue",
                    1
                )
            } else {
                btnClick = 0
                btnCancel.isEnabled = true
                btnCancel.setTextColor(resources.getColor(R.color.colorAccent))
                PreferenceManager.setIntPreference(
                    requireContext(),
                    "keyDialogue",
                    0
                )
            }
        }
        // A tap on the row flips the state. Setting btnCheck.isChecked here also fires the check
        // listener above, which repeats the same updates with the same values.
        layout.setOnClickListener {
            AppUtils.preventTwoClick(it)
            if (btnClick == 0) {
                btnClick = 1
                btnCheck.isChecked = true
                btnCancel.isEnabled = false
                btnCancel.setTextColor(resources.getColor(R.color.gray))
                PreferenceManager.setIntPreference(
                    requireContext(),
                    "keyDialogue",
                    1
                )
            } else {
                btnClick = 0
                btnCheck.isChecked = false
                btnCancel.isEnabled = true
                btnCancel.setTextColor(resources.getColor(R.color.colorAccent))
                PreferenceManager.setIntPreference(
                    requireContext(),
                    "keyDialogue",
                    0
                )
            }
        }
        btnOk.setOnClickListener { view ->
            AppUtils.preventTwoClick(view)
            dialog.dismiss()
            // The dialog is dismissed before the request is built, so the later permission alert
            // or progress dialog is not shown on top of it.
            getHashKeyParams()
        }
        btnCancel.setOnClickListener { view ->
            AppUtils.preventTwoClick(view)
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Mirrors the check box state so a tap on the row knows which way to flip it.
     */
    private var btnClick = 0
    /**
     * Builds the portal request and its PortalConfigBean. A stored userID of 0 means nobody is
     * signed in, so the share stops with a login warning. The permission flags and groupMember
     * filled in earlier by getDataFromPortalConfig go into both the request and the bean. Devices
     * below Lollipop get a toast instead.
     */
    private fun getHashKeyParams() {
        if (PreferenceManager.getIntPreference(
                requireContext(),
                "userID"
            ) == 0
        ) {
            showToast(resources.getString(R.string.WARNING_PLEASE_LOGIN))
            return
        }
        val params = HashMap<String, String>()
        params["UserID"] =
            "" + PreferenceManager.getIntPreference(
                requireContext(),
                "userID"
            )
        params["PortalName"] = ""
        params["tags"] = ""
        params["sessionType"] = "Private"
        params["Viewers"] = ""
        params["VideoQuality"] = "1080p"
        params["FrontCamara"] = "$permission_camera"
        params["Microphone"] = "$permission_microphone"
        params["PhoneAudio"] = "false"
        params["Chat"] = "$permission_chat"
        params["InviteViewers"] = groupMember+""
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val portalConfigBean = PortalConfigBean()
            portalConfigBean.portalName = ""
            portalConfigBean.isPermissionFrontCamera = permission_camera
            portalConfigBean.isPermissionMicroPhone = permission_microphone
            portalConfigBean.isPermissionPhoneAudio = false
            portalConfigBean.isPermissionChat = permission_chat
            portalConfigBean.accessToken = AppUtils.getAccessToken(requireContext())
            portalConfigBean.userId = PreferenceManager.getIntPreference(
                requireContext(),
                "userID"
            )
            portalConfigBean.isOneToOneSession = false
            portalConfigBean.sessionType = getString(R.string.privateSession)
            // Ties phone audio to the microphone in the bean. Phone audio starts false, so after
            // both checks it equals the microphone flag: microphone true gives phone audio true,
            // and microphone false leaves both false.
            if (portalConfigBean.isPermissionMicroPhone) {
                portalConfigBean.isPermissionPhoneAudio = true
            }
            if (portalConfigBean.isPermissionPhoneAudio) {
                portalConfigBean.isPermissionMicroPhone = true
            }
            // If drawing over other apps is not allowed, the portal is not created; the user is
            // sent to settings through the alert instead. onActivityResult has no branch for
            // request code 2084, so the share does not continue on its own after returning.
            if (requirePermissionForChatHead())
                createPortal(portalConfigBean, params)
        } else {
            showToast(resources.getString(R.string.minimumVersionPortalShare))
        }
    }


    /**
     * Returns true below Android M, and on M or later when overlay drawing is already allowed.
     * Otherwise it shows an alert with a single OK button, which opens this app's overlay
     * permission page, and returns false.
     */
    private fun requirePermissionForChatHead(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                AlertHelper.showAlertDialogOKCancel(context,
                                                    resources.getString(R.string.systemAlertTitle),
                                                    resources.getString(R.string.systemAlertDescription),
                                                    true,
                                                    false,
                                                    "OK",
                                                    "",
                                                    object : AlertHelper.AlertButtonCallBacks() {
                                                        override fun onPositive() {
                                                            val intent = Intent(
                                                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                                Uri.parse("package:" + context!!.packageName)
                                                                               )
                                                            startActivityForResult(intent,
                                                                                   2084)
                                                        }
                                                    }
                                                   )
                return false
            }
        }
        return true
    }

    /**
     * Sends the portal creation request with the given parameters. On a success status it reads
     * the "Data" object. The stream server and domain go into the bean, and the portal id is
     * recorded locally. Only when "ServerIp" passes AppUtils.isStrNotNull does it set the dynamic
     * server, fill the name and id, log the event and go on to the audio permission step. Error
     * and failure responses only hide the dialog and log through fabricCustomLog, with no toast.
     */
    private fun createPortal(portalConfigBean: PortalConfigBean,hashMap: HashMap<String,String>) {
        Logger.d(TAG, "createPortal :: $hashMap")
        AppUtils.showProgress(requireContext())
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java)
            .createPortal(AppUtils.getHeaderParams(), hashMap)
        val retrofitHelper = RetrofitHelper(requireContext())
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(responseBody: String, status: Boolean, message: String) {
                try {
                    AppUtils.hideProgressDialog()
                    if (status) {
                        val jsonObject = JSONObject(responseBody)
                        // getJSONObject throws if "Data" is missing. The catch below then just
                        // hides the progress dialog, and the share stops.
                        val dataObject = jsonObject.getJSONObject("Data")
                        val portalID =
                            AppUtils.properString(dataObject.optString("PortalID"))
                        // The file name is the FileName value followed by the portal id; for
                        // example, FileName "room" and PortalID "12" give "room12" when
                        // properString leaves both unchanged. The same value is also used as the
                        // portal name.
                        val fileName =
                            AppUtils.properString(dataObject.optString("FileName")) + portalID
                        val hostIP = dataObject.optString("ServerIp")
                        val streamServerIp = dataObject.optString("StreamServer")
                        val streamDomain = dataObject.optString("StreamDomain")
                        portalConfigBean.rtmpServer = streamServerIp
                        portalConfigBean.rtmpDomain = streamDomain
                        // The portal entry is stored even when the ServerIp check below fails and
                        // the portal is not started.
                        insertPortalEnter(portalID)
                        if (AppUtils.isStrNotNull(hostIP)) {
                            AppUtils.setDynemicServer(hostIP)
                            portalConfigBean.fileName = fileName
                            portalConfigBean.portalName = fileName
                            portalConfigBean.portalId = portalID

                            AppUtils.fabricCustomLog(requireContext(),"Portal Create","Portal Create Success",TAG,"SUCCESS",
                                                     myUserId.toString(),
                                                     PreferenceManager.getStringPreference(requireContext(),"displayName"),"Portal Successfully created",
                                                     AppUtils.deviceInfo())

                            AppUtils.callInsertUserLogAPI(
                                requireContext(),
                                "INFO",
                                "Create Portal screen",
                                "Portal shared successfully.  Portal id is $portalID",
                                "",
                                ""
                            )
                            //call permission
                            audioRecordPermission(portalConfigBean)
                        }
                    } else {
                        showToast(message)
                    }
                } catch (e: java.lang.Exception) {
                    Logger.d(
                        TAG, "Just a stack trace, nothing to worry about" + e.message
                    )
                    AppUtils.hideProgressDialog()
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                AppUtils.fabricCustomLog(requireContext(),"Portal Create","Portal Error",TAG,"ERROR",
                                         PreferenceManager.getIntPreference(requireContext(), "userID").toString(),
                                         PreferenceManager.getStringPreference(requireContext(),"displayName"),message,
                                         AppUtils.deviceInfo())
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                AppUtils.fabricCustomLog(requireContext(),"Portal Create","Portal Failure",TAG,"FAILURE",
                                         PreferenceManager.getIntPreference(requireContext(), "userID").toString(),
                                         PreferenceManager.getStringPreference(requireContext(),"displayName"),t.message ?: t.toString(),
                                         AppUtils.deviceInfo())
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

    /**
     * Last gate before the portal starts. If audio recording is already granted, the portal starts
     * at once. If the permission must be asked for, the bean is kept in pendingPortalBean and
     * request 504 is sent; onRequestPermissionsResult picks it up there. A previous denial only
     * runs the default handling, so the portal does not start.
     */
    private fun audioRecordPermission(portalBean: PortalConfigBean) {
        PermissionHelper.checkPermission(context,
                                         Manifest.permission.RECORD_AUDIO,
                                         object : PermissionHelper.PermissionCallback {
                                             override fun onPermissionAsk() {
                                                 pendingPortalBean = portalBean
                                                 requestPermissions(
                                                     arrayOf(Manifest.permission.RECORD_AUDIO),
                                                     504
                                                                   )
                                             }

                                             override fun onPermissionAlreadyGranted() {
                                                 startPortal(portalBean)
                                             }

                                             override fun onPermissionPreviouslyDenied() {
                                                 super.onPermissionPreviouslyDenied()
                                             }
                                         })
    }


    /**
     * Holds the portal bean between the audio permission request and its result. Only a granted
     * result clears it.
     */
    private var pendingPortalBean: PortalConfigBean? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The portal resumes only for request 504, with a bean waiting and the first result
        // granted. A denial leaves the bean in place until the next request replaces it.
        val portalBean = pendingPortalBean
        if (requestCode == 504 && portalBean != null && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pendingPortalBean = null
            startPortal(portalBean)
        }
    }

    /**
     * Launches the broadcaster with the bean. NEW_TASK together with CLEAR_TASK starts it in a
     * fresh task, clearing the activities of that task, and the host activity is finished as well.
     */
    private fun startPortal(portalConfigBean: PortalConfigBean) {
        val broadCasterIntent = Intent(context, BroadCasterActivity::class.java)
        broadCasterIntent.putExtra("sPresenterName", portalConfigBean.portalName)
        broadCasterIntent.putExtra("portalConfigBean", portalConfigBean)
        broadCasterIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(broadCasterIntent)
        activity!!.finish()
    }

    /**
     * Passes the group's id, name, icon and call type to the member bottom sheet as arguments.
     * activity!! requires the fragment to be attached to an activity.
     */
    fun showBottomSheetDialogFragment(groupBean: GroupList, typeGroupCall: Int) {
        val bottomSheetFragment = BottomSheetGroupMemberFragment()
        val bundle = Bundle()
        bundle.putInt("groupId", groupBean.groupId)
        bundle.putString("groupName", groupBean.groupName)
        bundle.putString("groupIcon", groupBean.groupIcon)
        bundle.putInt("groupCallType", typeGroupCall)
        bottomSheetFragment.arguments = bundle
        bottomSheetFragment.show(activity!!.supportFragmentManager, bottomSheetFragment.tag)
    }


    override fun onDetach() {
        super.onDetach()
        // Cancels every tracked call before the list is dropped, so their callbacks do not reach
        // this fragment after detach.
        cancelAllRequest()
        apiRequestList = null
    }


    /**
     * Stores the user id and portal id pair in the local database off the main thread. Nothing is
     * done with the result.
     */
    private fun insertPortalEnter(lastPortalID: String) {
        val saveData = object : AsyncTask<Void?, Void?, String>() {
            override fun doInBackground(vararg voids: Void?): String? {
                DatabaseHelper.getInstance(PortalApp.context).insertPortalEntry(
                    myUserId,
                    lastPortalID
                )
                return null
            }

            override fun onPostExecute(response: String?) {
                super.onPostExecute(response)
            }
        }
        saveData.execute()
    }

    private fun cancelAllRequest() {
        // The list is null before onAttach and after onDetach; there is nothing to cancel then.
        if (apiRequestList == null) {
            return
        }
        for (call in apiRequestList!!) {
            RetrofitHelper.cancelRequest(call)
        }
        // Cleared after cancelling, so the same calls are not cancelled twice.
        apiRequestList!!.clear()
    }


    /**
     * Loads this user's groups from the local database, filtered by search, and updates the views
     * from the callbacks. Both the first load and every reload end here, and each result either
     * hides the shimmer and refresh indicator or shows the empty message.
     */
    private fun getGroupFromDb(
        context: Context?,
        userId: Int,
        search: String,
        isLoader: Boolean
    ) {
        val localStorageGroup = LocalStorageGroup(requireContext())
        localStorageGroup.getGroupFromDB(
            userId,
            search,
            object : LocalStorageGroup.LocalDataBaseCallBack() {
                override fun onLoadingStart() {
                    txtMessage.visibility = View.GONE
                }

                // The isAdded check guards views and resources if the callback arrives after
                // detach. onSuccessGroupList has the same guard.
                override fun onNoRecordFound() {
                    if (isAdded) {
                        shimmerRecycler.hideShimmerAdapter()
                        recycleGroupList.visibility = View.GONE
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text =  resources.getString(R.string.noGroupFound)
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                    }
                }

                override fun onSuccessGroupList(pages: ArrayList<GroupList>) {
                    if (!isAdded) return
                    shimmerRecycler.hideShimmerAdapter()
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    // Cleared before rebuilding, because getHeaderListLatter appends to the list
                    // instead of replacing it.
                    groupListArrayList.clear()
                    recycleGroupList.visibility = View.VISIBLE
                    txtMessage.visibility = View.GONE
                    getHeaderListLatter(pages)
                }
            }
        )
    }

    private fun getValue(permission_value: Int): String {
        return if (permission_value == 1) {
            "true"
        } else "false"
    }


}
