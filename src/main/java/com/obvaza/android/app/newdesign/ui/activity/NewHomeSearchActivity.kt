/*
 * Hosts a search screen with a horizontal row of category tabs above a fragment container, and
 * keeps the current query and the audience filter (1, 2 or 3) that each result fragment is built
 * with. Tapping a tab, pressing the keyboard search action or clearing the field all pass through
 * redirectedToSelectedTab, which swaps in a new fragment built from searchName and selectedOption.
 * The filter is read from and written to the "filterOption" preference, so the hint and later
 * searches follow it. Choosing a filter in the popup also saves it to the server, and the current
 * tab is reloaded only after the server reports success.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.app.ActionBar
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.SearchBean
import com.obvaza.android.app.newdesign.ui.adapter.HomeSearchItemAdapter
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.newdesign.ui.fragment.NewAllTagSearchFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchAlbumModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchCalendarModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchCallsModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchChannelsModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchChatModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchGalleryModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchShopModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchTagsModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchUserModuleFragment
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call

class NewHomeSearchActivity : ParentActivity() {

    private var backBtn: ImageView? = null
    private var cancelBtn: ImageView? = null
    private var searchFilter: TextView? = null
    private var searchLay: LinearLayout? = null
    private lateinit var etSearch: EditText
    /**
     * Query handed to each result fragment; it changes only when the search action fires or the
     * field is cleared, so typing alone does not rerun a search.
     */
    private var searchName = ""
    private lateinit var searchList: RecyclerView
    private var recycler_popup: RecyclerView? = null
    private var searchBeans: ArrayList<SearchBean>? = null
    private var selectedTab: String? = null
    /**
     * Passed unchanged to CustomPopupDialog each time the filter popup opens.
     */
    var typePopup = 1
    var listPopupItems: List<String>? = null
    private var dropdownAdapter: PopUpWindowAdapter? = null

    /**
     * Falls back to 1 when the stored preference is empty; it otherwise mirrors the stored value.
     */
    private var selectedOption = 1
    private var option = ""

    /**
     * The call order matters: views must be found before initObject fills the lateinit searchList,
     * and etSearch must exist before listeners and the hint are set.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_home_search)
        initUIView()
        initObject()
        getIntentData()
        registerForClickEvent()
        setHint()

    }

    /**
     * Maps the stored filter to a hint, ignoring case. For example, "2" gives "Search - " plus the
     * friends label. Any other value, including an empty one, shows the everyone label.
     */
    private fun setHint() {
        var filterHint = ""
        if (PreferenceManager.getStringPreference(this, "filterOption").equals("1", true)) {
            filterHint = getString(R.string.filter_everyone)
        } else if (PreferenceManager.getStringPreference(this, "filterOption").equals("2", true)) {
            filterHint = getString(R.string.filter_friends)
        } else if (PreferenceManager.getStringPreference(this, "filterOption").equals("3", true)) {
            filterHint = getString(R.string.filter_friends_of_friend)
        } else {
            filterHint = getString(R.string.filter_everyone)
        }
        etSearch.hint =
            "Search - " + filterHint


    }

    override fun initUIView() {
        super.initUIView()
        backBtn = findViewById(R.id.backBtn)
        etSearch = findViewById(R.id.etSearch)
        etSearch.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        cancelBtn = findViewById(R.id.cancelBtn)
        searchLay = findViewById(R.id.searchLay)
        // Converts the dimension to whole pixels and uses it as the gap between the horizontal tab
        // items.
        val space = Math.round(resources.getDimension(R.dimen._4sdp))
        searchList = findViewById<View>(R.id.searchList) as RecyclerView
        searchList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        searchList.addItemDecoration(EqualSpacingItemDecoration(space, 0))
        searchFilter = findViewById(R.id.txtFilter)
    }

    override fun initObject() {
        super.initObject()
        setSearchListArray()
    }

    /**
     * Always opens the all-tags tab with the current (initially empty) query and does not read the
     * launch intent.
     */
    fun getIntentData() {

        selectedTab = getString(R.string.all_tag)
        redirectedToSelectedTab(selectedTab)

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
        cancelBtn!!.setOnClickListener(this)
        searchFilter!!.setOnClickListener(this)
        // Returning true consumes the search action once the query is captured and the tab
        // reloaded; any other action returns false so the system handles it.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyBoard(this@NewHomeSearchActivity)
                searchName = etSearch.text.toString()
                redirectedToSelectedTab(selectedTab)
                return@setOnEditorActionListener true
            }
            false
        }

        // Only toggles the clear button; the query in searchName is left alone until the search
        // action or the clear button fires.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (s.isNotEmpty()) {
                    cancelBtn!!.visibility = View.VISIBLE
                } else {
                    cancelBtn!!.visibility = View.GONE
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

    }

    /**
     * The order of these beans sets the positions the adapter reports to searchCallback, so
     * reordering them changes which tab a click opens. Only the first bean is marked isPrivate.
     */
    private fun setSearchListArray() {
        searchBeans = ArrayList()
        val originBean = SearchBean()
        originBean.name = getString(R.string.all_tag)
        originBean.isPrivate = true

        val secondBean = SearchBean()
        secondBean.name = getString(R.string.users)

        val threeBean = SearchBean()
        threeBean.name = getString(R.string.tab_chat)

        val fiveBean = SearchBean()
        fiveBean.name = getString(R.string.album)

        val sixBean = SearchBean()
        sixBean.name = getString(R.string.gallery)

        val seventhBean = SearchBean()
        seventhBean.name = getString(R.string.calendar)

        val eightBean = SearchBean()
        eightBean.name = getString(R.string.shop)

        val ninthBean = SearchBean()
        ninthBean.name = getString(R.string.channels)

        val tenBean = SearchBean()
        tenBean.name = getString(R.string.tags)

        searchBeans!!.add(originBean)
        searchBeans!!.add(secondBean)
        searchBeans!!.add(threeBean)
        searchBeans!!.add(fiveBean)
        searchBeans!!.add(sixBean)
        searchBeans!!.add(seventhBean)
        searchBeans!!.add(eightBean)
        searchBeans!!.add(ninthBean)
        searchBeans!!.add(tenBean)

        val adapter = HomeSearchItemAdapter(this, searchBeans!!)
        searchList.adapter = adapter
        adapter.setCallback(searchCallback)
    }

    /**
     * Looks up the tapped bean by position and stores its display name as selectedTab, which
     * redirectedToSelectedTab then matches against the same string resources.
     */
    var searchCallback: HomeSearchItemAdapter.SearchCallback = object : HomeSearchItemAdapter.SearchCallback {
        override fun onClick(position: Int) {
            hideSoftKeyBoard(this@NewHomeSearchActivity)
            selectedTab = searchBeans!![position].name
            redirectedToSelectedTab(selectedTab)
        }
    }

    /**
     * Rereads the stored filter on every call, so a change made elsewhere is picked up. For
     * example, a stored "3" gives selectedOption 3 and a fragment such as
     * SearchUserModuleFragment(searchName, 3). Names are compared with localized strings, ignoring
     * case, and a name with no match leaves the current fragment in place.
     */
    private fun redirectedToSelectedTab(name: String?) {

        option = PreferenceManager.getStringPreference(this, "filterOption")
        // When the preference is empty, selectedOption keeps its earlier value.
        if (AppUtils.isStrNotNull(option)) {
            selectedOption = option.toInt()
        }

        if (name.equals(getString(R.string.all_tag), true)) {
            callFragment(NewAllTagSearchFragment(searchName, selectedOption))
        } else if (name.equals(getString(R.string.users), true)) {
            callFragment(SearchUserModuleFragment(searchName, selectedOption))
        } else if (name.equals(getString(R.string.tab_chat), true)) {
            callFragment(SearchChatModuleFragment(searchName, selectedOption))
        } else if (name.equals(getString(R.string.tab_calls), true)) {
            callFragment(SearchCallsModuleFragment(searchName, selectedOption))
        } else if (name.equals(getString(R.string.album), true)) {
            callFragment(SearchAlbumModuleFragment(searchName, selectedOption))
        } else if (name.equals(getString(R.string.gallery), true)) {
            callFragment(SearchGalleryModuleFragment(searchName, selectedOption))
        } else if (name.equals(getString(R.string.calendar), true)) {
            callFragment(SearchCalendarModuleFragment(searchName, selectedOption))
        } else if (name.equals(getString(R.string.shop), true)) {
            callFragment(SearchShopModuleFragment(searchName, selectedOption))
        } else if (name.equals(getString(R.string.channels), true)) {
            callFragment(SearchChannelsModuleFragment(searchName, selectedOption))
        } else if (name.equals(getString(R.string.tags), true)) {
            callFragment(SearchTagsModuleFragment(searchName, selectedOption))
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.backBtn -> finish()
            // Clearing both the text and searchName before reloading makes the current tab show
            // results for an empty query.
            R.id.cancelBtn -> {
                cancelBtn!!.visibility = View.GONE
                etSearch.setText("")
                searchName = etSearch.text.toString()
                redirectedToSelectedTab(selectedTab)
            }
            R.id.txtFilter -> openPopupMenu()
        }
    }

    companion object {
        private val TAG = NewHomeSearchActivity::class.java.simpleName
    }

    /**
     * Each call replaces whatever sits in fragmentContainer without adding to the back stack, so
     * Back leaves the activity instead of stepping through earlier tabs.
     */
    private fun callFragment(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragmentContainer, fragment)
        ft.commit()
    }


    /**
     * The list order defines the mapping used below: position 0 means option 1 (everyone), 1 means
     * 2 (friends) and 2 means 3 (friends of friends).
     */
    private fun openPopupMenu() {
        val arr = ArrayList<String>()
        arr.add(getString(R.string.filter_everyone))
        arr.add(getString(R.string.filter_friends))
        arr.add(getString(R.string.filter_friends_of_friend))
        val menu = CustomPopupDialog(this, arr, typePopup)
        menu.height = ActionBar.LayoutParams.WRAP_CONTENT
        menu.width = ActionBar.LayoutParams.WRAP_CONTENT
        menu.isOutsideTouchable = true
        menu.isFocusable = true
        menu.showAsDropDown(searchFilter)
        // The listener is attached after showAsDropDown but before any item can be tapped.
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(position: Int, category: String) {
                // For example, tapping the second entry gives position 1. That sets selectedOption
                // to 2, starts the server save with 2 and stores "2" locally.
                if (position == 0) {
                    selectedOption = 1
                    selectFilterOption(1)
                    PreferenceManager.setStringPreference(
                        this@NewHomeSearchActivity,
                        "filterOption",
                        "1"
                    )
                } else if (position == 1) {
                    selectedOption = 2
                    selectFilterOption(2)
                    PreferenceManager.setStringPreference(
                        this@NewHomeSearchActivity,
                        "filterOption",
                        "2"
                    )
                } else if (position == 2) {
                    selectedOption = 3
                    selectFilterOption(3)
                    PreferenceManager.setStringPreference(
                        this@NewHomeSearchActivity,
                        "filterOption",
                        "3"
                    )

                }

                // The hint updates right away from the stored value, before the server request
                // started above has answered.
                setHint()
                menu.dismiss()
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Volume-down clears the search field
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            etSearch.setText("")
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stores the option locally first, then sends it to the server with the access token. The
     * preference stays written whatever the request returns.
     */
    private fun selectFilterOption(position: Int) {
        val params = LinkedHashMap<String, String>()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        params["filterOption"] =  "" + position.toString()

        PreferenceManager.setStringPreference(this, "filterOption", "" + position.toString())

        // Only the filter entry is logged; the access token is filtered out of the map before it
        // is printed.
        Logger.d(TAG, "Select filter option  :: ${params.filterKeys { it != "AccessToken" }.entries.toTypedArray().contentToString()}")

        // The progress indicator shown here is hidden in every callback except isInternetFast,
        // which only shows a toast.
        AppUtils.showProgress(this)
        val call: Call<ResponseBody> = ApiClient.getClient()
            .create(APIInterface::class.java)
            .saveFilter(params)

        val mHelper =
            RetrofitHelper(this)
        mHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                try {

                    if (status) {
                        // Reloads the current tab so that a fresh fragment is built with the new
                        // option once the server has accepted it.
                        redirectedToSelectedTab(selectedTab)
                    }
                    AppUtils.hideProgressDialog()
                } catch (exp: Exception) {
                    // Hides the progress dialog here as well, so an exception thrown while
                    // reloading does not leave it on screen.
                    Logger.d(TAG, getString(R.string.justStackTraceNothingToWorryAbout) + exp.message)
                    AppUtils.hideProgressDialog()
                }
            }

            // Both the server-reported error and a transport failure show the same generic
            // message.
            override fun onResponseError(message: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            // A slow connection only shows a warning; the request keeps going, and the progress
            // dialog stays up until another callback ends it.
            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                   showToast(getString(R.string.internetIsSlow))
                }
            }

        })
    }
}
