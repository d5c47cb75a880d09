/*
 * Keeps a paged, searchable list of synced contacts on screen and sends invite and friend requests
 * for single contacts. Every list load goes through geSyncContacts. It is called with page 1 from
 * onCreate, from a new search, from pull to refresh and from the close button, and with the next
 * page from the endless scroll listener. The page counter and the isLoadMore flag are the shared
 * state that decide which page is asked for and whether more are fetched. Results go into one list
 * that the adapter also holds, so rows change by mutating that list and notifying the adapter. Row
 * taps come back through callback with a position, which the invite and friend request calls use
 * to read the contact and to mark its row on success.
 */
package com.obvaza.android.app.ui.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactSyncBean
import com.obvaza.android.app.ui.adapter.MyContactListAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit

/**
 * Shows the synced contact list, with search, paging and pull to refresh, and lets the user
 * invite a contact or send a friend request
 */
class ContactListActivity : ParentActivity() {

    private val TAG = ContactListActivity::class.java.simpleName
    /**
     * Created once in initObject and handed to the adapter, so it is only cleared and filled in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    private var contactsArrayList: ArrayList<ContactSyncBean.Contacts>? = null
    private var myContactListAdapter: MyContactListAdapter? = null
    /**
     * Holds each contact-list call so onDestroy can cancel it; invite and friend request calls are
     * not added here.
     */
    private var apiRequestList: ArrayList<Call<*>>? = null
    private lateinit var rvContactList: RecyclerView
    private lateinit var mScrollListener: EndlessRecyclerOnScrollListener
    /**
     * Gate for paging: set false when a page comes back with no contacts, and set true again by a
     * search, a refresh or a page-1 success, so onLoadMore stops asking once the end is reached.
     */
    private var isLoadMore: Boolean = true
    /**
     * Last page requested: 1 for a fresh load, raised by one for each load-more.
     */
    var page: Int = 1
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var txtMessage: TextView? = null
    private lateinit var editSearch: EditText
    private lateinit var imgSearch: ImageView
    private lateinit var imgClose: ImageView
    private lateinit var txtTitle: TextView

    /**
     * Receives row button taps from the adapter with the row position and forwards them to the
     * matching request.
     */
    var callback: MyContactListAdapter.Callback = object : MyContactListAdapter.Callback {
        override fun inviteUser(pos: Int) {
            inviteUserAPI(pos)
        }

        override fun addFriend(pos: Int) {
            sendFriendRequestAPI(pos)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_list)
        // initObject must run before initUIView, which attaches the adapter that initObject
        // creates; setSetSearch binds editSearch, which the load-more listener reads when it
        // fires.
        initObject()
        initUIView()
        setSetSearch()
        registerForClickEvent()
        setUIData()
        /* get the contact list*/
        geSyncContacts(page, true, "")

    }

    /**
     * Set the on text change listener,action listener on key board on click listeners
     *
     */
    private fun setSetSearch() {

        editSearch = findViewById(R.id.editSearchFriend)
        imgSearch = findViewById(R.id.imgSearch)
        imgClose = findViewById(R.id.imgClose)
        txtTitle = findViewById(R.id.txtTitle)

        editSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action runs a search and hides the keyboard; other
                // actions return false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(true)
                    return true
                }
                return false
            }
        })

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                // Each non-empty edit reloads page 1 with the whole text and keeps the keyboard
                // open; emptying the field does not search here, the close button does that.
                if (s.toString().isNotEmpty()) {
                    imgSearch.visibility = View.GONE
                    imgClose.visibility = View.VISIBLE
                    performSearch(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })


        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The net result of this handler is title and search icon shown, field and close
                // icon hidden.
                txtTitle.visibility = View.VISIBLE
                editSearch.visibility = View.VISIBLE
                imgClose.visibility = View.GONE

                // Clearing the text fires afterTextChanged with an empty string, which does
                // nothing, so performSearch is called directly to reload the unfiltered first
                // page.
                editSearch.setText("")
                performSearch(true)

                imgSearch.visibility = View.VISIBLE
                imgClose.visibility = View.GONE
                editSearch.visibility = View.GONE


            }
        })


        imgSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Acts only while the search bar is closed, which is marked by the title being
                // visible; back() uses the same test.
                if (txtTitle.visibility == View.VISIBLE) {
                    txtTitle.visibility = View.GONE
                    editSearch.visibility = View.VISIBLE
                    editSearch.requestFocus()
                    openKeyBoard()
                }
            }
        })


    }

    /**
     * Do text searching
     *
     * @param hideJKeyBoard hide the soft key board
     */
    private fun performSearch(hideJKeyBoard: Boolean) {

        if (hideJKeyBoard) {
            hideSoftKeyBoard(editSearch, this)
            editSearch.clearFocus()
        }
        // Any new search restarts paging: after scrolling to page 3, typing sets page back to 1
        // and turns load-more on again.
        isLoadMore = true
        page = 1

        val wholeText = editSearch.text.toString()
        geSyncContacts(page, true, wholeText)

    }


    private fun openKeyBoard() {
        val mainLayout: RelativeLayout = findViewById(R.id.rlSearch)

        // The non-null assertion throws if the input service is missing; the window token is taken
        // from the search layout.
        val imm: InputMethodManager? =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.toggleSoftInputFromWindow(mainLayout.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)

    }

    override fun initObject() {
        apiRequestList = ArrayList()
        contactsArrayList = ArrayList()
        myContactListAdapter = MyContactListAdapter(this, contactsArrayList)

    }

    override fun initUIView() {

        txtMessage = findViewById(R.id.txtMessage)
        rvContactList = findViewById(R.id.rvContactList)
        rvContactList.layoutManager = LinearLayoutManager(this)
        rvContactList.adapter = myContactListAdapter
        // Wires row taps to callback; relies on initObject having created the adapter first.
        myContactListAdapter!!.setCallback(callback)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener(this)
        // Attaches the load-more listener here; refresh removes it and calls lazyLoading again, so
        // one listener stays attached.
        lazyLoading()
        setSwipeToRefresh()
    }

    /**
     * set the swipe to refresh listener
     *
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        // Setup refresh listener which triggers new data loading
        swipeToRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mScrollListener.setLoading(true) // to again receive the call back of onload more.
                isLoadMore = true
                page = 1
                // Refresh reloads the unfiltered list even if text is still in the search field,
                // and passes false so the swipe spinner shows instead of the progress dialog.
                geSyncContacts(page, false, "")
                // The old scroll listener is removed, then a new one is created, added to the list
                // and mScrollListener is pointed at it.
                rvContactList.removeOnScrollListener(mScrollListener)
                lazyLoading() // set the again load more functionality.

            }
        })
    }

    /**
     * lazy loading
     *
     */
    private fun lazyLoading() {
        mScrollListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {

                // Once a page returns empty, isLoadMore is false and reaching the end sends
                // nothing. With pages 1 and 2 loaded, reaching the end asks for page 3 with the
                // current search text.
                if (isLoadMore) {
                    page += 1
                    val wholeText = editSearch.text.toString()
                    geSyncContacts(page, false, wholeText)
                }
            }

        }
        rvContactList.addOnScrollListener(mScrollListener)
    }


    /**
     * Left empty; clicks are wired in setSetSearch and initUIView.
     */
    override fun registerForClickEvent() {


    }

    override fun setUIData() {

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> back()
        }
    }

    /**
     * Request for the contact list
     *
     * @param pageNo page number
     * @param isLoader flag to show and hide for the loader
     * @param strSearch search text, sent only when not empty
     */
    private fun geSyncContacts(pageNo: Int, isLoader: Boolean, strSearch: String) {

        // Hides any earlier empty or error message; the response handlers show it again when
        // needed.
        txtMessage!!.visibility = View.GONE
        //call API here
        val hashMap: MutableMap<String, String> = LinkedHashMap<String, String>()
        // LinkedHashMap keeps keys in insertion order: AccessToken, Page, then SearchName when
        // given.
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["Page"] = "" + pageNo.toString()

        // SearchName is left out when AppUtils.isStrNotNull rejects the text, so an empty search
        // asks for the full list.
        if (AppUtils.isStrNotNull(strSearch)) {
            hashMap["SearchName"] = strSearch
        }

        // Only a first page with isLoader set shows the dialog: onCreate and searches do, while
        // refresh (page 1, false) and load-more (page 2 and up) do not.
        if (pageNo == 1 && isLoader) {

            AppUtils.showProgress(this) // show the progress dialog
        }

        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call: Call<ResponseBody> = apiInterface.getSyncContacts(hashMap)
        // Safe call, since onDestroy sets the list to null.
        apiRequestList?.add(call)
        val rHelper = RetrofitHelper(this)

        rHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                AppUtils.hideProgressDialog() // hide the progress dialog

                // Stops the pull to refresh spinner, whichever load started it.
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }

                if (status) {


                    // Page 1 replaces the list, so a new search or refresh does not append to old
                    // results; later pages append.
                    if (pageNo == 1) {
                        contactsArrayList!!.clear()
                        isLoadMore = true
                    }

                    val gson = Gson()

                    val bean: ContactSyncBean = gson.fromJson(fullResponse, ContactSyncBean::class.java)

                    // An empty page ends paging; on page 1 it also shows the server message in
                    // place of the list.
                    if (bean.data!!.contacts!!.size > 0) {
                        contactsArrayList!!.addAll(bean.data!!.contacts!!)
                        myContactListAdapter!!.notifyDataSetChanged()
                    } else {
                        isLoadMore = false

                        if (pageNo == 1) {
                            txtMessage!!.visibility = View.VISIBLE
                            txtMessage!!.text = message
                            contactsArrayList!!.clear()
                            myContactListAdapter!!.notifyDataSetChanged()
                        }
                    }

                } else {

                    // When status is false the message is shown only for page 1, so a failed
                    // load-more leaves the loaded rows as they are.
                    if (pageNo == 1) {
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = message
                    }

                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog() // hide the progress dialog
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
                // Shown for any page, with a fixed error string rather than the server message.
                txtMessage!!.visibility = View.VISIBLE
                txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)

            }

            // The cancel overload calls the base handler first, then hides the dialog.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                super.onFailure(call, t, isRequestCancel)
                AppUtils.hideProgressDialog() // hide the progress dialog
            }


            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog() // hide the progress dialog
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
                txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {

                if (!isInternetConnected) {

                    if (swipeToRefresh!!.isRefreshing) {
                        swipeToRefresh!!.isRefreshing = false
                    }
                    AppUtils.hideProgressDialog() // hide the progress dialog
                    txtMessage!!.text = resources.getString(R.string.noInternetConnection)
                }
            }

            // An exception reported by the helper ends in a toast rather than the message view.
            override fun onException(exception: String) {
                AppUtils.hideProgressDialog()
                showToast(getString(R.string.ADMIN_ERROR))
            }
        })

    }

    /**
     * call the api to send the invitation the user
     *
     * @param position position
     */
    private fun inviteUserAPI(position: Int) {

        val hashMap: MutableMap<String, String> = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        // The position indexes contactsArrayList as it is at tap time; the contact's id is sent as
        // the invitee.
        hashMap["InviteeId"] = "" + contactsArrayList!![position].id.toString()
        AppUtils.showProgress(this)  // show the progress dialog

        val retrofit: Retrofit = ApiClient.getClient()
        val apiService = retrofit.create(APIInterface::class.java)

        val call: Call<ResponseBody> = apiService.inviteUser(hashMap)
        val rHelper = RetrofitHelper(this)
        rHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                AppUtils.hideProgressDialog()   // hide the progress dialog

                if (status) {
                    // The contact is read again by the same position when the reply arrives and
                    // its type is changed in place; notifyItemChanged redraws only that row.
                    val newModified: ContactSyncBean.Contacts = contactsArrayList!![position]
                    newModified.type = myContactListAdapter!!.TYPE_INVITED
                    contactsArrayList!![position] = newModified
                    myContactListAdapter!!.notifyItemChanged(position)
                }
                // to display the message
                showToast(message)

            }

            // Only hides the dialog; no message is shown in this case.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()   // hide the progress dialog
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()   // hide the progress dialog
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()   // hide the progress dialog
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exception: String) {
                AppUtils.hideProgressDialog()
                showToast(getString(R.string.ADMIN_ERROR))
            }
        })

    }

    /**
     * call the send friend request api
     *
     * @param position position
     */
    private fun sendFriendRequestAPI(position: Int) {

        val hashMap: MutableMap<String, String> = LinkedHashMap<String, String>()
        // Friend requests send the contact's userId, while invites send its id.
        hashMap["FriendID"] = "" + contactsArrayList!![position].userId.toString()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["Type"] = "1"

        // Logs the request with the access token filtered out.
        Logger.e(TAG, "friend request hashmap ::${hashMap.filterKeys { it != "AccessToken" }}")

        AppUtils.showProgress(this) // show the progress dialog

        val retrofit: Retrofit = ApiClient.getClient()
        val apiService = retrofit.create(APIInterface::class.java)


        val call: Call<ResponseBody> = apiService.sendFriendRequest(hashMap)
        val rHelper = RetrofitHelper(this)

        rHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                AppUtils.hideProgressDialog() // hide the progress dialog

                if (status) {
                    val newModified: ContactSyncBean.Contacts = contactsArrayList!![position]
                    // Marks the row as requested, as inviteUserAPI marks it as invited.
                    newModified.type = myContactListAdapter!!.TYPE_REQUESTED
                    contactsArrayList!![position] = newModified
                    myContactListAdapter!!.notifyItemChanged(position)
                }
                // to display the message
                showToast(message)
            }

            // Here errors and failures show a toast, unlike in inviteUserAPI, where they only hide
            // the dialog.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog() // hide the progress dialog
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog() // hide the progress dialog

                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }
        })

    }

    /**
     * cancel all requests
     *
     */
    private fun cancelAllRequest() {

        // Null entries are skipped; every other call is cancelled through RetrofitHelper, and then
        // the list is emptied.
        for (c: Call<*>? in apiRequestList!!) {
            if (c != null) {
                RetrofitHelper.cancelRequest(c)
            }
        }
        apiRequestList!!.clear()

    }

    override fun onDestroy() {
        super.onDestroy()
        cancelAllRequest()
        // Nulled after cancelling; geSyncContacts adds with a safe call, so a load started after
        // this is not tracked.
        apiRequestList = null
    }

    override fun onBackPressed() {
        back()
    }

    private fun back() {
        // A hidden title means the search bar is open, so back closes the search, which clears the
        // text and reloads the full list, instead of leaving the screen.
        if (txtTitle.visibility == View.GONE) {
            imgClose.performClick()
            txtTitle.visibility = View.VISIBLE

        } else {
            // Otherwise the keyboard is hidden, focus dropped and the activity finished.
            hideSoftKeyBoard(editSearch, this)
            editSearch.clearFocus()
            finish()
        }
    }
}
