/*
 * Builds a month-and-year picker as an AlertDialog hosted in a DialogFragment. onCreateDialog
 * inflates two NumberPickers. It fills the month picker with names from a string array and starts
 * the year picker at the current year. When OK is pressed, it reports both values through the
 * DatePickerDialog.OnDateSetListener given by setListener. setListener must be called before the
 * user presses OK.
 */
package com.obvaza.android.app.newdesign.ui.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.obvaza.android.app.R

import java.util.Calendar

class MonthYearPickerDialog : DialogFragment() {
    var selectedMonth:Int=0
    var selectedyear:Int=0
    private var listener: DatePickerDialog.OnDateSetListener?=null

    fun setListener(listener: DatePickerDialog.OnDateSetListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder: AlertDialog.Builder =
            AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        val inflater: LayoutInflater = activity!!.getLayoutInflater()
        val cal: Calendar = Calendar.getInstance()
        val dialog: View = inflater.inflate(R.layout.monthyearpicker_dialog, null)
        val monthPicker: NumberPicker = dialog.findViewById<View>(R.id.picker_month) as NumberPicker
        // Months run from 1 to 12 and are passed on unchanged, so January reaches the listener as
        // 1. The names array needs at least 12 entries.
        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        monthPicker.wrapSelectorWheel=false
        monthPicker.displayedValues=resources.getStringArray(R.array.material_calendar_months_array)
        val yearPicker: NumberPicker = dialog.findViewById<View>(R.id.picker_year) as NumberPicker
        val currentYear: Int = cal.get(Calendar.YEAR)
        // Years range from 2010 to 2030. Because wrapping is off, a current year outside this
        // range is clamped to the nearest end.
        yearPicker.minValue = 2010
        yearPicker.maxValue = 2030
        yearPicker.wrapSelectorWheel=false
        yearPicker.value =currentYear
        builder.setView(dialog)
            .setPositiveButton("ok",
                DialogInterface.OnClickListener { dialog, id -> listener!!.onDateSet(null,yearPicker.value, monthPicker.value, 0)})
            .setNegativeButton("cancel",
                DialogInterface.OnClickListener { dialog, id -> getDialog()!!.cancel() })
        return  builder.create()
    }

    companion object {
        private val MAX_YEAR: Int = 2099
    }
}
