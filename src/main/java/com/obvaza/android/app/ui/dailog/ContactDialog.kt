/*
 * Shows the current user's friends and groups from local storage, filters them by display name as
 * the user types, and hands the tapped contact to a registered ClickEvent before closing. onCreate
 * sets things up in a fixed order: it builds the backing list and adapter, binds the views and
 * listeners, and then starts the local load, whose callbacks fill the shared
 * chatMemberBeanArrayList. Filtering gives the adapter a new list, and the full list stays in the
 * dialog. Tapping a blocked contact offers an unblock request through BlockUnblockUserAPI. When
 * the request succeeds, the local pm_friend row and the in-memory bean are updated and the list is
 * redrawn.
 */
package com.obvaza.android.app.ui.dailog

import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorageChatMember
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Objects

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * The constructor throws a NullPointerException through context!! when given a null context.
 */
class ContactDialog(context: Context?) : ParentDialog(context!!), View.OnClickListener {

    /**
     * While this is null, taps on rows do nothing and the dialog stays open.
     */
    var clickEvent: ClickEvent? = null
    private lateinit var editSearch: EditText
    /**
     * The full, unfiltered contact list. initObjects hands this same object to the adapter, so the
     * load callbacks' in-place changes appear after notifyDataSetChanged.
     */
    private var chatMemberBeanArrayList: MutableList<ChatMemberBean>? = null
    private var selectContactAdapter: SelectContactAdapter? = null
    private lateinit var progress: SpinKitView
    private lateinit var txtMessage: TextView

    private var galleryId: String? = null
    private var shareType: Int = 0

    /**
     * Each tap on an unblocked contact appends one bean here before the whole list goes to
     * onContactClick. The shown code only ever adds to it.
     */
    val selectedList : MutableList<ChatMemberBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_contact)
        // Makes the dialog full width while its height follows the content.
        Objects.requireNonNull(window)?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Order matters here. initUIControls attaches the adapter made in initObjects, and
        // registerForListener uses editSearch from initUIControls. The load runs last so its
        // callbacks find the lateinit progress and txtMessage already set, which avoids an
        // UninitializedPropertyAccessException.
        initObjects()
        initUIControls()
        registerForListener()

        setUIData()
        getAllFriendAndGroup()
    }

    /**
     * Must be called before the user taps a row. Otherwise clickEvent stays null and taps are
     * ignored.
     */
    fun setCallback(clickEvent: ClickEvent) {
        this.clickEvent = clickEvent
    }

    override fun initObjects() {
        chatMemberBeanArrayList = ArrayList()
        selectContactAdapter = SelectContactAdapter(context, chatMemberBeanArrayList)
    }

    override fun initUIControls() {
        val rvContactList = findViewById<RecyclerView>(R.id.rvContactList)
        rvContactList.layoutManager = LinearLayoutManager(context)
        rvContactList.adapter = selectContactAdapter
        rvContactList.addItemDecoration(SimpleDividerItemDecoration(context))

        editSearch = findViewById(R.id.editSearch)
        progress = findViewById(R.id.progress)
        txtMessage = findViewById(R.id.txtMessage)
    }

    override fun registerForListener() {
        findViewById<TextView>(R.id.txtCancel).setOnClickListener {
            dismiss()
        }

        // Every edit re-filters the full list using the whole current text.
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                val text = editable.toString()
                filter(text)
            }
        })
    }

    private fun getAllFriendAndGroup() {
        // Reads the logged-in user's id as an int and uses it to query that user's friends and
        // groups.
        val customerID = PreferenceManager.getIntPreference(Objects.requireNonNull(context), "userID")
        val database = LocalStorageChatMember(context)
        // onLoadingStart hides the message and shows the spinner. Each page then arrives through
        // onSuccessFriendList, and onNoRecordFound or onDataLoadingFinished ends the spinner.
        database.getFriendGroupFromDB(customerID, object : LocalStorageChatMember.LocalDataBaseCallBack() {
            override fun onLoadingStart(pageNumber: Int) {
                txtMessage.visibility = View.GONE
                progress.visibility = View.VISIBLE
            }

            override fun onSuccessFriendList(
                pageNumber: Int,
                chatMemberBeanArrayListData: ArrayList<ChatMemberBean>
            ) {
                // Page 1 replaces the list and later pages append. A 20-row page 1 followed by a
                // 15-row page 2 gives 35 rows.
                if (pageNumber == 1) {
                    chatMemberBeanArrayList!!.clear()
                }
                chatMemberBeanArrayList!!.addAll(chatMemberBeanArrayListData)
                // This redraws whatever list the adapter currently holds. After filter has run,
                // that is the filtered copy, so newly loaded rows show only once filter runs
                // again.
                selectContactAdapter!!.notifyDataSetChanged()
                progress.visibility = View.GONE
            }


            // An empty result clears any earlier rows and shows the noContacts text instead of the
            // list.
            override fun onNoRecordFound() {
                chatMemberBeanArrayList!!.clear()
                selectContactAdapter!!.notifyDataSetChanged()
                progress.visibility = View.GONE
                txtMessage.visibility = View.VISIBLE
                txtMessage.text = context.getString(R.string.noContacts)
            }

            override fun onDataLoadingFinished() {
                progress.visibility = View.GONE
            }
        })
    }

    /**
     * Matches by case-insensitive substring on userDisplayName, so "alp" matches "Team Alpha".
     * Text that AppUtils.isStrNotNull rejects restores every contact.
     */
    fun filter(text: String) {
        val temp: MutableList<ChatMemberBean> = mutableListOf()

        if (AppUtils.isStrNotNull(text)) {
            for (data in chatMemberBeanArrayList!!) {

                // The !! throws if a contact has no display name. toLowerCase uses the device's
                // default locale.
                if (data.userDisplayName!!.toLowerCase().contains(text.toLowerCase())) {
                    temp.add(data)
                }
            }
        } else {
            // Copies into temp so the adapter gets its own list object, not the dialog's full
            // list.
            temp.addAll(chatMemberBeanArrayList!!)
        }
        selectContactAdapter!!.updateList(temp)
    }


    /**
     * An inner class, so row taps can reach clickEvent, selectedList and dismiss on the enclosing
     * dialog.
     */
    inner class SelectContactAdapter(
        private val context: Context,
        private var chatMemberBeanArrayList: List<ChatMemberBean>?
    ) : RecyclerView.Adapter<SelectContactAdapter.MyViewHolder>() {

        inner class MyViewHolder(itemLayoutView: View) :
            RecyclerView.ViewHolder(itemLayoutView) {

            val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
            val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemLayoutView = LayoutInflater.from(this.context)
                .inflate(R.layout.single_select_contact, parent, false)
            return MyViewHolder(itemLayoutView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Binding happens only while getItemCount is above zero, so a null list never reaches
            // this index.
            val bean = chatMemberBeanArrayList!![position]

            if (bean != null) {

                holder.txtName.text = bean.userDisplayName

                // contactType 1 uses the single-user placeholder image. Any other value uses the
                // group placeholder.
                if (bean.contactType == 1) {
                    AppUtils.loadUserImageCircleWithName(
                        context,
                        holder.imgProfile,
                        bean.userImage,
                        bean.userDisplayName,
                        bean.userId,
                        R.drawable.default_user,
                        R.drawable.default_user
                    )
                } else {
                    AppUtils.loadUserImageCircleWithName(
                        context,
                        holder.imgProfile,
                        bean.userImage,
                        bean.userDisplayName,
                        bean.userId,
                        R.drawable.default_user_group,
                        R.drawable.default_user_group
                    )
                }
                // Set on every bind, so a recycled row's listener always refers to its current
                // bean.
                holder.itemView.setOnClickListener { v->
                    AppUtils.preventTwoClick(v)
                    if (clickEvent != null) {
                        if(!bean.isBlocked) {
                            // The bean is appended first, then the callback gets the accumulated
                            // list, and then the dialog closes.
                            selectedList.add(bean)
                            clickEvent!!.onContactClick(selectedList)
                            dismiss()
                        }else{
                            // Blocked contacts must be unblocked before anything can be sent to them
                            displayAlertForBlockUser(this.context,"Unblock ${bean.userDisplayName} first to send gallery",""+bean.userId,bean.userDisplayName)
                        }
                    }
                }
            }
        }


        override fun getItemCount(): Int {

            // A null list yields zero rows instead of throwing.
            return chatMemberBeanArrayList?.size ?: 0
        }

        /**
         * Swaps in the given reference without copying it, and redraws every row.
         */
        fun updateList(list: List<ChatMemberBean>?) {
            chatMemberBeanArrayList = list
            notifyDataSetChanged()
        }
    }

    /**
     * Receives every contact collected in selectedList so far.
     */
    interface ClickEvent {
        fun onContactClick(bean: List<ChatMemberBean>)
    }



    /**
     * The action value sent in the block/unblock request to unblock a user.
     */
    val ACTION_UNBLOCK_USER = "unblock"

    /**
     * Writes isUserblock into is_block_by_me for the matching pm_friend row. It then clears
     * isBlocked on the first in-memory bean with that userId. Passing the full list to updateList
     * also drops any active filter.
     */
    private fun blockAndUnblockUserUpdate(context: Context, isUserblock: Int, friendUserId: Int) {
        val contentValues = ContentValues()
        contentValues.put("is_block_by_me", isUserblock)
        // friendUserId is an Int, so this clause can only contain a number.
        val whereClause = "friend_user_id = " + friendUserId
        DatabaseHelper.getInstance(PortalApp.context).updateRow("pm_friend", contentValues, whereClause)
        for (i in 0 until chatMemberBeanArrayList!!.size) {
            val bean = chatMemberBeanArrayList!![i]
            if (bean.userId == friendUserId) {
                bean.isBlocked = false
                break
            }
        }
        selectContactAdapter!!.updateList(chatMemberBeanArrayList)

    }


    fun displayAlertForBlockUser(
        context: Context,
        message: String?,
        userID: String,
        userDisplayName: String
    ) {
        // Uses an empty title with UNBLOCK and CANCEL buttons. Only UNBLOCK sends the request, and
        // CANCEL just closes the alert.
        AlertHelper.showAlertDialogOKCancel(context, "", message, true, true, "UNBLOCK", "CANCEL", object :
            AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                callBlockUnblockUser(context, ACTION_UNBLOCK_USER, userID, userDisplayName)
            }

            override fun onNegative() {}
        })
    }

    /**
     * Sends the access token, the action and the target user id in insertion order. The progress
     * dialog opens here and is closed by the success, error and failure callbacks, and by a report
     * of no connection.
     */
    private fun callBlockUnblockUser(context: Context, action: String, userid: String, displayName: String) {
        val apiParams = LinkedHashMap<String, String>()
        apiParams["AccessToken"] = AppUtils.getAccessToken(context)
        apiParams["action"] = action
        apiParams["blockUserId"] = userid

        AppUtils.showProgress(context)
        BlockUnblockUserAPI.blockUnBlockUser(
            context, apiParams,
            object : StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    AppUtils.hideProgressDialog()
                    // A false status only hides the progress dialog, so the contact stays blocked.
                    if (status) {
                        Toast.makeText(context, "$displayName has been unblocked", Toast.LENGTH_SHORT).show()
                        // userid was built from an Int bean.userId, so toInt parses it back. A
                        // non-numeric string would throw NumberFormatException.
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
                    // A slow connection shows a warning toast but leaves the request and the
                    // progress dialog as they are.
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) {
                        Toast.makeText(context, context.getString(R.string.internetIsSlow), Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }
}
