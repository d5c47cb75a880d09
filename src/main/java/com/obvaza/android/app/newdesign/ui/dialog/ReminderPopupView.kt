/*
 * Shows a popup list of reminder offsets and reports the chosen one as hours, minutes and a type
 * code through ConvertToHourListener. Rows 0 to 5 map to fixed offsets. Row 6 opens a date picker,
 * then a time picker. The chosen moment is measured back from strMaxDate plus strTime, and the gap
 * is reported with type "Custom". The popup is the listener for both pickers, and
 * txtLastDateSelected carries the picked date from onDateSet to onTimeSet. setReminderCallback
 * must be called before any preset row is tapped, because that path dereferences the listener with
 * !!.
 */
package com.obvaza.android.app.newdesign.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Locale

@SuppressLint("InflateParams")
class ReminderPopupView(private val activity: Activity,
                        var listPopupItems: List<String>,
                        private val strMaxDate: String,
                        private val strTime: String) : PopupWindow(activity), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{
    lateinit var recycler_popup: RecyclerView
    private var dropdownAdapter:PopUpWindowAdapter? = null
    /**
     * The adapter reads this during init, while it is still 0, so assigning it after construction
     * does not reach the list already built.
     */
    var typePopup:Int = 0
    /**
     * Holds the picked date in "EEE, MMMM dd, yyyy" form, and onTimeSet does nothing while it is
     * null.
     */
    private var txtLastDateSelected: String? = null
    /**
     * Set only on a valid custom choice, to the picked date followed by the time text from
     * AppUtils.changeDateFormat.
     */
    private var txtLastTimeSelected: String? = null
    private var convertListener: ConvertToHourListener? = null
    /**
     * Picked time as zero-padded "HH:mm:ss", built in onTimeSet.
     */
    private var eventTimeCalender: String? = null
    fun setReminderCallback(reminderCallback: ConvertToHourListener?) {
        this.convertListener = reminderCallback
    }

    private fun setupView() {
        // Inflated without a parent, which is why the class suppresses the InflateParams lint.
        val view = LayoutInflater.from(activity).inflate(R.layout.new_activity_popupview,null)
        recycler_popup = view.findViewById(R.id.recycler_popup) as RecyclerView
        recycler_popup.setHasFixedSize(true)
        recycler_popup.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        dropdownAdapter = PopUpWindowAdapter(activity,listPopupItems,typePopup)
        recycler_popup.adapter = dropdownAdapter
        dropdownAdapter!!.setCategorySelectedListener(categorySelectedListener)
        contentView = view
    }

    /**
     * Row positions map to offsets: 0→15 min, 1→30 min, 2→1 h, 3→6 h, 4→24 h and 5→72 h, with type
     * codes "1" to "6". Row 6 starts the custom picker flow, and any other position is ignored.
     */
    var categorySelectedListener: PopUpWindowAdapter.CategorySelectedListener = object : PopUpWindowAdapter.CategorySelectedListener {
        override fun onCategorySelected(position: Int, category: String) {
            when (position) {
                0 -> {
                    convertListener!!.onReminderSelected(0,15,"1")
                }
                1 -> {
                    convertListener!!.onReminderSelected(0,30,"2")
                }
                2 -> {
                    convertListener!!.onReminderSelected(1,0,"3")
                }
                3 -> {
                    convertListener!!.onReminderSelected(6,0,"4")
                }
                4 -> {
                    convertListener!!.onReminderSelected(24,0,"5")
                }
                5 ->{
                    convertListener!!.onReminderSelected(72,0,"6")
                }
                6 ->{
                    showDateTimePicker()
                }
                else -> {
                }
            }
        }
    }

    // Runs after categorySelectedListener is initialized so the adapter gets a non-null listener
    init {
        setupView()
    }

    /**
     * The date picker is bounded by today and the date parsed from strMaxDate. If strMaxDate does
     * not match the pattern, the ParseException is printed and no dialog is shown.
     */
    private fun showDateTimePicker() {
        val mThisSimpleDateFormat = java.text.SimpleDateFormat("EEE, MMMM dd, yyyy")
        try {
            //Get Current date time
            val now = Calendar.getInstance()
            val dpd = DatePickerDialog.newInstance(
                    this@ReminderPopupView,
                    now.get(Calendar.YEAR), // Initial year selection
                    now.get(Calendar.MONTH), // Initial month selection
                    now.get(Calendar.DAY_OF_MONTH) // Initial day selection
            )
            dpd.setAccentColor(activity.resources.getColor(R.color.color_field_background))
            // Reuses the local formatter's own Calendar as the max date, so parse leaves it set to
            // the parsed strMaxDate.
            val mY = mThisSimpleDateFormat.calendar
            mY.time = mThisSimpleDateFormat.parse(strMaxDate)
            dpd.minDate = now
            dpd.maxDate = mY
            // The cast requires the popup to be created from a FragmentActivity, because the
            // picker is a fragment dialog.
            dpd.show((activity as FragmentActivity).supportFragmentManager, "Datepickerdialog")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The picker's month is zero-based, so monthOfYear 2 with dayOfMonth 5 becomes
        // "03/05/<year>" before it is reformatted.
        val mMonth = String.format("%02d",monthOfYear+1)
        val mDay = String.format("%02d",dayOfMonth)
        txtLastDateSelected = AppUtils.changeDateFormat("MM/dd/yyyy", "EEE, MMMM dd, yyyy", "$mMonth/$mDay/$year")
        // Opens at 1:00 in 12-hour mode, since the last argument is false.
        val tpd = TimePickerDialog.newInstance(
                this@ReminderPopupView, 1, 0
                , false
        )
        tpd.setAccentColor(activity.resources.getColor(R.color.color_field_background))
        tpd.show((activity as FragmentActivity).supportFragmentManager, "TimePicker")

    }

    /**
     * Ignored unless onDateSet has already stored a date.
     */
    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) {
        if (txtLastDateSelected!=null) {
            val sdf = java.text.SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            try {
                val cal = Calendar.getInstance()
                // The parsed value is not used further, but a strTime that fails "HH:mm:ss" throws
                // and aborts the whole calculation.
                cal.time = sdf.parse(strTime)
                val hControl = String.format("%02d",hourOfDay)
                val mControl = String.format("%02d",minute)
                val sControl = String.format("%02d",second)
                eventTimeCalender = "$hControl:$mControl:$sControl"
                // This pattern is the date pattern plus "HH:mm:ss", so both strings built below
                // must follow it.
                val LocalDateTime = SimpleDateFormat("EEE, MMMM dd, yyyy HH:mm:ss")
                val StartDate = LocalDateTime.parse("$txtLastDateSelected $eventTimeCalender")
                val EndDate = LocalDateTime.parse("$strMaxDate $strTime")
                Logger.e("Start==", "$txtLastDateSelected $eventTimeCalender\n END===$strMaxDate $strTime")
                //milliseconds
                var different = EndDate.time - StartDate.time
                val secondsInMilli: Long = 1000
                val minutesInMilli = secondsInMilli * 60
                val hoursInMilli = minutesInMilli * 60
                val daysInMilli = hoursInMilli * 24
                val elapsedDays = (different / daysInMilli).toInt()
                different %= daysInMilli
                val elapsedHours = (different / hoursInMilli).toInt()
                different %= hoursInMilli
                val elapsedMinutes = (different / minutesInMilli).toInt()

                // Only a moment strictly before the end is reported, and all other cases show a
                // toast instead.
                if (StartDate.before(EndDate)) {
                    Logger.e("date1is big", "$StartDate==$EndDate")
                    val dateTime = "$txtLastDateSelected ${AppUtils.changeDateFormat("HH:mm","hh : mm a",eventTimeCalender!! )}"
                    txtLastTimeSelected = dateTime
                    Logger.e("TextDateTime", "$txtLastTimeSelected")
                    // Example: a gap of 1 day 2 h 30 min gives elapsedDays 1, elapsedHours 2 and
                    // elapsedMinutes 30, so 26 hours and 30 minutes are reported.
                    val totalHr = (if (elapsedDays>0) elapsedDays*24 else 0) + elapsedHours
                    if (convertListener != null) {
                        convertListener!!.onReminderSelected(totalHr,elapsedMinutes,"Custom")
                    }
                }else if (StartDate === EndDate) {
                    Toast.makeText(activity, "Set reminder before start time", Toast.LENGTH_LONG).show()
                }else{
                    //date1is small
                    Toast.makeText(activity, "Set reminder before start time", Toast.LENGTH_LONG).show()
                    Logger.e("date1is small", "$StartDate==$EndDate")
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Receives the offset as hours plus minutes and a type code, which is "1" to "6" for presets
     * and "Custom" for picked moments.
     */
    interface ConvertToHourListener{
        fun onReminderSelected(timeHr:Int,timeMin:Int,type:String)
    }
}
