/*
 * Shows the signed-in user's friends from local storage so they can pick contacts to share with,
 * and returns the picked contacts to the calling screen. Friends load in pages of 50. setUIData
 * asks for the first page, and each page goes through getFriendFromDB, then getHeaderListLatter,
 * which sorts it and adds letter section rows into allMyContacts. Next come initialiseData and
 * setContactAdapter, which put back earlier selections and refresh the adapter. allMyContacts,
 * pageNo, isLoadMore and lastHeader are shared between these steps. Search and scroll-to-end start
 * the same chain again, and getIntentData must run before setUIData so the selection limit is
 * known.
 */
package com.obvaza.android.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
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

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.api.PortalFriendListAPI
import com.obvaza.android.app.modal.AlphabetItem
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.ui.adapter.SharePortalWithAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.IndexFastScrollRecyclerView
import com.obvaza.android.app.utils.widget.MontseertMediumTextView

import java.io.Serializable
import java.util.Collections
import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * Screen for choosing contacts, with paging, search and an alphabetic section list over friends
 * read from LocalStorage.
 */
class SharePortalWithActivityNew : ParentActivity() {

    /**
     * Read once in onCreate from the "userID" preference and passed to every local friend query.
     */
    private var myUserId = 0
    private var sharePortalWithAdapter: SharePortalWithAdapter? = null
    private lateinit var txtInvite: TextView
    private lateinit var txtMessage: TextView
    /**
     * Holds network calls started by getAllFriends so onDestroy can cancel them; it is set to null
     * after that.
     */
    private var apiRequestList: ArrayList<Call<*>?>? = null
    private lateinit var progress: SpinKitView
    private lateinit var progressBottom: SpinKitView
    private val TAG: String = SharePortalWithActivityNew::class.java.simpleName
    private var fromView: String? = null
    private var shareList: ArrayList<ContactBean> = ArrayList()
    /**
     * Contacts the caller sent in as already selected; setContactAdapter swaps them into the
     * loaded list by userId.
     */
    private var previouslySelectedContactList: ArrayList<ContactBean> = ArrayList()
    /**
     * Upper limit on selections handed to the adapter; it is 50 unless the caller's fromView is
     * "createPortal", which lowers it to 5.
     */
    private var maxSelectContact: Int = 50
    private lateinit var myPortalContacts: IndexFastScrollRecyclerView
    private lateinit var imgSelectAll: ImageView
    /**
     * Raised by one each time setContactAdapter gets an empty list; displayMessageButton reads it
     * as 1 or 2.
     */
    private var noResultCount: Int = 0
    /**
     * One-based page of the local query; performSearch resets it to 1 and onLoadMore raises it.
     */
    private var pageNo = 1
    private var mScrollListener: EndlessRecyclerOnScrollListener? = null
    /**
     * Lets onLoadMore fetch another page; empty or finished loads clear it, and each loaded page
     * sets it again.
     */
    private var isLoadMore = true

    //Search
    private lateinit var txtInviteView: MontseertMediumTextView
    private lateinit var imgSearch: ImageView
    private lateinit var editSearch: EditText
    private lateinit var imgClose: ImageView

    /**
     * The very list instance given to the adapter, so it is cleared and filled in place and never
     * replaced. It mixes section header rows (isSection) with contact rows.
     */
    private val allMyContacts: ArrayList<ContactBean> = ArrayList()
    private lateinit var shimmer_recycler_view: ShimmerRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_portal_with)
        apiRequestList = ArrayList<Call<*>?>()
        myUserId = PreferenceManager.getIntPreference(this, "userID")
        initObject()
        initUIView()
        getIntentData()
        registerForClickEvent()
        // Order matters: the views and editSearch must be bound, and the intent read, before
        // setUIData builds the adapter and asks for page 1.
        setUIData()
    }

    /**
     * Getting the intent data from previous screen
     */
    fun getIntentData() {
        val intent = intent
        if (intent != null && intent.hasExtra("selectedContactList")) {
            // The unchecked cast assumes the caller put an ArrayList of ContactBean under this
            // key; fromView and the limit are read only when this extra is present.
            previouslySelectedContactList = intent.getSerializableExtra("selectedContactList") as ArrayList<ContactBean>
            fromView = intent.getStringExtra("fromView")
            // Both checks must pass: a missing fromView keeps the limit at 50.
            if (AppUtils.isStrNotNull(fromView) && fromView.equals("createPortal", ignoreCase = true)) {
                maxSelectContact = 5
            }
        }
    }

    /**
     * Initialising all UI view here
     */
    override fun initUIView() {
        initLocalView()
        progress = findViewById(R.id.progress)
        txtInvite = findViewById(R.id.txtInvite)
        txtMessage = findViewById(R.id.txtMessage)
        txtInviteView = findViewById(R.id.txtInviteView)
        myPortalContacts = findViewById(R.id.myPortalContacts)
        myPortalContacts.setLayoutManager(LinearLayoutManager(this))
        shimmer_recycler_view = findViewById(R.id.shimmer_recycler_view)
        progressBottom = findViewById(R.id.progressBottom)
        lazyLoading()
    }

    /**
     * Lazy Loading here
     */
    private fun lazyLoading() {
        // editSearch is bound later, in registerForClickEvent, so this callback relies on onCreate
        // having finished before any scroll happens.
        myPortalContacts.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // The page number rises before the query, so a load that finds nothing still
                    // leaves pageNo one higher.
                    pageNo++
                    getFriendFromDB(this@SharePortalWithActivityNew, pageNo, editSearch.getText().toString(), false)
                }
            }
        })
    }

    override fun initLocalView() {
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    override fun registerForClickEvent() {
        txtInvite.setOnClickListener(this)
        // setSearch runs after this and gives imgSearch and imgClose listeners of their own, which
        // replace the activity-wide listener set here.
        imgSearch = findViewById(R.id.imgSearch)
        imgClose = findViewById(R.id.imgClose)
        imgSearch.setOnClickListener(this)
        imgClose.setOnClickListener(this)
        editSearch = findViewById(R.id.editSearchFriend)
        setSearch()
    }

    /**
     * Seting up search bar here for search friend
     */
    private fun setSearch() {
        // The keyboard search action reloads page 1 for the current text and hides the keyboard.
        editSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(true)
                    true
                } else {
                    false
                }
            }
        })
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Every edit that leaves text reloads page 1 at once, without closing the
                // keyboard.
                if (s.toString().length > 0) {
                    imgSearch.setVisibility(View.GONE)
                    imgClose.setVisibility(View.VISIBLE)
                    performSearch(false)
                } else {
                    // Clearing the text brings back the title view, hides the field and reloads
                    // the full unfiltered list.
                    imgSearch.setVisibility(View.VISIBLE)
                    imgClose.setVisibility(View.GONE)
                    txtInviteView.setVisibility(View.VISIBLE)
                    editSearch.setVisibility(View.GONE)
                    performSearch(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        txtInviteView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                txtInviteView.setVisibility(View.GONE)
                editSearch.setVisibility(View.VISIBLE)
            }
        })
        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                editSearch.setVisibility(View.VISIBLE)
                imgClose.setVisibility(View.GONE)
                // Setting empty text fires afterTextChanged, which then hides the field again and
                // reloads everything.
                editSearch.setText("")
            }
        })
        imgSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Opens the field only when the title view is showing, so a second tap while
                // searching does nothing.
                if (txtInviteView.getVisibility() == View.VISIBLE) {
                    txtInviteView.setVisibility(View.GONE)
                    editSearch.setVisibility(View.VISIBLE)
                    editSearch.requestFocus()
                    openKeyBoard()
                }
            }
        })
    }

    /**
     * Opens the soft keyboard for the search bar
     */
    private fun openKeyBoard() {
        val parent = findViewById<RelativeLayout>(R.id.rlSearch)
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInputFromWindow(parent.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * This method will call on search on local db of friend to search friend
     */
    private fun performSearch(hideJKeyBoard: Boolean) {
        // Only the keyboard action and the cleared-text case pass true; typing passes false so the
        // keyboard stays up.
        if (hideJKeyBoard) {
            hideSoftKeyBoard(editSearch, this)
            editSearch.clearFocus()
        }
        // Page 1 of a new key can always load, whatever the last search ended with.
        isLoadMore = true
        editSearch.clearFocus()
        pageNo = 1
        val searchKey = editSearch.getText().toString()
        // Cleared before the query, so rows from the old key are gone before the new first
        // page lands.
        allMyContacts.clear()
        sharePortalWithAdapter?.notifyDataSetChanged()
        getFriendFromDB(this, pageNo, searchKey, false)
    }

    override fun setUIData() {

        sharePortalWithAdapter = SharePortalWithAdapter(this, allMyContacts)
        // The adapter is told how many contacts were selected before and the limit that applies.
        sharePortalWithAdapter?.setSelected(previouslySelectedContactList.size, maxSelectContact)
        myPortalContacts.setAdapter(sharePortalWithAdapter)
        shimmer_recycler_view.showShimmerAdapter()
        // Only this first load passes true, so only it shows the shimmer in onLoadingStart.
        getFriendFromDB(this, pageNo, "", true)

    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> {
                hideSoftKeyBoard(this)
                finish()
            }
            R.id.txtInvite -> invite()
        }
    }

    /**
     * user selected list is added into shareList
     */
    private fun invite() {
        // Built fresh each time from every adapter row that has isSelected set, so a second tap
        // never adds duplicates.
        shareList = ArrayList()
        if (sharePortalWithAdapter != null) {
            val tempList = sharePortalWithAdapter!!.contactBeanArrayList
            val contactSize: Int = tempList!!.size
            for (j in 0 until contactSize) {
                if (tempList[j].isSelected) {
                    shareList.add(tempList[j])
                }
            }
        }
        if (!shareList.isEmpty()) {
            // finish with share data
            val intent = Intent()
            // The picked list goes back under the key "fromView".
            intent.putExtra("fromView", shareList as Serializable)
            // Result code 1 + 200 = 201, which the caller must match.
            setResult(Activity.RESULT_FIRST_USER + 200, intent)
            finish()
        } else {
            val msg = resources.getString(R.string.selectOneContact)
            showToast(msg)
        }
    }

    /**
     * Shows the "no contact found" message depending on how many empty results were seen
     */
    private fun displayMessageButton() {
        // After two empty results the message always shows; after one it shows unless the screen
        // came from "createPortal". A null fromView counts as not "createPortal".
        if (noResultCount == 2) {
            txtMessage.setVisibility(View.VISIBLE)
            txtMessage.setText(getString(R.string.NoPortalContactFound))
            txtInvite.setVisibility(View.GONE)
        } else if (noResultCount == 1 && !fromView.equals("createPortal", ignoreCase = true)) {
            txtMessage.setVisibility(View.VISIBLE)
            txtMessage.setText(getString(R.string.NoPortalContactFound))
            txtInvite.setVisibility(View.GONE)
        }
    }

    /**
     * Returns the first index whose userId matches, or -1 when there is none; setContactAdapter
     * relies on -1 making set throw, so that entry is skipped.
     */
    private fun getSelectedContactUserId(selectedUserId: Int, contactBeans: ArrayList<ContactBean>): Int {
        val size: Int = contactBeans.size
        for (j in 0 until size) {
            if (contactBeans[j].userId == selectedUserId) {
                return j
            }
        }
        return -1
    }

    /**
     * Last section letter added; it is kept between pages, so a page that starts with the same
     * letter as the previous page's end gets no second header.
     */
    private var lastHeader = ""

    /**
     * Api call to get all my friends
     *
     * @param isBottomLoader for showing bottom loader when scroll
     */
    private fun getAllFriends(isBottomLoader: Boolean, searchString: String, showLoader: Boolean) {
        // Builds the request from the access token, the current pageNo field and an optional name
        // filter, switches the loaders, and stores the call for cancelling.
        txtMessage.setVisibility(View.GONE)
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["AccessToken"] = "" + AppUtils.getAccessToken(this)
        hashMap["Page"] = "" + pageNo
        // SearchName is sent only when AppUtils.isStrNotNull accepts the text; otherwise the
        // server gets no filter.
        if (AppUtils.isStrNotNull(searchString)) {
            hashMap["SearchName"] = searchString
        }
        if (isBottomLoader) {
            progressBottom.setVisibility(View.VISIBLE)
        } else {
            progressBottom.setVisibility(View.GONE)
        }

        if (showLoader) {
            progress.setVisibility(View.VISIBLE)
        } else {
            progress.setVisibility(View.GONE)
        }
        // The access token is filtered out of the logged map.
        Logger.e(TAG, "friend list api hashmap ::: ${hashMap.filterKeys { it != "AccessToken" }}")
        val myPortalApi = PortalFriendListAPI.getUserFriends(this, hashMap, object : PortalFriendListAPI.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String,
                                   contactBeans: ArrayList<ContactBean>) {
                progressBottom.setVisibility(View.GONE)
                progress.setVisibility(View.GONE)
                shimmer_recycler_view.hideShimmerAdapter()
                if (status) {
                    // Page 1 replaces the earlier list, and later pages add to it.
                    if (pageNo == 1) {
                        allMyContacts.clear()
                    }
                    // A non-empty page keeps paging on, and an empty page stops it.
                    isLoadMore = contactBeans.size > 0

                } else {
                    if (pageNo == 1) {
                        txtMessage.setVisibility(View.VISIBLE)
                        txtMessage.setText(resources.getString(R.string.ADMIN_ERROR))
                    }
                }
            }

            override fun onResponseError(message: String) {
                progressBottom.setVisibility(View.GONE)
                progress.setVisibility(View.GONE)
                shimmer_recycler_view.hideShimmerAdapter()
                txtMessage.setVisibility(View.VISIBLE)
                txtMessage.setText(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>,
                                   t: Throwable,
                                   isRequestCancel: Boolean) {
                super.onFailure(call, t, isRequestCancel)
                progressBottom.setVisibility(View.GONE)
                progress.setVisibility(View.GONE)
                shimmer_recycler_view.hideShimmerAdapter()
                // Calls cancelled through cancelAllRequest report isRequestCancel, so closing the
                // screen shows no error.
                if (!isRequestCancel) {
                    txtMessage.setVisibility(View.VISIBLE)
                    txtMessage.setText(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress.setVisibility(View.GONE)
                    shimmer_recycler_view.hideShimmerAdapter()
                    txtMessage.setVisibility(View.VISIBLE)
                    txtMessage.setText(resources.getString(R.string.noInternetConnection))
                }
            }
        })
        // Saved so onDestroy can cancel the call if it is still running.
        apiRequestList?.add(myPortalApi)
    }

    private fun cancelAllRequest() {
        if (apiRequestList == null) return
        for (call in apiRequestList!!) {
            if (call != null) {
                RetrofitHelper.cancelRequest(call)
            }
        }
        apiRequestList!!.clear()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels before the list is nulled; cancelAllRequest returns early on a null list.
        cancelAllRequest()
        apiRequestList = null
    }

    /**
     * getting and setting data from local db
     */
    private fun getFriendFromDB(activity: SharePortalWithActivityNew, pageNo: Int, searchName: String, isLoader: Boolean) {
        val localStorage = LocalStorage(activity)
        // Asks LocalStorage for page pageNo of this user's friends, 50 at a time, filtered by
        // searchName; results come back through the callbacks below.
        localStorage.getFriendFromDB(myUserId, pageNo, searchName, 50, object : LocalStorage.LocalDataBaseCallBack() {
            override fun onLoadingStart(pageNumber: Int) {
                Logger.d(TAG, "getFriendsFromAPI :: onLoadingStart :: pageNumber :: $pageNumber")
                if (isLoader) {
                    shimmer_recycler_view.showShimmerAdapter()
                }
            }

            override fun onSuccessFriendList(pageNumber: Int, list: ArrayList<ContactBean>) {
                Logger.d(TAG, "getFriendsFromAPI :: onSuccessFriendList :: pageNumber :: $pageNumber" + " :: size :: " + list.size)
                shimmer_recycler_view.hideShimmerAdapter()
                // Page 1 clears old rows first, so a fresh search or reload does not add to the
                // previous results.
                if (pageNumber == 1) {
                    allMyContacts.clear()
                }
                getHeaderListLatter(list)
            }

            override fun onNoRecordFound() {
                shimmer_recycler_view.hideShimmerAdapter()
                isLoadMore = false
                Logger.d(TAG, "getFriendsFromAPI :: onNoRecordFound")
                // This pageNo is the function parameter, not the field, so the check is on the
                // page that was requested; an empty first page clears the list and shows the
                // message.
                if (pageNo == 1) {
                    txtMessage.setVisibility(View.VISIBLE)
                    displayMessageButton()
                    allMyContacts.clear()
                    sharePortalWithAdapter!!.notifyDataSetChanged()
                }
            }

            // Stops further paging once storage reports it has no more data.
            override fun onDataLoadingFinished() {
                shimmer_recycler_view.hideShimmerAdapter()
                Logger.d(TAG, "getFriendsFromAPI :: onDataLoadingFinished ")
                isLoadMore = false
            }
        })
    }

    /**
     * Generate the partition in alphabet series
     */
    private fun getHeaderListLatter(contactBeanArrayList: ArrayList<ContactBean>) {
        // Sorts only by the first letter, uppercased; names sharing a letter keep their page
        // order. Each page is sorted on its own, so letters can repeat across pages. An empty
        // display name sorts first.
        Collections.sort(contactBeanArrayList, object : Comparator<ContactBean> {
            override fun compare(lhs: ContactBean, rhs: ContactBean): Int {
                val startLetter1: String = lhs.userDisplayName.take(1).uppercase(Locale.getDefault())
                val startLetter2: String = rhs.userDisplayName.take(1).uppercase(Locale.getDefault())
                return startLetter1.compareTo(startLetter2)
            }
        })
        // Goes through the sorted page once and adds a section row whenever the uppercased first
        // letter differs from lastHeader. For example, names "amy", "Ann", "bob" give rows A, amy,
        // Ann, B, bob. An empty name gives an empty letter.
        val size: Int = contactBeanArrayList.size
        for (j in 0 until size) {
            val contactBean: ContactBean = contactBeanArrayList[j]
            val startLetter: String = contactBean.userDisplayName.take(1).uppercase(Locale.getDefault())
            // TextUtils.equals is null-safe, and an empty letter compared with an empty lastHeader
            // adds no header.
            if (!TextUtils.equals(lastHeader, startLetter)) {
                lastHeader = startLetter
                val contactBeans: ContactBean = ContactBean()
                contactBeans.userDisplayName = startLetter
                contactBeans.isSection = true
                allMyContacts.add(contactBeans)
            }
            allMyContacts.add(contactBean)
        }
        initialiseData()
    }

    /**
     * Builds the alphabet index and refreshes the contact list
     */
    private fun initialiseData() {
        /* start partition list created */
        val myAlphabetsList: java.util.ArrayList<AlphabetItem?>? = java.util.ArrayList<AlphabetItem?>()
        val strAlphabets = ArrayList<String?>()
        var item: AlphabetItem
        val size: Int = allMyContacts.size
        // Collects the first letter of each contact row, skipping sections and blank names, with
        // its position in allMyContacts; letters are not uppercased here, so "a" and "A" are
        // separate entries.
        for (j in 0 until size) {
            val name: String? = allMyContacts[j].userDisplayName
            if (name == null) continue
            if (name.trim { it <= ' ' }.isEmpty()) continue
            val firstLetter: String = name.substring(0, 1)
            if (!strAlphabets.contains(firstLetter) && !allMyContacts[j].isSection) {
                strAlphabets.add(firstLetter)
                item = AlphabetItem(j, firstLetter, false)
                myAlphabetsList?.add(item)
            }
        }
        /* end partition list created */
        setContactAdapter(allMyContacts)
        // Shows the fast-scroll index bar once any page has loaded.
        myPortalContacts!!.setIndexBarVisibility(true)
        // Runs after every page, so scrolling to the end can ask for the next page even though a
        // load callback set this to false.
        isLoadMore = true
    }

    /**
     * Applies the selected contacts to the list and refreshes the adapter
     */
    private fun setContactAdapter(contactBeans: ArrayList<ContactBean>) {
        // onPreExecute and onPostExecute run on the main thread; doInBackground only passes the
        // list through.
        @SuppressLint("StaticFieldLeak")
        val aSync: AsyncTask<String?, String?, ArrayList<ContactBean>?> = object : AsyncTask<String?, String?, ArrayList<ContactBean>?>() {
            override fun onPreExecute() {
                super.onPreExecute()
                // Runs on the main thread, as it edits allMyContacts, which the adapter shows on
                // screen.
                val selectContactSize: Int = previouslySelectedContactList.size
                // Caller selections replace the loaded row with the same userId. A contact not on
                // the loaded pages gets index -1, and the exception it causes is caught, so that
                // one is skipped.
                for (j in 0 until selectContactSize) {
                    try {
                        val userId: Int = previouslySelectedContactList[j].userId
                        contactBeans?.set(getSelectedContactUserId(userId, contactBeans), previouslySelectedContactList[j])
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // setting up other list
                val alreadySelectedContactSize = sharePortalWithAdapter?.selectedUserIds!!.size
                for (j in 0 until alreadySelectedContactSize) {
                    try {
                        val userId: Int = sharePortalWithAdapter?.selectedUserIds!!.get(j).userId
                        contactBeans?.set(getSelectedContactUserId(userId, contactBeans), sharePortalWithAdapter?.selectedUserIds!!.get(j))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Returns the same list instance, so onPostExecute checks allMyContacts itself.
            protected override fun doInBackground(vararg strings: String?): ArrayList<ContactBean>? {
                return contactBeans
            }

            override fun onPostExecute(contactBeans: ArrayList<ContactBean>?) {
                super.onPostExecute(contactBeans)
                // A non-empty list refreshes the adapter and shows the invite button.
                if (contactBeans != null && contactBeans.size > 0) {
                    sharePortalWithAdapter?.notifyDataSetChanged()
                    txtInvite.setVisibility(View.VISIBLE)
                    txtMessage.setVisibility(View.GONE)
                } else {
                    // Every empty result adds one here, so repeated empty loads push the count
                    // past 2, and displayMessageButton then shows nothing.
                    noResultCount++
                    if (pageNo == 1) {
                        // This pageNo is the activity field, so only an empty first page clears
                        // the list and shows the message.
                        txtMessage.setVisibility(View.VISIBLE)
                        displayMessageButton()
                        allMyContacts.clear()
                        sharePortalWithAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
        aSync.execute()
    }

}
