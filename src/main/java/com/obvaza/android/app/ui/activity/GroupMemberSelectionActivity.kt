/*
 * Lets the user pick contacts from a paged friend-list API and hands the picks back to the
 * activity that opened it. onCreate wires the views, reads any earlier selection from the intent,
 * and then setUIData shows a shimmer and requests page 1. Scrolling asks for later pages, while
 * typing or submitting a search cancels pending calls and restarts from page 1. Each response goes
 * through setContactAdapter, which swaps in already-selected ContactBean objects before appending
 * to allMyContacts, the list the adapter displays. Tapping invite gathers the selected contacts,
 * plus selected groups when fromView is createPortal, and finishes with result code 201.
 */
package com.obvaza.android.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.api.PortalFriendListAPI
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.GroupList
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.SharePortalGroupAdapter
import com.obvaza.android.app.ui.adapter.SharePortalWithAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.io.Serializable

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * The view fields are assigned in initUIView and registerForClickEvent, so they can be used only
 * after onCreate has run both.
 */
class GroupMemberSelectionActivity:ParentActivity() {
    private lateinit var cancelBtn:ImageView
    private lateinit var etSearch:EditText
    private var imgSelectAll:ImageView? =null
    private var btnSelectAll:ImageView? =null
    private var txtSelected:TextView? =null
    private var progressBottom:SpinKitView? =null
    private var progress: SpinKitView?=null
    private var fromView: String?=null
    private var shimmer_recycler_view: ShimmerRecyclerView?=null
    private var recycleGroupList: RecyclerView? = null
    private val TAG: String = GroupMemberSelectionActivity::class.java.simpleName
    private var txtMessage: TextView?=null
    private var txtInvite: TextView?=null
    private var sharePortalGroupAdapter:SharePortalGroupAdapter?=null
    private var groupListArrayList: ArrayList<GroupList>? = null
    /**
     * Rebuilt from scratch on every invite tap, so items from an earlier tap never carry over.
     */
    private var shareList = ArrayList<ContactBean>()
    /**
     * Selection handed in by the caller; it stays empty when the intent has no selectedContactList
     * extra.
     */
    private var previouslySelectedContactList = ArrayList<ContactBean>()
    /**
     * Select-all toggle state: 0 means the next tap selects all, 1 means it unselects all.
     */
    private var isSelectAll:Int = 0
    /**
     * Holds every friend-list call started here so that cancelAllRequest can cancel them; it is
     * set to null in onDestroy, which makes later adds no-ops.
     */
    private var apiRequestList:ArrayList<Call<*>>?=null
    private var sharePortalWithAdapter:SharePortalWithAdapter? =null
    private lateinit var myPortalContacts:RecyclerView
    /**
     * Passed to the adapter in setUIData along with the number of earlier picks.
     */
    private val maxSelectContact:Int = 50
    /**
     * Counts responses that returned no contacts; nothing in this class resets it, and
     * displayMessageButton branches on its value.
     */
    private var noResultCount:Int = 0

    private lateinit var mScrollListener: EndlessRecyclerOnScrollListener

    /**
     * Page requested by getAllFriends; it starts at 1, performSearch resets it, and onLoadMore
     * increments it before each request.
     */
    private var pageNo:Int = 1
    /**
     * Cleared when a page comes back empty, which stops onLoadMore from requesting further pages
     * until a new search sets it again.
     */
    private var isLoadMore:Boolean = true
    /**
     * The same list instance is given to the adapter, so appending or clearing here followed by
     * notifyDataSetChanged is what refreshes the screen.
     */
    private val allMyContacts = ArrayList<ContactBean>()

    /**
     * The order matters: initUIView must find txtInvite and btnSelectAll before
     * registerForClickEvent uses them, and getIntentData must fill previouslySelectedContactList
     * before setUIData reads its size.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_member_selection)
        apiRequestList = ArrayList<Call<*>>()
        initObject()
        initUIView()
        getIntentData()
        registerForClickEvent()
        setUIData()
    }
    /**
     * fromView is read only when the selection extra is present; otherwise it stays null, which
     * the later equals checks treat as not createPortal.
     */
    fun getIntentData(){
        val intent: Intent? =intent
        if (intent != null && intent.hasExtra("selectedContactList")){
            previouslySelectedContactList=intent.getSerializableExtra("selectedContactList") as ArrayList<ContactBean>
            fromView=intent.getStringExtra("fromView")
        }
    }

    override fun initObject() {
        groupListArrayList = ArrayList()
    }

    override fun initUIView() {

        initLocalView()
        progress=findViewById(R.id.progress)
        txtMessage=findViewById(R.id.txtMessage)
        txtInvite=findViewById(R.id.txtInvite)
        val linearLayoutManager= LinearLayoutManager(this@GroupMemberSelectionActivity)

        myPortalContacts=findViewById(R.id.myPortalContacts)
        myPortalContacts.setLayoutManager(linearLayoutManager)
        myPortalContacts.addItemDecoration(SimpleDividerItemDecoration(this@GroupMemberSelectionActivity))
        shimmer_recycler_view=findViewById(R.id.shimmer_recycler_view)
        progressBottom=findViewById(R.id.progressBottom)
        txtSelected=findViewById(R.id.txtSelected)
        btnSelectAll=findViewById(R.id.btnSelectAll)
        // Runs after myPortalContacts is assigned, because the listener is attached to it.
        lazyLoading()

    }

    private fun lazyLoading(){
        mScrollListener = object : EndlessRecyclerOnScrollListener() {

            // Worked example: the first load-more moves pageNo from 1 to 2, so isPageAppended is
            // false and the bottom spinner stays hidden. From page 3 onward it is true and the
            // spinner shows.
            override fun onLoadMore() {
                if (isLoadMore) {
                    pageNo++
                    var isPageAppended: Boolean = false
                    if (pageNo > 2) {
                        isPageAppended = true
                    }

                    // Load-more sends the current search text, so scrolling a filtered list
                    // fetches the next filtered page.
                    getAllFriends(isPageAppended, etSearch.text.toString(), false)

                }
            }
        }
        myPortalContacts.addOnScrollListener(mScrollListener)
    }

    override fun initLocalView() {
        findViewById<ImageView>(R.id.back_btn).setOnClickListener(this)
    }


    override fun registerForClickEvent() {
        txtInvite!!.setOnClickListener(this)
        cancelBtn=findViewById<ImageView>(R.id.cancelBtn)
        cancelBtn.setOnClickListener(this)
        btnSelectAll!!.setOnClickListener(this)
        etSearch=findViewById<EditText>(R.id.etSearch)
        // The keyboard Search action runs performSearch(false), which hides the keyboard.
        // Returning true consumes the action; any other action returns false and falls through to
        // default handling.
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(false)
                    return true
                }
                return false
            }
        })
        etSearch.addTextChangedListener(object :TextWatcher{
            // Every edit, including clearing the text, starts a fresh page-1 search, and the
            // keyboard is left open.
            override fun afterTextChanged(p0: Editable) {
                performSearch( true)
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            // The clear icon is shown only while the box has text.
            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

                if (p0.length>0){
                    cancelBtn.visibility=View.VISIBLE
                }else{
                    cancelBtn.visibility=View.GONE
                }
            }

        })
        // This replaces the activity listener set a few lines above, so taps on cancelBtn never
        // reach onClick. Setting the text to empty fires afterTextChanged, which reloads the
        // unfiltered list.
        cancelBtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                etSearch.visibility=View.VISIBLE
                cancelBtn.visibility=View.GONE
                etSearch.setText("")


            }

        })

    }
    private fun openKeyBoard() {
        val layout = findViewById<View>(R.id.llSearch) as LinearLayout
        val imm: InputMethodManager =
            this@GroupMemberSelectionActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
        imm.toggleSoftInputFromWindow(layout.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)

    }


    /**
     * Cancels in-flight calls first, so an older, slower response cannot land on top of the new
     * results. It then resets paging and requests page 1 with the loader. The flag only decides
     * whether the keyboard is hidden.
     */
    private fun performSearch( isOpenKeyBoard:Boolean) {
        cancelAllRequest()
        if (!isOpenKeyBoard){
            hideSoftKeyBoard(this@GroupMemberSelectionActivity)
        }
        isLoadMore = true
        etSearch.clearFocus()
        pageNo=1
        getAllFriends(false, etSearch.text.toString(),true);

    }



    /**
     * Passes the number of earlier picks and the cap to the adapter before loading, so both are
     * known when page 1 arrives.
     */
    override fun setUIData() {
        sharePortalWithAdapter = SharePortalWithAdapter(this@GroupMemberSelectionActivity, allMyContacts)
        sharePortalWithAdapter!!.setSelected(previouslySelectedContactList.size,maxSelectContact)
        sharePortalWithAdapter!!.setCallback(inviteCallback)
        myPortalContacts.setAdapter(sharePortalWithAdapter)
        shimmer_recycler_view!!.showShimmerAdapter();
        // The first load uses no search text and no centre loader, because the shimmer covers it.
        getAllFriends(false, "",false)

    }
    /**
     * Called by the adapter with its current selection; it shows the count badge, for example 3,
     * or hides it when nothing is selected.
     */
    var inviteCallback: SharePortalWithAdapter.InviteCallback =
        object : SharePortalWithAdapter.InviteCallback {
            override fun onSelectImage(selectedList: ArrayList<ContactBean>) {
                if (selectedList!!.size > 0) {
                    txtSelected!!.visibility = View.VISIBLE
                    txtSelected!!.setText("" + selectedList.size)
                } else {
                    txtSelected!!.visibility = View.GONE
                }
            }
        }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.back_btn -> {
                hideSoftKeyBoard(this@GroupMemberSelectionActivity)
                finish()
            }
            R.id.txtInvite -> {
                invite()
            }

            // Alternates between select-all and unselect-all on each tap, starting with
            // select-all.
            R.id.btnSelectAll -> {
                if (isSelectAll == 0) {
                    isSelectAll = 1
                    sharePortalWithAdapter!!.selectAll()
                }else{
                    isSelectAll = 0
                    sharePortalWithAdapter!!.unselectall()
                }

            }
        }
    }
    /**
     * Converts each selected group into a ContactBean so that groups can travel in the same result
     * list as contacts. It returns an empty list unless fromView equals createPortal, ignoring
     * case, and a group adapter exists.
     */
    private fun getSelectedGroupList():ArrayList<ContactBean> {
        val selectedGroupList = ArrayList<ContactBean>()
        if (AppUtils.isStrNotNull(fromView) && fromView.equals("createPortal", true)) {
            if (sharePortalGroupAdapter != null){
                val groupList: ArrayList<GroupList>? = sharePortalGroupAdapter!!.groupList
                val count: Int = groupList!!.size
                for (i in 0 until count) {
                    if (groupList[i].isSelected) {
                        val userBean = ContactBean()
                        userBean.userId = groupList[i].groupId
                        userBean.userDisplayName = groupList[i].groupName!!
                        userBean.userImage = ""
                        // contactType 2 marks the entry as a group, and groupMember carries its
                        // members.
                        userBean.contactType = 2
                        userBean.groupMember = groupList[i].groupMembers
                        userBean.isSelected = true
                        selectedGroupList.add(userBean)
                    }
                }
            }

        }
        return selectedGroupList
    }

    /**
     * Collects the contacts flagged isSelected in the adapter's list, then appends any selected
     * groups. If the combined list is empty, it shows a toast and the activity stays open.
     */
    private fun invite() {
        shareList = ArrayList()

        if (sharePortalWithAdapter != null) {

            val contactBeanArrayList = sharePortalWithAdapter!!.contactBeanArrayList
            val count: Int = contactBeanArrayList!!.size
            for (i in 0 until count) {
                if (contactBeanArrayList.get(i).isSelected) {
                    shareList.add(contactBeanArrayList.get(i))
                }
            }

            shareList.addAll(getSelectedGroupList())


        } else {
            shareList.addAll(getSelectedGroupList())
        }

        if (shareList.size > 0) {
            val intent = Intent()
            // The selection travels under the key fromView, together with result code 201, so the
            // caller must read it under that key.
            intent.putExtra("fromView", shareList as Serializable)
            setResult(201, intent)
            finish()
        } else {
            val message = resources.getString(R.string.selectOneContact)
            showToast(message)
        }


    }
    /**
     * With two empty responses, the no-contacts message always shows. With one, it shows only when
     * fromView is not createPortal. A null fromView counts as not createPortal, because Kotlin's
     * nullable String.equals returns false here.
     */
    private fun displayMessageButton() {
        if (noResultCount == 2) {

            txtMessage!!.visibility = View.VISIBLE


            txtMessage!!.text = getString(R.string.noContacts)
            txtInvite!!.visibility = View.GONE
        } else if (noResultCount == 1) {

            if (!fromView.equals("createPortal",true)) {
                txtMessage!!.visibility = View.VISIBLE
                txtMessage!!.text = getString(R.string.noContacts)
                txtInvite!!.visibility = View.GONE
            }


        }
    }
    /**
     * Returns the index of the first contact whose userId matches, or -1 if there is none.
     */
    private fun getSelectedContactUserId(selectedUserId: Int, contactBeans: ArrayList<ContactBean>): Int {
        for (i in contactBeans.indices) {
            if (contactBeans[i].userId == selectedUserId) {
                return i
            }
        }
        return -1
    }

    /**
     * Builds the request with the token, the current pageNo and an optional SearchName, and sets
     * the two loaders from the flags. The call is added to apiRequestList so that a later search
     * or onDestroy can cancel it.
     */
    private fun getAllFriends(isBottomLoader: Boolean, searchString: String, showLoader: Boolean) {
        txtMessage!!.visibility = View.GONE
        val hashMap: java.util.HashMap<String, String> = HashMap<String, String>()
        hashMap["AccessToken"] = "" + AppUtils.getAccessToken(this@GroupMemberSelectionActivity)
        hashMap["Page"] = "" + pageNo.toString()

        // A blank search sends no SearchName, which requests the unfiltered list.
        if (AppUtils.isStrNotNull(searchString)) {
            hashMap["SearchName"] = searchString
        }

        if (isBottomLoader) {
            progressBottom!!.visibility = View.VISIBLE
        } else {
            progressBottom!!.visibility = View.GONE
        }
        if (showLoader){
            progress!!.visibility=View.VISIBLE

        }else{
            progress!!.visibility=View.GONE

        }

        // The access token is left out of the log
        Logger.e(TAG, "friend list api hashmap ::: " + (hashMap - "AccessToken"))
        val call: Call<ResponseBody> =
            PortalFriendListAPI.getUserFriends(
                this@GroupMemberSelectionActivity,
                hashMap,
                object : PortalFriendListAPI.StringRequestHandler() {


                    override fun onSuccess(
                        fullResponse: String,
                        status: Boolean,
                        message: String,
                        contactBeans: ArrayList<ContactBean>
                    ) {

                        progressBottom!!.visibility = View.GONE
                        progress!!.visibility = View.GONE
                        shimmer_recycler_view!!.hideShimmerAdapter();

                        if (status) {
                            // Page 1 replaces the list, which covers both the first load and a new
                            // search; later pages append to it.
                            if (pageNo == 1) {
                                allMyContacts.clear()
                            }
                            // An empty page turns off load-more, for example at the end of the
                            // results.
                            isLoadMore = !(contactBeans.size <= 0)

                            // This count is taken before setContactAdapter appends the current
                            // page, so it reflects the earlier pages only.
                            if (allMyContacts.size > 50) {
                                btnSelectAll!!.visibility = View.GONE
                            } else {
                                btnSelectAll!!.visibility = View.VISIBLE
                            }

                            setContactAdapter(contactBeans)

                        } else {
                            // An error message replaces the list only on page 1; a failed later
                            // page leaves the rows already loaded on screen.
                            if (pageNo == 1) {
                                txtMessage!!.visibility = View.VISIBLE
                                txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                            }
                        }
                    }

                    override fun onResponseError(message: String) {
                        progressBottom!!.visibility = View.GONE
                        progress!!.visibility = View.GONE
                        shimmer_recycler_view!!.hideShimmerAdapter();
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                    }

                    override fun onFailure(
                        call: Call<ResponseBody>,
                        t: Throwable,
                        isRequestCancel: Boolean
                    ) {
                        super.onFailure(call, t, isRequestCancel)
                        progressBottom!!.visibility = View.GONE
                        progress!!.visibility = View.GONE
                        shimmer_recycler_view!!.hideShimmerAdapter();
                        // Requests cancelled by cancelAllRequest arrive here with isRequestCancel
                        // true and show no error, so a fresh search does not flash the error text.
                        if (!isRequestCancel) {
                            txtMessage!!.visibility = View.VISIBLE
                            txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                        }

                    }

                    override fun isInternetConnected(status: Boolean) {
                        if (!status) {
                            progress!!.visibility = View.GONE
                            shimmer_recycler_view!!.hideShimmerAdapter();
                            txtMessage!!.visibility = View.VISIBLE
                            txtMessage!!.text =
                                resources.getString(R.string.noInternetConnection)
                        }
                    }
                })
        // The call is only tracked, never removed on completion; the list is emptied only by
        // cancelAllRequest.
        apiRequestList?.add(call)
    }
    /**
     * First replaces matching page entries with the objects from the caller's earlier selection,
     * then with the adapter's current selection, so a contact picked either way keeps its selected
     * state on every page it appears. The second pass runs later and wins for the same userId.
     */
    private fun setContactAdapter(contactBeans: ArrayList<ContactBean>) {
        for (i in 0 until previouslySelectedContactList.size) {
            try {
                val selectedIndex = getSelectedContactUserId(
                    previouslySelectedContactList.get(i).userId,
                    contactBeans
                )
                // When the user is not on this page, selectedIndex is -1 and the assignment
                // throws; the catch swallows it, so that user is simply skipped.
                contactBeans[selectedIndex] = previouslySelectedContactList[i]
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        for (i in 0 until sharePortalWithAdapter!!.selectedUserIds.size) {
            try {
                val selectedIndex = getSelectedContactUserId(
                    sharePortalWithAdapter!!.selectedUserIds.get(i).userId,
                    contactBeans
                )
                contactBeans[selectedIndex] =  sharePortalWithAdapter!!.selectedUserIds.get(i)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        // Only a non-empty page is appended and shown, which also reveals the invite button.
        if (contactBeans != null && contactBeans.size > 0) {
            allMyContacts.addAll(contactBeans)
            sharePortalWithAdapter!!.notifyDataSetChanged()
            txtInvite!!.visibility = View.VISIBLE
            txtMessage!!.visibility = View.GONE
            ViewCompat.setNestedScrollingEnabled(myPortalContacts, false)
        } else {
            // An empty page counts toward noResultCount. Only on page 1 does it clear the list and
            // show the message; an empty later page just leaves the rows already loaded.
            noResultCount++
            if (pageNo == 1) {
                txtMessage!!.visibility = View.VISIBLE
                displayMessageButton()
                allMyContacts.clear()
                sharePortalWithAdapter!!.notifyDataSetChanged()
            }
        }
    }
    /**
     * Cancels every tracked call and empties the list. Calls that have already finished are
     * included too.
     */
    private fun cancelAllRequest() {
        if (apiRequestList == null) {
            return
        }
        for (call in apiRequestList!!) {
            if (call != null) {
                RetrofitHelper.cancelRequest(call)
            }
        }
        apiRequestList?.clear()
    }
    /**
     * Cancelling here stops callbacks from touching views after the activity is gone. The null
     * makes any later add in getAllFriends a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelAllRequest()
        apiRequestList = null
    }
}
