/*
 * Hosts a one-to-one or group chat screen: it reads the chat partner from the launching intent,
 * fills a header bar with name, picture, status and call icons, and puts a ChatFragment in the
 * fragment container. Header clicks start permission-checked voice or video calls, open a profile
 * or group details, or act on the fragment's message-delete selection, which reaches the header
 * through the shared chatDeleteFlag LiveData. Inherited messaging callbacks are forwarded straight
 * to the fragment, while onResume brings the XMPP connection back to a connected, logged-in state.
 * Results from the group-details and profile screens update the bean and call icons; other results
 * go to the fragment. Every step appends a line to logBuilder, which is logged and reported once
 * in onDestroy.
 */
package com.obvaza.android.app.ui.activity

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.fragment.BottomSheetGroupMemberFragment
import com.obvaza.android.app.ui.fragment.ChatFragment
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.xmpp.MyXMPP
import com.obvaza.android.app.xmpp.MyXMPPService

import java.util.LinkedHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import retrofit2.Call

import rx.Observable
import rx.Subscriber
import rx.functions.Action1

class ChatActivity : ParentActivity() {

    /**
     * Sent as the "action" parameter of the block/unblock request when the user confirms the
     * unblock alert.
     */
    val ACTION_UNBLOCK_USER = "unblock"
    /**
     * Call-type codes that checkCallPermission uses to pick the permission it checks: RECORD_AUDIO
     * for VOICE_CALL, CAMERA for VIDEO_CALL.
     */
    private val VOICE_CALL = 1
    private val VIDEO_CALL = 2
    /**
     * Trace of lifecycle and user steps, one entry per line, filled by logBuilderData and written
     * out once in onDestroy.
     */
    private val logBuilder = StringBuilder()

    private var chatFragment: ChatFragment? = null
    private var imgBack: ImageView? = null
    /**
     * Chat partner read from the intent; contactType picks whether userId (contact) or groupId
     * (group) identifies the other side.
     */
    private var chatMemberBean: ChatMemberBean? = null
    private var txtUserName: TextView? = null
    private var txtStatus: TextView? = null

    private var imgProfile: ImageView? = null


    /**
     * Logged-in user's id from the "userID" preference, used with the receiver id to look up the
     * last conversation timestamp.
     */
    private var myUserId: Int = 0
    /**
     * Select-all toggle; only the icon of imgSelectAll follows it here.
     */
    private var isSelected: Boolean = false

    private var txtDeleteSelected: TextView? = null

    /**
     * The views here live in the companion, so they are shared by every ChatActivity instance and
     * outlive any one of them; onDestroy clears them again.
     */
    companion object {
        private val TAG: String = ChatActivity::class.java.simpleName
        var imgVideoCall: ImageView? = null
        var imgGroupCall: ImageView? = null
        var imgSelectAll: ImageView? = null
        var imgDeleteMsg: ImageView? = null
        /**
         * Number of messages picked for deletion; a value above zero switches the header into
         * selection mode and makes back() clear the selection instead of leaving.
         */
        var chatDeleteFlag = MutableLiveData<Int>()
        var imgCall: ImageView? = null
    }

    /**
     * Order matters: the intent data must be read before setUIData and callChatFragment use
     * chatMemberBean, and views must be found before listeners are attached, because the null-safe
     * calls would otherwise skip them silently.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        logBuilderData("on create")
        getIntentData()
        initObject()
        initUIView()
        registerForClickEvent()
        setUIData()
        callChatFragment()
    }

    override fun onResume() {
        super.onResume()
        logBuilderData("on resume")
        // Reconnecting is only tried when a network is available; otherwise the connection is left
        // as it is.
        if (NetworkUtil.isNetworkAvailable(this)) {
            reconnect()
        }
    }

    //Method to start service if there is no connection, otherwise reconnect and log in the existing connection
    fun reconnect() {
        logBuilderData("reconnect")
        // Cases, checked in order: no connection object at all means the service is restarted from
        // scratch; a disconnected one is reconnected and then logged in if needed; a connected but
        // unauthenticated one is only logged in.
        RxScheduler.aSyncTask(object : Observable.OnSubscribe<Any> {
            override fun call(t: Subscriber<in Any>?) {
                try {
                    if (MyXMPP.connection == null) {
                        // Clears the service's reference before the service is restarted so it
                        // starts without the old object.
                        MyXMPPService.myXMPP = null
                        if (AppUtils.checkServiceRunning(PortalApp.context, MyXMPPService::class.java)) {
                            AppUtils.stopXMPPService(PortalApp.context)
                        }
                        AppUtils.startXMPPService(PortalApp.context)
                    } else if (!MyXMPP.connection?.isConnected!!) {
                        MyXMPP.connection?.connect()
                        if (!MyXMPP.connection?.isAuthenticated!!) {
                            MyXMPP.connection?.login()
                        }
                    } else if (!MyXMPP.connection?.isAuthenticated!!) {
                        MyXMPP.connection?.login()
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "reconnect() - Exception " + e.message)
                    if (AppUtils.checkServiceRunning(PortalApp.context, MyXMPPService::class.java)) {
                        AppUtils.stopXMPPService(PortalApp.context)
                    }
                    AppUtils.startXMPPService(PortalApp.context)
                    addLogs("reconnect() - " + e.message)
                }
            }
        })
    }

    private fun callChatFragment() {
        logBuilderData("chat fragment")
        val args = Bundle()
        if (chatMemberBean != null) {
            args.putSerializable("chatMemberBean", chatMemberBean)
        }
        // The optional "wishes" text from the intent is passed through to the fragment unchanged.
        if (intent != null && intent.hasExtra("wishes")) {
            args.putString("wishes", intent.getStringExtra("wishes"))
        }

        val receiverId: Int

        // Contacts are keyed by userId and groups by groupId; for example a group bean with
        // groupId 42 looks up the last timestamp between myUserId and 42.
        if (chatMemberBean!!.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT)
            receiverId = chatMemberBean!!.userId
        else
            receiverId = chatMemberBean!!.groupId

        //Get last conversation time stamp with friends and group
        val localStorageChat = XMPPLocalStorageChat(this)
        // The timestamp is stored on the bean before the fragment is created and attached.
        chatMemberBean?.lastChatTimeStamp = localStorageChat.getLastConversationTimeStamp(myUserId, receiverId)

        chatFragment = ChatFragment()
        chatFragment?.setArguments(args)
        callFragment(chatFragment!!)
    }

    fun getIntentData() {
        logBuilderData("get intent data")
        myUserId = PreferenceManager.getIntPreference(this, "userID")
        //Get data from intent
        if (intent != null) {
            // Precondition: the launching intent must carry a ChatMemberBean under
            // "chatMemberBean", since the cast does not accept null.
            chatMemberBean = intent.getSerializableExtra("chatMemberBean") as ChatMemberBean
        }
    }

    override fun initUIView() {
        logBuilderData("init UI view")
        txtStatus = findViewById(R.id.txtStatus)
        // Status, select-all, delete icon and selection counter all start hidden; the status shows
        // once text arrives through updateStatus and the others follow chatDeleteFlag.
        txtStatus?.visibility = View.GONE
        txtUserName = findViewById(R.id.txtUserName)
        imgProfile = findViewById(R.id.imgProfile)
        imgBack = findViewById(R.id.imgBack)
        imgVideoCall = findViewById(R.id.imgVideoCall)
        imgCall = findViewById(R.id.imgCall)
        imgGroupCall = findViewById(R.id.imgGroupCall)
        imgSelectAll = findViewById(R.id.imgSelectAll)
        imgDeleteMsg = findViewById(R.id.imgDeleteMsg)
        imgSelectAll?.visibility = View.GONE
        imgDeleteMsg?.visibility = View.GONE
        txtDeleteSelected = findViewById(R.id.txtDeleteSelected)
        txtDeleteSelected?.visibility = View.GONE

    }

    override fun setUIData() {
        logBuilderData("set UI data")
        if (chatMemberBean != null) {
            txtUserName?.text = chatMemberBean?.userDisplayName
            // Contacts get the user picture and one-to-one call icons; groups get the group
            // placeholder, the group call icon and no status line.
            if (chatMemberBean!!.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
                AppUtils.loadUserImageCircleWithName(
                    this,
                    imgProfile!!,
                    chatMemberBean!!.userImage,
                    chatMemberBean!!.userDisplayName,
                    chatMemberBean!!.userId,
                    R.drawable.default_user,
                    R.drawable.default_user
                )
                if (chatMemberBean!!.isLeft) {
                    imgVideoCall?.visibility = View.GONE
                    imgCall?.visibility = View.GONE
                } else {
                    imgVideoCall?.visibility = View.VISIBLE
                    imgCall?.visibility = View.VISIBLE
                }
                if (!chatMemberBean!!.isFriend) {
                    imgVideoCall?.visibility = View.GONE
                    imgCall?.visibility = View.GONE
                } else {
                    imgVideoCall?.visibility = View.VISIBLE
                    imgCall?.visibility = View.VISIBLE
                }
                imgGroupCall?.visibility = View.GONE
                txtStatus?.isSelected = true

            } else {
                AppUtils.loadUserImageCircleWithName(
                    this, imgProfile!!,
                    chatMemberBean!!.userImage, chatMemberBean!!.userDisplayName, chatMemberBean!!.groupId, R.drawable.default_user_group, R.drawable.default_user_group
                )
                imgVideoCall?.visibility = View.GONE
                imgCall?.visibility = View.GONE
                imgGroupCall?.visibility = View.VISIBLE
                txtStatus?.visibility = View.GONE
            }
        }
        // Tied to this activity's lifecycle, so updates stop after it is destroyed; for example a
        // value of 3 hides name, picture and status and shows "3 Selected" with the delete icon.
        chatDeleteFlag.observe(this, Observer<Int> {
            if (it > 0) {
                txtStatus?.visibility = View.GONE
                txtUserName?.visibility = View.GONE
                imgProfile?.visibility = View.GONE
                txtDeleteSelected?.visibility = View.VISIBLE;
                imgDeleteMsg?.visibility = View.VISIBLE
                txtDeleteSelected?.text = "$it Selected"

            } else {
                // Leaving selection mode restores the status only if it has text, rather than
                // always showing it.
                statusVisibility()
                txtUserName?.visibility = View.VISIBLE
                imgProfile?.visibility = View.VISIBLE
                txtDeleteSelected?.visibility = View.GONE
                imgDeleteMsg?.visibility = View.GONE
            }
        })

    }

    private fun statusVisibility() {
        logBuilderData("status visibility")
        // Hidden when there is no status text, shown for any non-empty text.
        if (txtStatus?.text == null || txtStatus?.length() == 0) {
            txtStatus?.visibility = View.GONE
        } else {
            txtStatus?.visibility = View.VISIBLE
        }

    }

    override fun registerForClickEvent() {
        imgBack?.setOnClickListener(this)
        imgProfile?.setOnClickListener(this)
        imgCall?.setOnClickListener(this)
        imgVideoCall?.setOnClickListener(this)
        imgGroupCall?.setOnClickListener(this)

        // Every header view routes into onClick below; the view id picks the action.
        imgSelectAll?.setOnClickListener(this)
        imgDeleteMsg?.setOnClickListener(this)
        txtUserName?.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {

            R.id.imgBack -> {
                back()
            }
            R.id.imgProfile -> {
                redirection()
            }
            // Contacts check the camera permission for a one-to-one video call; groups open the
            // member sheet with the group video call type.
            R.id.imgVideoCall -> {
                hideSoftKeyBoard(this)
                if (chatMemberBean != null) {
                    if(chatMemberBean!!.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT){
                        checkCallPermission(VIDEO_CALL)
                        AppUtils.doVibrate(this)
                    }
                    else{
                        showBottomSheetDialogFragment(chatMemberBean!!, Constant.TYPE_GROUP_VIDEO_CALL)
                    }
                }
            }

            // Voice icon and group call icon share one handler; startCall picks one-to-one or
            // group by the bean's contactType.
            R.id.imgCall, R.id.imgGroupCall  ->{
                startCall()
            }
            R.id.imgSelectAll -> {
                // Only flips the flag and swaps the check icon.
                if (isSelected) {
                    isSelected = false
                    imgSelectAll?.setImageResource(R.drawable.ic_uncheck)
                } else {
                    isSelected = true
                    imgSelectAll?.setImageResource(R.drawable.ic_chek)
                }

            }
            // The fragment owns the selected messages and performs the delete.
            R.id.imgDeleteMsg  -> {
                deleteFunctionality()
            }
            R.id.txtUserName  ->{
                redirection()
            }
            else -> {
                Logger.d(TAG, "onClick else block")
            }
        }
    }

    private fun startCall() {
        logBuilderData("start call")
        hideSoftKeyBoard(this)
        if (chatMemberBean != null) {
            if (chatMemberBean!!.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
                // Contact voice calls go through the RECORD_AUDIO check; groups show the member
                // sheet with the group voice call type.
                checkCallPermission(VOICE_CALL)
                AppUtils.doVibrate(this)
            } else {
                showBottomSheetDialogFragment(chatMemberBean!!, Constant.TYPE_GROUP_VOICE_CALL)
            }
        }
    }

    /**
     * The call type picks which permission is checked before calling.
     */
    private fun checkCallPermission(callType: Int) {

        logBuilderData("check NodeJs Server Is Available")
        // Any callType other than the two codes does nothing.
        if (callType == VOICE_CALL) {
            audioPermissionRequire(chatMemberBean)
        } else if (callType == VIDEO_CALL) {
            cameraPermission(chatMemberBean)
        }
    }

    /**
     * When RECORD_AUDIO is missing it is requested with request code 504; when granted, a call is
     * started for an unblocked contact, or an unblock offer is shown for a blocked one.
     */
    private fun audioPermissionRequire(bean: ChatMemberBean?) {
        logBuilderData("audio Permission Require")
        PermissionHelper.checkPermission(
            this,
            Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        504
                    )
                }


                override fun onPermissionPreviouslyDenied() {
                    super.onPermissionPreviouslyDenied()
                }

                override fun onPermissionAlreadyGranted() {
                    if (!bean!!.isBlocked) {
                        // The boolean argument is false here and true in cameraPermission, the
                        // only thing that differs between the two call starts.
                        AppUtils.getAudioVideoCallIntent(
                            this@ChatActivity,
                            bean.userDisplayName,
                            bean.userImage,
                            bean.userId,
                            false,
                            "from_chat"
                        )
                    } else {
                        displayAlertForBlockUser(
                            this@ChatActivity,
                            "Please unblock " + bean.userDisplayName + " first to start audio call.",
                            bean.userId.toString(),
                            bean.userDisplayName
                        )
                    }
                }
            })
    }

    /**
     * Mirrors audioPermissionRequire but checks CAMERA, requests it with code 510 and passes true
     * to start a video call.
     */
    private fun cameraPermission(bean: ChatMemberBean?) {
        logBuilderData("camera Permission")
        PermissionHelper.checkPermission(
            this,
            Manifest.permission.CAMERA, object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        510
                    )
                }

                override fun onPermissionAlreadyGranted() {
                    if (!bean!!.isBlocked) {
                        AppUtils.getAudioVideoCallIntent(
                            this@ChatActivity,
                            bean.userDisplayName,
                            bean.userImage,
                            bean.userId,
                            true,
                            "from_chat"
                        )
                    } else {
                        displayAlertForBlockUser(
                            this@ChatActivity,
                            "Please unblock " + bean.userDisplayName + " first to start video call.",
                            bean.userId.toString(),
                            bean.userDisplayName
                        )
                    }
                }
            })
    }

    /**
     * Contacts open UserProfileActivity with the user id as a string; groups open
     * GroupDetailActivity for a result, which onActivityResult handles under REQUEST_VIEW_GROUP.
     */
    private fun redirection() {
        logBuilderData("redirection")
        if (chatMemberBean!!.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
            val userId = chatMemberBean!!.userId.toString()
            val intent = Intent(this@ChatActivity, UserProfileActivity::class.java)
            intent.putExtra("UserID", userId)
            intent.putExtra("isFriendProfile", true)
            startActivity(intent)
        } else if (chatMemberBean!!.contactType == ChatMemberBean.CONTACT_TYPE_GROUP) {
            val groupId = chatMemberBean!!.groupId
            val groupName = chatMemberBean!!.userDisplayName
            val userImage = chatMemberBean!!.userImage
            val intent = Intent(this@ChatActivity, GroupDetailActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("groupName", groupName)
            intent.putExtra("groupIcon", userImage)
            intent.putExtra(Constant.FROMVIEW, Constant.CHAT)
            startActivityForResult(intent, Constant.REQUEST_VIEW_GROUP)
        }
    }

    private fun deleteFunctionality() {
        logBuilderData("delete functionality")
        chatFragment?.checkAndDeleteMessages()
    }

    private fun back() {
        logBuilderData("back")
        // While messages are selected, back only clears the selection and the screen stays open.
        if (chatDeleteFlag.value != null && chatDeleteFlag.value!! > 0) {
            chatFragment?.clearDeleteSelection()
        } else {
            hideSoftKeyBoard(this)
            // Before finishing, the "chatEnum" preference is set to 1, the fragment's static
            // receiver id is cleared and RESULT_OK is returned with a contactType extra.
            PreferenceManager.setIntPreference(this, "chatEnum", 1)
            ChatFragment.chatReceiverId = ""
            val intent = Intent()
            intent.putExtra("contactType", ChatMemberBean.CONTACT_TYPE_GROUP)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onBackPressed() {
        back()
    }

    private fun callFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Replace swaps out whatever fragment was in the container, so only one ChatFragment sits
        // there.
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logBuilderData("on activity result")
        // Canceled results return before super or the fragment are reached, so neither sees them.
        if (resultCode == RESULT_CANCELED)
            return

        if (requestCode == Constant.REQUEST_VIEW_GROUP) {
            val deleteStatus = data!!.getBooleanExtra(Constant.DELETE_STATUS, false)
            val isLeft = data!!.getBooleanExtra(Constant.LEAVE_STATUS, false)
            // Leaving a group without deleting it keeps the chat open in the left state; deleting
            // it closes this screen.
            if (isLeft && !deleteStatus) {
                chatFragment!!.setGroupLeft(isLeft)
            } else if (deleteStatus) {
                finish()
            }
            // Group calling stays available only while the user is still a member.
            if (isLeft) {
                imgGroupCall?.visibility = View.GONE
            } else {
                imgGroupCall?.visibility = View.VISIBLE
            }
        } else if (requestCode == 132) {
            //To manage block/ unblock status and friend status
            val isBlocked = data!!.getBooleanExtra("isBlocked", false)
            // A friend status of 2 counts as friend and the raw value is kept in isRequested; for
            // example 2 with isBlocked false shows both call icons, while 1 or any block hides
            // them.
            val friendStatus = data.getIntExtra("isFriend", 0)

            chatMemberBean?.isBlocked = isBlocked
            chatMemberBean?.isFriend = (friendStatus == 2)
            chatMemberBean?.isRequested = friendStatus

            if (friendStatus == 2 && !isBlocked) {
                imgVideoCall!!.visibility = View.VISIBLE
                imgCall?.visibility = View.VISIBLE
            } else {
                imgVideoCall?.visibility = View.GONE
                imgCall?.visibility = View.GONE
            }
        } else {
            // All other request codes go to the fragment currently in the container.
            super.onActivityResult(requestCode, resultCode, data)
            //Forward the result to the fragment in the container
            val fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container)
            fragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

        /**
         * Packs group id, name, icon and the voice-or-video group call type into the arguments of
         * the member bottom sheet.
         */
        private fun showBottomSheetDialogFragment(bean: ChatMemberBean,typeGroupCall:Int) {
            logBuilderData("show Bottom Sheet Dialog Fragment")
            val bottomsheetGroupCall = BottomSheetGroupMemberFragment()
            val arguments = Bundle()
            arguments.putInt("groupId",bean.groupId)
            arguments.putString("groupName",bean.userDisplayName)
            arguments.putString("groupIcon",bean.userImage)
            arguments.putInt("groupCallType", typeGroupCall)
            bottomsheetGroupCall.arguments = arguments
            bottomsheetGroupCall.show(supportFragmentManager,bottomsheetGroupCall.tag)
        }

    override fun onRestart() {
        super.onRestart()

        logBuilderData("On Restart")
        // Lets the fragment refresh its state when the screen comes back from the stopped state.
        chatFragment?.onChatRestart()
    }

    /**
     * Writes is_block_by_me for the friend's row in pm_friend and marks the bean unblocked; here
     * it is only called with 0 after a successful unblock.
     */
    fun blockAndUnblockUserUpdate(context: Context,isUserblock:Int,friendUserId:Int) {
        logBuilderData("block And Unblock User Update")
        val cvFriend = ContentValues()
        cvFriend.put("is_block_by_me", isUserblock)
        val clause =
            "friend_user_id = " + friendUserId
        DatabaseHelper.getInstance(context).updateRow("pm_friend", cvFriend, clause)
        chatMemberBean?.isBlocked = false

    }


    fun displayAlertForBlockUser(
        context: Context,
        message: String?, userID: String, userDisplayName: String
    ) {
        logBuilderData("display Alert For Block User")
        // Alert with an empty title and UNBLOCK/CANCEL buttons; only UNBLOCK acts, by sending the
        // unblock request, and CANCEL just closes it.
        AlertHelper.showAlertDialogOKCancel(
            context,
            "",
            message,
            true,
            true,
            "UNBLOCK",
            "CANCEL",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    callBlockUnblockUser(
                        context,
                        ACTION_UNBLOCK_USER,
                        userID,
                        userDisplayName
                    )
                }

                override fun onNegative() {

                }
            })
    }

    private fun callBlockUnblockUser(
        context: Context, action: String, userid: String,
        displayName: String
    ) {
        logBuilderData("call Block Unblock User")
        // LinkedHashMap keeps the parameters in insertion order: token, action, then the user id.
        val params = LinkedHashMap<String, String>()
        params["AccessToken"] = AppUtils.getAccessToken(context)
        params["action"] = action
        params["blockUserId"] = userid
        // The progress dialog shown here is hidden on success, on response error, on failure and
        // when no internet is reported.
        AppUtils.showProgress(context)
        BlockUnblockUserAPI.blockUnBlockUser(context, params, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // Only a true status updates the local row and tells the user; a false status just
                // hides the progress.
                if (status) {
                    Toast.makeText(context, "$displayName has been unblocked", Toast.LENGTH_SHORT).show()
                    // userid arrives as bean.userId.toString(), so it converts back to the same
                    // Int.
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

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
            }
        })
    }

    /**
     * This and the following inherited callbacks pass messages, status changes and delete events
     * straight to the chat fragment.
     */
    override fun onMessageReceived(messageBean: MessageBean, isGroup: Boolean) {
        chatFragment?.onMessageReceived(messageBean, isGroup)
    }

    override fun onMessageStatusChange(messageBean: MessageBean, isGroup: Boolean) {
        chatFragment?.onMessageStatusChange(messageBean, isGroup)
    }

    override fun onDeleteRefresh(listStanzaIds: List<String>, fromUserId: String) {
        chatFragment?.onDeleteRefresh(listStanzaIds, fromUserId)
    }

    override fun updateUserStatus(status: String, xmppUserName: String) {
        chatFragment?.updateUserStatus(status, xmppUserName)
    }

    override fun onMessageDelivered(stanzaId: String, toUserJID: String, fromUserJID: String) {
        chatFragment?.onMessageDelivered(stanzaId, toUserJID, fromUserJID)
    }

    /**
     * Besides informing the fragment, a block by the receiver hides their picture and the status
     * is fetched again.
     */
    override fun onBlockByReceiverUpdate(toUserId: Int, isBlockedByReceiver: Boolean) {
        chatFragment?.onBlockByReceiverUpdate(toUserId, isBlockedByReceiver)
        updateProfilePic(!isBlockedByReceiver)
        chatFragment?.getUserStatus()
    }

    //Method to update status of user
    fun updateStatus(strStatus: String?) {
        logBuilderData("update Status")
        // The view changes run through RxScheduler.runOnUi.
        RxScheduler.runOnUi(object : Action1<Any> {
            override fun call(t: Any?) {
                if (AppUtils.isStrNotNull(strStatus)) {
                    txtStatus?.text = strStatus
                    // During delete selection the text is stored but stays hidden, so
                    // statusVisibility can show it once the selection ends.
                    if (imgDeleteMsg != null && imgDeleteMsg!!.visibility == View.VISIBLE) {

                    } else {
                        txtStatus?.visibility = View.VISIBLE
                    }

                    addLogs("user status set - $strStatus")
                } else {
                    txtStatus?.visibility = View.GONE
                    addLogs("user status set - user status is blank")
                }
            }
        })
    }

    /**
     * True loads the bean's userImage; false passes an empty image instead, so the contact's own
     * picture is not used.
     */
    fun updateProfilePic(setProfile: Boolean) {
        logBuilderData("update Profile Pic")
        RxScheduler.runOnUi(object : Action1<Any> {
            override fun call(t: Any?) {
                val userDisplayname = chatMemberBean!!.userDisplayName
                if (setProfile) {
                    AppUtils.loadUserImageCircleWithName(
                        this@ChatActivity, imgProfile!!,
                        chatMemberBean!!.userImage, userDisplayname, chatMemberBean!!.userId, R.drawable.default_user, R.drawable.default_user
                    )
                } else {
                    AppUtils.loadUserImageCircleWithName(
                        this@ChatActivity, imgProfile!!,
                        "", userDisplayname, chatMemberBean!!.userId, R.drawable.default_user, R.drawable.default_user
                    )
                }
            }
        })
    }

    private fun addLogs(strLog: String) {
        logBuilderData("add logs")
        // The append runs off the main thread on an IO coroutine. It writes into the fragment's
        // shared log builder, not this activity's own, under the fragment's lock as its own appends.
        GlobalScope.launch(Dispatchers.IO) {
            Logger.d(TAG, "addLogs : $strLog")
            chatFragment?.let { f -> synchronized(f) { f.logBuilder?.append(strLog)?.append("\n") } }

        }
    }

    /**
     * Appends to this activity's own builder, separate from the fragment's builder that addLogs
     * writes to.
     */
    fun logBuilderData(logData: String) {
        logBuilder.append(logData).append("\n")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Views are only cleared when the shared reference still points at this instance's view,
        // so a newer ChatActivity that set its own views keeps them.
        if (imgVideoCall === findViewById<ImageView>(R.id.imgVideoCall)) {
            imgVideoCall = null
            imgGroupCall = null
            imgSelectAll = null
            imgDeleteMsg = null
            imgCall = null
        }
        // The whole trace collected since onCreate is written once to the log and passed to
        // ErrorHandler.errorLog.
        Logger.d("CHAT SCREEN ", "LOG_SUMMERY Data  $logBuilder ")
        ErrorHandler.errorLog(
            this,
            "onDestroy() GROUP AUDIO CALL SCREEN  LOG_SUMMERY ",
            javaClass.simpleName,
            "onDestroy Data  $logBuilder  end"
        )
    }
}
