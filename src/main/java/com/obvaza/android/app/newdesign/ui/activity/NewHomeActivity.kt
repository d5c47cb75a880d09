package com.obvaza.android.app.newdesign.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.TabNavigation
import com.obvaza.android.app.newdesign.ui.adapter.TabViewAdapter
import com.obvaza.android.app.newdesign.ui.fragment.NewCalendarTabFragment
import com.obvaza.android.app.newdesign.ui.fragment.NewHomeFragment
import com.obvaza.android.app.newdesign.ui.fragment.NewShopCategoryFragment
import com.obvaza.android.app.ui.activity.HistoryActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.UserCallHistoryActivity
import com.obvaza.android.app.ui.fragment.NewChatFragment
import com.obvaza.android.app.ui.fragment.NewFriendGroupFragment
import com.obvaza.android.app.ui.fragment.NotificationsFragment
import com.obvaza.android.app.ui.fragment.UserCallsFragment
import com.obvaza.android.app.ui.fragment.UserPortalListFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager

/**
 * Home screen after log-in with the bottom tabs Home, the dynamic tab (Chat unless the user picked
 * Portal, Shop, Calendar or Calls in ReorderingTabActivity), Create, Notifications and Contacts.
 * "fromView" picks where it opens: 4 notifications, 6 contacts, 3 / 37 chat, 20 calendar, 91 calls
 * (the dynamic tab when it is that one, else its own screen), 10 own albums, 92 portal history;
 * 0, 1 (log-in), 5 (portal ended) and the rest open Home.
 */
class NewHomeActivity : ParentActivity() {

    companion object {
        /** Unread-chat badge on the chat tab; null while the dynamic tab is not Chat. */
        var txtChatMsgs: TextView? = null
        private const val TAB_HOME = 0
        private const val TAB_DYNAMIC = 1
        private const val TAB_CREATE = 2
        private const val TAB_NOTIFICATION = 3
        private const val TAB_CONTACTS = 4
    }

    private lateinit var recyclerTabs: RecyclerView
    private lateinit var badge: TextView
    private val tabs = ArrayList<TabNavigation>()
    private lateinit var tabAdapter: TabViewAdapter
    private var dynamicTabJson: String = ""
    private var currentTab = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_home)
        initUIView()
        setTabs()
        openFromView(intent.getIntExtra("fromView", 0))
        LocalBroadcastManager.getInstance(this).registerReceiver(chatCountReceiver, IntentFilter(Constant.PUSH_INCREASE_COUNT))
    }

    /** A chat message that arrived (push or XMPP) raised the unread count. */
    private val chatCountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = updateChatBadge()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.hasExtra("fromView")) openFromView(intent.getIntExtra("fromView", 0))
    }

    override fun initUIView() {
        recyclerTabs = findViewById(R.id.recyclerTabs)
        badge = findViewById(R.id.txtChatMsgs)
        recyclerTabs.layoutManager = GridLayoutManager(this, 5)
    }

    private fun tab(id: Int, icon: Int, selectedIcon: Int, name: String, classname: String) = TabNavigation().apply {
        this.id = id
        this.icon = icon
        this.selectedIcon = selectedIcon
        this.name = name
        this.classname = classname
    }

    /**
     * Builds the five tabs; the dynamic one is read from the "LastDynamicTab" preference that
     * ReorderingTabActivity saves, with Chat as the default.
     */
    private fun setTabs() {
        dynamicTabJson = PreferenceManager.getStringPreference(this, "LastDynamicTab")
        val dynamic = if (AppUtils.isStrNotNull(dynamicTabJson)) Gson().fromJson(dynamicTabJson, TabNavigation::class.java).also { ReorderingTabActivity.refreshTab(this, it) }
        else tab(1, R.drawable.nw_tab_chat, R.drawable.nw_tab_chat_selected, getString(R.string.tab_chat), NewChatFragment::class.java.simpleName)
        tabs.clear()
        tabs.add(tab(0, R.drawable.nw_tab_home, R.drawable.nw_tab_home_selected, getString(R.string.home), NewHomeFragment::class.java.simpleName))
        tabs.add(dynamic)
        tabs.add(tab(2, R.drawable.nw_tab_create, R.drawable.nw_tab_create, getString(R.string.create), NewAddCreateActivity::class.java.simpleName))
        tabs.add(tab(3, R.drawable.nw_tab_notification, R.drawable.nw_tab_notification_selected, getString(R.string.notifications), NotificationsFragment::class.java.simpleName))
        tabs.add(tab(4, R.drawable.nw_tab_contacts, R.drawable.nw_tab_contacts_selected, getString(R.string.contacts), NewFriendGroupFragment::class.java.simpleName))
        tabAdapter = TabViewAdapter(this, tabs)
        tabAdapter.setCallBack(object : TabViewAdapter.ClickTabCallback {
            override fun onTabClick(position: Int, lastSelectedPos: Int) {
                selectTab(position, null)
            }
        })
        recyclerTabs.adapter = tabAdapter
        val isChat = dynamic.classname == NewChatFragment::class.java.simpleName
        txtChatMsgs = if (isChat) badge else null
        updateChatBadge()
    }

    private fun updateChatBadge() {
        val count = AppUtils.getChatMsgsCount(this)
        badge.visibility = if (txtChatMsgs === badge && count > 0) View.VISIBLE else View.GONE
        badge.text = count.toString()
        badge.backgroundTintList = ContextCompat.getColorStateList(this, R.color.color_tab_icon_bg)
        badge.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
    }

    private fun dynamicIs(fragment: Class<*>) = tabs[TAB_DYNAMIC].classname == fragment.simpleName

    private fun openFromView(fromView: Int) {
        val myUserId = "" + PreferenceManager.getIntPreference(this, "userID")
        when (fromView) {
            4 -> selectTab(TAB_NOTIFICATION, Bundle().apply { putInt("from", fromView) })
            6 -> selectTab(TAB_CONTACTS, null)
            3, 37 -> openDynamic(NewChatFragment::class.java, Intent(this, NewChatListActivity::class.java))
            20 -> openDynamic(NewCalendarTabFragment::class.java, Intent(this, CustomCalViewActivity::class.java).putExtra("Add From", 0))
            91 -> openDynamic(UserCallsFragment::class.java, Intent(this, UserCallHistoryActivity::class.java))
            10 -> {
                selectTab(TAB_HOME, null)
                startActivity(Intent(this, UserProfileActivity::class.java).putExtra("UserID", myUserId).putExtra("Add From", 1))
            }
            92 -> {
                selectTab(TAB_HOME, null)
                startActivity(Intent(this, HistoryActivity::class.java).putExtra("from", "activity").putExtra("From View", "endPortalBroadCast"))
            }
            else -> selectTab(TAB_HOME, null)
        }
    }

    private fun openDynamic(fragment: Class<*>, screen: Intent) {
        if (dynamicIs(fragment)) {
            selectTab(TAB_DYNAMIC, null)
        } else {
            selectTab(TAB_HOME, null)
            startActivity(screen)
        }
    }

    private fun dynamicFragment(): Fragment {
        val myUserId = "" + PreferenceManager.getIntPreference(this, "userID")
        return when (tabs[TAB_DYNAMIC].classname) {
            UserPortalListFragment::class.java.simpleName -> UserPortalListFragment(true, "")
            NewShopCategoryFragment::class.java.simpleName -> NewShopCategoryFragment(myUserId, 2, true)
            NewCalendarTabFragment::class.java.simpleName -> NewCalendarTabFragment()
            UserCallsFragment::class.java.simpleName -> UserCallsFragment(true)
            else -> NewChatFragment()
        }
    }

    /**
     * Shows the fragment of a tab; the Create tab opens NewAddCreateActivity over the current tab.
     */
    private fun selectTab(position: Int, args: Bundle?) {
        if (position == TAB_CREATE) {
            startActivity(Intent(this, NewAddCreateActivity::class.java))
            overridePendingTransitionEnter()
        } else if (position != currentTab || args != null) {
            val fragment = when (position) {
                TAB_HOME -> NewHomeFragment()
                TAB_DYNAMIC -> dynamicFragment()
                TAB_NOTIFICATION -> NotificationsFragment()
                else -> NewFriendGroupFragment()
            }
            if (args != null) fragment.arguments = args
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, tabs[position].classname).commit()
            currentTab = position
        }
        for (i in tabs.indices) tabs[i].selected = i == currentTab
        tabAdapter.notifyDataSetChanged()
    }

    /**
     * Picks up a dynamic tab changed in ReorderingTabActivity.
     */
    override fun onResume() {
        super.onResume()
        if (PreferenceManager.getStringPreference(this, "LastDynamicTab") != dynamicTabJson) {
            val wasDynamic = currentTab == TAB_DYNAMIC
            setTabs()
            if (wasDynamic) {
                currentTab = -1
                selectTab(TAB_DYNAMIC, null)
            } else {
                for (i in tabs.indices) tabs[i].selected = i == currentTab
            }
        }
    }

    override fun onBackPressed() {
        val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (current is NewCalendarTabFragment && !current.onBack()) return
        if (currentTab != TAB_HOME) {
            selectTab(TAB_HOME, null)
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatCountReceiver)
        if (txtChatMsgs === badge) txtChatMsgs = null
        super.onDestroy()
    }
}
