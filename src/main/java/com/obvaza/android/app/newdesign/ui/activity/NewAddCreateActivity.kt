/*
 * Shows a fixed menu of six create options and routes each tap to the matching screen, a bottom
 * sheet, or a started-for-result activity. Results from the album, category and channel flows turn
 * into a launch of the user's own profile, carrying a code for the section that was added to,
 * after which this menu closes. The screen also listens on the default EventBus for string events
 * and closes on the profile-setting event. Setup order matters: initUIView gives the RecyclerView
 * its layout manager before initObject attaches the adapter, and EventBus registration in onCreate
 * is paired with unregistration in onDestroy.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.newdesign.model.CreateBean
import com.obvaza.android.app.newdesign.ui.adapter.CreateItemAdapter
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.newdesign.ui.fragment.DayCalendarViewFragment
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.activity.AddAlbumActivity
import com.obvaza.android.app.ui.activity.AddCategoryActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.SeasonCategoryActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewAddCreateActivity : ParentActivity() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Filled once in initObject; the click callback looks up the tapped item by adapter position
     * in this list.
     */
    private var createBeans: ArrayList<CreateBean>? = null
    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView

    /**
     * Kept as a field so onActivityResult can pass results back to the sheet after it starts its
     * own media picking.
     */
    private var bottomSheetFragment: BottomSheetChooseMediaOptionFragment? = null
    var viewCalEventFragment: DayCalendarViewFragment? = null
    /**
     * Holds the date string read from DayCalendarViewFragment's shared sendSelectedDate when the
     * event option is tapped, passed on as "showStarEndDate".
     */
    var selectedshow: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_add_create)
        // Registered before any view work so onEvent can receive posts for the whole life of the
        // screen.
        EventBus.getDefault().register(this)
        initUIView();
        // Must follow initUIView, because it sets the adapter on the RecyclerView found there.
        initObject();
        registerForClickEvent();
        setUIData();
    }

    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById<TextView>(R.id.txHeader)
        backBtn = findViewById<ImageView>(R.id.backBtn)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this);
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(this))
    }

    override fun initObject() {
        super.initObject()

        createBeans = ArrayList<CreateBean>()

        val createBean1 = CreateBean();
        createBean1.icon = R.drawable.nw_tab_portal;
        createBean1.name = getString(R.string.portal);

        val createBean2 = CreateBean();
        createBean2.icon = R.drawable.nw_ic_gallery;
        createBean2.name = getString(R.string.gallery_post);

        val createBean3 = CreateBean();
        createBean3.icon = R.drawable.nw_ic_album;
        createBean3.name = getString(R.string.album);


        val createBean4 = CreateBean();
        createBean4.icon = R.drawable.nw_tab_shop;
        createBean4.name = getString(R.string.tab_shop);

        val createBean5 = CreateBean();
        createBean5.icon = R.drawable.nw_ic_calender;
        createBean5.name = getString(R.string.label_event);


        val createBean6 = CreateBean();
        createBean6.icon = R.drawable.nw_tab_channel;
        createBean6.name = getString(R.string.label_channel);

        // The order of these adds is the order on screen, so position 0 is the portal and position
        // 5 is the channel.
        createBeans?.add(createBean1);
        createBeans?.add(createBean2);
        createBeans?.add(createBean3);
        createBeans?.add(createBean4);
        createBeans?.add(createBean5);
        createBeans?.add(createBean6);


        val createItemAdapter = CreateItemAdapter(this,createBeans!!)
        recyclerView.adapter = createItemAdapter

        // clickCallback is a property initialised when the activity is constructed, so it is
        // already set by the time onCreate reaches this line.
        createItemAdapter.setCallBack(clickCallback)

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()

        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The back button reports RESULT_OK with an empty intent rather than a cancel.
                val returnIntent = Intent()
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }

        })
    }

    override fun setUIData() {
        super.setUIData()
        txHeader.setText(getString(R.string.create))
        backBtn.setImageResource(R.drawable.nw_ic_cancel);
        backBtn.setPadding(5,5,5,5)

    }

    var clickCallback: CreateItemAdapter.ClickCallback = object : CreateItemAdapter.ClickCallback {
        // Dispatch compares the tapped item's label with each string resource, ignoring case,
        // instead of using the position. For example, tapping position 3 gives the tab_shop label
        // and opens AddCategoryActivity in "add" mode. If two labels were ever equal, the first
        // matching branch would win.
        override fun setClick(position: Int) {
            val createName = createBeans!![position].name

            if (createName.equals(getString(R.string.portal), true)) {
                val intent = Intent(this@NewAddCreateActivity, CreatePortalActivity::class.java)
                startActivity(intent)
            } else if (createName.equals(getString(R.string.gallery_post), true)) {
                // The sheet receives the "Gallery Callback" label and this activity, and is stored
                // so it can receive results later.
                bottomSheetFragment = BottomSheetChooseMediaOptionFragment(
                    "Gallery Callback",
                    this@NewAddCreateActivity
                )

                bottomSheetFragment?.show(
                    supportFragmentManager,
                    bottomSheetFragment?.getTag()
                )

            }else if (createName.equals(getString(R.string.album), true)) {
                val intent = Intent(
                    this@NewAddCreateActivity,
                    AddAlbumActivity::class.java
                )
                intent.putExtra("AlbumMode", "add")
                // This request code is checked again in onActivityResult to read AlbumMode and Sub
                // Mode from the result.
                startActivityForResult(intent, Constant.REQUEST_ADD_ALBUM)
            } else if (createName.equals(getString(R.string.tab_shop), true)) {
                val intent = Intent(this@NewAddCreateActivity, AddCategoryActivity::class.java)
                intent.putExtra("CategoryMode", "add")
                startActivityForResult(intent, Constant.REQUEST_ADD_CATEGORY)
            } else if (createName.equals(getString(R.string.label_event), true)) {
                viewCalEventFragment = DayCalendarViewFragment()
                // The date comes from the shared sendSelectedDate value on
                // DayCalendarViewFragment, not from the instance created on the line above.
                selectedshow = DayCalendarViewFragment.sendSelectedDate
                val intent = Intent(
                    this@NewAddCreateActivity,
                    NewCreateCalEventActivity::class.java
                )
                intent.putExtra("showStarEndDate", selectedshow)
                startActivityForResult(intent, Constant.REQUEST_ADD_EVENT)


            } else if (createName.equals(getString(R.string.label_channel), true)) {
                val intent = Intent(
                    this@NewAddCreateActivity,
                    SeasonCategoryActivity::class.java
                )
                // 115 is matched again in onActivityResult, where it maps to Add From 3.
                startActivityForResult(intent, 115)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

            // Passed to the sheet for every request code and result, before any check, whenever a
            // sheet has been opened.
            bottomSheetFragment?.onActivityResult(requestCode, resultCode, data)


        // Results that are not OK, and OK results for the event request, leave this screen open
        // and launch nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (
                requestCode == Constant.REQUEST_ADD_ALBUM || requestCode == Constant.REQUEST_ADD_CATEGORY || requestCode == 115
            ) {
                // Tells the profile screen which section the new item was added to
                var addFrom = 0
                var albumMode = 0
                var subMode = 0

                // Request codes map to Add From values: album gives 1, category gives 2 and 115
                // gives 3. Only the album flow reads AlbumMode and Sub Mode from the data, each
                // defaulting to 0, and data!! throws if that result comes back without an intent.
                if (requestCode == Constant.REQUEST_ADD_ALBUM) {
                    addFrom = 1

                    albumMode = data!!.getIntExtra("AlbumMode", 0)
                    subMode = data!!.getIntExtra("Sub Mode", 0)
                } else if (requestCode == Constant.REQUEST_ADD_CATEGORY) {
                    addFrom = 2
                } else if (requestCode == 115) {
                    addFrom = 3
                }

                val userIDStr =
                    PreferenceManager.getIntPreference(
                        this@NewAddCreateActivity, "userID"
                    ).toString() + ""
                // Opens the user's own profile, since isFriendProfile is false. For example, an OK
                // category result sends Add From 2 with AlbumMode 0 and Sub Mode 0.
                val intent = Intent(this@NewAddCreateActivity, UserProfileActivity::class.java)
                intent.putExtra("isFriendProfile", false)
                intent.putExtra("UserID", userIDStr)
                intent.putExtra("Add From", addFrom)
                intent.putExtra("AlbumMode", albumMode)
                intent.putExtra("Sub Mode", subMode)
                startActivity(intent)

                // Finishing after the launch means back from the profile does not return to this
                // menu.
                finish()

            }
        }
    }


    /**
     * Receives every String posted on the default bus. Non-empty strings are logged, and only a
     * case-insensitive match with PROFILE_SETTING closes the screen.
     */
    @Subscribe
    fun onEvent(strData: String) {
        if (AppUtils.isStrNotNull(strData)) {

            Logger.d("authenticate", "true")


            if (strData.equals(
                    Events.PROFILE_SETTING.toString() ,
                    true)) {

                finish()
            }


        }
    }




    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the bus stops delivering to this finished
        // activity.
        EventBus.getDefault().unregister(this)

    }
}
