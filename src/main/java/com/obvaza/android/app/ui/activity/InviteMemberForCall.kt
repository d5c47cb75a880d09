/*
 * Lets the user pick one friend from the local friend database to add to a call, and hands that
 * friend back to the caller as the activity result. onCreate reads the caller's existingUsers list
 * and the stored user id, builds the views, then loads friends through LocalStorage; the load
 * callback builds the adapter with existingUsers and the shared callBack. A search bar swaps the
 * title for a text field and filters the adapter on every edit. When the adapter reports a
 * selection, a blocked friend is offered an unblock through BlockUnblockUserAPI, which on success
 * updates the pm_friend table and the in-memory list; an unblocked friend is confirmed and
 * returned with RESULT_OK.
 */
package com.obvaza.android.app.ui.activity

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.InviteMemberForJoinCallAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import okhttp3.ResponseBody

import retrofit2.Call

class InviteMemberForCall : ParentActivity() {

    /**
     * Log tag taken from InviteFriendActivity's class name, so this screen's log lines appear
     * under that name.
     */
    private val TAG: String = InviteFriendActivity::class.java.simpleName

    private lateinit var contactList: RecyclerView
    private lateinit var backBtn: ImageView
    /**
     * Stays null until the first successful database load; blockAndUnblockUserUpdate dereferences
     * it with !! and so relies on that load having completed.
     */
    private var contactListData: ArrayList<ContactBean>? = null
    /**
     * Also null until the load succeeds, so performSearch skips filtering if the user types before
     * then.
     */
    private var inviteMemberForJoinCallAdapter: InviteMemberForJoinCallAdapter? = null
    private lateinit var txtTitle: TextView
    private lateinit var imgSearch: ImageView
    private lateinit var editSearchFriend: EditText
    private lateinit var imgClose: ImageView
    /**
     * Read from the launching intent and passed unchanged to the adapter; it must be set before
     * the load callback runs because the adapter is built with existingUsers!!.
     */
    private var existingUsers: List<String>? = null

    companion object {
        /**
         * Points at the most recently created InviteMemberForCall; it is set in onCreate and
         * nothing in this class resets it.
         */
        var instance: InviteMemberForCall? = null
    }

    private var myUserId: Int = 0

    private var txtMessage: TextView? = null

    /**
     * Intent data and the user id are read before the database load because the load callback
     * needs existingUsers and the query needs myUserId. The views are bound before click
     * listeners, so the lateinit backBtn is initialised by the time it is used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_memember_for_call)
        instance=this
        getIntentData()
        initObject()
        initUIView()
        registerForClickEvent()
        setUIData()
        // Loads page 1 with an empty name; any later narrowing happens in the adapter's filter,
        // not through a new query.
        getFriendFromDB(1, "")
    }

    fun getIntentData() {
        val intent = intent
        if (intent != null) {
            // The caller passes the list under the "existingUsers" key as a serializable extra.
            existingUsers = intent.getSerializableExtra("existingUsers") as List<String>
        }
    }

    override fun initObject() {
        super.initObject()
        // The id stored under "userID" is the owner whose friends are queried from the database.
        myUserId = PreferenceManager.getIntPreference(this, "userID")
    }

    override fun initUIView() {
        super.initUIView()
        txtMessage = findViewById(R.id.txtMessage)

        backBtn = findViewById(R.id.backBtn)
        contactList = findViewById(R.id.contactList)
        contactList.layoutManager = LinearLayoutManager(this)
        contactList.addItemDecoration(SimpleDividerItemDecoration(this))
        setSearch()
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn.setOnClickListener(this)
    }

    private fun setSearch() {
        txtTitle = findViewById(R.id.txtTitle)
        imgSearch = findViewById(R.id.imgSearch)
        editSearchFriend = findViewById(R.id.editSearchFriend)
        imgClose = findViewById(R.id.imgClose)

        // Acts only while the title is showing, so tapping the icon again in search mode does
        // nothing.
        imgSearch.setOnClickListener {
            if (txtTitle.visibility == View.VISIBLE) {
                editSearchFriend.visibility = View.VISIBLE
                editSearchFriend.requestFocus()
                openKeyBoard()
                txtTitle.visibility = View.GONE
            }
        }
        editSearchFriend.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Both branches filter with the current text. A non-empty query also swaps the
                // search icon for the close icon; clearing the text by hand leaves the close icon
                // showing.
                if (s.toString().isNotEmpty()) {
                    imgSearch.visibility = View.GONE
                    imgClose.visibility = View.VISIBLE
                    performSearch(false)
                }else{
                    performSearch(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // setText("") fires afterTextChanged, which filters once without hiding the keyboard;
        // performSearch(true) then hides the keyboard and filters again with the now-empty text.
        imgClose.setOnClickListener {
            editSearchFriend.visibility = View.GONE
            imgClose.visibility = View.GONE
            editSearchFriend.setText("")
            performSearch(true)
            txtTitle.visibility = View.VISIBLE
            imgSearch.visibility = View.VISIBLE
        }
    }

    /**
     * When hideJKeyBoard is true, focus is cleared after the keyboard is hidden. Either way, the
     * field's current text is handed to the adapter's filter.
     */
    fun performSearch(hideJKeyBoard: Boolean) {
        if (hideJKeyBoard) {
            hideSoftKeyBoard(editSearchFriend, this)
            editSearchFriend.clearFocus()
        }
        val filterText = editSearchFriend.text.toString()
        if (inviteMemberForJoinCallAdapter != null) {
            inviteMemberForJoinCallAdapter!!.filter.filter(filterText)
        }
    }

    private fun openKeyBoard() {
        val view: RelativeLayout = findViewById(R.id.rlSearch)
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInputFromWindow(
            view.applicationWindowToken,
            InputMethodManager.SHOW_FORCED, 0
        )
    }

    /**
     * Back is routed through back() so an open search bar is closed first instead of leaving the
     * screen.
     */
    override fun onBackPressed() {
        back()
    }

    private fun back() {
        // A hidden title means search mode: the first back press resets the search through the
        // close button's listener, and only the next one finishes the activity.
        if (txtTitle.visibility == View.GONE) {
            imgClose.performClick()
        } else {
            hideSoftKeyBoard(editSearchFriend, this)
            editSearchFriend.clearFocus()
            finish()
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.backBtn) {
            back()
        }
    }

    /**
     * Assigned to every adapter built in the load callback, so selections always arrive here.
     */
    var callBack: InviteMemberForJoinCallAdapter.Callback = object : InviteMemberForJoinCallAdapter.Callback {
        override fun onSelect(contactBean: ContactBean?) {
            // A contact blocked by me cannot be added directly. The user is offered an unblock,
            // and after it succeeds must select the contact again to add them.
            if (contactBean!!.isBlockedByMe) {
                displayAlertForBlockUser(this@InviteMemberForCall, "Unblock "+contactBean.userDisplayName+" to add in group call", "" + contactBean.userId, contactBean.userDisplayName)
            } else {
                AlertHelper.showAlertDialogOKCancel(
                    this@InviteMemberForCall,
                    getString(R.string.titleAddParticipant),
                    "Would you like to add " + contactBean.userDisplayName + " to the call?", true,
                    true, "ADD", getString(android.R.string.no),
                    object : AlertHelper.AlertButtonCallBacks() {
                        // The keyboard is hidden before finishing; the chosen contact goes back to
                        // the caller under the "contactBean" extra.
                        override fun onPositive() {
                            performSearch(true)
                            val intent = Intent()
                            intent.putExtra("contactBean", contactBean)
                            setResult(RESULT_OK, intent)
                            finish()
                        }

                        override fun onNegative() {}
                    })
            }

        }
    }


    private fun getFriendFromDB(pageNo: Int, searchName: String) {
        LocalStorage(this)
            .getFriendFromDB(
                myUserId,
                pageNo,
                searchName,
                2000,
                object : LocalStorage.LocalDataBaseCallBack() {
                    override fun onLoadingStart(pageNumber: Int) {
                        Logger.d(
                            TAG,
                            "getFriendsFromAPI :: onLoadingStart :: pageNumber :: $pageNumber"
                        )
                    }

                    override fun onSuccessFriendList(
                        pageNumber: Int,
                        list: ArrayList<ContactBean>
                    ) {
                        Logger.d(
                            TAG,
                            "getFriendsFromAPI :: onSuccessFriendList :: pageNumber :: " + pageNumber + " :: size :: " + list.size
                        )
                        // Each success replaces the list and creates a new adapter rather than
                        // updating the existing one.
                        contactListData = list
                        inviteMemberForJoinCallAdapter =
                            InviteMemberForJoinCallAdapter(
                                this@InviteMemberForCall,
                                contactListData!!, existingUsers!!
                            )
                        inviteMemberForJoinCallAdapter!!.callback = callBack
                        contactList.adapter = inviteMemberForJoinCallAdapter
                    }

                    // With no records the adapter stays null, so the list stays empty and
                    // searching has no effect.
                    override fun onNoRecordFound() {

                    }

                    override fun onDataLoadingFinished() {
                    }
                })
    }


    /**
     * Writes isUserblock into the is_block_by_me column of the pm_friend row whose friend_user_id
     * matches. The in-memory entry is then marked as not blocked; the only caller here passes 0,
     * which agrees with that.
     */
    fun blockAndUnblockUserUpdate(context: Context?, isUserblock: Int, friendUserId: Int) {

        val value = ContentValues()

        value.put("is_block_by_me", isUserblock)
        val where = "friend_user_id = " + friendUserId
        var databaseHelper = DatabaseHelper.getInstance(context!!);
        databaseHelper!!.updateRow(
            "pm_friend",
            value,
            where
        )

        val listData = contactListData!!
        // Stops at the first contact whose userId matches; the list is changed in place.
        for (i in listData.indices) {
            if (listData[i].userId == friendUserId) {
                listData[i].isBlockedByMe = false
                break
            }
        }
        // Hands the same list back to the adapter so the row shows the cleared block state.
        inviteMemberForJoinCallAdapter!!.updateContactList(listData)
    }


    /**
     * Sent as the "action" request parameter.
     */
    var ACTION_UNBLOCK_USER: String = "unblock"
    /**
     * userID arrives as a String because it goes straight into the request map; it is parsed back
     * to Int after a successful response.
     */
    fun displayAlertForBlockUser(
        context: Context,
        message: String?,
        userID: String,
        userDisplayName: String
    ) {
        AlertHelper.showAlertDialogOKCancel(
            context, "Friends", message, true,
            true, "UNBLOCK", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    callBlockUnblockUser(context, ACTION_UNBLOCK_USER, userID, userDisplayName)
                }

                override fun onNegative() {}
            })
    }

    private fun callBlockUnblockUser(
        context: Context,
        action: String,
        userid: String,
        displayName: String
    ) {
        val map = LinkedHashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(context)
        map["action"] = action
        map["blockUserId"] = userid
        // The progress dialog is hidden by onSuccess, onResponseError and onFailure, and by
        // isInternetConnected only when it reports no connection; isInternetFast leaves it alone.
        AppUtils.showProgress(context)
        BlockUnblockUserAPI.blockUnBlockUser(context, map, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // With a false status the dialog is hidden, but no toast is shown and neither the
                // database nor the list changes.
                if (status) {
                    Toast.makeText(context, "$displayName has been unblocked", Toast.LENGTH_SHORT)
                        .show()
                    // Passing 0 stores the friend as not blocked; userid was built from an Int
                    // userId, so toInt() parses it back.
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


}
