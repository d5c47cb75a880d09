/*
 * Shows the signed-in user's one-to-one chats from the local chat store in a recycler, filtered by
 * a search field that lives as a static view on NewChatFragment. chatMemberBeanArrayList is
 * created with the adapter and then changed in place, with an adapter notification after each
 * change. Every reload goes through getSingleChatListFromDB, whose callbacks switch between the
 * shimmer, the list and the empty text. Incoming messages move a row to the top. Row actions cover
 * clearing a conversation, audio or video calls with permission checks, and opening a bottom
 * sheet. A screen-sharing flow runs getDataFromPortalConfig, then the optional dialog,
 * getHashKeyParams, createPortal, the microphone permission and finally startPortal.
 */
package com.obvaza.android.app.ui.fragment

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.ContentValues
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
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.florent37.tutoshowcase.TutoShowcase
import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChatDeleteArchiveFragment
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.ArchiveListActivity
import com.obvaza.android.app.ui.adapter.ChatMemberAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Constants
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.ResourcesUtils
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.SwipeLayout
import com.obvaza.android.app.voice_call.BroadCasterActivity
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.xmpp.XMPPHelper

import java.io.Serializable
import java.util.Objects

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call

import rx.functions.Action1

class ChatMessagesFragment : BaseFragment {

    /**
     * Log tag used by Logger calls and by the error log written in onDestroy.
     */
    val TAG by lazy {
        ChatMessagesFragment::class.java.simpleName
    }
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var shimmer_recycler_view: ShimmerRecyclerView? = null
    internal var txtMessage: TextView?= null
    private var archivedCount: TextView? = null
    private var lblArchived: TextView?= null
    /**
     * True while a bottom sheet is open. onItemSwipe refuses to open a second sheet until
     * callBack's getClickEvent writes the flag back.
     */
    internal var isShown = false
    internal var recyclerChatMember: RecyclerView? = null
    private var layArchive: RelativeLayout? = null
    /**
     * Assigned in initObject, so archiveCount and the clear-conversation dialog must not run
     * before onViewCreated. getSingleChatListFromDB builds its own instance on every call and does
     * not use this one.
     */
    lateinit var xmppLocalStorageChat: XMPPLocalStorageChat
    /**
     * Read from the "userID" preference in onViewCreated and 0 before that. It is passed to every
     * list query, to the archive count and to the portal-entry insert.
     */
    internal var myUserId = 0
    internal var chatMemberAdapter: ChatMemberAdapter?= null
    /**
     * Created in initObject and handed to the adapter. Positions coming from the adapter and the
     * bottom sheet index into this list, and its many !! uses assume initObject has already run.
     */
    internal var chatMemberBeanArrayList: ArrayList<ChatMemberBean>?= null
    /**
     * The sheet opened by onItemSwipe. It is kept here so getClickEvent can dismiss it.
     */
    internal var bottomSheetFragment: BottomSheetChatDeleteArchiveFragment?= null
    // The chat a menu sheet was opened for. A message can reorder the list while the sheet is
    // open, so its current row is looked up again when the sheet reports.
    internal var menuChatMemberBean: ChatMemberBean? = null
    /**
     * Returns the position unchanged when no chat was remembered. Otherwise it returns the first
     * index whose bean matches by isSameChat, or -1 if that chat has left the list. Example: the
     * menu chat sat at row 3 and a message for a chat further down moved that chat to row 0; the
     * menu chat is now at row 4, so this returns 4.
     */
    internal fun currentMenuPosition(position: Int): Int {
        val bean = menuChatMemberBean ?: return position
        return chatMemberBeanArrayList!!.indexOfFirst { it.isSameChat(bean) }
    }
    /**
     * Lazily read prefix for the alert text shown when a call is attempted with a blocked user.
     */
    internal val pleaseUnlock by lazy {
        ResourcesUtils.getPleaseUnlock
    }
    /**
     * The callTpe values that checkCallPermission compares. Any other value starts no call, but
     * the row is still rebound.
     */
    internal val VOICE_CALL = 1
    internal val VIDEO_CALL = 2
    /**
     * Log lines collected by addLogs and written out once in onDestroy.
     */
    private val logBuilder = StringBuilder()
    /**
     * Kept so onDestroyView can detach it from the static search field, which outlives this view
     * and would otherwise keep triggering searches into a destroyed view.
     */
    private var searchWatcher: TextWatcher? = null
    /**
     * Kept so a repeated getShowcaseView call removes the earlier listener instead of stacking a
     * second one.
     */
    private var showcaseListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Set only when audioRecordPermission has to ask for the microphone.
     * onRequestPermissionsResult reads it and clears it on any 504 result.
     */
    private var pendingPortalConfigBean: PortalConfigBean? = null

    /**
     * The no-argument constructor the framework uses to recreate the fragment. On that path the
     * values of the secondary constructor are not restored and stay null or false.
     */
    constructor()

    /**
     * Stores the caller's listener, ids and flags in the private fields declared further down.
     */
    constructor(
        onSearchListener: NewChatFragment.OnSearchListener?,
        galleryId: String?,
        categoryId: String?,
        isFromShop: Boolean,
        isAlbumChat: Boolean
    ) : this() {
        this.onSearchListener = onSearchListener
        this.gallaryId = galleryId
        this.categoryId = categoryId
        this.isfromShop = isFromShop
        this.isAlbumChat = isAlbumChat
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_chat_message, container, false)
    }

    /**
     * The order matters here. The user id comes first because the queries use it. initObject must
     * create the list and adapter before initIUView attaches the adapter to the recycler. The
     * search setup and the first load sit in a try block so a failure there is only logged and the
     * badge still updates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addLogs("On view created")

        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        initObject()
        initIUView(view)
        setUIData()
        registerForClickEvent()
        try {
            setSearch()
            // The first load, with the shimmer, runs only when tab 0 is selected or the static tab
            // layout is missing, which counts as tab 0. Otherwise setUserVisibleHint loads the
            // list when the tab is shown.
            if ((if (NewChatFragment.tab_layout != null) NewChatFragment.tab_layout!!.getSelectedTabPosition() else 0) == 0) {
                getSingleChatListFromDB(true, myUserId, ChatMemberBean.CONTACT_TYPE_CONTACT, "")
            }
        } catch (e: Exception) {
            addLogs("on view create method exception :: " + e.message)
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        }

        setSingleBadge()
    }

    /**
     * The click callback can be passed here because property initialisers such as
     * chatMemberListCallback run during construction, before onViewCreated.
     */
    override fun initObject() {
        addLogs("init object")
        chatMemberBeanArrayList = ArrayList()
        xmppLocalStorageChat = XMPPLocalStorageChat(requireContext())
        chatMemberAdapter = ChatMemberAdapter(requireContext(), chatMemberBeanArrayList, false)
        chatMemberAdapter?.isSetArchive(0)
        chatMemberAdapter?.setClickCallback(chatMemberListCallback)
    }

    /**
     * Binds the views, gives the recycler a linear layout, a divider and the adapter, and then
     * sets up pull-to-refresh.
     */
    override fun initIUView(view: View) {
        addLogs("init UI view")
        txtMessage = view.findViewById(R.id.tv_Message)
        archivedCount = view.findViewById(R.id.tv_archived_count)
        lblArchived = view.findViewById(R.id.tv_archived)
        layArchive = view.findViewById(R.id.lay_archive)

        recyclerChatMember = view.findViewById(R.id.rv_chat_member)
        val layoutManager = LinearLayoutManager(context)
        recyclerChatMember?.layoutManager = layoutManager
        recyclerChatMember?.addItemDecoration(SimpleDividerItemDecoration(requireContext()))

        recyclerChatMember?.adapter = chatMemberAdapter

        swipeToRefresh = view.findViewById(R.id.swipe_to_refresh)
        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view)
        setSwipeToRefresh()
    }

    /**
     * Set filter when user search somebody from list
     */
    private fun setSearch() {
        addLogs("set search")
        // The keyboard's search action runs a search that also hides the keyboard and clears
        // focus.
        NewChatFragment.etSearch?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(true)
                    return true
                }
                return false
            }
        })
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Non-empty text filters live without hiding the keyboard. Empty text reloads the full
            // list and hides the keyboard, but only while this fragment is visible, so clearing
            // the shared field from another tab does not query here.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length > 0) {
                    NewChatFragment.cancelBtn?.setVisibility(View.VISIBLE)
                    performSearch(false)
                } else {
                    NewChatFragment.cancelBtn?.setVisibility(View.GONE)
                    if (isVisible()) {
                        performSearch(true)
                    }
                }
            }
        }
        searchWatcher = watcher
        NewChatFragment.etSearch?.addTextChangedListener(watcher)
        // Clearing the text goes through the watcher's empty branch, so that branch hides the
        // cancel button and does the reload.
        NewChatFragment.cancelBtn?.setOnClickListener(View.OnClickListener {
            NewChatFragment.etSearch?.setText("")
        })
    }

    /**
     * Set swipe to refresh
     */
    private fun setSwipeToRefresh() {
        addLogs("set swipe to refresh")
        swipeToRefresh?.setColorSchemeResources(R.color.colorAccent)
        // A pull clears the search and shows the archive row with its count. The spinner is turned
        // off only in getSingleChatListFromDB's callbacks, so it depends on the cleared text
        // reaching the watcher and starting a load.
        swipeToRefresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                NewChatFragment.etSearch?.setText("")
                archiveCount()
            }
        })
    }

    override fun registerForClickEvent() {
        // Opens the archive screen with request code 210. When it returns, onActivityResult
        // reloads the list with the shimmer and hides the archive row.
        layArchive?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intentArchive = Intent(requireContext(), ArchiveListActivity::class.java)
                startActivityForResult(intentArchive, 210)
            }
        })
    }

    /**
     * Queries the local store with whatever the shared search field currently holds. The keyboard
     * is hidden only when isHideKeyboard is true.
     */
    private fun performSearch(isHideKeyboard: Boolean) {
        if (isHideKeyboard) {
            hideSoftKeyBoard(NewFriendGroupFragment.etSearch, activity as Context)
            NewChatFragment.etSearch?.clearFocus()
        }
        val searchText = NewChatFragment.etSearch?.getText().toString()
        getSingleChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_CONTACT, searchText)
    }

    /**
     * Set showcase view
     */
    private fun getShowcaseView() {
        // The tagged row views exist only after the recycler has laid out its rows, so the lookup
        // waits for a global layout pass. The listener removes itself once the showcase is shown so
        // the showcase is not shown again on every layout.
        showcaseListener?.let { recyclerChatMember?.getViewTreeObserver()?.removeOnGlobalLayoutListener(it) }
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // If no row carries the tutorial tag yet, the listener waits for a later pass.
                val rightLay = recyclerChatMember?.findViewWithTag<LinearLayout>(Constants.TUTO_RIGHT_1) ?: return
                val swipeLayout = recyclerChatMember?.findViewWithTag<SwipeLayout>(Constants.TUTO_SWIPE1) ?: return

                showRightSwipeShowcase(rightLay, swipeLayout)

                recyclerChatMember?.getViewTreeObserver()?.removeOnGlobalLayoutListener(this)
                showcaseListener = null
            }
        }
        showcaseListener = listener
        // The !! assumes initIUView has already bound the recycler. The only caller,
        // onSuccessChatList, runs after a load that onViewCreated or a later event started.
        recyclerChatMember!!.getViewTreeObserver().addOnGlobalLayoutListener(listener)
    }

    /**
     * Points the tutorial overlay at the row's right-side layout. Dismissing it stores
     * "ShowcaseView Chat" as true, which stops onSuccessChatList from scheduling the tutorial
     * again.
     */
    internal fun showRightSwipeShowcase(rightLay: LinearLayout, swipeLayout: SwipeLayout) {
        TutoShowcase.from(requireActivity())
            .setListener(object : TutoShowcase.Listener {
                override fun onDismissed() {
                    PreferenceManager.setBooleanPreference(requireContext(), "ShowcaseView Chat", true)

                    // A zero-length ObjectAnimator on the "offset" property calls the swipe
                    // layout's offset setter with 0 once, putting the row back to its unswiped
                    // position.
                    val animator = ObjectAnimator()
                    animator.setTarget(swipeLayout)
                    animator.setPropertyName("offset")
                    animator.setInterpolator(LinearInterpolator())
                    animator.setIntValues(0)
                    animator.setDuration(0)
                    animator.start()
                }
            }).setContentView(R.layout.tuto_showcase_chat_rightswipe)
            .setFitsSystemWindows(true)
            .on(rightLay)
            .addCircle(8f)
            .withBorder()
            .onClick(View.OnClickListener { })
            .show()
    }

    /**
     * Results from the chat, add-chat and profile screens reload the list without the shimmer. A
     * return from the archive screen, code 210, reloads with the shimmer and hides the archive row
     * again. Any other code does nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        addLogs("on Activity Result $data")
        if (requestCode == Constant.REQUEST_CHAT_ACTIVITY || requestCode == Constant.REQUEST_ADD_CHAT_ACTIVITY) {
            getSingleChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_CONTACT, "")
        } else if (requestCode == 210) {
            getSingleChatListFromDB(true, myUserId, ChatMemberBean.CONTACT_TYPE_CONTACT, "")
            layArchive?.setVisibility(View.GONE)
        } else if (requestCode == Constant.REQ_VIEW_PROFILE) {
            getSingleChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_CONTACT, "")
        }
    }

    override fun onResume() {
        super.onResume()
        // Another screen can set "chatEnum" to 1 to ask for one reload. The flag is reset to 0
        // before the load so the reload happens only once per request.
        if (PreferenceManager.getIntPreference(requireContext(), "chatEnum") == 1) {
            PreferenceManager.setIntPreference(requireContext(), "chatEnum", 0)
            getSingleChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_CONTACT, "")
        }
    }

    /**
     * Shows the tab's static unread indicator when the stored "SingleMsgCount" is above 0 and
     * hides it otherwise. Nothing happens if the indicator view does not exist.
     */
    internal fun setSingleBadge() {
        if (NewChatFragment.iv1 != null) {
            if (PreferenceManager.getIntPreference(requireContext(), "SingleMsgCount") > 0) {
                NewChatFragment.iv1?.setVisibility(View.VISIBLE)
            } else {
                NewChatFragment.iv1?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Shows the total chat message count on the home screen's static badge, tinted, when it is
     * above 0, and hides the badge at 0. The count is read twice, once for the test and once for
     * the text.
     */
    internal fun setTextCount() {
        if (NewHomeActivity.txtChatMsgs != null) {
            if (AppUtils.getChatMsgsCount(requireContext()) > 0) {
                NewHomeActivity.txtChatMsgs?.setText(AppUtils.getChatMsgsCount(requireContext()).toString() + "")
                NewHomeActivity.txtChatMsgs?.setVisibility(View.VISIBLE)
                NewHomeActivity.txtChatMsgs?.setBackgroundTintList(requireContext().getResources().getColorStateList(R.color.color_tab_icon_bg))
                NewHomeActivity.txtChatMsgs?.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
            } else {
                NewHomeActivity.txtChatMsgs?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Asks for confirmation, then clears a single conversation.
     */
    internal fun getConfirmationForDeleteSingleConversation(position: Int) {

        val msg = resources.getString(R.string.messageConversationDelete)
        AlertHelper.showAlertDialogOKCancel(context,
            resources.getString(R.string.titleClearConversation),
            msg,
            true,
            true,
            "Clear",
            "Cancel",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    xmppLocalStorageChat.updateConversationId(chatMemberBeanArrayList!!.get(position).conversionId.toString())
                    xmppLocalStorageChat.deleteMessagesFromConversationId(chatMemberBeanArrayList!!.get(position).conversionId.toString())
                    chatMemberBeanArrayList?.removeAt(position)
                    chatMemberAdapter?.notifyItemRemoved(position)
                    // When the last row is gone, the empty-state text replaces the recycler.
                    if (chatMemberBeanArrayList!!.size == 0) {
                        recyclerChatMember?.setVisibility(View.GONE)
                        chatMemberBeanArrayList?.clear()
                        chatMemberAdapter?.notifyDataSetChanged()
                        txtMessage?.setVisibility(View.VISIBLE)
                        txtMessage?.setText(resources.getString(R.string.noChatFounds))
                    }
                }

                override fun onNegative() {}
            })
    }

    /**
     * The argument is not passed on to super; super always receives true. While the view is shown,
     * the archive row is hidden, and becoming visible with tab 0 selected reruns the search with
     * the current text.
     */
    override fun setUserVisibleHint(isFragmentVisible: Boolean) {
        super.setUserVisibleHint(true)
        if (this.isVisible) {
            layArchive?.setVisibility(View.GONE)
            if (isFragmentVisible) {
                val selectedTab = if (NewChatFragment.tab_layout != null) NewChatFragment.tab_layout?.getSelectedTabPosition() else null
                if (selectedTab != null && selectedTab == 0) {
                    performSearch(true)
                }
            }
        }
    }

    internal fun checkCallPermission(position: Int, callTpe: Int) {
        // Throws if the position is outside the list.
        val chatMemberBean = chatMemberBeanArrayList!!.get(position)
        //start audio and video call
        if (callTpe == VOICE_CALL) {
            audioPermissionRequire(chatMemberBean)
        } else if (callTpe == VIDEO_CALL) {
            cameraPermission(chatMemberBean)
        }
        // The row is rebound after every request, whichever branch ran.
        chatMemberAdapter!!.notifyItemChanged(position)
    }

    /**
     * Without RECORD_AUDIO this only asks, with code 504. onRequestPermissionsResult starts
     * nothing for a call on grant, so the user has to tap again. With the permission, a blocked
     * user gets the unblock alert instead of a call.
     */
    private fun audioPermissionRequire(chatMemberBean: ChatMemberBean) {
        PermissionHelper.checkPermission(
            context,
            Manifest.permission.RECORD_AUDIO,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
                }

                override fun onPermissionAlreadyGranted() {
                    if (!chatMemberBean.isBlocked) {
                        // The last two arguments ask for an audio-only call, false meaning no
                        // video, tagged as coming from the chat list.
                        AppUtils.getAudioVideoCallIntent(
                            context!!, chatMemberBean.userDisplayName, chatMemberBean.userImage,
                            chatMemberBean.userId, false, "from_chat"
                        )
                    } else {
                        displayAlertForBlockUser(
                            context,
                            pleaseUnlock + " " + chatMemberBean.userDisplayName + " first to start audio call.",
                            "" + chatMemberBean.userId,
                            chatMemberBean.userDisplayName
                        )
                    }
                }
            })
    }

    /**
     * Same flow as the audio path, but for CAMERA, asking with code 510, and the call intent has
     * video set to true. onRequestPermissionsResult does nothing beyond super for 510.
     */
    private fun cameraPermission(chatMemberBean: ChatMemberBean) {
        PermissionHelper.checkPermission(
            context,
            Manifest.permission.CAMERA,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 510)
                }

                override fun onPermissionAlreadyGranted() {
                    if (!chatMemberBean.isBlocked) {
                        AppUtils.getAudioVideoCallIntent(
                            context!!, chatMemberBean.userDisplayName,
                            chatMemberBean.userImage, chatMemberBean.userId, true, "from_chat"
                        )
                    } else {
                        displayAlertForBlockUser(
                            context,
                            pleaseUnlock + " " + chatMemberBean.userDisplayName + " first to start video call.",
                            "" + chatMemberBean.userId,
                            chatMemberBean.userDisplayName
                        )
                    }
                }
            })
    }


    /**
     * Loads the one-to-one chat list from the local DB, filtered by the search name.
     */
    private fun getSingleChatListFromDB(isLoader: Boolean, myUserId: Int, typeContact: Int, searchName: String) {
        XMPPLocalStorageChat(requireContext()).getChatListFromDB(myUserId, typeContact, searchName, object : XMPPLocalStorageChat.XMPPLocalDataBaseMemberCallBack() {

            // The shimmer is also hidden explicitly when no loader was requested, which clears any
            // shimmer left over from an earlier load.
            override fun onLoadingStart() {
                if (isLoader) //FOR Loader
                    shimmer_recycler_view!!.showShimmerAdapter()
                else
                    shimmer_recycler_view!!.hideShimmerAdapter()
            }

            // An empty result clears the list and shows the no-chats text. The recycler's
            // visibility is left as it was.
            override fun onNoRecordFound() {
                shimmer_recycler_view!!.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing()) {
                    swipeToRefresh!!.setRefreshing(false)
                }
                chatMemberBeanArrayList?.clear()
                chatMemberAdapter?.notifyDataSetChanged()
                txtMessage?.setVisibility(View.VISIBLE)
                txtMessage?.setText(resources.getString(R.string.noChatFounds))
            }

            override fun onSuccessChatList(chatMembers: ArrayList<ChatMemberBean?>?) {
                if (shimmer_recycler_view != null) {
                    shimmer_recycler_view!!.hideShimmerAdapter()
                }
                if (swipeToRefresh!!.isRefreshing()) {
                    swipeToRefresh!!.setRefreshing(false)
                }

                chatMemberBeanArrayList?.clear()
                // Null entries are dropped so the list only holds beans. The !! throws if the
                // callback passes a null list.
                chatMemberBeanArrayList?.addAll(chatMembers!!.filterNotNull())
                chatMemberAdapter?.notifyDataSetChanged()
                recyclerChatMember?.setVisibility(View.VISIBLE)
                txtMessage?.setVisibility(View.GONE)

                // The tutorial is scheduled after every successful load until its dismissal stores
                // the preference.
                if (!PreferenceManager.getBooleanPreference(PortalApp.context as Context, "ShowcaseView Chat")) {
                    getShowcaseView()
                }
            }
        })
    }


    /**
     * The interface methods are supplied by ChatMessagesChatMemberListCallback built with this
     * fragment. initObject hands this object to the adapter. The two functions below are members
     * of the object alone.
     */
    var chatMemberListCallback: ChatMemberAdapter.ChatMemberListCallback = object : ChatMemberAdapter.ChatMemberListCallback by ChatMessagesChatMemberListCallback(this@ChatMessagesFragment) {
        // Ignores position -1. Every action, including opening a chat, needs a network connection,
        // otherwise a toast is shown. "Audio" and "video" both go to checkCallPermission, which
        // chooses the call type from callTpe and not from the text; any other text opens the chat
        // screen for that row.
        fun clickCallback(position: Int, text: String, callTpe: Int) {
            if (position != -1) {
                if (NetworkUtil.isNetworkAvailable(context))
                    if (text.equals("DeleteConversation", ignoreCase = true)) {
                        getConfirmationForDeleteSingleConversation(position)
                    } else if (text.equals("Audio", ignoreCase = true)) {
                        checkCallPermission(position, callTpe)
                    } else if (text.equals("video", ignoreCase = true)) {
                        checkCallPermission(position, callTpe)
                    } else {
                        AppUtils.openOneToOneGroupActivity(requireContext(), chatMemberBeanArrayList!!.get(position))
                    }
                else
                    showToast(resources.getString(R.string.noInternetConnection))
            }
        }

        // Opens at most one sheet, and only when the list has rows. getOrNull stores null for an
        // out-of-range position, so currentMenuPosition then returns the raw position. The sheet
        // reports back through callBack.
        fun onItemSwipe(position: Int, message: String) {
            if (!isShown && chatMemberBeanArrayList!!.size > 0) {
                menuChatMemberBean = chatMemberBeanArrayList!!.getOrNull(position)
                bottomSheetFragment = BottomSheetChatDeleteArchiveFragment(position, requireContext())
                bottomSheetFragment!!.clickCallback = callBack
                bottomSheetFragment!!.show(requireFragmentManager(), "dialog")
                bottomSheetFragment!!.isCancelable = true
                isShown = true
            }
        }
    }

    /**
     * Sent as the "action" value when the unblock alert is confirmed.
     */
    val ACTION_UNBLOCK_USER = "unblock"

    /**
     * Writes is_block_by_me for that friend to the pm_friend table. It then marks the first list
     * row with a matching userId as not blocked and hands the list to the adapter, so the next
     * call attempt skips the unblock alert.
     */
    fun blockAndUnblockUserUpdate(context: Context?, isUserblock: Int, friendUserId: Int) {
        val values = ContentValues()
        values.put("is_block_by_me", isUserblock)
        val where = "friend_user_id = " + friendUserId
        DatabaseHelper.getInstance(requireContext()).updateRow("pm_friend", values, where)
        for (i in 0 until chatMemberBeanArrayList!!.size) {
            if (chatMemberBeanArrayList!!.get(i).userId == friendUserId) {
                chatMemberBeanArrayList!!.get(i).isBlocked = false
                break
            }
        }
        chatMemberAdapter!!.setChatMemberList(chatMemberBeanArrayList)
    }

    // Offers to unblock the user
    fun displayAlertForBlockUser(
        context: Context?,
        msg: String,
        userID: String,
        userDisplayName: String
    ) {
        AlertHelper.showAlertDialogOKCancel(context,
            "",
            msg,
            true,
            true,
            "UNBLOCK",
            "CANCEL",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    callBlockUnblockUser(requireContext(), ACTION_UNBLOCK_USER, userID, userDisplayName)
                }

                override fun onNegative() {}
            })
    }

    /**
     * The progress dialog is hidden on every outcome: success, response error, failure, or no
     * connection. Only a success with status true shows the toast and updates the local row; a
     * false status changes nothing.
     */
    private fun callBlockUnblockUser(context: Context, action: String, userid: String, displayName: String) {
        val param = LinkedHashMap<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(context)
        param["action"] = action
        param["blockUserId"] = userid

        AppUtils.showProgress(context)
        BlockUnblockUserAPI.blockUnBlockUser(context, param, object : StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    Toast.makeText(context, "$displayName has been unblocked", Toast.LENGTH_SHORT).show()
                    // The id was built as "" + Int by the callers, so it parses back: user 42
                    // becomes "42" and then 42 again.
                    blockAndUnblockUserUpdate(context, 0, userid.toInt())
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                }
            }
        })
    }

    /**
     * Reads the archived-chat count for this user synchronously and shows the archive row with a
     * label and that number. onMessageReceived, setUserVisibleHint and the archive return hide the
     * row again.
     */
    fun archiveCount() {
        val countInt = xmppLocalStorageChat.getArchiveCount(myUserId)
        Logger.e("countInt", countInt.toString())
        layArchive?.setVisibility(View.VISIBLE)
        lblArchived?.setText("Archived Chats")
        archivedCount?.setText(countInt.toString())
    }

    /**
     * 1 while the dialog's "don't ask again" box is checked and 0 otherwise. checkLayout uses it
     * to toggle.
     */
    private var btnClick = 0
    /**
     * Checking the box stores "keyDialogue" as 1, so getDataFromPortalConfig skips this dialog
     * next time, and it disables Cancel. OK dismisses the dialog and continues the flow; Cancel
     * only dismisses.
     */
    private fun showScreenSharingAlertDialogue() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialogue_screen_sharing)
        // requireNonNull throws if the dialog has no window. The transparent background leaves
        // only the layout's own drawing visible.
        Objects.requireNonNull(dialog.window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnCheck = dialog.findViewById<CheckBox>(R.id.btnCheck)
        val btnOk = dialog.findViewById<TextView>(R.id.btnOk)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)
        val checkLayout = dialog.findViewById<LinearLayout>(R.id.checkLayout)

        btnCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                btnClick = 1
                btnCancel.setEnabled(false)
                btnCancel.setTextColor(getResources().getColor(R.color.gray))
                PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 1)
            } else {
                btnClick = 0
                btnCancel.setEnabled(true)
                btnCancel.setTextColor(getResources().getColor(R.color.colorAccent))
                PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 0)
            }
        }

        checkLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (btnClick == 0) {
                    btnClick = 1
                    // setChecked also fires the change listener above, which repeats the same
                    // button and preference updates.
                    btnCheck.setChecked(true)
                    btnCancel.setEnabled(false)
                    btnCancel.setTextColor(getResources().getColor(R.color.gray))
                    PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 1)
                } else {
                    btnClick = 0
                    btnCheck.setChecked(false)
                    btnCancel.setEnabled(true)
                    btnCancel.setTextColor(getResources().getColor(R.color.colorAccent))
                    PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 0)
                }
            }
        })

        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                dialog.dismiss()
                getHashKeyParams()
            }
        })

        btnCancel.setOnClickListener(View.OnClickListener { dialog.dismiss() })

        dialog.show()
    }

    /**
     * The user invited to the session, taken from the tapped row in getDataFromPortalConfig.
     */
    private var userId = 0
    /**
     * These stay false unless saved defaults are enabled, in which case getDataFromPortalConfig
     * loads them. Otherwise they keep whatever an earlier run set.
     */
    private var permission_camera = false
    private var permission_microphone = false
    private var permission_chat = false

    /**
     * Stops with a login warning when the stored user id is 0. Booleans become "true" or "false"
     * strings, and InviteViewers carries the target row's userId.
     */
    private fun getHashKeyParams() {
        if (PreferenceManager.getIntPreference(requireContext(), "userID") == 0) {
            showToast(resources.getString(R.string.WARNING_PLEASE_LOGIN))
            return
        }

        val params: HashMap<String, String> = HashMap()
        params["UserID"] = "" + PreferenceManager.getIntPreference(requireContext(), "userID")
        params["PortalName"] = ""
        params["tags"] = ""
        params["sessionType"] = "Private"
        params["Viewers"] = ""
        params["VideoQuality"] = "1080p"
        params["FrontCamara"] = "" + permission_camera
        params["Microphone"] = "" + permission_microphone
        params["PhoneAudio"] = "false"
        params["Chat"] = "" + permission_chat
        params["InviteViewers"] = "" + userId
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["VariationNo"] = "0"
        params["IsVideoCall"] = "" + false

        // Below Lollipop the flow ends with a toast and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val portalConfigBean = PortalConfigBean()
            portalConfigBean.portalName = ""
            portalConfigBean.isPermissionMicroPhone = permission_microphone
            portalConfigBean.isPermissionFrontCamera = permission_camera
            portalConfigBean.isPermissionPhoneAudio = false
            portalConfigBean.isPermissionChat = permission_chat
            portalConfigBean.accessToken = AppUtils.getAccessToken(requireContext())
            portalConfigBean.userId = PreferenceManager.getIntPreference(requireContext(), "userID")
            portalConfigBean.isOneToOneSession = true
            portalConfigBean.sessionType = getString(R.string.privateSession)
            portalConfigBean.variationNo = 0
            portalConfigBean.variationName = "None"
            portalConfigBean.isVideoVCall = false

            // Together these two checks leave phone audio and microphone both equal to
            // permission_microphone: with the microphone on, both are true, and with it off, both
            // stay false.
            if (portalConfigBean.isPermissionMicroPhone) {
                portalConfigBean.isPermissionPhoneAudio = true
            }
            if (portalConfigBean.isPermissionPhoneAudio) {
                portalConfigBean.isPermissionMicroPhone = true
            }
            // The portal is created only when overlay drawing is allowed. Otherwise the alert is
            // shown and the flow stops.
            if (requirePermissionForChatHead()) {
                createPortal(portalConfigBean, params)
            }
        } else {
            showToast(resources.getString(R.string.minimumVersionPortalShare))
        }
    }

    /**
     * Returns true below Android M or when the app may draw overlays. Otherwise it shows an alert
     * whose OK opens this package's overlay-permission settings with request code 2084, and
     * returns false.
     */
    private fun requirePermissionForChatHead(): Boolean {
        val status: Boolean
        val message: String
        val title: String
        val positiveBtn: String
        val negativeBtn: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            status = false
            title = resources.getString(R.string.systemAlertTitle)
            message = resources.getString(R.string.systemAlertDescription)
            positiveBtn = "OK"
            negativeBtn = ""
        } else {
            status = true
            title = ""
            message = ""
            positiveBtn = ""
            negativeBtn = ""
        }
        if (!status) {
            AlertHelper.showAlertDialogOKCancel(context,
                title,
                message,
                true,
                false,
                positiveBtn,
                negativeBtn,
                object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        val uri = Uri.parse("package:" + context!!.packageName)
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                        startActivityForResult(intent, 2084)
                    }
                })
        }
        return status
    }

    /**
     * Posts the form map with the shared header params. The progress dialog shown here is hidden
     * on every callback path except the slow-network notice.
     */
    private fun createPortal(portalConfigBean: PortalConfigBean, hashMap: HashMap<String, String>) {
        Logger.d(TAG, "createPortal :: $hashMap")
        AppUtils.showProgress(requireContext())
        val call = ApiClient.getClient().create(APIInterface::class.java).createPortal(AppUtils.getHeaderParams(), hashMap)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {

            override fun onSuccess(fullResponse: String, isSuccess: Boolean, message: String) {
                try {
                    AppUtils.hideProgressDialog()
                    if (isSuccess) {
                        // Example: a FileName of "abc" and a PortalID of "17" give the file and
                        // portal name "abc17", after each value goes through
                        // AppUtils.properString.
                        val data = JSONObject(fullResponse).getJSONObject("Data")
                        val pId = AppUtils.properString(data.optString("PortalID"))
                        val fileName = AppUtils.properString(data.optString("FileName")) + pId
                        val serverIP = data.optString("ServerIp")
                        val rtmpServer = data.optString("StreamServer")
                        val rtmpDomain = data.optString("StreamDomain")

                        portalConfigBean.rtmpServer = rtmpServer
                        portalConfigBean.rtmpDomain = rtmpDomain

                        // The portal entry is recorded in the background before the server IP is
                        // checked, so it is saved even when the flow stops below.
                        insertPortalEnter(pId)

                        // Only a server IP that passes AppUtils.isStrNotNull leads on to logging
                        // and the microphone check. Otherwise the flow ends silently, with the
                        // progress dialog already hidden.
                        if (AppUtils.isStrNotNull(serverIP)) {
                            AppUtils.setDynemicServer(serverIP)
                            portalConfigBean.fileName = fileName
                            portalConfigBean.portalName = fileName
                            portalConfigBean.portalId = pId

                            AppUtils.fabricCustomLog(requireContext(),
                                "Portal Create",
                                "Portal Create Success",
                                TAG,
                                "SUCCESS",
                                "" + myUserId,
                                PreferenceManager.getStringPreference(context!!, "displayName"),
                                "Portal Successfully created", AppUtils.deviceInfo())

                            val extra = "Portal shared successfully.  Portal id is $pId"
                            AppUtils.callInsertUserLogAPI(requireContext(),
                                "INFO", "Create Portal screen",
                                extra, "", "")

                            audioRecordPermission(portalConfigBean)
                        }
                    } else {
                        showToast(message)
                    }
                } catch (e: Exception) {
                    Logger.d(TAG, "" + e.message)
                    AppUtils.hideProgressDialog()
                }
            }

            // A server error or transport failure is only logged with the user and device details;
            // no toast is shown.
            override fun onResponseError(error: String) {
                AppUtils.hideProgressDialog()
                AppUtils.fabricCustomLog(requireContext(),
                    "Portal Create",
                    "Portal Error",
                    TAG,
                    "ERROR",
                    "" + PreferenceManager.getIntPreference(context!!,
                        "userID"),
                    PreferenceManager.getStringPreference(context!!, "displayName"),
                    error, AppUtils.deviceInfo())
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                AppUtils.fabricCustomLog(requireContext(),
                    "Portal Create",
                    "Portal Failure",
                    TAG,
                    "FAILURE",
                    "" + PreferenceManager.getIntPreference(context!!,
                        "userID"),
                    PreferenceManager.getStringPreference(context!!, "displayName"),
                    t.message ?: t.toString(), AppUtils.deviceInfo())
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            // A slow connection only shows a warning; the request keeps going.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * With the microphone already granted, the portal starts at once. If the user must be asked,
     * the bean is parked for onRequestPermissionsResult. The previously-denied case only runs the
     * default and starts nothing.
     */
    private fun audioRecordPermission(portalConfigBean: PortalConfigBean) {
        PermissionHelper.checkPermission(
            context,
            Manifest.permission.RECORD_AUDIO,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    pendingPortalConfigBean = portalConfigBean
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
                }

                override fun onPermissionAlreadyGranted() {
                    startPortal(portalConfigBean)
                }

                override fun onPermissionPreviouslyDenied() {
                    super.onPermissionPreviouslyDenied()
                }
            })
    }

    // Code 504 also asks for voice calls, so only a pending portal starts on the grant.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The bean is read before it is cleared, so every 504 result, granted or denied, drops the
        // pending portal. Only the first result is checked because a single permission is
        // requested. A 504 result from a voice-call request finds no bean and starts nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val bean = pendingPortalConfigBean
        if (requestCode == 504) pendingPortalConfigBean = null
        if (requestCode == 504 && bean != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPortal(bean)
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK makes the broadcaster screen the root of a fresh task.
     * Finishing the host activity as well means the user does not return to this list.
     */
    private fun startPortal(portalConfigBean: PortalConfigBean) {
        val intent = Intent(context, BroadCasterActivity::class.java)
        intent.putExtra("sPresenterName", portalConfigBean.portalName)
        // The cast throws ClassCastException unless PortalConfigBean implements Serializable.
        intent.putExtra("portalConfigBean", portalConfigBean as Serializable)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Inserts the entry for this user and portal off the main thread. The post-execute step adds
     * nothing.
     */
    private fun insertPortalEnter(portalId: String) {
        object : AsyncTask<Void?, Void?, String?>() {

            override fun doInBackground(vararg voids: Void?): String? {
                DatabaseHelper.getInstance(context!!).insertPortalEntry(myUserId, portalId)
                return null
            }

            override fun onPostExecute(errormsg: String?) {
                super.onPostExecute(errormsg)
            }
        }.execute()
    }

    /**
     * The entry point of the screen-sharing flow. Saved camera, microphone and chat defaults are
     * read in the background only when "saveAsDefaultPermission" is set. Back on the main thread,
     * the row's user becomes the invite target, and "keyDialogue" decides between showing the
     * dialog (at 0) and going straight to getHashKeyParams.
     */
    internal fun getDataFromPortalConfig(position: Int) {
        object : AsyncTask<Void, Void, Void>() {

            override fun doInBackground(vararg voids: Void): Void? {
                if (PreferenceManager.getBooleanPreference(context!!, "saveAsDefaultPermission")) {
                    permission_camera = PreferenceManager.getBooleanPreference(context!!, "isPIP")
                    permission_microphone = PreferenceManager.getBooleanPreference(context!!, "isMicrophone")
                    permission_chat = PreferenceManager.getBooleanPreference(context!!, "isChat")
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                userId = chatMemberBeanArrayList!!.get(position).userId
                if (PreferenceManager.getIntPreference(context!!, "keyDialogue") == 0) {
                    showScreenSharingAlertDialogue()
                } else {
                    getHashKeyParams()
                }
            }
        }.execute()
    }

    private var gallaryId: String? = null
    private var categoryId: String? = null
    private var isfromShop = false
    private var isAlbumChat = false
    private var onSearchListener: NewChatFragment.OnSearchListener? = null

    /**
     * isGroup is not used. The update runs on the UI thread because it changes the list, the
     * adapter and the views.
     */
    override fun onMessageReceived(messageBean: MessageBean, isGroup: Boolean) {
        RxScheduler.runOnUi(Action1<Any> {
            Logger.d(TAG, "onMessageReceived on one2one list - ${messageBean.toString()}");
            updateMessage(messageBean)
            layArchive?.setVisibility(View.GONE)
        })
    }

    /**
     * Example: rows A(5), B(9), C(12) and a message from sender 12 give the order C, A, B, with C
     * showing the new last message. The ids are compared as strings. A sender with no row, such as
     * a new conversation, triggers a full reload without the shimmer.
     */
    private fun updateMessage(message: MessageBean) {
        var isUpdated = false
        for (i in 0 until chatMemberBeanArrayList!!.size) {
            val bean = chatMemberBeanArrayList!!.get(i)// ids of 1-to-1 and users in the list
            if (message.chatMessage!!.userIdSender.toString().equals("" + bean.userId, true)) {
                bean.lastMessage = (XMPPHelper.getLastMessage(message.chatMessage!!.mimeType,
                    message.chatMessage!!.message,
                    message.chatMessage!!.displayNameSender,
                    message.chatMessage!!.isGroupChat))
                // The loop breaks right after the move, so removing from the list while iterating
                // over indexes does not skip or repeat a row.
                chatMemberBeanArrayList!!.removeAt(i)
                chatMemberBeanArrayList!!.add(0, bean)
                chatMemberAdapter!!.notifyDataSetChanged()
                isUpdated = true
                break
            }
        }
        if (isUpdated.not()) {
            getSingleChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_CONTACT, "")
        }
    }

    /**
     * Reloads the full, unfiltered list without the shimmer. Any search text still in the field is
     * ignored.
     */
    fun refreshList() {
        getSingleChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_CONTACT, "")
    }

    /**
     * Given to each bottom sheet in onItemSwipe. The interface methods come from
     * ChatMessagesCallBack built with this fragment.
     */
    var callBack: BottomSheetChatDeleteArchiveFragment.ClickCallback = object : BottomSheetChatDeleteArchiveFragment.ClickCallback by ChatMessagesCallBack(this@ChatMessagesFragment) {
        // The parameter shadows the field, so the qualified receiver is needed to reset the
        // fragment's isShown. The sheet is then dismissed and the list reloaded, because the
        // chosen action may have changed rows.
        fun getClickEvent(isShown: Boolean) {
            this@ChatMessagesFragment.isShown = isShown
            bottomSheetFragment?.dismiss()
            getSingleChatListFromDB(false, myUserId, ChatMemberBean.CONTACT_TYPE_CONTACT, "")
        }
    }

    /**
     * Each line is appended in its own coroutine on the IO dispatcher, so lines can be stored in a
     * different order from the calls. The lock keeps concurrent appends from corrupting the
     * builder.
     */
    internal fun addLogs(strLog: String) {
        GlobalScope.launch(Dispatchers.IO) {
            Logger.d(TAG, "addLogs : $strLog")
            synchronized(logBuilder) { logBuilder.append(strLog).append("\n") }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the text watcher is detached. The static field stays in place for the parent
        // fragment.
        searchWatcher?.let { NewChatFragment.etSearch?.removeTextChangedListener(it) }
        searchWatcher = null
    }

    /**
     * Writes the whole collected log to Logger and to the error log. requireContext still works
     * here because onDestroy runs before the fragment is detached.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d("CHAT GROUP SCREEN ", "LOG_SUMMERY  Data  " + logBuilder.toString() + " ")
        ErrorHandler.errorLog(requireContext(), "onDestroy() GROUP AUDIO CALL SCREEN  LOG_SUMMERY ", javaClass.simpleName, "onDestroy Data  $logBuilder  end")
    }
}
