/*
 * Lets the user rearrange the app's tabs, with one tab in an upper list and the rest in a lower
 * list, each shown through its own ReOrderingTabAdapter. onCreate finds the views, and then
 * initObject fills the lower list and then the upper one from JSON kept in preferences. When
 * nothing is stored, it falls back to a fixed default set: chat on top, with portal, shop,
 * calendar and calls below. refreshTab rebuilds the icons and names of loaded tabs from their
 * class names. The upper adapter reports drags through clickCallback, which shows or hides the
 * save button, and saving writes the first upper tab and the whole lower list back as JSON.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvaza.android.app.R
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.newdesign.model.TabNavigation
import com.obvaza.android.app.newdesign.ui.adapter.ReOrderingTabAdapter
import com.obvaza.android.app.newdesign.ui.fragment.NewCalendarTabFragment
import com.obvaza.android.app.newdesign.ui.fragment.NewShopCategoryFragment
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.fragment.NewChatFragment
import com.obvaza.android.app.ui.fragment.UserCallsFragment
import com.obvaza.android.app.ui.fragment.UserPortalListFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager

import org.greenrobot.eventbus.EventBus

/**
 * The activity itself is passed as the third constructor argument of both adapters.
 */
class ReorderingTabActivity : ParentActivity(), ReOrderingTabAdapter.Listener {

    companion object {
        private val TAG = ReorderingTabActivity::class.java.simpleName

        /** Sets a stored tab's icons and name again from its class name, as stored resource ids and texts go stale. */
        fun refreshTab(context: Context, tab: TabNavigation) {
            // Matching is on the fragment class's simple name, so a stored classname must equal it
            // exactly; a tab with any other classname is left unchanged.
            when (tab.classname) {
                NewChatFragment::class.java.simpleName -> { tab.icon = R.drawable.nw_tab_chat; tab.selectedIcon = R.drawable.nw_tab_chat_selected; tab.name = context.getString(R.string.tab_chat) }
                UserPortalListFragment::class.java.simpleName -> { tab.icon = R.drawable.nw_tab_portal; tab.selectedIcon = R.drawable.nw_tab_portal_selected; tab.name = context.getString(R.string.portal) }
                NewShopCategoryFragment::class.java.simpleName -> { tab.icon = R.drawable.nw_tab_shop; tab.selectedIcon = R.drawable.nw_tab_shop_selected; tab.name = context.getString(R.string.tab_shop) }
                NewCalendarTabFragment::class.java.simpleName -> { tab.icon = R.drawable.nw_ic_calender; tab.selectedIcon = R.drawable.nw_ic_calender_selected; tab.name = context.getString(R.string.tab_calendar) }
                UserCallsFragment::class.java.simpleName -> { tab.icon = R.drawable.nw_tab_call; tab.selectedIcon = R.drawable.nw_tab_call_selected; tab.name = context.getString(R.string.tab_calls) }
            }
        }
    }

    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView
    private lateinit var txtBtn: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerPendingList: RecyclerView
    /**
     * Upper list; only its first element is saved, under "LastDynamicTab". The same instance is
     * handed to the upper adapter, so saving serialises whatever this list holds at the moment of
     * the click.
     */
    private lateinit var customListTarget: ArrayList<TabNavigation>
    /**
     * Lower list, saved whole under "Source Dynamic Array". It is also the very instance given to
     * the lower adapter.
     */
    private lateinit var customListSource: ArrayList<TabNavigation>
    private lateinit var reOrderingAdapter: ReOrderingTabAdapter
    /**
     * Holds the last isDrag value reported by setDrag and alone decides whether the save button is
     * shown.
     */
    private var isEdited = false

    /**
     * Registered only on the upper adapter (see mainList). The activity fields share the parameter
     * names, so inside setDrag the names refer to the lists the adapter passes in. Both are logged
     * as JSON at error level.
     */
    var clickCallback: ReOrderingTabAdapter.ClickCallback = object : ReOrderingTabAdapter.ClickCallback {
        override fun setDrag(customListTarget: ArrayList<TabNavigation>, customListSource: ArrayList<TabNavigation>, isDrag: Boolean) {
            isEdited = isDrag
            setBtnVisibility()
            val gson = Gson()
            Logger.e(TAG, "last Tab :: " + gson.toJson(customListTarget!!.get(0)).toString())
            Logger.e(TAG, "remaingArray Tab :: " + gson.toJson(customListSource).toString())
        }
    }

    /**
     * The two lists must exist before initObject adds to them, and the views must be found before
     * adapters are attached. setUIData runs last, so the save button starts hidden.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_reordering_tab_activity)
        customListTarget = ArrayList()
        customListSource = ArrayList()
        initUIView()
        initObject()
        registerForClickEvent()
        setUIData()
    }

    /**
     * otherList and mainList fill separate lists and views, so neither depends on the other's
     * result.
     */
    override fun initObject() {
        super.initObject()
        otherList()
        mainList()
    }

    /**
     * A stored "LastDynamicTab" JSON string becomes the single upper tab after refreshTab fixes
     * its icons and name. Without one, a default chat tab with id 1 is used. Either way this adds
     * exactly one tab to the upper list.
     */
    private fun mainList() {

        val lastDynamicTab = PreferenceManager.getStringPreference(this@ReorderingTabActivity, "LastDynamicTab")
        val mainList = ArrayList<TabNavigation>()
        if (AppUtils.isStrNotNull(lastDynamicTab)) {
            val mainChatObj = Gson().fromJson<TabNavigation>(lastDynamicTab, TabNavigation::class.java)
            refreshTab(this, mainChatObj)
            mainList.add(mainChatObj)
        } else {
            val mainChatObj = TabNavigation().apply {
                this.icon = R.drawable.nw_tab_chat
                this.id = 1
                this.selectedIcon = R.drawable.nw_tab_chat_selected
                this.name = getString(R.string.tab_chat)
                this.classname = NewChatFragment::class.java.simpleName
                this.isEditable = true
            }
            mainList.add(mainChatObj)
        }
        customListTarget.addAll(mainList)
        // The adapter is kept in a field so that the callback can be set on it in the next steps.
        reOrderingAdapter = ReOrderingTabAdapter(this@ReorderingTabActivity, customListTarget, this@ReorderingTabActivity)
        recyclerView.adapter = reOrderingAdapter
        reOrderingAdapter.setCallBack(clickCallback)
    }

    /**
     * A stored "Source Dynamic Array" JSON list is used as saved, in its order. Otherwise four
     * default tabs are built: portal (id 1), shop (2), calendar (3) and calls (4).
     */
    private fun otherList() {
        val pendingList = ArrayList<TabNavigation>()
        val lastDynamicTab = PreferenceManager.getStringPreference(this@ReorderingTabActivity, "Source Dynamic Array")

        if (AppUtils.isStrNotNull(lastDynamicTab)) {
            val gson = Gson()
            // A TypeToken is needed because a plain class literal loses the element type, and Gson
            // would then not build TabNavigation elements.
            val itemType = object : TypeToken<ArrayList<TabNavigation>>() {}.type
            val mainChatObj = gson.fromJson<ArrayList<TabNavigation>>(lastDynamicTab, itemType)
            pendingList.addAll(mainChatObj)
            pendingList.forEach { refreshTab(this, it) }
        } else {

            val pendingToDoObj = TabNavigation().apply {
                this.icon = R.drawable.nw_tab_portal
                this.selectedIcon = R.drawable.nw_tab_portal_selected
                this.id = 1
                this.name = getString(R.string.portal)
                this.classname = UserPortalListFragment::class.java.simpleName
                this.isEditable = true
            }

            val shopObj = TabNavigation().apply {
                this.icon = R.drawable.nw_tab_shop
                this.selectedIcon = R.drawable.nw_tab_shop_selected
                this.id = 2
                this.name = getString(R.string.tab_shop)
                this.classname = NewShopCategoryFragment::class.java.simpleName
                this.isEditable = true
            }

            val calendarObj = TabNavigation().apply {
                this.icon = R.drawable.nw_ic_calender
                this.selectedIcon = R.drawable.nw_ic_calender_selected
                this.id = 3
                this.name = getString(R.string.tab_calendar)
                this.classname = NewCalendarTabFragment::class.java.simpleName
                this.isEditable = true
            }

            val callsObj = TabNavigation().apply {
                this.icon = R.drawable.nw_tab_call
                this.selectedIcon = R.drawable.nw_tab_call_selected
                this.id = 4
                this.name = getString(R.string.tab_calls)
                this.classname = UserCallsFragment::class.java.simpleName
                this.isEditable = true
            }


            pendingList.add(pendingToDoObj)
            pendingList.add(shopObj)
            pendingList.add(calendarObj)
            pendingList.add(callsObj)

        }

        customListSource.addAll(pendingList)
        // This adapter is not kept in a field and gets no ClickCallback here.
        val adapter = ReOrderingTabAdapter(this@ReorderingTabActivity, customListSource, this@ReorderingTabActivity)
        recyclerPendingList.adapter = adapter
    }

    /**
     * Each list gets its own vertical LinearLayoutManager. Only the lower list gets the divider
     * decoration.
     */
    override fun initUIView() {

        super.initUIView()
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        txtBtn = findViewById(R.id.txtBtn)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerPendingList = findViewById(R.id.recyclerPendingList)
        recyclerView.layoutManager = LinearLayoutManager(this@ReorderingTabActivity)
        recyclerPendingList.layoutManager = LinearLayoutManager(this@ReorderingTabActivity)
        recyclerPendingList.addItemDecoration(SimpleDividerItemDecoration(this@ReorderingTabActivity))

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()

        // Leaves without saving, but still posts the DASHBOARD_SETTING_CHANGE name as a string
        // event so that listeners can refresh.
        backBtn.setOnClickListener {
            EventBus.getDefault().post(Events.DASHBOARD_SETTING_CHANGE.toString())
            finish()
        }

        // Writes under the same keys that mainList and otherList read, so the next opening of this
        // screen restores this order. The "Reorder" flag is set to true on each save. The button
        // stays visible afterwards because isEdited is not reset.
        txtBtn.setOnClickListener {
            val gson = Gson()
            PreferenceManager.setStringPreference(this@ReorderingTabActivity, "LastDynamicTab", gson.toJson(customListTarget.get(0)).toString())
            PreferenceManager.setStringPreference(this@ReorderingTabActivity, "Source Dynamic Array", gson.toJson(customListSource).toString())
            PreferenceManager.setBooleanPreference(this@ReorderingTabActivity, "Reorder", true)
            showToast(getString(R.string.reOrdering_successfully))
        }

    }

    /**
     * The save button is hidden until a drag reports isDrag as true.
     */
    override fun setUIData() {
        super.setUIData()
        txHeader.text = getString(R.string.title_ordering_tab)
        txtBtn.text = getString(R.string.save)
        txtBtn.visibility = View.GONE

    }

    /**
     * Called from setDrag, so the button follows the latest drag report, not whether the lists
     * differ from what was saved.
     */
    private fun setBtnVisibility() {
        if (isEdited) {
            txtBtn.visibility = View.VISIBLE
        } else {
            txtBtn.visibility = View.GONE
        }
    }

}
