/*
 * Shows the details of one call record, either a one-to-one audio or video call or a group call,
 * and lets the user chat, call back, open a profile, delete the record, or block and unblock.
 * onCreate binds the views first, then reads the record from the intent into userCallBean and
 * fills the screen through setData. The click handlers, the popup menu and the group-row callback
 * all read that shared userCallBean, and the isBlocked field mirrors its block flag. Blocking from
 * the menu goes through one request path that updates both flags. Unblocking from an alert goes
 * through a second path that also rewrites the local pm_friend row and refreshes the member list.
 */
package com.obvaza.android.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.google.gson.Gson
import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.data.responses.notification.GroupMember
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.UserCallBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.CallDetailAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import java.io.Serializable
import java.text.ParseException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.TimeZone

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * A single screen serves two layouts: calls of type AudioCall or VideoCall get the single-contact
 * layout, and any other call type gets the group layout with a member list.
 */
class CallDetailsActivity : ParentActivity() {
    companion object {
        /**
         * Sent as the "action" parameter of the block/unblock request and compared against it,
         * ignoring case, when the response arrives.
         */
        const val ACTION_BLOCK_USER = "block"
        const val ACTION_UNBLOCK_USER = "unblock"
    }
    /**
     * Set once in getIntentData and read everywhere else with !!, so every handler relies on
     * getIntentData having run in onCreate.
     */
    private var userCallBean: ActivityBean? = null
    private lateinit var backBtn: ImageView
    private lateinit var btnChat: ImageView
    private lateinit var btnMenu: ImageView
    private lateinit var groupIcon: RelativeLayout
    private lateinit var groupRecycle: RecyclerView
    private lateinit var image1: ImageView
    private lateinit var rightContainer: LinearLayout
    private lateinit var image2: ImageView
    private lateinit var image3: ImageView
    private lateinit var imgProfile: ImageView
    private lateinit var txtName: TextView
    private lateinit var imgCallType: ImageView
    private lateinit var txtDate: TextView
    private lateinit var txtDuration: TextView
    private lateinit var imgVideoCall: ImageView
    private lateinit var imgAudioCall: ImageView
    private lateinit var txtSingleDate: TextView
    private lateinit var singleLayout: LinearLayout
    private lateinit var imgSingleCallType: ImageView
    private lateinit var txtCallType: TextView
    private lateinit var txtCallTime: TextView
    private lateinit var txtSingleDuration: TextView
    private val TAG = CallDetailsActivity::class.java.simpleName
    /**
     * Created only in the group branch of setData, so it stays null on the single-call layout.
     */
    var callDetailAdapter: CallDetailAdapter?=null
    /**
     * Chooses whether the popup menu offers block or unblock, and decides which message onSuccess
     * shows; it is kept equal to userCallBean.isBlocked after a successful request.
     */
    private var isBlocked=false

    /**
     * The order matters: initUIView must assign the lateinit views before getIntentData, because
     * getIntentData calls setData, and touching an unassigned view would throw
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_details)
        initUIView()
        getIntentData()
        registerForClickEvent()
        setUIData()
    }


     /**
      * The extras must hold an ActivityBean (activity list) or a UserCallBean (Calls tab, search)
      * under the key "User call bean". Missing extras or a missing bean throws here.
      */
     fun getIntentData(){
      // The !! throws a NullPointerException if the activity was started without extras.
      val bundle:Bundle=intent.extras!!
         val bean = bundle.getSerializable("User call bean")
         // A UserCallBean is converted; anything else is cast to ActivityBean. A value of another
         // type throws ClassCastException, and a missing value gives null, which then fails the !!
         // on the next line.
         userCallBean= if (bean is UserCallBean) activityBean(bean) else bean as ActivityBean?
         isBlocked=userCallBean!!.isBlocked
         setData(userCallBean!!)
    }

    /** A call-history row as the ActivityBean this screen reads: the same fields under ActivityBean's names. */
    private fun activityBean(c: UserCallBean): ActivityBean = Gson().fromJson(Gson().toJson(mapOf("activityId" to c.id, "callId" to c.id,
        "userId" to c.userId, "displayName" to c.userName, "profileImage" to c.userProfile, "dateTime" to c.time, "callDuration" to c.callDuration,
        "callType" to c.callType, "type" to c.type, "groupId" to c.groupId, "groupName" to c.groupName, "groupIcon" to c.groupIcon,
        "isFriend" to c.isFriend, "isBlocked" to c.isBlocked, "isRequested" to c.isRequested, "ejjaberUserName" to c.ejjaberUserName,
        "groupMembers" to c.groupMembers.map { GroupMember(it.isBlockedByMe, it.memberType, it.profileImage, it.userId, it.userName) })),
        ActivityBean::class.java)

    /**
     * Binds every view the screen uses; no data is shown yet.
     */
    override fun initUIView() {
        super.initUIView()
        backBtn=findViewById(R.id.backBtn);
        btnChat=findViewById(R.id.btnChat);
        btnMenu=findViewById(R.id.btnMenu);
        groupIcon=findViewById(R.id.groupIcon);
        image1=findViewById(R.id.image1);
        rightContainer=findViewById(R.id.right_container);
        image2=findViewById(R.id.image2);
        image3=findViewById(R.id.image3);
        imgProfile=findViewById(R.id.imgProfile);
        txtName=findViewById(R.id.txtName);
        imgCallType=findViewById(R.id.imgCallType);
        txtDate=findViewById(R.id.txtDate);
        txtDuration=findViewById(R.id.txtDuration);
        imgVideoCall=findViewById(R.id.imgVideoCall);
        imgAudioCall=findViewById(R.id.imgAudioCall);
        txtSingleDate=findViewById(R.id.txtSingleDate);
        singleLayout=findViewById(R.id.singleLayout);
        imgSingleCallType=findViewById(R.id.imgSingleCallType);
        txtCallType=findViewById(R.id.txtCallType);
        txtCallTime=findViewById(R.id.txtCallTime);
        txtSingleDuration=findViewById(R.id.txtSingleDuration);
        groupRecycle=findViewById(R.id.groupRecycle);
        // The RecyclerView shows no rows without a layout manager; the divider decoration draws
        // lines between member rows.
        groupRecycle.setLayoutManager(LinearLayoutManager(this))
        groupRecycle.addItemDecoration(SimpleDividerItemDecoration(this))

    }

    /**
     * This activity is the one listener for every button; onClick dispatches by view id.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn.setOnClickListener(this)
        btnChat.setOnClickListener(this)
        btnMenu.setOnClickListener(this)
        imgProfile.setOnClickListener(this)
        imgVideoCall.setOnClickListener(this)
        imgAudioCall.setOnClickListener(this)
    }

    /**
     * Each branch reads userCallBean, so this only works after getIntentData has set it.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id){
            R.id.backBtn->finish()
            R.id.btnChat->{
                // The bean is built before the block check, so a null userId, displayName,
                // isRequested or ejjaberUserName throws here even when the user is blocked.
                val chatMemberBean = ChatMemberBean().apply {
                    contactType = ChatMemberBean.CONTACT_TYPE_CONTACT
                    userId = userCallBean!!.userId!!
                    userDisplayName = userCallBean!!.displayName!!
                    userImage = userCallBean!!.profileImage
                    isFriend = userCallBean!!.isFriend
                    isRequested = userCallBean!!.isRequested!!
                    ejjaberUserName = userCallBean!!.ejjaberUserName!!
                }
                // This reads the bean's own flag, which a successful block or unblock request
                // keeps in step with isBlocked.
                if (!userCallBean!!.isBlocked) {
                    //openChatActivity
                    var intent = Intent(this, ChatActivity::class.java)
                    intent.putExtra("chatMemberBean", chatMemberBean as Serializable)
                    startActivity(intent)
                } else {
                    // Confirming this alert sends an unblock request through the four-argument
                    // callBlockUnblockUser.
                    displayAlertForBlockUser(this, "Unblock " + userCallBean!!.displayName + " first to chat",
                        "" + userCallBean!!.userId, userCallBean!!.displayName)
                }
            }
            R.id.btnMenu->{
                // Single calls open the Remove/Block popup. For any other call type, setData
                // turned this button into a delete icon, so a tap deletes the record straight
                // away.
                if (userCallBean!!.callType.equals("AudioCall", ignoreCase = true)) {
                    menuClick()
                } else if (userCallBean!!.callType.equals("VideoCall", ignoreCase = true)) {
                    menuClick()
                } else {
                    deleteCallRecordFromHistory()
                }
            }
            // Calling back is allowed only while isFriend is true; otherwise only a toast is
            // shown.
            R.id.imgAudioCall->{
                if (userCallBean!!.isFriend) {
                    audioPermissionRequire()
                } else {
                    showToast(getString(R.string.calling_deleted_friends))
                }



            }
            // The id is turned into a string, so a null userId would be sent as "null".
            R.id.imgProfile->{
                val userId = "" + userCallBean!!.userId
                val intent = Intent(this, UserProfileActivity::class.java)
                intent.putExtra("isFriendProfile", true)
                intent.putExtra("UserID", userId)
                startActivity(intent)
            }
            // Same friend check as the audio button, but it asks for the camera permission instead
            // of the microphone.
            R.id.imgVideoCall->{
                if (userCallBean!!.isFriend) {
                   cameraPermission()
                } else {
                    showToast(getString(R.string.calling_deleted_friends))
                }
            }
        }


    }

    /**
     * Index 0 is always Remove and index 1 is always the block or unblock entry, so the indexes
     * checked in the listener depend on this order.
     */
    private fun menuClick() {
        val list = ArrayList<String>()
        list.add(getString(R.string.remove))

        if (!isBlocked) {
            list.add(getString(R.string.blockUser))
        } else {
            list.add(getString(R.string.unBlockUser))
        }
        val menu = CustomPopupDialog(this, list)
        menu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        menu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        menu.setOutsideTouchable(true)
        menu.isFocusable = true
        menu.showAsDropDown(btnMenu)
        // The listener is attached after showAsDropDown, which still comes before the user can tap
        // an entry.
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(index: Int, category: String) {
                if (index == 0) {
                    //delete call record
                    deleteCallRecordFromHistory()
                } else if (index == 1) {
                    if (!isBlocked) {
                        // Blocking asks for confirmation first; unblocking sends the request right
                        // away.
                        displayAlertForBlockUser("Block " + userCallBean!!.displayName + "? " + getString(R.string.message))
                    } else {
                        callBlockUnblockUser(ACTION_UNBLOCK_USER)
                    }
                }
                // The popup closes after any selection, including indexes that no branch handles.
                menu.dismiss()
            }
        })
    }


    /**
     * Sends the record's ActivityId to clearNotification. On success the caller receives RESULT_OK
     * with an empty intent and this screen finishes; any other outcome keeps the screen open.
     */
    private fun deleteCallRecordFromHistory() {
        val mapParams: MutableMap<String, String> = HashMap()
        mapParams["AccessToken"] = AppUtils.getAccessToken(this)
        // Prefixing with "" makes a string; a null activityId would be sent as the text "null".
        mapParams["ActivityId"] = "" + userCallBean!!.activityId
        AppUtils.showProgress(this)
        val retrofit = ApiClient.getClient()!!
        val helper = RetrofitHelper(this)
        val call = retrofit.create(APIInterface::class.java).clearNotification(mapParams)
        helper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog();
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog();
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            // The progress dialog is hidden before status is checked, so it also closes when the
            // server reports failure and only the server message is shown.
            public override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog();
                if (status) {
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    showToast(message)
                }
            }

            // The progress dialog is hidden only when offline; while connected it stays up until
            // another callback hides it.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog();
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exception: String) {
                AppUtils.hideProgressDialog();
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            // A slow connection only shows a toast; the request and the progress dialog continue.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }
    /**
     * The call is placed only from onPermissionAlreadyGranted. When the permission is missing,
     * this method only requests it with code 510.
     */
    private fun cameraPermission() {
        PermissionHelper.checkPermission(this, Manifest.permission.CAMERA, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 510)
            }

            override fun onPermissionAlreadyGranted() {
                if (!userCallBean!!.isBlocked) {
                    val displayName = userCallBean!!.displayName!!
                    val profileImage = userCallBean!!.profileImage
                    val userId = userCallBean!!.userId!!
                    // The boolean argument is true here and false in the audio path, and the same
                    // source tag is passed in both.
                    AppUtils.getAudioVideoCallIntent(this@CallDetailsActivity, displayName, profileImage, userId, true, "from_call_details")
                } else {
                    displayAlertForBlockUser(this@CallDetailsActivity, "Unblock " + userCallBean!!.displayName + " to make a audio call",
                            "" + userCallBean!!.userId, userCallBean!!.displayName)
                }
            }
        })
    }
    /**
     * Mirrors cameraPermission for RECORD_AUDIO with request code 504, then places the call if the
     * contact is not blocked.
     */
    private fun audioPermissionRequire() {
        PermissionHelper.checkPermission(this, Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
            }

            override fun onPermissionPreviouslyDenied() {
                super.onPermissionPreviouslyDenied()
            }

            override fun onPermissionAlreadyGranted() {
                if (!userCallBean!!.isBlocked) {
                    val displayName = userCallBean!!.displayName!!
                    val profileImage = userCallBean!!.profileImage
                    val userId = userCallBean!!.userId!!
                    AppUtils.getAudioVideoCallIntent(this@CallDetailsActivity, displayName, profileImage, userId, false, "from_call_details")
                } else {
                    displayAlertForBlockUser(this@CallDetailsActivity, "Unblock " + userCallBean!!.displayName!! + " to make a audio call",
                            "" + userCallBean!!.userId, userCallBean!!.displayName!!)
                }
            }
        })
    }

    /**
     * The call type is compared ignoring case, so "videocall" still selects the single layout; any
     * other value, including null, takes the group branch.
     */
    private fun setData(bean:ActivityBean) {
        if (bean.callType.equals("AudioCall", ignoreCase = true)
            || bean.callType.equals("VideoCall", ignoreCase = true)) {
            groupIcon.setVisibility(View.GONE)
            groupRecycle.setVisibility(View.GONE)
            imgCallType.setVisibility(View.GONE)
            txtDate.setVisibility(View.GONE)
            txtDuration.setVisibility(View.GONE)
            singleLayout.setVisibility(View.VISIBLE)
            txtName.setText(bean.displayName)
            AppUtils.loadUserImageCircleWithName(this, imgProfile, bean.profileImage, bean.displayName,
                    bean.userId, R.drawable.default_user, R.drawable.default_user)

            // Any type that is neither Constant.INCOMING nor Constant.OUTGOING, null included, is
            // shown as missed.
            if (bean.type == Constant.INCOMING) {
                imgSingleCallType.setImageResource(R.drawable.ic_incomming)
                txtCallType.setText(getString(R.string.incomming))
            } else if (bean.type == Constant.OUTGOING) {
                imgSingleCallType.setImageResource(R.drawable.ic_outgoing)
                txtCallType.setText(getString(R.string.outgoing))
            } else {
                imgSingleCallType.setImageResource(R.drawable.ic_missed_call)
                txtCallType.setText(getString(R.string.missed))
            }
            // dateTime is read as UTC in yyyy-MM-dd HH:mm:ss and shown in the device's zone. For
            // example, 14:05:00 UTC shows as 07:35 PM on a device at UTC+05:30. A ParseException
            // is only logged, but a null dateTime fails the !! and is not caught.
            try {
                txtCallTime.setText(AppUtils.convertDateToTimeZone(bean.dateTime!!, "yyyy-MM-dd HH:mm:ss",
                                "hh:mm a", "UTC", TimeZone.getDefault().id))
                txtSingleDate.setText(AppUtils.convertDateToTimeZone(bean.dateTime!!, "yyyy-MM-dd HH:mm:ss",
                                "MMMM dd, yyyy", "UTC", TimeZone.getDefault().id))
            } catch (e: ParseException) {
                Logger.d(TAG, "" + e.message)
            }
            txtSingleDuration.setText(bean.callDuration)

        } else {
            // The group layout hides the chat, call and single-contact views, and the menu button
            // becomes a delete icon that onClick maps to a direct delete.
            btnChat.setVisibility(View.GONE)
            imgVideoCall.setVisibility(View.GONE)
            imgAudioCall.setVisibility(View.GONE)
            txtSingleDate.setVisibility(View.GONE)
            singleLayout.setVisibility(View.GONE)
            imgProfile.setVisibility(View.GONE)
            btnMenu.setImageResource(R.drawable.ic_delete)
            image1.setVisibility(View.GONE)
            image2.setVisibility(View.GONE)
            image3.setVisibility(View.GONE)
            rightContainer.setVisibility(View.GONE)

            // At most three avatars are filled. One member fills image1. Two members also show
            // rightContainer and image2. Three or more members fill all three images, and members
            // beyond the third appear only in the list.
            if (bean.groupMembers != null && bean.groupMembers.size>0) {
                if (bean.groupMembers.size== 1) {
                    image1.setVisibility(View.VISIBLE)
                    rightContainer.setVisibility(View.GONE)
                    AppUtils.loadUserImageRectWithName(this, image1, bean.groupMembers.get(0).profileImage,
                        bean.groupMembers.get(0).userName, bean.groupMembers.get(0).userId, R.drawable.default_user, R.drawable.default_user)
                    txtName.setText(AppUtils.properString(bean.groupMembers.get(0).userName))
                } else if (bean.groupMembers.size== 2) {
                    image1.setVisibility(View.VISIBLE)
                    image2.setVisibility(View.VISIBLE)
                    rightContainer.setVisibility(View.VISIBLE)
                    AppUtils.loadUserImageRectWithName(this, image1, bean.groupMembers.get(0).profileImage,
                        bean.groupMembers.get(0).userName, bean.groupMembers.get(0).userId, R.drawable.default_user, R.drawable.default_user)
                    AppUtils.loadUserImageRectWithName(this, image2, bean.groupMembers.get(1).profileImage,
                        bean.groupMembers.get(1).userName, bean.groupMembers.get(1).userId, R.drawable.default_user,
                        R.drawable.default_user)
                    // The first member's name uses !!, so a null name throws; the second is joined
                    // as text, giving "null" if it is missing.
                    txtName.setText(AppUtils.properString(bean.groupMembers.get(0).userName!! + " , "
                        + bean.groupMembers.get(1).userName))
                } else if (bean.groupMembers.size> 2) {
                    image1.setVisibility(View.VISIBLE)
                    image2.setVisibility(View.VISIBLE)
                    image3.setVisibility(View.VISIBLE)
                    rightContainer.setVisibility(View.VISIBLE)
                    AppUtils.loadUserImageRectWithName(this, image1, bean.groupMembers.get(0).profileImage,
                        bean.groupMembers.get(0).userName, bean.groupMembers.get(0).userId, R.drawable.default_user,
                        R.drawable.default_user)
                    AppUtils.loadUserImageRectWithName(this, image2, bean.groupMembers.get(1).profileImage,
                        bean.groupMembers.get(1).userName, bean.groupMembers.get(1).userId, R.drawable.default_user,
                        R.drawable.default_user)
                    AppUtils.loadUserImageRectWithName(this, image3, bean.groupMembers.get(2).profileImage,
                        bean.groupMembers.get(2).userName, bean.groupMembers.get(2).userId, R.drawable.default_user,
                        R.drawable.default_user)
                }
            }
            txtDuration.setText(bean.callDuration)
            // Runs after the avatar block, so txtName ends up holding the direction label for
            // every group record.
            when (bean.type) {
                Constant.INCOMING -> {
                    imgCallType.setImageResource(R.drawable.ic_incomming)
                    txtName.setText(getString(R.string.incomming))
                }
                Constant.OUTGOING -> {
                    imgCallType.setImageResource(R.drawable.ic_outgoing)
                    txtName.setText(getString(R.string.outgoing))
                }
                else -> {
                    imgCallType.setImageResource(R.drawable.ic_missed_call)
                    txtName.setText(getString(R.string.missed))
                }
            }
            try {
                txtDate.setText(AppUtils.convertDateToTimeZone(bean.dateTime!!, "yyyy-MM-dd HH:mm:ss",
                        "MMMM d, yyyy hh:mm a", "UTC", TimeZone.getDefault().id))
            } catch (e: ParseException) {
                Logger.d(TAG, "" + e)
            }
            // The adapter gets the same groupMembers list that the callback indexes through
            // userCallBean, so row positions match list indexes.
            callDetailAdapter =CallDetailAdapter(this,bean.groupMembers)
            callDetailAdapter!!.setCallback(callback)
            groupRecycle.setAdapter(callDetailAdapter)
        }
    }

    /**
     * Confirmation for blocking this screen's contact; only the positive button sends the request.
     */
    private fun displayAlertForBlockUser(message: String) {
        AlertHelper.showAlertDialogOKCancel(this,
            getString(R.string.blockFriend) , message, true, true,
            "BlOCK", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    callBlockUnblockUser(ACTION_BLOCK_USER)
                }

                override fun onNegative() {}
            })
    }

   /**
    * Targets the contact of this record. The LinkedHashMap cast to HashMap succeeds because
    * LinkedHashMap extends HashMap.
    */
   private fun callBlockUnblockUser(action: String) {
        val mapParam: MutableMap<String, String> = LinkedHashMap()
        mapParam["AccessToken"] = AppUtils.getAccessToken(this)
        mapParam["action"] = action
        mapParam["blockUserId"] = "" + userCallBean!!.userId
        AppUtils.showProgress(this)
        BlockUnblockUserAPI.blockUnBlockUser(this, mapParam as HashMap<String, String>, object : StringRequestHandler() {
            // Every failure path hides the progress dialog and shows the generic admin error.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // The local flag changes here and is copied to userCallBean.isBlocked, which
                    // the chat and call gating reads.
                    isBlocked = if (action.equals(ACTION_BLOCK_USER, ignoreCase = true)) {
                        showToast(userCallBean!!.displayName + " has been blocked")
                        true
                    } else {
                        showToast(userCallBean!!.displayName + " has been unblocked")
                        false
                    }
                    userCallBean!!.isBlocked = isBlocked
                } else {
                    showToast(message)
                }
            }

            // As in the delete request, the progress dialog is hidden here only when there is no
            // connection.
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
    /**
     * Receives row taps from CallDetailAdapter by position and acts on the member at that index of
     * userCallBean.groupMembers.
     */
    var callback: CallDetailAdapter.Callback =object : CallDetailAdapter.Callback {
        override fun onProfileClick(position: Int) {
            // Opens the member's profile the same way imgProfile opens the main contact's profile.
            val userId = "" +userCallBean!!.groupMembers[position].userId
            val intent = Intent(this@CallDetailsActivity, UserProfileActivity::class.java)
            intent.putExtra("isFriendProfile", true)
            intent.putExtra("UserID", userId)
            startActivity(intent)
        }
        override fun onVideoCall(position: Int) {
            // Uses the same camera request code, 510, as cameraPermission.
            PermissionHelper.checkPermission(this@CallDetailsActivity, Manifest.permission.CAMERA, object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 510)
                }

                override fun onPermissionAlreadyGranted() {
                    val model =userCallBean!!.groupMembers[position]
                    // The block check uses the member's own flag, and the call is placed to the
                    // member at this position.
                    if (!model.isBlockedByMe) {
                        AppUtils.getAudioVideoCallIntent(this@CallDetailsActivity, model.userName!!,
                                model.profileImage, model.userId!!, true, "from_call_details")

                    } else {
                        // Confirming sends an unblock request for this member's id, which then
                        // clears the member's flag in blockAndUnblockUserUpdate.
                        displayAlertForBlockUser(this@CallDetailsActivity, "Unblock "+userCallBean!!.groupMembers[position].userName+" to make a video call",
                                ""+userCallBean!!.groupMembers[position].userId,userCallBean!!.groupMembers[position].userName)
                    }
                }
            })

        }

        override fun onAudioCall(position: Int) {
            // Uses the same microphone request code, 504, as audioPermissionRequire.
            PermissionHelper.checkPermission(this@CallDetailsActivity, Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
                }

                override fun onPermissionPreviouslyDenied() {
                    super.onPermissionPreviouslyDenied()
                }

                override fun onPermissionAlreadyGranted() {
                    val model =userCallBean!!.groupMembers[position]
                    // The audio path also checks the member's flag, and both the call and the
                    // unblock prompt target that member.
                    if(!model.isBlockedByMe){
                        AppUtils.getAudioVideoCallIntent(this@CallDetailsActivity,model.userName!!, model.profileImage,
                            model.userId!!, false, "from_call_details")
                    }else{
                        displayAlertForBlockUser(this@CallDetailsActivity,"Unblock "+model.userName+" to make a audio call",
                                ""+model.userId,model.userName)
                    }
                }
            })
        }
    } 

    /**
     * First writes is_block_by_me into pm_friend, outside the try block. It then clears
     * userCallBean.isBlocked and the first member whose userId equals friendUserId, and redraws
     * the list. Exceptions after the database write, such as a null adapter on the single-call
     * layout, are caught and only printed.
     */
    fun blockAndUnblockUserUpdate(context: Context?, isUserblock: Int, friendUserId: Int) {
        var contentValues = ContentValues()
        contentValues.put("is_block_by_me", isUserblock)
        // The id is inserted as a bare integer, so friendUserId 42 gives the clause friend_user_id
        // = 42.
        val whereClause: String = "friend_user_id = " + friendUserId
        DatabaseHelper.getInstance(context!!).updateRow("pm_friend", contentValues,
                whereClause)
        userCallBean!!.isBlocked = false
        try {
            for (i in 0 until userCallBean!!.groupMembers.size) {
                val bean = userCallBean!!.groupMembers[i]
                // The loop stops at the first match, so only one member entry is updated if an id
                // appears twice.
                if (friendUserId == bean.userId) {
                    bean.isBlockedByMe = false
                    break
                }
            }
            // The same list object is handed back before the redraw, so the cleared flag shows up
            // in its row.
            callDetailAdapter!!.setList(userCallBean!!.groupMembers)
            callDetailAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The title is empty and the positive button always sends an unblock request, whatever the
     * message says.
     */
    fun displayAlertForBlockUser(context: Context, message: String?, userID: String, userDisplayName: String?) {
        AlertHelper.showAlertDialogOKCancel(context,
            "" , message, true, true,
            "UNBLOCK", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    callBlockUnblockUser(context, ACTION_UNBLOCK_USER, userID, userDisplayName)
                }

                override fun onNegative() {}
            })
    }
    /**
     * Unlike the two-argument version, this takes the user id and name as arguments and does not
     * touch the isBlocked field. Error, failure and offline paths only hide the progress dialog
     * and show no message.
     */
    private fun callBlockUnblockUser(context: Context, action: String, userid: String, displayName: String?) {
        val mapParam: MutableMap<String, String> = LinkedHashMap()
        mapParam["AccessToken"] = AppUtils.getAccessToken(context)
        mapParam["action"] = action
        mapParam["blockUserId"] = userid
        AppUtils.showProgress(context)
        BlockUnblockUserAPI.blockUnBlockUser(context, mapParam as HashMap<String, String>, object : StringRequestHandler() {
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog();
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog();
            }

            // Only a true status triggers the toast and the local update; a false status closes
            // the dialog silently.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    Toast.makeText(context, "$displayName has been unblocked", Toast.LENGTH_SHORT).show()
                    // Passing 0 writes is_block_by_me = 0. toInt throws NumberFormatException for
                    // a non-numeric id, such as the "null" text produced when a userId is missing.
                    blockAndUnblockUserUpdate(context, 0, userid.toInt())
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                }
            }

            // Unlike the other request handlers, a slow connection shows nothing here.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
            }
        })
    }

}
