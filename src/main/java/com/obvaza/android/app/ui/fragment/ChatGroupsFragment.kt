/*
 * Shows the signed-in user's group conversations from XMPPLocalStorageChat in a RecyclerView and
 * keeps that list current while the fragment is alive. The list is one ArrayList handed to
 * ChatMemberAdapter. Search text from NewChatFragment's shared search field, swipe-to-refresh,
 * returning screens and incoming messages all either reorder that list in place or clear and
 * refill it through getGroupChatListFromDB. Row actions open a chat screen, a delete confirmation
 * or a group member sheet. An audio or video tap runs a fixed chain: read saved permission
 * defaults, fetch the group's member ids, optionally show a screen-sharing notice, create a portal
 * on the server, check the overlay and microphone permissions, then open BroadCasterActivity and
 * finish the host activity.
 */
package com.obvaza.android.app.ui.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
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
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMessageBean
import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.newdesign.ui.activity.NewChatActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChatDeleteArchiveFragment
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ArchiveListActivity
import com.obvaza.android.app.ui.adapter.ChatMemberAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppConstants
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.voice_call.BroadCasterActivity
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.xmpp.XMPPHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

import rx.functions.Action1

/**
 * Group tab of the chat screen. It reads its search box, cancel button, tab layout and unread
 * badge from static fields on NewChatFragment and NewHomeActivity rather than from its own layout,
 * so each access is null-checked or wrapped.
 */
class ChatGroupsFragment : BaseFragment {
    private var onSearchListener: NewChatFragment.OnSearchListener? = null
    /**
     * Passed on as the IS_FROM_SHOP extra when a non-portal chat is opened from onClick.
     */
    private var isfromShop: Boolean = false
    private var isAlbumChat: Boolean = false

    /**
     * Dismissed by the callBack handlers before any delete confirmation is shown.
     */
    var bottomSheetFragment: BottomSheetChatDeleteArchiveFragment? = null
    // The chat a menu sheet was opened for. A message can reorder the list while the sheet is
    // open, so its current row is looked up again when the sheet reports.
    var menuChatMemberBean: ChatMemberBean? = null
    /**
     * Maps a row index reported by the menu sheet back to the chat's current row. With no
     * remembered chat, the index passes through unchanged. Otherwise the list is searched with
     * isSameChat. Example: the sheet opened on row 2, then a new message moved that chat to the
     * top, so this returns 0. If the chat is no longer in the list, the result is -1.
     */
    fun currentMenuPosition(position: Int): Int {
        val bean = menuChatMemberBean ?: return position
        return chatMemberBeanArrayList!!.indexOfFirst { it.isSameChat(bean) }
    }

    /**
     * Mirrors the screen-sharing dialog's checkbox as 0 or 1, so that a click on the surrounding
     * layout knows which way to toggle. It is a fragment field, so its value carries over from one
     * dialog to the next.
     */
    private var btnClick: Int = 0
    /**
     * Row that opens the archive list. archiveCount makes it visible. Returning from the archive
     * screen, an incoming message, or the fragment becoming visible hides it again.
     */
    private var layArchive: RelativeLayout? = null
    private var lblArchived: TextView? = null
    private var archivedCount: TextView? = null


    /**
     * Comma-separated member user ids built by parseJsonArray and sent as the InviteViewers portal
     * parameter. It is null until the first member fetch finishes.
     */
    private var groupMember: String? = null
    /**
     * These three flags are set only when the "saveAsDefaultPermission" preference is true.
     * Otherwise they keep whatever value they already hold, which starts as false.
     */
    private var permission_camera: Boolean = false
    private var permission_microphone: Boolean = false
    private var permission_chat: Boolean = false
    /**
     * Replaced with a new empty list on each member fetch, and cleared again when members arrive.
     */
    private var groupCallStatusList: ArrayList<GroupCallStatusBean>? = null
    /**
     * The same list object is given to the adapter in initObject. After that it is only cleared,
     * refilled or reordered, never reassigned, so adapter notifications refer to its current
     * contents.
     */
    var chatMemberBeanArrayList: ArrayList<ChatMemberBean>? = null
    var chatMemberAdapter: ChatMemberAdapter? = null

    /**
     * Used for the archive count and for conversation deletion. getGroupChatListFromDB builds its
     * own separate instance for each query.
     */
    var xmppLocalStorageChat: XMPPLocalStorageChat? = null
    /**
     * Read from the "userID" preference in onViewCreated. It stays 0 until then, so list queries
     * must not run before the view exists.
     */
    var myUserId = 0

    var recyclerChatMember: RecyclerView? = null
    private var shimmer_recycler_view: ShimmerRecyclerView? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    /**
     * Empty-state label. It is shown when the query finds no records or when the last row is
     * deleted.
     */
    var txtMessage: TextView? = null


    val TAG: String by lazy { ChatGroupsFragment::class.java.simpleName }
    private var gallaryId: String = ""
    private var categoryId: String = ""

    /**
     * Accumulates the addLogs entries for this fragment. onDestroy writes them out as a single
     * summary.
     */
    private val logBuilder = StringBuilder()
    /**
     * Holds the portal config while the RECORD_AUDIO request (code 504) is outstanding. It is
     * cleared only when that request is granted.
     */
    private var pendingPortalConfigBean: PortalConfigBean? = null
    /**
     * Kept so that onDestroyView can detach this watcher from NewChatFragment's shared search
     * field. Without that, a destroyed view would still react to typing.
     */
    private var searchWatcher: TextWatcher? = null

    /**
     * No-argument form used when the framework recreates the fragment. In that case the listener,
     * gallery, category and flags keep their defaults.
     */
    constructor()

    /**
     * Creates the fragment with a search listener and the gallery, category and shop/album context.
     */
    constructor(onSearchListener: NewChatFragment.OnSearchListener?, galleryId: String, categoryId: String, isFromShop: Boolean, isAlbumChat:Boolean) {
        this.onSearchListener = onSearchListener
        this.gallaryId = galleryId
        this.categoryId = categoryId
        this.isfromShop = isFromShop
        this.isAlbumChat = isAlbumChat
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment host attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_chat_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. The user id and adapter must exist before initIUView attaches the
        // adapter to the RecyclerView and before any search can query the database.
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        initObject()
        initIUView(view)
        setUIData()
        registerForClickEvent()
        // The tab index defaults to 0 when tab_layout is missing or when setSearch throws, since
        // both run inside the same try block.
        var position: Int
        try{
            setSearch()
            position = NewChatFragment.tab_layout!!.selectedTabPosition
        }catch (e:Exception){
            position = 0
        }
        // Tab 1 is the tab in which this fragment shows its shimmer placeholder. The placeholder
        // is hidden again by either result callback of getGroupChatListFromDB.
        if (position == 1) {
            shimmer_recycler_view!!.showShimmerAdapter()
        }
    }

    /**
     * Request code 210 is handled in onActivityResult, which reloads the list and hides the
     * archive row.
     */
    override fun registerForClickEvent() {
        if (layArchive != null) {
            layArchive!!.setOnClickListener { v ->
                val intent = Intent(requireContext(), ArchiveListActivity::class.java)
                startActivityForResult(intent, 210)
            }
        }
    }

    private fun setSearch() {
        if (NewChatFragment.etSearch != null) {
            // The keyboard search action runs a search that also hides the keyboard. Returning
            // true consumes the action, and any other action returns false.
            NewChatFragment.etSearch!!.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(true)
                    return@setOnEditorActionListener true
                }
                false
            }
        }

        if (NewChatFragment.etSearch != null) {
            NewChatFragment.etSearch!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Non-empty text searches on every change while keeping the keyboard open, and it
                // shows the cancel button. Empty text hides the cancel button and reloads the
                // unfiltered list, but only while this fragment is visible. That keeps a hidden
                // tab from querying.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().length > 0) {
                        if (NewChatFragment.cancelBtn != null)
                            NewChatFragment.cancelBtn!!.setVisibility(View.VISIBLE)
                        performSearch(false)
                    } else {
                        if (NewChatFragment.cancelBtn != null)
                            NewChatFragment.cancelBtn!!.setVisibility(View.GONE)
                        if (isVisible)
                            performSearch(true)
                    }
                }
            }.also { searchWatcher = it })
        }

        // Cancel empties the search field. setText("") also reaches the watcher's empty-text
        // branch.
        if (NewChatFragment.cancelBtn != null) {
            NewChatFragment.cancelBtn!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (NewChatFragment.etSearch != null) NewChatFragment.etSearch!!.setVisibility(View.VISIBLE)
                    if (NewChatFragment.cancelBtn != null) NewChatFragment.cancelBtn!!.setVisibility(View.GONE)
                    if (NewChatFragment.etSearch != null) NewChatFragment.etSearch!!.setText("")
                    performSearch(true)
                }
            })
        }
    }

    /**
     * chatMemberListCallback is a property initialised during construction, so it is already set
     * when it is attached here. isSetArchive(0) marks the adapter as the non-archived list.
     */
    override fun initObject() {
        xmppLocalStorageChat = XMPPLocalStorageChat(requireContext())
        chatMemberBeanArrayList = ArrayList<ChatMemberBean>()
        chatMemberAdapter = ChatMemberAdapter(requireContext(), chatMemberBeanArrayList, true)
        if (chatMemberAdapter != null) chatMemberAdapter!!.isSetArchive(0)
        if (chatMemberAdapter != null) chatMemberAdapter!!.setClickCallback(chatMemberListCallback)
    }


    /**
     * Reads the archive count for myUserId and shows the archive row. If xmppLocalStorageChat is
     * null, the count is null and the label shows the text "null".
     */
    fun archiveCount() {
        val archiveCount = xmppLocalStorageChat?.getArchiveCount(myUserId)
        layArchive?.visibility = View.VISIBLE
        lblArchived?.text = "Archived Chats"
        archivedCount?.text = archiveCount.toString()
    }

    override fun initIUView(view: View) {
        swipeToRefresh = view.findViewById(R.id.swipe_to_refresh)
        txtMessage = view.findViewById(R.id.tv_message)
        archivedCount = view.findViewById(R.id.tv_archived_count)
        lblArchived = view.findViewById(R.id.tv_archived)
        layArchive = view.findViewById(R.id.lay_archive)
        recyclerChatMember = view.findViewById(R.id.rv_chat_member)
        // The layout manager and divider are added once per view creation. The adapter is the one
        // built in initObject.
        val layoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(context)
        recyclerChatMember?.layoutManager = layoutManager
        recyclerChatMember?.addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        recyclerChatMember?.adapter = chatMemberAdapter
        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view)
        setSwipeToRefresh()
    }


    /**
     * A pull clears the search text, which reloads the list through the watcher when the fragment
     * is visible. It also shows the archive row. The spinner stops in the result callbacks of
     * getGroupChatListFromDB.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener { NewChatFragment.etSearch?.setText("")
            archiveCount() }
    }

    /**
     * Searches the group chat list with the current search text.
     */
    private fun performSearch(isHideKeyboard: Boolean) {
        // Keyboard hiding and focus clearing happen only for explicit searches, not for each
        // keystroke.
        if (isHideKeyboard) {
            hideSoftKeyBoard(activity as Activity?)
            if (NewChatFragment.etSearch != null) NewChatFragment.etSearch!!.clearFocus()
        }
        val searchItem: String = NewChatFragment.etSearch?.text.toString()
        // Always queries group-type conversations with no loader, so the list changes without a
        // shimmer.
        getGroupChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_GROUP, searchItem)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        addLogs("on activity result " + data)
        // Both chat screens and the archive screen trigger a full reload with an empty filter. Any
        // other request code, including 2084 from the overlay settings screen, changes nothing
        // here.
        when (requestCode) {
            Constant.REQUEST_CHAT_ACTIVITY, Constant.REQUEST_ADD_CHAT_ACTIVITY -> getGroupChatListFromDB(
                false,
                myUserId, ChatMemberBean.CONTACT_TYPE_GROUP, ""
            )
            // returning from the archive list screen
            210 -> {
                getGroupChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_GROUP, "")
                layArchive?.visibility = View.GONE
            }
        }
    }

    /**
     * Moves the conversation matching the incoming message to the top of the list.
     */
    private fun updateMessage(chatMessageBean: ChatMessageBean) {
        // For contact messages, fromUserId is compared with each row's userId, and the unread
        // count is taken from the "SingleMsgCount" preference. For group messages, fromUserId is
        // compared with the row's groupId, and the count goes up by one. A match is moved to index
        // 0. Example: rows [A, B, C] with a match on C become [C, A, B]. The loop breaks right
        // after the move because the indices were fixed before the list shifted. With no match, or
        // with any other contact type, the list is reloaded from the database.
        setTextCount()
        var isRefreshData = true
        if (chatMessageBean.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
            for (i in chatMemberBeanArrayList!!.indices) {
                val chatMemberBean: ChatMemberBean = chatMemberBeanArrayList!![i]
                if (chatMessageBean.fromUserId
                        .equals("" + chatMemberBean.userId, ignoreCase = true)
                ) {
                    chatMemberBean.lastMessage = chatMessageBean.lastMessage
                    chatMemberBean.unreadCounter =
                        PreferenceManager.getIntPreference(
                            requireContext(),
                            "SingleMsgCount"
                        )

                    // shift to top
                    chatMemberBeanArrayList!!.removeAt(i)
                    chatMemberBeanArrayList!!.add(0, chatMemberBean)
                    chatMemberAdapter!!.notifyDataSetChanged()
                    isRefreshData = false
                    break
                }
            }
        } else if (chatMessageBean.contactType == ChatMemberBean.CONTACT_TYPE_GROUP) {
            for (i in chatMemberBeanArrayList!!.indices) {
                val chatMemberBean: ChatMemberBean = chatMemberBeanArrayList!![i]
                if (chatMessageBean.fromUserId
                        .equals("" + chatMemberBean.groupId, ignoreCase = true)
                ) {
                    chatMemberBean.lastChatMemberName = chatMessageBean.displayName
                    chatMemberBean.unreadCounter = chatMemberBean.unreadCounter + 1
                    chatMemberBean.lastMessage = chatMessageBean.lastMessage

                    // shift to top
                    chatMemberBeanArrayList!!.removeAt(i)
                    chatMemberBeanArrayList!!.add(0, chatMemberBean)
                    chatMemberAdapter!!.notifyDataSetChanged()
                    isRefreshData = false
                    break
                }
            }
        }
        if (isRefreshData) getGroupChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_GROUP, "")
    }

    /**
     * Shows NewChatFragment's group badge when the "GroupMsgCount" preference is above 0 and hides
     * it otherwise. It does nothing when the badge view is absent.
     */
    internal fun setGroupBadge() {
        if (PreferenceManager.getIntPreference(
                requireContext(),
                "GroupMsgCount"
            ) > 0
        ) {
            if (NewChatFragment.iv2 == null) return
            NewChatFragment.iv2!!.visibility = View.VISIBLE
        } else {
            if (NewChatFragment.iv2 == null) return
            NewChatFragment.iv2!!.visibility = View.GONE
        }
    }

    /**
     * get confirmation for chat delete
     */
    internal fun getConfirmationForGroupChatDelete(position: Int) {
        val message = resources.getString(R.string.messageConversationDelete)
        AlertHelper.showAlertDialogOKCancel(context, resources.getString(R.string.titleClearConversation), message, true, true, "Clear", "Cancel", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                if (xmppLocalStorageChat != null)
                    xmppLocalStorageChat!!.updateConversationId(chatMemberBeanArrayList!![position].conversionId
                            .toString())

                if (xmppLocalStorageChat != null)
                    xmppLocalStorageChat!!.deleteMessagesFromConversationId(chatMemberBeanArrayList!![position].conversionId
                            .toString())

                chatMemberBeanArrayList?.removeAt(position)
                if (chatMemberAdapter != null)
                    chatMemberAdapter!!.notifyItemRemoved(position)

                if (chatMemberBeanArrayList!!.size == 0) {
                    if (recyclerChatMember != null) recyclerChatMember!!.visibility = View.GONE
                    chatMemberBeanArrayList?.clear()
                    chatMemberAdapter!!.notifyDataSetChanged()
                    if (txtMessage != null) txtMessage!!.visibility = View.VISIBLE
                    if (txtMessage != null) txtMessage!!.text =
                            resources.getString(R.string.noGroupChatFounds)
                }
            }
        })
    }

    /**
     * Sets the home screen's unread label to AppUtils.getChatMsgsCount and shows it when the count
     * is above 0. Otherwise the label is hidden.
     */
    internal fun setTextCount() {
        if (AppUtils.getChatMsgsCount(requireContext()) > 0) {
            if (NewHomeActivity.txtChatMsgs != null) NewHomeActivity.txtChatMsgs!!.text =
                "" + AppUtils.getChatMsgsCount(requireContext())
            if (NewHomeActivity.txtChatMsgs != null) NewHomeActivity.txtChatMsgs!!.visibility =
                View.VISIBLE
        } else {
            if (NewHomeActivity.txtChatMsgs != null) NewHomeActivity.txtChatMsgs!!.visibility =
                View.GONE
        }
    }

    override fun setUserVisibleHint(isFragmentVisible: Boolean) {
        super.setUserVisibleHint(true)


        // isVisible is false before the view is added, so early calls do nothing. A visible
        // fragment always hides the archive row, and it reruns the search only when it is being
        // shown while tab 1 is selected.
        if (isVisible) {
            layArchive?.visibility = View.GONE
            if (isFragmentVisible) {
                if(NewChatFragment.tab_layout!!.selectedTabPosition == 1)
                performSearch(true)
            }
        }
    }

    /**
     * show group member dialog
     */
    internal fun showBottomSheetDialogFragment(bean: ChatMemberBean, typeGroupCall: Int) {
        val bottomSheetDialogFragment = BottomSheetGroupMemberFragment()
        val bundle = Bundle()
        bundle.putInt("groupId", bean.groupId)
        bundle.putString("groupName", bean.userDisplayName)
        bundle.putString("groupIcon", bean.userImage)
        bundle.putInt("groupCallType", typeGroupCall)
        bottomSheetDialogFragment.arguments = bundle
        bottomSheetDialogFragment.show(requireActivity().supportFragmentManager, bottomSheetDialogFragment.tag)
    }

    /**
     * fetch data from local database
     */
    private fun getGroupChatListFromDB(
        isLoader: Boolean,
        toUserId: Int,
        type: Int,
        searchName: String
    ) {
        XMPPLocalStorageChat(requireContext()).getChatListFromDB(
            toUserId,
            type,
            searchName,
            object : XMPPLocalStorageChat.XMPPLocalDataBaseMemberCallBack() {
                override fun onLoadingStart() {
                    if (this@ChatGroupsFragment.isAdded && isLoader) {
                        shimmer_recycler_view!!.showShimmerAdapter()
                    }
                }

                override fun onSuccessChatList(chatListResponses: ArrayList<ChatMemberBean?>?) {
                    shimmer_recycler_view!!.hideShimmerAdapter()
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    chatMemberBeanArrayList?.clear()
                    chatMemberBeanArrayList?.addAll(chatListResponses!!.filterNotNull())
                    if (chatMemberAdapter != null) chatMemberAdapter!!.notifyDataSetChanged()
                    if (recyclerChatMember != null) recyclerChatMember!!.visibility = View.VISIBLE
                    if (txtMessage != null) txtMessage!!.visibility = View.GONE
                }

                override fun onNoRecordFound() {
                    shimmer_recycler_view!!.hideShimmerAdapter()
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    if (recyclerChatMember != null) recyclerChatMember!!.visibility = View.GONE
                    chatMemberBeanArrayList?.clear()
                    chatMemberAdapter?.notifyDataSetChanged()
                    if (txtMessage != null) txtMessage!!.visibility = View.VISIBLE
                    if (txtMessage != null) txtMessage!!.text =
                            resources.getString(R.string.noChatFounds)
                }
            })
    }

    /**
     * Row callbacks given to the adapter. The members not listed here come from
     * ChatGroupsFragmentChatMemberListCallback, built with this fragment.
     */
    var chatMemberListCallback: ChatMemberAdapter.ChatMemberListCallback = object : ChatMemberAdapter.ChatMemberListCallback by ChatGroupsFragmentChatMemberListCallback(this@ChatGroupsFragment) {
        fun onBottomSheetClick(position: Int) {}
        // Routing depends on whether a portal is running and on the group id. A portal row with
        // groupId 0 opens a one-on-one portal chat with the portal id. A portal row with a group
        // starts the live group portal and finishes the host activity. A non-portal row with
        // groupId 0 opens a one-on-one chat. Any other row opens a group chat with its id, name
        // and icon. Both non-portal intents carry the shop flag.
        fun onClick(position: Int) {
            if (chatMemberBeanArrayList!![position].isPortalStarted == 1) {
                if (chatMemberBeanArrayList!![position].groupId == 0) {
                    val intent = Intent(requireContext(), NewChatActivity::class.java)
                    intent.putExtra(
                        AppConstants.TYPE_CHAT,
                        AppConstants.ONE_ON_ONE_PORTAL
                    )
                    intent.putExtra(AppConstants.UserName, chatMemberBeanArrayList!![position])
                    intent.putExtra(AppConstants.USER_ID, chatMemberBeanArrayList!![position].userId)
                    intent.putExtra(
                        AppConstants.PORTAL_ID,
                        chatMemberBeanArrayList!![position].portalId
                    )
                    startActivity(intent)
                } else {
                    AppUtils.goLiveGroupPortalChat(
                        requireContext(),
                        chatMemberBeanArrayList!![position].groupId
                    )
                    requireActivity().finish()
                }
            } else {
                if (chatMemberBeanArrayList!![position].groupId == 0) {
                    val intent = Intent(requireContext(), NewChatActivity::class.java)
                    intent.putExtra(
                        AppConstants.TYPE_CHAT,
                        AppConstants.ONE_ON_ONE
                    )
                    intent.putExtra(AppConstants.UserName, chatMemberBeanArrayList!![position])
                    intent.putExtra(AppConstants.USER_ID, chatMemberBeanArrayList!![position].userId)
                    intent.putExtra(AppConstants.IS_FROM_SHOP, isfromShop)
                    startActivity(intent)
                } else {
                    val intent = Intent(requireContext(), NewChatActivity::class.java)
                    intent.putExtra(AppConstants.TYPE_CHAT, AppConstants.GROUP)
                    intent.putExtra(AppConstants.Group.GROUP_ID, chatMemberBeanArrayList!![position].groupId)
                    intent.putExtra(
                        AppConstants.Group.GROUP_NAME,
                        chatMemberBeanArrayList!![position].userDisplayName
                    )
                    intent.putExtra(
                        AppConstants.Group.GROUP_ICON,
                        chatMemberBeanArrayList!![position].userImage
                    )
                    intent.putExtra(AppConstants.IS_FROM_SHOP, isfromShop)
                    startActivity(intent)
                }
            }
        }

        // A long press goes straight to the delete confirmation for that row.
        fun onLongClick(position: Int) {
            getConfirmationForGroupChatDelete(position)
        }

        // Admins get sheet type 2 and other members get type 1. Both receive the same group id,
        // name and icon.
        fun onGroupProfileImageClick(position: Int) {
            if (chatMemberBeanArrayList!![position].isAdmin) {
                showBottomSheetDialogFragment(chatMemberBeanArrayList!![position], 2)
            } else {
                showBottomSheetDialogFragment(chatMemberBeanArrayList!![position], 1)
            }
        }

        // Audio and video taps take the same path. Nothing in that chain separates the two call
        // types.
        fun onAudioClick(position: Int) {
            getDataFromPortalConfig(position)
        }

        fun onVideoClick(position: Int) {
            getDataFromPortalConfig(position)
        }

        fun onPortalClick(position: Int) {}
    }

    /**
     * Delete closes the sheet before showing the confirmation. Archive only closes the sheet.
     */
    var callBack: BottomSheetChatDeleteArchiveFragment.ClickCallback = object : BottomSheetChatDeleteArchiveFragment.ClickCallback by ChatGroupsFragmentCallBack(this@ChatGroupsFragment) {
        fun onDeleteClick(position: Int) {
            bottomSheetFragment?.dismiss()
            getConfirmationForGroupChatDelete(position)
        }

        fun onArchiveClick(position: Int) {
            bottomSheetFragment?.dismiss()
        }
    }

    /**
     * Public entry point for a full reload with no search filter and no shimmer.
     */
    fun refreshList() {
        getGroupChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_GROUP, "")
    }

    /**
     * The preferences are read in doInBackground. onPostExecute then runs on the main thread,
     * reads the group id at the given row and starts the member fetch. Because of that order, the
     * permission flags are set before hashKeyParams reads them. The row index is read after the
     * background step, so it refers to whatever occupies that row by then.
     */
    internal fun getDataFromPortalConfig(position: Int) {
        object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                if (PreferenceManager.getBooleanPreference(
                        context!!,
                        "saveAsDefaultPermission"
                    )
                ) {
                    permission_camera = PreferenceManager.getBooleanPreference(
                        context!!,
                        "isPIP"
                    )
                    permission_microphone = PreferenceManager.getBooleanPreference(
                        context!!,
                        "isMicrophone"
                    )
                    permission_chat = PreferenceManager.getBooleanPreference(
                        context!!,
                        "isChat"
                    )
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                val groupId = chatMemberBeanArrayList!![position].groupId
                getGroupMemberDetail(groupId)
            }
        }.execute()
    }

    /**
     * Shows the screen-sharing notice. Checking the box, or tapping the layout around it, stores 1
     * in the "keyDialogue" preference and disables Cancel. While "keyDialogue" is 1,
     * parseJsonArray skips this dialog and goes straight to portal creation. OK dismisses the
     * dialog and continues the chain by reading hashKeyParams. Cancel only dismisses.
     */
    private fun showScreenSharingAlertDialogue() {
        val dialog: Dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialogue_screen_sharing)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnCheck: CheckBox = dialog.findViewById(R.id.btnCheck)
        val btnOk: TextView = dialog.findViewById(R.id.btnOk)
        val btnCancel: TextView = dialog.findViewById(R.id.btnCancel)
        val checkLayout: LinearLayout = dialog.findViewById(R.id.checkLayout)
        btnCheck.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    btnClick = 1
                    btnCancel.isEnabled = false
                    btnCancel.setTextColor(resources.getColor(R.color.gray))
                    PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 1)
                } else {
                    btnClick = 0
                    btnCancel.isEnabled = true
                    btnCancel.setTextColor(resources.getColor(R.color.colorAccent))
                    PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 0)
                }
            }
        })
        // This path sets the checkbox state as well. That state change also triggers the checkbox
        // listener above, which writes the same values.
        checkLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)
                if (btnClick == 0) {
                    btnClick = 1
                    btnCheck.isChecked = true
                    btnCancel.isEnabled = false
                    btnCancel.setTextColor(resources.getColor(R.color.gray))
                    PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 1)
                } else {
                    btnClick = 0
                    btnCheck.isChecked = false
                    btnCancel.isEnabled = true
                    btnCancel.setTextColor(resources.getColor(R.color.colorAccent))
                    PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 0)
                }
            }
        })
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)
                dialog.dismiss()
                hashKeyParams
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Reading this Unit property runs the portal setup, so a bare "hashKeyParams" statement starts
     * the flow. A user id of 0 stops it with a login warning. The permission flags are sent as the
     * strings "true" or "false". The member list is sent as InviteViewers, and it becomes the text
     * "null" when no fetch has completed.
     */
    private val hashKeyParams: Unit
        private get() {
            if (PreferenceManager.getIntPreference(
                    requireContext(),
                    "userID"
                ) == 0
            ) {
                showToast(resources.getString(R.string.WARNING_PLEASE_LOGIN))
                return
            }
            val params: HashMap<String, String> = HashMap<String, String>()
            params.put(
                "UserID",
                "" + PreferenceManager.getIntPreference(requireContext(), "userID")
            )
            params.put("PortalName", "")
            params.put("tags", "")
            params.put("sessionType", "Private")
            params.put("Viewers", "")
            params.put("VideoQuality", "1080p")
            params.put("FrontCamara", "" + permission_camera)
            params.put("Microphone", "" + permission_microphone)
            params.put("PhoneAudio", "false")
            params.put("Chat", "" + permission_chat)
            params.put("InviteViewers", groupMember + "")
            params.put("AccessToken", AppUtils.getAccessToken(requireContext()))
            // Below API 21, only a toast is shown. Otherwise a private, non-one-to-one
            // PortalConfigBean is built from the same flags and token.
            if (Build.VERSION.SDK_INT >= 21) {
                val portalConfigBean: PortalConfigBean = PortalConfigBean()
                portalConfigBean.portalName = ""
                portalConfigBean.isPermissionFrontCamera = permission_camera
                portalConfigBean.isPermissionMicroPhone = permission_microphone
                portalConfigBean.isPermissionPhoneAudio = false
                portalConfigBean.isPermissionChat = permission_chat
                portalConfigBean.accessToken = AppUtils.getAccessToken(requireContext())
                portalConfigBean.userId = (
                    PreferenceManager.getIntPreference(
                        requireContext(),
                        "userID"
                    )
                )
                portalConfigBean.isOneToOneSession = false
                portalConfigBean.sessionType = getString(R.string.privateSession)
                // Phone audio starts as false, so these two checks end with phone audio equal to
                // the microphone flag. Example: microphone true gives phone audio true, and
                // microphone false leaves both false.
                if (portalConfigBean.isPermissionMicroPhone) {
                    portalConfigBean.isPermissionPhoneAudio = true
                }
                if (portalConfigBean.isPermissionPhoneAudio) {
                    portalConfigBean.isPermissionMicroPhone = true
                }
                // Without the overlay permission, the flow stops here after pointing the user to
                // settings. The user has to tap audio or video again once it is granted.
                if (requirePermissionForChatHead()) {
                    createPortal(portalConfigBean, params)
                }
            } else {
                showToast(resources.getString(R.string.minimumVersionPortalShare))
            }
        }

    /**
     * Returns true below Android M or when drawing over other apps is already allowed. Otherwise
     * it shows an OK-only dialog whose button opens this app's overlay settings page with request
     * code 2084, and it returns false.
     */
    private fun requirePermissionForChatHead(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            AlertHelper.showAlertDialogOKCancel(
                context,
                resources.getString(R.string.systemAlertTitle),
                resources.getString(R.string.systemAlertDescription),
                true,
                false,
                "OK",
                "",
                object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        val myIntent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context!!.packageName)
                        )
                        startActivityForResult(myIntent, 2084)
                    }
                })
            return false
        }
        return true
    }

    /**
     * Creates a portal on the server and starts broadcasting it on success.
     */
    private fun createPortal(
        portalConfigBean: PortalConfigBean,
        hashmap: HashMap<String, String>
    ) {
        // The access token is removed from the logged map only. The request still sends it.
        Logger.d(TAG, "createPortal :: ${hashmap.filterKeys { it != "AccessToken" }}")
        AppUtils.showProgress(requireContext())
        val call: Call<ResponseBody> =
            ApiClient.getClient().create(APIInterface::class.java).createPortal(
                AppUtils.getHeaderParams() as MutableMap<String, String?>,
                hashmap
            )
        RetrofitHelper(requireContext()).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun isInternetConnected(connected: Boolean) {
                    if (!connected) {
                        AppUtils.hideProgressDialog()
                        showToast(
                            resources.getString(R.string.noInternetConnection)
                        )
                    }
                }

                // A slow connection only shows a toast. The request and its progress dialog carry
                // on.
                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }

                // Only a true status is parsed. The portal name is the cleaned FileName with the
                // cleaned PortalID appended. The stream server and domain are stored, and the
                // portal entry is saved locally, before the server IP is checked. If the IP does
                // not pass AppUtils.isStrNotNull, the progress dialog is already hidden and the
                // flow ends without starting anything. A false status shows the server's message.
                // A parsing exception is logged, and the progress dialog is hidden.
                override fun onSuccess(response: String, status: Boolean, message: String) {
                    try {
                        AppUtils.hideProgressDialog()
                        if (status) {
                            val jsonObjData: JSONObject = JSONObject(response).getJSONObject("Data")
                            var portalId: String =
                                AppUtils.properString(jsonObjData.optString("PortalID"))
                            val portalName: String =
                                AppUtils.properString(jsonObjData.optString("FileName")) + portalId
                            val serverIp: String = jsonObjData.optString("ServerIp")
                            val streamServer: String = jsonObjData.optString("StreamServer")
                            val streamDomain: String = jsonObjData.optString("StreamDomain")
                            portalConfigBean.rtmpServer = streamServer
                            portalConfigBean.rtmpDomain = streamDomain
                            insertPortalEnter(portalId)
                            if (AppUtils.isStrNotNull(serverIp)) {
                                AppUtils.setDynemicServer(serverIp)
                                portalConfigBean.fileName = portalName
                                portalConfigBean.portalName = portalName
                                portalConfigBean.portalId = portalId
                                AppUtils.fabricCustomLog(
                                    requireContext(),
                                    "Portal Create",
                                    "Portal Create Success",
                                    TAG,
                                    "SUCCESS",
                                    "" + myUserId,
                                    PreferenceManager.getStringPreference(
                                        context!!,
                                        "displayName"
                                    ),
                                    "Portal Successfully created",
                                    AppUtils.deviceInfo()
                                )
                                AppUtils.callInsertUserLogAPI(
                                    requireContext(),
                                    "INFO",
                                    "Create Portal screen",
                                    "Portal shared successfully.  Portal id is $portalId",
                                    "",
                                    ""
                                )
                                audioRecordPermission(portalConfigBean)
                            }
                        } else {
                            showToast(message)
                        }
                    } catch (e: Exception) {
                        Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                        AppUtils.hideProgressDialog()
                    }
                }

                // Errors and failures hide the progress dialog and log the user id, display name
                // and message. The user sees no toast.
                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                    AppUtils.fabricCustomLog(
                        requireContext(),
                        "Portal Create",
                        "Portal Error",
                        TAG,
                        "ERROR",
                        "" + PreferenceManager.getIntPreference(
                            context!!,
                            "userID"
                        ),
                        PreferenceManager.getStringPreference(
                            context!!,
                            "displayName"
                        ),
                        message,
                        AppUtils.deviceInfo()
                    )
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                    AppUtils.fabricCustomLog(
                        requireContext(),
                        "Portal Create",
                        "Portal Failure",
                        TAG,
                        "FAILURE",
                        "" + PreferenceManager.getIntPreference(
                            context!!,
                            "userID"
                        ),
                        PreferenceManager.getStringPreference(
                            context!!,
                            "displayName"
                        ),
                        t.message ?: t.toString(),
                        AppUtils.deviceInfo()
                    )
                }
            }
        )
    }

    /**
     * When the microphone permission is already granted, the broadcast starts at once. When it has
     * to be asked for, the config is saved for onRequestPermissionsResult. A previous denial ends
     * the flow here.
     */
    private fun audioRecordPermission(portalConfigBean: PortalConfigBean) {
        PermissionHelper.checkPermission(
            context,
            Manifest.permission.RECORD_AUDIO,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    pendingPortalConfigBean = portalConfigBean
                    requestPermissions(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        504
                    )
                }

                override fun onPermissionAlreadyGranted() {
                    startPortal(portalConfigBean)
                }

                override fun onPermissionPreviouslyDenied() {
                    super.onPermissionPreviouslyDenied()
                }
            }
        )
    }

    /**
     * Only request 504 with a saved config and a granted first result starts the portal. A denial
     * leaves the saved config in place.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val bean = pendingPortalConfigBean
        if (requestCode == 504 && bean != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pendingPortalConfigBean = null
            startPortal(bean)
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK replaces the current task with the broadcaster screen.
     * Finishing the host activity removes it as well.
     */
    private fun startPortal(portalConfigBean: PortalConfigBean) {
        addLogs("start portal")
        val intent = Intent(context, BroadCasterActivity::class.java)
        intent.putExtra("sPresenterName", portalConfigBean.portalName)
        intent.putExtra("portalConfigBean", portalConfigBean)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Records the portal id for myUserId through DatabaseHelper on a background thread.
     * onPostExecute does nothing beyond the default.
     */
    private fun insertPortalEnter(portalID: String?) {
        object : AsyncTask<Void?, Void?, String?>() {
            override fun doInBackground(vararg voids: Void?): String? {
                DatabaseHelper.getInstance(context!!).insertPortalEntry(myUserId, portalID!!)
                return null
            }

            override fun onPostExecute(aVoid: String?) {
                super.onPostExecute(aVoid)
            }
        }.execute()
    }

    /**
     * The isGroup argument is not used. Every message goes to the group-list update, and the
     * archive row is hidden.
     */
    override fun onMessageReceived(messageBean: MessageBean, isGroup: Boolean) {
        RxScheduler.runOnUi(object : Action1<Any?> {
            override fun call(o: Any?) {
                Logger.d(TAG, "onMessageReceived on one2one list - $messageBean")
                updateMessage(messageBean)

                layArchive?.visibility = View.GONE
            }
        })
    }

    /**
     * Matches the message's group id, as a string, against each row's groupId. On a match, it sets
     * the sender name and a preview built by XMPPHelper.getLastMessage, and moves the row to the
     * top. Unlike the ChatMessageBean overload, it leaves the unread counter unchanged. The count
     * is taken once before the loop, which holds because the loop breaks right after the move. An
     * unmatched message triggers a full reload.
     */
    private fun updateMessage(messageBean: MessageBean) {
        var isRefreshData = true
        run {
            var i = 0
            val chatMemberBeansCount = chatMemberBeanArrayList!!.size
            while (i < chatMemberBeansCount) {
                val chatMemberBean: ChatMemberBean = chatMemberBeanArrayList!![i]
                if (messageBean.chatMessage!!.groupId
                        .toString()
                        .equals(
                            "" + chatMemberBean.groupId,
                            ignoreCase = true
                        )
                ) {
                    chatMemberBean.lastChatMemberName =
                        messageBean.chatMessage!!.displayNameSender
                    chatMemberBean.lastMessage = XMPPHelper.getLastMessage(
                            messageBean.chatMessage!!.mimeType,
                            messageBean.chatMessage!!.message,
                            messageBean.chatMessage!!.displayNameSender,
                            messageBean.chatMessage!!.isGroupChat
                        )
                    chatMemberBeanArrayList!!.removeAt(i)
                    chatMemberBeanArrayList!!.add(0, chatMemberBean)
                    chatMemberAdapter!!.notifyDataSetChanged()
                    isRefreshData = false
                    break
                }
                i++
            }
        }
        if (isRefreshData) getGroupChatListFromDB(
            false,
            myUserId,
            ChatMemberBean.CONTACT_TYPE_GROUP,
            ""
        )
    }


    /**
     * Posts the user id, group id and token to getGroupMembers. Only a true status is parsed. A
     * false status, or a parsing failure, ends the audio or video chain without a message.
     */
    private fun getGroupMemberDetail(groupId: Int) {
        addLogs("API call : group member detail")
        val params: HashMap<String, String> = HashMap<String, String>()
        groupCallStatusList = ArrayList<GroupCallStatusBean>()
        val groupMemberId: MutableList<String> = ArrayList()
        params.put(
            "UserID",
            "" + PreferenceManager.getIntPreference(requireContext(), "userID")
        )
        params.put("GroupId", "" + groupId)
        params.put("AccessToken", AppUtils.getAccessToken(requireContext()))
        val call: Call<ResponseBody> =
            ApiClient.getClient().create(APIInterface::class.java).getGroupMembers(params)
        RetrofitHelper(requireContext()).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(
                    response: String,
                    status: Boolean,
                    message: String
                ) {
                    if (status) {
                        try {
                            val jsonObject = JSONObject(response).getJSONObject("Data")
                            parseJsonArray(jsonObject.optJSONArray("lstPortalGroupMembers"))
                        } catch (e: Exception) {
                            Logger.d(TAG, "" + e.message)
                            AppUtils.hideProgressDialog()
                        }
                    }
                }

                // Collects each member's UserId as a string, and turns the list into plain
                // comma-separated text by stripping the brackets and quotes from List.toString().
                // Example: ids 12 and 34 give "[12, 34]" and then "12, 34". A missing or empty
                // array gives an empty string. After that, the screen-sharing dialog is shown if
                // "keyDialogue" is 0; otherwise hashKeyParams runs directly.
                private fun parseJsonArray(memberJsonArray: JSONArray?) {
                    if (memberJsonArray != null && memberJsonArray.length() > 0) {
                        groupCallStatusList!!.clear()
                        for (userIndex in 0 until memberJsonArray.length()) {
                            val itemObj: JSONObject = memberJsonArray.optJSONObject(userIndex)
                            groupMemberId.add(itemObj.optInt("UserId").toString())
                        }
                    }
                    var groupIDs: String = groupMemberId.toString().replace("[", "")
                    groupIDs = groupIDs.replace("]", "")
                    groupMember = groupIDs.replace("\"", "")
                    if (PreferenceManager.getIntPreference(
                            context!!,
                            "keyDialogue"
                        ) == 0
                    ) {
                        showScreenSharingAlertDialogue()
                    } else {
                        hashKeyParams
                    }
                }

                // No progress dialog was shown for this request, so an offline result only shows a
                // toast.
                override fun isInternetConnected(connected: Boolean) {
                    if (!connected) showToast(
                        resources.getString(R.string.noInternetConnection)
                    )
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

    private fun addLogs(strLog: String) {
        // Logs are appended from IO threads under the StringBuilder's lock, so their order is not
        // guaranteed.
        GlobalScope.launch(Dispatchers.IO) {
            Logger.d(TAG, "addLogs : $strLog")
            synchronized(logBuilder) { logBuilder.append(strLog).append("\n") }
        }
    }

    /**
     * The watcher is removed here rather than in onDestroy because it was attached to a view this
     * fragment does not own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchWatcher?.let { NewChatFragment.etSearch?.removeTextChangedListener(it) }
        searchWatcher = null
    }

    /**
     * Writes the accumulated log summary to Logger and to ErrorHandler.errorLog. addLogs entries
     * still running on the IO dispatcher may arrive after this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d("CHAT GROUP SCREEN ", "LOG_SUMMERY  Data  $logBuilder ")
        ErrorHandler.errorLog(
            requireContext(),
            "onDestroy() GROUP AUDIO CALL SCREEN  LOG_SUMMERY ",
            this.javaClass.simpleName,
            "onDestroy Data  $logBuilder  end"
        )
    }


}
