/*
 * Runs the screen for creating a new chat group or editing an existing one. onCreate builds the
 * views, reads the mode and group details from the intent, and wires the click handlers. The
 * member list is shared by the horizontal adapter, the member-selection result and the submit
 * step. In edit mode the list is first filled from the server. validate turns the form into
 * multipart fields for createEditFriendGroup. On success, add mode creates and joins an XMPP
 * multi-user room in the background and invites the selected members, edit mode updates the local
 * chat-member row, and both paths then leave through back().
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.GroupMemberSelectionActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.PortalViewerAdapterNew
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorageGroup
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.xmpp.MyXMPP
import com.obvaza.android.app.xmpp.XMPPHelper

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.json.JSONArray
import org.json.JSONObject
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart

import retrofit2.Call

class NewGroupCreateActivity : ParentActivity() {

    private var backBtn: ImageView? = null
    private var txHeader: TextView? = null
    private var txtBtn: TextView? = null
    /**
     * Holds MODE_ADD (0) or MODE_EDIT (1), read from the "groupMode" extra; the default of 0 makes
     * a missing extra mean add mode.
     */
    private var mode = 0

    private var groupIcon: ImageView? = null
    private var bottomSheetFragment: BottomSheetChooseMediaOptionFragment? = null
    private var cameraBtn: ImageView? = null
    private var etGroupName: EditText? = null
    private lateinit var recyclerViewers: RecyclerView
    private var addMember: TextView? = null

    /**
     * Set only in edit mode; stays 0 when a group is being created.
     */
    private var groupId = 0
    private val TAG = NewGroupCreateActivity::class.java.simpleName

    /**
     * Shared member list; getGroupMemberDetail and onActivityResult replace the instance, so each
     * of them also rebuilds the adapter to point at the new list.
     */
    private var contactBeanArrayList: ArrayList<ContactBean>? = null
    /**
     * Local path of the icon picked in the bottom sheet; null or empty means no new icon is
     * uploaded.
     */
    private var groupIconUrl: String? = null

    private var editGroupName: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_group_create)
        // initUIView must run before getIntentData, because getIntentData writes into etGroupName
        // and groupIcon and creates the member list the adapter shows.
        initUIView()
        getIntentData()
        registerForClickEvent()
    }

    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        txtBtn = findViewById(R.id.txtBtn)

        groupIcon = findViewById(R.id.groupIcon)
        cameraBtn = findViewById(R.id.cameraBtn)
        etGroupName = findViewById(R.id.etGroupName)
        addMember = findViewById(R.id.addMember)
        recyclerViewers = findViewById(R.id.recyclerViewers)
        recyclerViewers.setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        contactBeanArrayList = java.util.ArrayList()
        recyclerViewers.setAdapter(PortalViewerAdapterNew(this, groupAdapterCallBacks, contactBeanArrayList))
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
        txtBtn!!.setOnClickListener(this)

        addMember!!.setOnClickListener(this)
        cameraBtn!!.setOnClickListener(this)
        groupIcon!!.setOnClickListener(this)
    }

    fun getIntentData() {
        val bundle = intent.extras
        // Extras are required here; an intent without extras throws on the non-null assertion.
        mode = bundle!!.getInt("groupMode", 0)
        Logger.e(TAG, "mode ::: $mode")
        if (mode == MODE_EDIT) {
            groupId = bundle.getInt("groupId", 0)
            val name = bundle.getString("groupName")
            etGroupName!!.setText(name)
            val groupIconPath = bundle.getString("groupIcon")
            if (AppUtils.isStrNotNull(groupIconPath)) {
                AppUtils.loadImage(
                    this,
                    groupIcon!!,
                    AppUtils.properString(groupIconPath),
                    R.drawable.default_user_group,
                    R.drawable.default_user_group
                )
            } else {
                groupIcon!!.setImageResource(R.drawable.default_user_group)
            }
            // In edit mode the current members come from the server rather than from the intent.
            getGroupMemberDetail(groupId)
        }
        // Runs after mode is known, so the header and button text match add or edit mode.
        setUIData()
    }

    override fun setUIData() {
        super.setUIData()
        txtBtn!!.visibility = View.VISIBLE
        if (mode == MODE_EDIT) {
            txHeader!!.text = getString(R.string.update_group)
            txtBtn!!.text = getString(R.string.update)
        } else {
            txHeader!!.text = getString(R.string.create_group)
            txtBtn!!.text = getString(R.string.create)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.backBtn -> back()
            R.id.txtBtn -> validate()
            R.id.addMember -> {
                val intent = Intent(this, GroupMemberSelectionActivity::class.java)
                // Passes the current list so the selection screen can show who is already chosen;
                // the result comes back through onActivityResult.
                intent.putExtra(
                    "selectedContactList",
                    contactBeanArrayList as Serializable?
                )
                intent.putExtra("fromView", "createGroup")
                startActivityForResult(intent, 201)
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
            R.id.groupIcon, R.id.cameraBtn -> openBottomSheet()
        }
    }

    /**
     * Function call to validate the fields
     */
    private fun validate() {
        hideSoftKeyBoard(this)
        var cancel = false
        var focusView: View? = null
        val groupName = etGroupName!!.text.toString()
        // An empty or missing name marks the field with an error and stops the submit before any
        // network call.
        if (!AppUtils.isStrNotNull(groupName)) {
            etGroupName!!.error = resources.getString(R.string.error_field_required)
            focusView = etGroupName
            cancel = true
        }
        if (cancel) {
            focusView!!.requestFocus()
        } else {
            etGroupName!!.clearFocus()
            // A stored userID of 0 is treated as not logged in.
            if (PreferenceManager.getIntPreference(
                    this,
                    "userID"
                ) == 0
            ) {
                showToast(resources.getString(R.string.WARNING_PLEASE_LOGIN))
            } else {
                // Needs at least one entry in the list, although getViewerIds later sends only
                // entries flagged isSelected.
                if (contactBeanArrayList != null && contactBeanArrayList!!.size != 0) {
                    val userIds = getViewerIds(contactBeanArrayList)
                    var multipartBody: MultipartBody.Part? = null
                    // The image part is built only when a new icon was picked; otherwise a null
                    // part is passed and only the text fields are sent.
                    if (AppUtils.isStrNotNull(groupIconUrl)) {
                        multipartBody = getMultipart(File(groupIconUrl))
                    }
                    val params = HashMap<String, RequestBody>()
                    // Every field is sent as a text/plain part, so numbers are converted to
                    // strings first.
                    params["UserID"] = (PreferenceManager.getIntPreference(
                        this, "userID"
                    )
                        .toString() + "").toRequestBody("text/plain".toMediaTypeOrNull())
                    params["GroupName"] = groupName.toRequestBody("text/plain".toMediaTypeOrNull())
                    params["GroupMembers"] = userIds.toRequestBody("text/plain".toMediaTypeOrNull())
                    params["AccessToken"] = AppUtils.getAccessToken(this)
                        .toRequestBody("text/plain".toMediaTypeOrNull())
                    if (mode == MODE_EDIT) {
                        // GroupID is added only in edit mode; in add mode the request carries no
                        // group id.
                        params["GroupID"] = (groupId.toString() + "").toRequestBody("text/plain".toMediaTypeOrNull())
                    }
                    createEditFriendGroup(params, multipartBody)
                } else showToast(resources.getString(R.string.selectGroupMember))
            }
        }
    }

    /**
     * Accepts a File or a ByteArray and wraps it as a JPEG form part named "Image" with a
     * randomised file name; any other type gives null.
     */
    private fun getMultipart(file: Any): MultipartBody.Part? {
        var body: MultipartBody.Part? = null
        if (file is File) {
            val requestFile = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            body = MultipartBody.Part.createFormData(
                "Image", "image_" + AppUtils.randomColor + ".jpg",
                requestFile
            )
        } else if (file is ByteArray) {
            val requestFile = file.toRequestBody("image/jpeg".toMediaTypeOrNull())
            body = MultipartBody.Part.createFormData(
                "Image", "image_" + AppUtils.randomColor + ".jpg",
                requestFile
            )
        }
        return body
    }

    /**
     * Joins the userId of each selected contact with commas and drops the trailing comma. Example:
     * ids 5 (selected), 9 (not selected) and 12 (selected) become "5,12". A null or empty list, or
     * one with nothing selected, gives "".
     */
    private fun getViewerIds(list: ArrayList<ContactBean>?): String {
        var viewerUserIds = StringBuilder()
        if (list != null && list.size > 0) {
            for (i in list.indices) {
                if (list[i]!!.isSelected) {
                    viewerUserIds.append(list[i]!!.userId).append(",")
                }
            }
            if (viewerUserIds.toString().endsWith(",")) {
                viewerUserIds = StringBuilder(viewerUserIds.toString().substring(0, viewerUserIds.length - 1))
            }
        }
        return viewerUserIds.toString()
    }

    private fun openBottomSheet() {
        // The fragment is kept in a field so onActivityResult can forward camera or gallery
        // results to it.
        bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Single Callback", this)
        bottomSheetFragment!!.show(supportFragmentManager, bottomSheetFragment!!.tag)
        // The callback is attached after show(); only setImage does anything on this screen.
        bottomSheetFragment!!.setCallback(callback)
    }

    /**
     * Receives the picked image path, stores it for the upload, and previews it; an empty path
     * falls back to the default group icon.
     */
    var callback: BottomSheetChooseMediaOptionFragment.ClickCallback = object : BottomSheetChooseMediaOptionFragment.ClickCallback {
        override fun setImage(docImage: String?) {
            groupIconUrl = docImage
            if (AppUtils.isStrNotNull(groupIconUrl)) {
                AppUtils.loadImage(
                    this@NewGroupCreateActivity,
                    groupIcon!!,
                    AppUtils.properString(groupIconUrl),
                    R.drawable.default_user_group,
                    R.drawable.default_user_group
                )
            } else {
                groupIcon!!.setImageResource(R.drawable.default_user_group)
            }
        }

        // The remaining callbacks are not used by this screen and are left empty.
        override fun setPortalList() {}
        override fun getImageArray(docImage: ArrayList<GalleryPostMediaBean>) {}
        override fun getImageStringArray(docImage: ArrayList<String>?) {}
        override fun getImageVideoStringArray(
            docImage: ArrayList<String>?,
            screen: Int
        ) {
        }

        override fun setSeasonPortalList(screen: Int) {}
        override fun setRemoveImage() {}
    }

    /**
     * Hardware back follows the same path as the back button.
     */
    override fun onBackPressed() {
        back()
    }

    /**
     * Function call to come back to previous activity
     */
    private fun back() {
        val returnIntent = Intent()
        // Always reports RESULT_OK, whether or not anything was saved.
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Loads the existing members of a group for edit mode. The list is replaced with a fresh empty
     * instance before the call, and the progress dialog stays up until one of the handlers below
     * hides it.
     */
    private fun getGroupMemberDetail(groupId: Int) {
        contactBeanArrayList = java.util.ArrayList()
        AppUtils.showProgress(this)
        val map = HashMap<String, String>()
        map["GroupId"] = "$groupId"
        map["AccessToken"] = AppUtils.getAccessToken(this)
        val retrofit = ApiClient.getClient()!!
        val serviceCall = retrofit.create(APIInterface::class.java)
        val call = serviceCall.getGroupMembers(map)
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    try {
                        // Members are read from Data.lstPortalGroupMembers; any parse error is
                        // caught and logged, which leaves the list empty.
                        val group = JSONObject(fullResponse)
                        val data = group.getJSONObject("Data")
                        parseJsonArray(data.optJSONArray("lstPortalGroupMembers"))
                    } catch (e: Exception) {
                        Logger.d(
                            TAG,
                            "Just a stack trace, nothing to worry about" + e.message
                        )
                    }
                }
            }

            private fun parseJsonArray(array: JSONArray?) {
                // A missing or empty array leaves the list empty and keeps the existing adapter.
                if (array != null && array.length() > 0) {
                    contactBeanArrayList!!.clear()
                    for (i in 0 until array.length()) {
                        val `object` = array.optJSONObject(i)
                        val member = ContactBean()
                        member.userId = `object`.optInt("UserId")
                        member.userDisplayName = `object`.optString("DisplayName")
                        member.userImage = `object`.optString("UserImage")
                        // Loaded members are flagged selected so they are included in GroupMembers
                        // when the form is submitted.
                        member.isSelected = true
                        contactBeanArrayList!!.add(member)
                    }
                    // A new adapter is needed because the list instance was replaced at the start
                    // of the request, and the old adapter still points at the previous list.
                    recyclerViewers.setAdapter(
                        PortalViewerAdapterNew(
                            this@NewGroupCreateActivity,
                            groupAdapterCallBacks,
                            contactBeanArrayList
                        )
                    )
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // The progress dialog is hidden only when the connection is reported as down; a
                // slow connection just shows a toast.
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

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the bottom sheet, if one was opened, so it can handle its
        // own camera or gallery requests.
        if (bottomSheetFragment != null) bottomSheetFragment!!.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        // Checks the result code rather than the request code, so the selection screen must finish
        // with code 201 and put the list under the "fromView" extra.
        if (resultCode == 201) {
            // Replaces the shared list with the one returned, then rebuilds the adapter so it
            // shows the new list.
            contactBeanArrayList =
                data!!.getSerializableExtra("fromView") as java.util.ArrayList<ContactBean>
            recyclerViewers!!.adapter =
                PortalViewerAdapterNew(
                    this,
                    groupAdapterCallBacks,
                    contactBeanArrayList
                )
        }
    }

    /**
     * Removing a member deletes it from the shared list and tells the current adapter, which must
     * be bound to that same list instance for the positions to match.
     */
    var groupAdapterCallBacks: PortalViewerAdapterNew.PortalContactAdapterCallBacks =
        object : PortalViewerAdapterNew.PortalContactAdapterCallBacks {
            override fun onMemberRemove(position: Int) {
                contactBeanArrayList!!.removeAt(position)
                recyclerViewers.adapter!!.notifyItemRemoved(position)
            }

            override fun onAddMemberClick() {}
            override fun onDrag(position: Int) {}
        }

    /*
     * Create or update the group on the server
     * */
    private fun createEditFriendGroup(
        params: HashMap<String, RequestBody>,
        body: MultipartBody.Part?
    ) {
        AppUtils.showProgress(this)
        val retrofit = ApiClient.getClient()
        val service = retrofit.create(APIInterface::class.java)
        val call = service.createEditFriendGroup(params, body)
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(
                fullResponse: String,
                status: Boolean,
                message: String
            ) {
                try {
                    // The local group refresh runs on every success callback, before the status is
                    // checked.
                    LocalStorageGroup(this@NewGroupCreateActivity).getAllGroupsFromAPI(
                        this@NewGroupCreateActivity
                    )
                    AppUtils.hideProgressDialog()
                    if (status) {
                        showToast(message)
                        if (mode == MODE_ADD) {
                            val jsonObject = JSONObject(fullResponse)
                            val groupRoomName = jsonObject.getJSONObject("Data")
                            // The room name is "pmgc" plus the server id, with spaces removed; for
                            // id 42 this gives "pmgc42".
                            val groupName = "pmgc" + groupRoomName.getInt("id")
                            joinRoomBackground(AppUtils.removeSpace(groupName))
                        } else if (mode == MODE_EDIT) {
                            val jsonObject = JSONObject(fullResponse)
                            val groupRoomName = jsonObject.getJSONObject("Data")
                            val id = groupRoomName.getInt("id")
                            val groupName = groupRoomName.optString("name")
                            val groupIcon = groupRoomName.optString("group_icon")
                            updateGroupDetail(id, groupName, groupIcon)
                        }
                        // Reached only when status is true; back() finishes the screen while any
                        // background room join is still running.
                        back()
                    } else showToast(message)
                } catch (e: Exception) {
                    Logger.d(
                        TAG,
                        "Just a stack trace, nothing to worry about" + e.message
                    )
                    AppUtils.hideProgressDialog()
                }
            }

            // Server errors and transport failures both show the same generic error toast.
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

    /**
     * Moves the XMPP work onto an AsyncTask worker thread because Android does not allow network
     * calls on the main thread; onPostExecute adds no work of its own.
     */
    private fun joinRoomBackground(groupName: String) {
        Logger.d(TAG, "joinRoomBackground - $groupName")
        object : AsyncTask<Void?, Void?, String?>() {
            protected override fun doInBackground(vararg voids: Void?): String? {
                joinRoom(groupName)
                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
            }
        }.execute()
    }

    /**
     * Creates and joins the room, stores it with MyXMPP.setPersistence, subscribes to it and
     * invites the members. A null room, meaning there was no authenticated connection, makes this
     * a no-op, and every exception is only logged.
     */
    private fun joinRoom(groupName: String) {
        try {
            val multiUserChat = joinMUCRoom(groupName)
            if (multiUserChat != null) {
                if (multiUserChat.isJoined) {
                    Logger.d(TAG, "addInvitationRejectionListener join xmpp room successfully")
                    MyXMPP.setPersistence(multiUserChat)
                    XMPPHelper.subscribeMUCRoom(
                        PortalApp.context as Context,
                        groupName
                    )
                    // Reads the activity's member list at the time the task runs, which is after
                    // back() has started finishing the screen.
                    senInvitation(contactBeanArrayList, multiUserChat, groupName)
                } else {
                    Logger.d(TAG, "addInvitationRejectionListener join xmpp room not joined")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d(TAG, "error while create room - " + e.message)
        }
    }

    @Throws(Exception::class)
    private fun joinMUCRoom(roomName: String): MultiUserChat? {
        Logger.e(TAG, "roomName name ::: $roomName")
        // Returns null unless an authenticated XMPP connection exists, so nothing is created while
        // offline.
        if (MyXMPP.getConnection() != null && MyXMPP.getConnection()!!.isAuthenticated) {
            val mucMgr = MultiUserChatManager.getInstanceFor(MyXMPP.getConnection() as XMPPConnection?)
            val mucJid =
                JidCreate.bareFrom(XMPPHelper.getRoomName(roomName)) as EntityBareJid
            val multiUserChat = mucMgr.getMultiUserChat(mucJid)
            // Creates the room with the stored xmppUserName as nickname and submits its
            // configuration form unchanged; under XEP-0045 a newly created room stays locked until
            // its configuration is submitted.
            multiUserChat.create(Resourcepart.from(
                PreferenceManager.getStringPreference(
                    applicationContext,
                    "xmppUserName"
                )
            )
            ).configFormManager.submitConfigurationForm()
            return multiUserChat
        }
        return null
    }

    @Throws(Exception::class)
    private fun senInvitation(
        contactBeanArrayList: ArrayList<ContactBean>?,
        multiUserChat: MultiUserChat,
        grpName: String
    ) {
        // Only contacts flagged isSelected are invited, each by a JID built from its
        // ejjaberUserName through XMPPHelper; an invalid JID throws to joinRoom, which logs it.
        if (contactBeanArrayList != null && contactBeanArrayList.size > 0) {
            for (i in contactBeanArrayList.indices) {
                if (contactBeanArrayList[i]!!.isSelected) {
                    val contactBean = contactBeanArrayList[i]
                    //xmpp invitation
                    val jid =
                        JidCreate.from(XMPPHelper.getEjabberdUserName(contactBean!!.ejjaberUserName)) as EntityBareJid
                    Logger.d(TAG, "entityJid - $jid")
                    multiUserChat.invite(
                        jid,
                        "Meet me in this excellent room $grpName"
                    )
                }
            }
        }
    }

    /**
     * Updates the local pm_chat_member row for this user's group entry with the new display name
     * and picture. Example: userID 7 and groupId 42 give the where clause "user_id = 7 AND
     * member_type = 2 AND to_id = 42".
     */
    private fun updateGroupDetail(groupId: Int, groupName: String, imageUrl: String) {
        val whereClause = ("user_id = "
                + PreferenceManager.getIntPreference(this, "userID") + " AND " + "member_type = 2"
                + " AND " + "to_id = " + groupId)
        val cv = ContentValues()
        cv.put("display_name", groupName)
        cv.put("profile_pic", imageUrl)
        Logger.d(TAG, "updateGroupDetail :: $whereClause cv - $cv")
        val db = DatabaseHelper.getInstance(this)!!
        db.updateRow("pm_chat_member", cv, whereClause)
    }

    /**
     * The two values the "groupMode" extra can carry; any other value behaves as add mode in
     * setUIData but skips both branches after a successful submit.
     */
    companion object {
        const val MODE_ADD = 0
        const val MODE_EDIT = 1
    }
}
