/*
 * Hosts the calendar screen and swaps the fragment_Calcontainer area between a day calendar and a
 * filtered event list through the activity's fragment manager. onViewCreated binds views, then
 * setUIData opens the calendar page, then click listeners are attached. currentPage (0 calendar, 1
 * list) decides what back does. The create-event and settings icons start activities for results,
 * and onActivityResult forwards those results to whichever fragment sits in the container.
 * txtTitle and linEvents live in the companion, so every instance shares them and they point at
 * the most recently bound layout.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.NewCalendarSettingActivity
import com.obvaza.android.app.newdesign.ui.activity.NewCreateCalEventActivity
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.Constant

class NewCalendarTabFragment : BaseFragment() {
    var imgBack: ImageView? = null
    var imgCalendar: ImageView? = null
    var imgEventList: ImageView? = null
    var imgSetting: ImageView? = null

    var imgCreateEvent: ImageView? = null
    private var hostContext: Context? = null
    /**
     * Starts as a detached ImageView so the first activeSelectedColor call has something to tint
     * white.
     */
    private var imgLastSelected: ImageView? = null
    var selectedshow: String? = null
    /**
     * These two strings are the tags given to the replace transactions, one per page.
     */
    private val viewAllEvents = "ViewAllEvents"
    private val filterEvents = "FilterEvents"
    var filterGroupFragment: FilterEventGroupFragment? = null
    var datesEvent: List<String>? = null
    /**
     * Set by the toolbar icons and reset by back, so back always knows which page is showing.
     */
    var currentPage = 0
    var viewCalEventFragment: DayCalendarViewFragment? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_activity_calevents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initIUView(view)
        setUIData()
        registerForClickEvent()
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        imgBack = view.findViewById(R.id.imgBack)
        // linEvents and txtTitle are companion fields, so each bind overwrites them for every
        // instance.
        linEvents = view.findViewById(R.id.linEvents)
        imgCalendar = view.findViewById(R.id.imgCalendar)
        imgEventList = view.findViewById(R.id.imgEventList)
        imgCreateEvent = view.findViewById(R.id.imgCreateEvent)
        imgSetting = view.findViewById(R.id.imgSetting)
        imgLastSelected = ImageView(getContext())
        txtTitle = view.findViewById(R.id.txtTitle)
        imgBack!!.setVisibility(View.GONE)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> back()
            R.id.imgCreateEvent -> {
                viewCalEventFragment = DayCalendarViewFragment()
                // The date passed on is read from DayCalendarViewFragment's shared
                // sendSelectedDate, not from the instance created on the line above.
                selectedshow = DayCalendarViewFragment.sendSelectedDate
                val intent = Intent(hostContext, NewCreateCalEventActivity::class.java)
                intent.putExtra("showStarEndDate", selectedshow)
                startActivityForResult(intent, Constant.REQUEST_ADD_EVENT)
            }
            R.id.imgSetting -> {
                val intent = Intent(hostContext, NewCalendarSettingActivity::class.java)
                // Holds whatever the last create-event click read, or null if none has happened
                // yet.
                intent.putExtra("showStarEndDate", selectedshow)
                startActivityForResult(intent, Constant.REQUEST_SYNC_EVENT)
            }
            R.id.imgCalendar -> {
                currentPage = 0
                callCalendarEvent()
            }
            R.id.imgEventList -> {
                currentPage = 1
                callEventList()
            }
        }
    }

    /*
    * Call Calendar Fragment
    * */
    private fun callCalendarEvent() {
        viewCalEventFragment = DayCalendarViewFragment()
        // Only the icon for the other page is shown, so the pair works as a toggle.
        imgCalendar!!.setVisibility(View.GONE)
        imgEventList!!.setVisibility(View.VISIBLE)
        txtTitle!!.setText(getResources().getString(R.string.calendar))
        callFragment(viewCalEventFragment!!, viewAllEvents)
    }

    /*
    * Event List Fragment
    * */
    private fun callEventList() {
        // The tint runs again inside callEventListFragment on the same icon, which leaves it
        // accent-coloured. That call also sets the title to calendar, and the line below then
        // replaces it with events.
        activeSelectedColor(imgEventList)
        callEventListFragment()
        imgCalendar!!.setVisibility(View.VISIBLE)
        imgEventList!!.setVisibility(View.GONE)
        txtTitle!!.setText(getResources().getString(R.string.events))
    }

    /**
     * When called on its own, the title stays as calendar because only callEventList sets it to
     * events afterwards.
     */
    fun callEventListFragment() {
        activeSelectedColor(imgEventList)
        txtTitle!!.setText(getResources().getString(R.string.calendar))
        filterGroupFragment = FilterEventGroupFragment()
        callFragment(filterGroupFragment!!, filterEvents)
    }

    private fun callFragment(fragment: Fragment, tag: String) {
        hideSoftKeyBoard(getActivity())
        val fragmentManager: FragmentManager = getActivity()!!.supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // replace drops the current child, so only one page lives in the container; nothing is
        // added to the back stack, and commit applies asynchronously.
        fragmentTransaction.replace(R.id.fragment_Calcontainer, fragment, tag)
        fragmentTransaction.commit()
    }

    private fun activeSelectedColor(currentSelected: ImageView?) {
        // Restores the previous icon to white, tints the new one accent, then remembers it for the
        // next switch.
        imgLastSelected!!.setColorFilter(
            ContextCompat.getColor(
                hostContext!!,
                R.color.white
            )
        )
        currentSelected!!.setColorFilter(
            ContextCompat.getColor(
                hostContext!!,
                R.color.colorAccent
            )
        )
        imgLastSelected = currentSelected
    }

    protected override fun setUIData() {
        super.setUIData()
        datesEvent = ArrayList()
        callCalendarEvent()
    }

    protected override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack!!.setOnClickListener(this)
        imgSetting!!.setOnClickListener(this)
        imgCalendar!!.setOnClickListener(this)
        imgEventList!!.setOnClickListener(this)
        imgCreateEvent!!.setOnClickListener(this)
    }

    private fun back() {
        // From the list, back returns to the calendar. From the calendar, it only sets RESULT_OK
        // with an empty intent on the host activity and does not close it.
        if (currentPage == 1) {
            currentPage = 0
            callCalendarEvent()
        } else {
            var intent=Intent()
            getActivity()!!.setResult(Activity.RESULT_OK,intent);

        }
    }

    /*
    * onActivityResult perform get result for Add & Setting Calendar Events
    * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The container must hold a fragment when a result arrives, since the !! throws otherwise;
        // the child receives the same request code it must recognise.
        getActivity()!!.supportFragmentManager.findFragmentById(R.id.fragment_Calcontainer)!!
            .onActivityResult(requestCode, resultCode, data)
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference once detached; the hostContext!! calls fail after this point.
        hostContext = null
    }

    /**
     * Returns false when it handled back by leaving the event list for the calendar, and true when
     * the caller should carry on with its own back handling.
     */
    fun onBack(): Boolean {
        val fragment: Fragment? =
            getActivity()!!.supportFragmentManager.findFragmentById(R.id.fragment_Calcontainer)


        if (fragment is FilterEventGroupFragment) {
            callCalendarEvent()
            return false
        }else{
            return  true
        }
    }

    companion object {
        /**
         * Static, so the views are shared across instances and outlive this fragment's own view.
         */
        var linEvents: LinearLayout? = null
        var txtTitle: TextView? = null
    }
}
