/*
 * Runs a calendar screen that swaps a day-calendar fragment and an event-filter fragment in one
 * container, with header icons that choose which one is shown. currentPage records the page (0
 * calendar, 1 event list) and drives back navigation. From the list, back returns to the calendar;
 * from the calendar, it finishes with RESULT_OK. The settings and create icons start other screens
 * for a result, and each result is passed on to whichever fragment is in the container. The
 * activity is on EventBus from onCreate to onDestroy, and an EVENT_UPDATED string makes the
 * calendar fragment refresh.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.obvaza.android.app.R
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.newdesign.ui.fragment.DayCalendarViewFragment
import com.obvaza.android.app.newdesign.ui.fragment.FilterEventGroupFragment
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CustomCalViewActivity : ParentActivity(){

    /**
     * initUIView sets this to a detached ImageView, so the first activeSelectedColor call tints a
     * view that is not on screen instead of a header icon.
     */
    private var imgLastSelected: ImageView?=null
    /**
     * Holds the "Add From" int extra, or 0 when the extra is absent.
     */
    var fromView=0

    var imgBack: ImageView?=null
    var imgSetting: ImageView?=null
    var imgCalendar : ImageView?=null
    var imgEventList : ImageView?=null
    var imgCreateEvent : ImageView?=null

    /**
     * 0 means the calendar page and 1 means the event list; back() reads it to choose between
     * returning to the calendar and finishing.
     */
    var currentPage=0

    /**
     * callCalendarEvent replaces this with a fresh instance each time, so onEvent always calls
     * eventUpdate on the calendar fragment created last.
     */
    var viewCalEventFragment: DayCalendarViewFragment?=null
    var filterGroupFragment: FilterEventGroupFragment?=null
    private val viewAllEvents="ViewAllEvents"
    private val filterEvents="FilterEvents"
    /**
     * Sent as "showStarEndDate" to the settings and create screens. It is only assigned in the
     * create-event branch, so the settings screen gets null until create has been tapped once.
     */
    var selectedshow:String?=null
    var datesEvent:List<String>?=null

    /**
     * initUIView must run before getIntentData, because getIntentData calls callCalendarEvent,
     * which sets visibility and title on the views found there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_calevents)
        initUIView()
        getIntentData()
        setUIData()
        registerForClickEvent()
        EventBus.getDefault().register(this)
    }

    override fun initUIView() {
        super.initUIView()
        imgBack= findViewById(R.id.imgBack)
        // linEvents and txtTitle are companion fields shared by every instance, so a second
        // instance of this activity overwrites them.
        linEvents= findViewById(R.id.linEvents)
        imgSetting= findViewById(R.id.imgSetting)
        imgCalendar= findViewById(R.id.imgCalendar)
        imgEventList= findViewById(R.id.imgEventList)
        imgCreateEvent= findViewById(R.id.imgCreateEvent)
        imgLastSelected= ImageView(this)
        txtTitle= findViewById(R.id.txtTitle)
        imgBack?.visibility= View.VISIBLE
    }

    fun getIntentData(){
        if(intent!=null){
            fromView= intent.getIntExtra("Add From",0)
        }
        callCalendarEvent()
    }

    override fun setUIData() {
        super.setUIData()
        datesEvent= ArrayList()
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack?.setOnClickListener(this)
        imgSetting?.setOnClickListener(this)
        imgCalendar?.setOnClickListener(this)
        imgEventList?.setOnClickListener(this)
        imgCreateEvent?.setOnClickListener(this)
    }

    /**
     * Example: on the event list (currentPage 1), back resets to 0 and reloads the calendar; a
     * second back finishes with RESULT_OK and an empty intent.
     */
    private fun back(){
        if(currentPage==1){
            currentPage=0
            callCalendarEvent()
        }else {
            val intent = Intent()
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    override fun onBackPressed() {
        back()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id){
            R.id.imgBack->{
                back()
            }
            R.id.imgCalendar->{
                currentPage=0
                callCalendarEvent()
            }
            R.id.imgEventList->{
                currentPage=1
                callEventList()
            }
            R.id.imgSetting->{
                val intent = Intent(this, NewCalendarSettingActivity::class.java)
                intent.putExtra("showStarEndDate",selectedshow)
                startActivityForResult(intent, Constant.REQUEST_SYNC_EVENT)
            }
            R.id.imgCreateEvent->{
                // A new fragment is created only if none is held; the date comes from the static
                // DayCalendarViewFragment.sendSelectedDate, not from the fragment on screen.
                viewCalEventFragment=viewCalEventFragment ?: DayCalendarViewFragment()
                selectedshow=DayCalendarViewFragment.sendSelectedDate
                val intent = Intent(this, NewCreateCalEventActivity::class.java)
                intent.putExtra("showStarEndDate",selectedshow)
                startActivityForResult(intent,Constant.REQUEST_ADD_EVENT)
            }
        }
    }

    /**
     * Each call builds a new DayCalendarViewFragment, and the replace transaction discards
     * whatever fragment held the container before.
     */
    private fun callCalendarEvent(){
        viewCalEventFragment= DayCalendarViewFragment()
        imgCalendar?.visibility= View.GONE
        imgEventList?.visibility= View.VISIBLE
        imgSetting?.visibility= View.VISIBLE
        txtTitle?.text= resources.getString(R.string.calendar)
        callFragment(viewCalEventFragment!!,viewAllEvents)
    }

    /**
     * callEventListFragment sets the title to calendar, and this method then sets it to events, so
     * the list page shows events.
     */
    private fun callEventList(){
        activeSelectedColor(imgEventList)
        callEventListFragment()
        imgCalendar?.visibility= View.VISIBLE
        imgEventList?.visibility= View.GONE
        imgSetting?.visibility= View.GONE
        txtTitle?.text= resources.getString(R.string.events)
    }

    fun callEventListFragment(){
        activeSelectedColor(imgEventList)
        txtTitle?.text= resources.getString(R.string.calendar)
        filterGroupFragment= FilterEventGroupFragment()
        callFragment(filterGroupFragment!!,filterEvents)
    }

    /**
     * Replacing rather than adding keeps one fragment in the container. commit only schedules the
     * transaction, so the new fragment is not attached as soon as this returns.
     */
    private fun callFragment(fragmentcalss:Fragment,tag:String) {
        hideSoftKeyBoard(this)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.fragment_Calcontainer, fragmentcalss, tag)
        ft.commit()
    }


    /**
     * Example: on the first call imgLastSelected is the detached view, so it is tinted white,
     * imgEventList gets colorAccent, and imgEventList becomes the one cleared next time.
     */
    private fun activeSelectedColor(currentSelected: ImageView?){
        imgLastSelected?.setColorFilter(ContextCompat.getColor(this, R.color.white))
        currentSelected?.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent))
        imgLastSelected=currentSelected
    }

    /**
     * The result goes to the fragment now in the container, so the calendar or the list fragment
     * receives it, depending on which page is showing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_Calcontainer)
        fragment!!.onActivityResult(requestCode, resultCode, data)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The string is compared without regard to case. The refresh runs only while the container
     * holds a DayCalendarViewFragment, so updates that arrive while the list is showing are not
     * applied.
     */
    @Subscribe
    fun onEvent(string: String) {
        Logger.d("onEvent", "true")

        if(AppUtils.isStrNotNull(string)){
            Logger.d("authenticate", "true")
            if(string.equals(Events.EVENT_UPDATED.toString(),true)){
                if(supportFragmentManager.findFragmentById(R.id.fragment_Calcontainer) is DayCalendarViewFragment){
                    viewCalEventFragment?.eventUpdate()
                }
            }
        }
    }


    companion object{

        const val EVENT_CREATE="Create"
        const val EVENT_UPDATE="Update"
        const val EVENT_DELETE="Delete"

        var linEvents: LinearLayout?=null
        var txtTitle: TextView?=null

    }
}
