/*
 * Runs an add-friend screen in two modes chosen by searchView. One mode is a two-page pager (my
 * contacts, requests) under a TabLayout. The other is a search mode that hides the pager and swaps
 * a single AddFriendFragmentNew into fragment_container on each query or chip click. onCreate must
 * call initUIView before registerForClickEvent and setUI, since those use the lateinit views and
 * tab views it creates. Contact sync goes from readAllContacts to a local insert, whose finish
 * callback calls getPhoneContacts, and then to callContactSyncAPI, which marks the sent contacts
 * as synced. The invite dialog's callback feeds inviteUserAPI, which refreshes the pages through
 * resetTab.
 */
package com.obvaza.android.app.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.contact.ContactHelper
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.ui.dailog.InviteMemberContactSyncDialog
import com.obvaza.android.app.ui.fragment.AddFriendFragmentNew
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalDatabaseAPICallback
import com.obvaza.android.app.utils.database.LocalStoragePhoneContact
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.MontseertMediumTextView
import com.obvaza.android.app.utils.widget.NonSwipeViewPager

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Overrides initUIView, registerForClickEvent and onClick from ParentActivity; this activity is
 * itself the click listener for every view it registers, and onClick lets ParentActivity see each
 * click first.
 */
class AddFriendActivity : ParentActivity() {
    /**
     * Swiping is turned off in initUIView, so pages change only through the linked TabLayout.
     */
    private lateinit var viewpager: NonSwipeViewPager
    lateinit var tabLayoutSearch: TabLayout
    /**
     * Custom tab views replaced on every setUpTab call; setUI recolours only these two, so it must
     * run after setUpTab.
     */
    private lateinit var tabOne: TextView
    private lateinit var tabTwo: TextView
    private lateinit var imgSearch: ImageView
    private lateinit var txtHeader: TextView
    private lateinit var context: Context

    private lateinit var searchTabBar: LinearLayout
    /**
     * The fragment last placed in fragment_container by callFragment; removeFragment removes it
     * and sets this back to null.
     */
    private var fragment: AddFriendFragmentNew? = null
    /**
     * Filter chips shown in search mode; clicks set searchPosition to 0 for txtMyContact, 1 for
     * txtRequest and -1 for txtPMUsers.
     */
    private lateinit var txtMyContact: TextView
    private lateinit var txtRequest: TextView
    private lateinit var txtPMUsers: TextView
    /**
     * Acts as the clear-text button while searching and as the invite button otherwise; its icon
     * switches between ic_close and nw_ic_plus to match.
     */
    private lateinit var imgInviteUser: ImageView
    /** The search field. It is only valid after initUIView has run. */
    private lateinit var etSearchContact: EditText
    /**
     * Position handed to each search fragment: 0, 1 or -1 as set by the chips, and reset to -1
     * whenever search mode is entered.
     */
    private var searchPosition: Int = 0
    /**
     * 1 while search mode is shown, 0 while the pager is shown; every fragment built receives the
     * value current at that moment.
     */
    private var searchView = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)

        // Set before initUIView because setUpTab inflates tab views with it and
        // checkForContactSync reads preferences through it.
        context = this@AddFriendActivity

        // Views are bound first so that registerForClickEvent and setUI find their lateinit fields
        // set.
        initUIView()
        registerForClickEvent()
        AddFriendFragmentNew(1, "contact", searchView)
        checkForContactSync()
        // Colours the first tab as the active one for the initial state.
        setUI(0)
    }

    /**
     * Branches on the stored auto_sync_status: 1 reads contacts at once, 0 shows the opt-in
     * dialog, and any other value does nothing. Because both dialog buttons write 1 or -1, the
     * dialog is not offered again after either choice.
     */
    private fun checkForContactSync() {
        if (PreferenceManager.getIntPreference(context, "auto_sync_status") == 1) {
            readAllContacts()
        } else if (PreferenceManager.getIntPreference(
                context,
                "auto_sync_status"
            ) == 0
        ) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            val viewGroup: ViewGroup = findViewById(android.R.id.content)
            val dialogView: View =
                LayoutInflater.from(context).inflate(R.layout.auto_sync_dialog, viewGroup, false)
            val cancel: MontseertMediumTextView = dialogView.findViewById(R.id.txtCancel)
            val syncNow: MontseertMediumTextView = dialogView.findViewById(R.id.txtSyncNow)
            cancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Cancel writes -1, which neither branch matches, so later visits skip both
                    // the dialog and the sync.
                    PreferenceManager.setIntPreference(
                        this@AddFriendActivity,
                        "auto_sync_status",
                        -1
                    )
                    // alertDialog is assigned below before show, so by the time a button can be
                    // tapped this field is set.
                    alertDialog.dismiss()
                }
            })
            syncNow.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    alertDialog.dismiss()
                    PreferenceManager.setBooleanPreference(
                        this@AddFriendActivity,
                        "is_autosync_enable",
                        true
                    )
                    PreferenceManager.setIntPreference(
                        this@AddFriendActivity,
                        "auto_sync_status",
                        1
                    )
                    showToast(resources.getString(R.string.autoSyncEnabled))
                    // Contacts are read 2000 ms after the tap, posted through a Handler on the
                    // current thread's looper.
                    Handler().postDelayed({ this@AddFriendActivity.readAllContacts() }, 2000)
                }
            })
            builder.setView(dialogView)
            alertDialog = builder.create()
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back presses and outside taps do not close the dialog; it ends only through Cancel
            // or Sync now, each of which writes a new auto_sync_status.
            alertDialog.setCancelable(false)
            alertDialog.show()
            // The window exists once the dialog has been created and shown; a transparent decor
            // lets the inflated layout's own background show.
            val window: Window = alertDialog.window!!
            window.decorView.setBackgroundResource(android.R.color.transparent)
        }
    }


    /**
     * Receives progress from LocalStoragePhoneContact.addPhoneContacts. The first three hooks only
     * log. The insert-finished hook starts the second half of the sync by reading the stored
     * contacts back through getPhoneContacts.
     */
    var databaseAPICallback: LocalDatabaseAPICallback = object : LocalDatabaseAPICallback() {
        override fun onAPICallStarted() {
            super.onAPICallStarted()
            Logger.d(
                "LocalDatabaseAPICallback",
                "LocalDatabaseAPICallback :: onAPICallStarted"
            )
        }

        override fun onAPICallFinished() {
            super.onAPICallFinished()
            Logger.d(
                "LocalDatabaseAPICallback",
                "LocalDatabaseAPICallback :: onAPICallFinished"
            )
        }

        override fun onDatabaseInsertStarted() {
            super.onDatabaseInsertStarted()
            Logger.d(
                "TAG",
                "LocalDatabaseAPICallback :: onDatabaseInsertStarted"
            )
        }

        override fun onDatabaseInsertFinished() {
            super.onDatabaseInsertFinished()
            Logger.d(
                "TAG",
                "LocalDatabaseAPICallback :: onDatabaseInsertFinished"
            )
            // Called only after the insert finishes, so the read-back comes after the contacts
            // have been written.
            getPhoneContacts()
        }

    }

    /**
     * Holds the auto-sync dialog so its button listeners can dismiss it through this field.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * Reads device contacts through ContactHelper and stores them for the saved userID in the
     * local store, relying on databaseAPICallback to continue the sync once the insert ends. It
     * runs directly from checkForContactSync and, delayed, from the Sync now button.
     */
    fun readAllContacts() {
        ContactHelper.readAllContacts(this, object : ContactHelper.ContactCallBacks() {
            override fun onStartContactRead() {
            }

            override fun onSuccess(contactBeanArrayList: ArrayList<ContactBean>) {
                val userId: Int = PreferenceManager.getIntPreference(
                    this@AddFriendActivity,
                    "userID"
                )
                // A new store object is made for each read; the callback is set before
                // addPhoneContacts so the insert events reach databaseAPICallback.
                val localStoragePhoneContact = LocalStoragePhoneContact(this@AddFriendActivity)
                localStoragePhoneContact.setCallback(databaseAPICallback)
                localStoragePhoneContact.addPhoneContacts(
                    this@AddFriendActivity,
                    userId,
                    contactBeanArrayList
                )
            }

            override fun onError(error: String) {
                TODO("Not yet implemented")
            }

            override fun onPermissionError(isReadContatcPermissionGranted: Boolean) {
                // Asks for READ_CONTACTS only when it is not granted and the runtime permission
                // call exists (API 23 and up), with 501 as the request code; below API 23 nothing
                // happens here.
                if (!isReadContatcPermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        501
                    )
                }
            }
        })
    }

    /**
     * Binds views, builds the pager and tabs, then picks the start mode from the intent extras and
     * wires the search field. setupViewPager reads etSearchContact, so that view must be found
     * first, and setUpTab needs the two tabs that setupWithViewPager creates.
     */
    override fun initUIView() {
        txtHeader = findViewById(R.id.txtHeader)
        imgSearch = findViewById(R.id.imgSearch)
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        tabLayoutSearch = findViewById(R.id.tab_layout)
        etSearchContact = findViewById(R.id.etSearchContact)
        imgInviteUser = findViewById(R.id.imgInviteUser)
        // The back button is the only listener set here; the other clickable views are wired in
        // registerForClickEvent.
        imgBack.setOnClickListener(this)

        viewpager = findViewById(R.id.viewpager)
        searchTabBar = findViewById(R.id.searchTabBar)
        txtMyContact = findViewById(R.id.txtMyContact)
        txtRequest = findViewById(R.id.txtRequest)
        txtPMUsers = findViewById(R.id.txtPMUsers)

        setupViewPager()
        setUpTab()

        viewpager.setPagingEnabled(false)
        viewpager.offscreenPageLimit = 0
        val bundle = intent.extras
        // Extras whose from equals FriendFlag in any case open search mode. Extras with any other
        // or missing from value change nothing, so searchView stays 0 and the pager built above
        // remains. With no extras at all, viewHideShowForSearch(true) takes its non-search branch
        // and builds the pager and tabs a second time.
        if (bundle != null) {
            if (bundle.getString("from").equals("FriendFlag", true)) {
                searchView = 1
                viewHideShowForSearch(true)
            }
        } else {
            searchView = 0
            viewHideShowForSearch(true)
        }
        tabLayoutSearch.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            // Reads the position from the layout rather than the tab argument; setUI handles only
            // tabs 0 and 1.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tabLayoutSearch.selectedTabPosition
                setUI(position)
            }
        })

        // The keyboard search action re-runs the query in search mode and refreshes the pager
        // pages through resetTab otherwise; returning true marks it handled, while other actions
        // return false and fall through.
        etSearchContact.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchView == 1) {
                    callFragment(searchPosition, etSearchContact.text.toString())
                } else {
                    resetTab()
                }
                true
            } else {
                false
            }
        }
        etSearchContact.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                resources.getDimension(R.dimen._25sdp)
                // Any text turns imgInviteUser into a white close icon, but a query goes out only
                // from two characters on: typing "a" just shows the icon, and "ab" replaces the
                // fragment. Clearing the text hides the icon and searchTabBar and loads the
                // fragment with an empty query.
                if (p0.toString().isNotEmpty()) {
                    imgInviteUser.visibility = View.VISIBLE
                    imgInviteUser.setImageResource(R.drawable.ic_close)
                    imgInviteUser.setColorFilter(resources.getColor(R.color.white))
                    if (p0.toString().length >= 2) {
                        callFragment(searchPosition, etSearchContact.text.toString())
                    }
                } else {
                    imgInviteUser.visibility = View.GONE
                    searchTabBar.visibility = View.GONE
                    callFragment(searchPosition, "")
                }
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    /**
     * Public hook that only shows searchTabBar; nothing else in this class makes that bar visible.
     */
    fun hideShow() {
        Logger.e(TAG, "from fragment ")
        searchTabBar.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Tag for log lines, taken from the class's simple name.
         */
        private val TAG = AddFriendActivity::class.java.simpleName
    }

    /**
     * Calls the parent first, then makes this activity the listener for the invite button, the
     * three chips and the search icon; it must run after initUIView because these are lateinit
     * views.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgInviteUser.setOnClickListener(this)
        txtPMUsers.setOnClickListener(this)
        txtRequest.setOnClickListener(this)
        txtMyContact.setOnClickListener(this)
        imgSearch.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> {
                // Back first leaves search mode, passing false so the pager is not rebuilt; only
                // back outside search mode finishes, returning RESULT_OK with an empty intent.
                if (searchView == 1) {
                    searchView = 0
                    viewHideShowForSearch(false)
                } else {
                    val returnIntent = Intent()
                    setResult(RESULT_OK, returnIntent)
                    finish()
                }
            }
            R.id.imgSearch -> {
                // Entering search mode with true loads an empty-query fragment and styles the PM
                // users chip as selected.
                searchView = 1
                viewHideShowForSearch(true)
            }
            R.id.txtMyContact -> {
                // Each chip sets searchPosition and reloads the fragment with the current text. It
                // then styles itself as selected (black text, roundcornerrectbutton) and the other
                // two as unselected (colorAccent text, roundrectangleborder).
                searchPosition = 0
                callFragment(
                    searchPosition, etSearchContact.text.toString()
                )

                txtMyContact.setTextColor(ContextCompat.getColor(this, R.color.black))
                txtMyContact.background =
                    ContextCompat.getDrawable(this, R.drawable.roundcornerrectbutton)
                // Padding is set again after each background change, since a new background
                // drawable can replace the view's padding.
                txtMyContact.setPadding(15, 15, 15, 15)

                txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                txtRequest.background =
                    ContextCompat.getDrawable(this, R.drawable.roundrectangleborder)
                txtRequest.setPadding(15, 15, 15, 15)

                txtPMUsers.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                txtPMUsers.background =
                    ContextCompat.getDrawable(this, R.drawable.roundrectangleborder)
                txtPMUsers.setPadding(15, 15, 15, 15)
            }
            R.id.txtRequest -> {
                // The requests chip uses position 1.
                searchPosition = 1
                callFragment(searchPosition, etSearchContact.text.toString())
                txtMyContact.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                txtMyContact.background =
                    ContextCompat.getDrawable(this, R.drawable.roundrectangleborder)
                txtMyContact.setPadding(15, 15, 15, 15)

                txtRequest.setTextColor(ContextCompat.getColor(this, R.color.black))
                txtRequest.background =
                    ContextCompat.getDrawable(this, R.drawable.roundcornerrectbutton)
                txtRequest.setPadding(15, 15, 15, 15)

                txtPMUsers.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                txtPMUsers.background =
                    ContextCompat.getDrawable(this, R.drawable.roundrectangleborder)
                txtPMUsers.setPadding(15, 15, 15, 15)
            }
            R.id.txtPMUsers -> {
                // The PM users chip uses position -1, the same value that entering search mode
                // picks.
                searchPosition = -1
                callFragment(
                    searchPosition,
                    etSearchContact.text.toString()
                )
                txtMyContact.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                txtMyContact.background =
                    ContextCompat.getDrawable(this, R.drawable.roundrectangleborder)
                txtMyContact.setPadding(15, 15, 15, 15)

                txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                txtRequest.background =
                    ContextCompat.getDrawable(this, R.drawable.roundrectangleborder)
                txtRequest.setPadding(15, 15, 15, 15)

                txtPMUsers.setTextColor(ContextCompat.getColor(this, R.color.black))
                txtPMUsers.background =
                    ContextCompat.getDrawable(this, R.drawable.roundcornerrectbutton)
                txtPMUsers.setPadding(15, 15, 15, 15)
            }
            R.id.imgInviteUser -> {
                // In search mode this acts as a clear button, and only when there is text;
                // clearing also runs the text watcher's empty-text branch. With empty text the tap
                // does nothing.
                if (searchView == 1) {
                    if (etSearchContact.text.toString().isNotEmpty()) {
                        etSearchContact.setText("")
                        etSearchContact.setHintTextColor(resources.getColor(R.color.grayDateBg))
                        imgInviteUser.visibility = View.GONE
                        callFragment(searchPosition, "")
                    }
                } else {
                    // Outside search mode it opens the invite dialog, not cancelable, whose
                    // callback field leads to inviteUserAPI.
                    val inviteMemberContactSyncDialog = InviteMemberContactSyncDialog(this)
                    val window: Window = inviteMemberContactSyncDialog.window!!
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    inviteMemberContactSyncDialog.setCancelable(false)
                    inviteMemberContactSyncDialog.setCallBack(callback)
                    inviteMemberContactSyncDialog.show()
                }
            }
        }
    }

    /**
     * Switches the visible mode from the current searchView value; isSetup only decides whether
     * the search fragment or the pager is built anew. Search mode resets searchPosition to -1,
     * matching the PM users chip that the setup branch styles as selected.
     */
    private fun viewHideShowForSearch(isSetup: Boolean) {
        Logger.e(TAG, "searchView ::: $searchView")
        if (searchView == 1) {
            txtHeader.visibility = View.GONE
            imgSearch.visibility = View.GONE
            etSearchContact.visibility = View.VISIBLE
            etSearchContact.requestFocus()
            viewpager.visibility = View.GONE
            tabLayoutSearch.visibility = View.GONE
            imgInviteUser.visibility = View.GONE
            searchTabBar.visibility = View.GONE
            searchPosition = -1
            if (isSetup) {
                callFragment(searchPosition, "")
                txtMyContact.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                txtMyContact.background =
                    ContextCompat.getDrawable(this, R.drawable.roundrectangleborder)
                txtMyContact.setPadding(15, 15, 15, 15)

                txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                txtRequest.background =
                    ContextCompat.getDrawable(this, R.drawable.roundrectangleborder)
                txtRequest.setPadding(15, 15, 15, 15)

                txtPMUsers.setTextColor(ContextCompat.getColor(this, R.color.black))
                txtPMUsers.background =
                    ContextCompat.getDrawable(this, R.drawable.roundcornerrectbutton)
                txtPMUsers.setPadding(15, 15, 15, 15)
            }
            // The keyboard is opened after the field has requested focus so typing goes into the
            // search box.
            openKeyboard()
        } else {
            hideSoftKeyBoard(this)
            // Clearing the text can run the text watcher, which places an empty-query fragment;
            // removeFragment below then removes it, so this order leaves the container empty in
            // pager mode.
            etSearchContact.setText("")
            etSearchContact.clearFocus()
            etSearchContact.hint = ""
            txtHeader.visibility = View.VISIBLE
            imgSearch.visibility = View.VISIBLE
            etSearchContact.visibility = View.GONE
            imgInviteUser.visibility = View.VISIBLE
            imgInviteUser.setImageResource(R.drawable.nw_ic_plus)
            imgInviteUser.setColorFilter(
                ContextCompat.getColor(this, R.color.colorAccent),
                PorterDuff.Mode.SRC_IN
            )
            viewpager.visibility = View.VISIBLE
            tabLayoutSearch.visibility = View.VISIBLE
            searchTabBar.visibility = View.GONE
            removeFragment()
            if (isSetup) {
                // Only with isSetup is a fresh adapter and tab set built; with false the existing
                // pages are simply shown again.
                setupViewPager()
                setUpTab()
            }
        }
    }

    /**
     * Forces the soft keyboard open, using the window token of the topBar layout.
     */
    private fun openKeyboard() {
        val linearLayout = findViewById<LinearLayout>(R.id.topBar)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInputFromWindow(
            linearLayout.applicationWindowToken,
            InputMethodManager.SHOW_FORCED, 0
        )
    }

    /**
     * Holds the pages in the order addFragment is called; getItem indexes that list directly, so
     * valid positions run from 0 to count minus 1. The fm!! makes a null manager throw at
     * construction.
     */
    class TabAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {
        private val mFragmentList: MutableList<Fragment> =
            ArrayList<Fragment>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)
        }

        /**
         * Returning POSITION_NONE for every page makes notifyDataSetChanged drop and recreate all
         * pages, which is how resetTab refreshes them.
         */
        override fun getItemPosition(obj: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Refreshes the pages in place, then puts new custom views on both tabs and recolours them for
     * the selected tab; the adapter!! needs setupViewPager to have run.
     */
    private fun resetTab() {
        viewpager.adapter!!.notifyDataSetChanged()
        setUpTab()
        setUI(tabLayoutSearch.selectedTabPosition)
    }


    /**
     * Colours tab 0 or 1 as active and the other as off; any other position leaves both colours
     * unchanged.
     */
    private fun setUI(position: Int) {
        if (position == 0) {
            tabOne.setTextColor(resources.getColor(R.color.colorAccent))
            tabTwo.setTextColor(resources.getColor(R.color.color_off_colorAccent))
        } else if (position == 1) {
            tabOne.setTextColor(resources.getColor(R.color.color_off_colorAccent))
            tabTwo.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    /**
     * Passed to the invite dialog; the id it reports is sent on to inviteUserAPI.
     */
    var callback: InviteMemberContactSyncDialog.Callback =
        object : InviteMemberContactSyncDialog.Callback {
            override fun onContactSynced(userIds: Int) {
                inviteUserAPI(userIds)
            }
        }

    @SuppressLint("InflateParams")
    private fun setUpTab() {
        tabOne = (LayoutInflater.from(context)
            .inflate(R.layout.custom_tab_chat, null) as TextView).apply {
            text = getString(R.string.myContact)
        }
        tabLayoutSearch.getTabAt(0)!!.customView = tabOne
        tabTwo = (LayoutInflater.from(context)
            .inflate(R.layout.custom_tab_chat, null) as TextView).apply {
            text = getString(R.string.requests)
        }
        tabLayoutSearch.getTabAt(1)!!.customView = tabTwo
    }


    /**
     * Builds a new adapter holding two fragments for positions 0 and 1, each given the search text
     * and searchView current at build time. setupWithViewPager then creates one tab per page.
     */
    private fun setupViewPager() {
        val viewPagerAdapter = TabAdapter(supportFragmentManager)
        viewPagerAdapter.addFragment(
            AddFriendFragmentNew(
                0, etSearchContact.text.toString(),
                searchView
            )
        )
        viewPagerAdapter.addFragment(
            AddFriendFragmentNew(
                1, etSearchContact.text.toString(),
                searchView
            )
        )
        viewpager.adapter = viewPagerAdapter
        tabLayoutSearch.setupWithViewPager(viewpager)
    }

    /**
     * Public entry that hides the keyboard and empties the field, then switches modes with isSetup
     * false, so no pager or fragment is rebuilt.
     */
    fun clearSearch() {
        hideSoftKeyBoard(this)
        etSearchContact.setText("")
        etSearchContact.clearFocus()
        etSearchContact.hint = ""
        viewHideShowForSearch(false)
    }

    /**
     * Creates a new fragment on every call and replaces whatever is in fragment_container, keeping
     * it in fragment for removeFragment.
     */
    private fun callFragment(position: Int, searchName: String) {
        fragment = AddFriendFragmentNew(
            position,
            searchName,
            searchView
        )
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_container, fragment!!)
        ft.commit()
    }

    /**
     * Does nothing when no fragment is stored; otherwise removes it and clears the reference, so a
     * second call in a row does nothing.
     */
    private fun removeFragment() {
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (fragment != null) {
            ft.remove(fragment!!)
            ft.commit()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            fragment = null
        }
    }


    /**
     * Cancelled results are dropped entirely, including the super call. Others go to the fragment
     * now in fragment_container, which must be present because of the !!.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data)
            val currentFragment: Fragment = supportFragmentManager
                .findFragmentById(R.id.fragment_container)!!
            currentFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Posts the access token and invitee id as string fields. The progress dialog shown here is
     * hidden on every outcome except a successful connection check, which leaves that to the other
     * callbacks. A true status refreshes the pages through resetTab, and the server message is
     * shown either way.
     */
    private fun inviteUserAPI(userId: Int) {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)
        // The id is sent as text; for example 42 becomes "42".
        hashMap["InviteeId"] = "" + userId.toString()

        AppUtils.showProgress(this@AddFriendActivity)
        val apiInterface: APIInterface = ApiClient.getClient().create(
            APIInterface::class.java
        )
        val call: Call<ResponseBody> = apiInterface.inviteUser(hashMap)
        val retrofitHelper = RetrofitHelper(this@AddFriendActivity)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onException(exception: String) {
                AppUtils.hideProgressDialog()
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onSuccess(
                fullResponse: String,
                status: Boolean,
                message: String
            ) {
                AppUtils.hideProgressDialog()
                if (status) {
                    resetTab()
                }
                showToast(message)
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.noInternetConnection))
                }
            }
        })
    }

    /**
     * Reads the stored contacts for the saved userID back from the local store. When any come
     * back, it sets CONTACT_SYNC to true and sends them through callContactSyncAPI.
     */
    fun getPhoneContacts() {
        val userId = PreferenceManager.getIntPreference(this, "userID")

        LocalStoragePhoneContact(this@AddFriendActivity).getPhoneContacts(
            userId,
            1,
            "",
            100,
            object : LocalStoragePhoneContact.LocalDataBaseCallBack() {
                override fun onLoadingStart(pageNumber: Int) {
                }

                override fun onSuccessFriendList(
                    pageNumber: Int,
                    contactBeanArrayList: ArrayList<ContactBean>
                ) {
                    super.onSuccessFriendList(pageNumber, contactBeanArrayList)
                    if (contactBeanArrayList!!.size > 0) {
                        PreferenceManager.setBooleanPreference(
                            this@AddFriendActivity,
                            PreferenceManager.CONTACT_SYNC,
                            true
                        )
                        val contactArray =
                            getSelectedContacts(contactBeanArrayList)
                        // The API is called only when at least one contact was turned into JSON.
                        if (contactArray.length() > 0) {
                            Logger.d(TAG, "ContactSync" + contactBeanArrayList.size)
                            Logger.d(TAG, "ContactSync" + contactArray)
                            callContactSyncAPI(contactArray, contactBeanArrayList)
                        }
                    }
                }

                override fun onNoRecordFound() {
                }

                override fun onDataLoadingFinished() {
                }
            })
    }

    /**
     * Turns each contact into a JSON object with Name, MobileNo and CountryCode. A null list gives
     * an empty array, and a contact whose put throws JSONException is skipped, so two contacts
     * normally yield an array of two objects.
     */
    private fun getSelectedContacts(contacts: ArrayList<ContactBean>?): JSONArray {
        val contactArray = JSONArray()
        if (contacts != null) {
            for (i in 0 until contacts.size) {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("Name", contacts[i]!!.name)
                    jsonObject.put("MobileNo", contacts[i]!!.number)
                    jsonObject.put("CountryCode", contacts[i]!!.countryCode)
                    Logger.d(TAG, "jsonObject $i $jsonObject")
                    contactArray.put(jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        return contactArray
    }

    /**
     * Sends the access token and the contacts array as one JSON string; a null array would go out
     * as the text null. On a true status the same contacts list is marked synced in the local
     * store for the saved userID, and a false status shows the server message. Every error path
     * shows ADMIN_ERROR, and a lost connection shows noInternetConnection.
     */
    private fun callContactSyncAPI(
        contactArray: JSONArray?,
        contacts: ArrayList<ContactBean>?
    ) {
        val params = LinkedHashMap<String, String>()
        params["AccessToken"] = AppUtils.getAccessToken(context)
        params["Contacts"] = contactArray.toString()
        // Only the parameter names are logged, not their values.
        Logger.d(TAG, "hashMap :: ${params.keys}")
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call: Call<ResponseBody> = apiInterface.syncContact(params)

        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(
                fullResponse: String,
                status: Boolean,
                message: String
            ) {
                AppUtils.hideProgressDialog()
                try {
                    run {
                        if (status) {
                            if (contacts != null) {
                                Logger.d(TAG, "ContactSync API" + contacts.size)
                                val userId: Int = PreferenceManager.getIntPreference(
                                    this@AddFriendActivity,
                                    "userID"
                                )
                                val repository = LocalStoragePhoneContact(this@AddFriendActivity)
                                repository.updateSyncedContact(
                                    this@AddFriendActivity,
                                    userId,
                                    contacts
                                )
                            }
                        } else {
                            showToast(message)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onResponseError(message: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onException(exception: String) {
                super.onException(exception)
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }
        })
    }


}
