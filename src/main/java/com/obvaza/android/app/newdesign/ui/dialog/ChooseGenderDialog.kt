/*
 * Shows a full-width dialog with no title and three gender choices. On a tap, each choice stores
 * its Constant value under the "UserGender" preference, passes an index to the optional callback
 * given through setCallback and dismisses the dialog. onCreate sets the content view before
 * initUIControls, so the lookups in initUIControls find the views.
 */
package com.obvaza.android.app.newdesign.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

import com.obvaza.android.app.R
import com.obvaza.android.app.ui.dailog.ParentDialog
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager

class ChooseGenderDialog(context: Context) : ParentDialog(context) {

  private val TAG = ChooseGenderDialog::class.java.simpleName
  private lateinit var maleGender: LinearLayout
  private lateinit var femaleGender: LinearLayout
  private lateinit var otherGender: LinearLayout
  private var dialogClick: Dialogcick?=null
  interface Dialogcick{
    open fun onClick(genderIndex:Int)
  }

  fun setCallback(callback: Dialogcick?)

  {
    dialogClick = callback
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.new_dialog_gender)
    // Set after setContentView: the width fills the screen and the height wraps the three rows.
    this.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    initUIControls()
    registerForListener()
  }

  override fun initUIControls() {
    super.initUIControls()
    maleGender=findViewById(R.id.maleGender)
    femaleGender=findViewById(R.id.femaleGender)
    otherGender=findViewById(R.id.otherGender)

    maleGender.setOnClickListener{
      // The preference is written before the callback runs, so the callback can already read the
      // new value.
      PreferenceManager.setStringPreference(context,"UserGender",Constant.MALE_GENDER)
      if (dialogClick!=null)
      {
        // The indices are 1 for male, 2 for female and 3 for other.
        dialogClick!!.onClick(1)
      }
      dismiss()
    }
    femaleGender.setOnClickListener{
      PreferenceManager.setStringPreference(context,"UserGender",Constant.FEMALE_GENDER)
      if (dialogClick!=null)
      {
        dialogClick!!.onClick(2)
      }
      dismiss()
    }
    otherGender.setOnClickListener{
      PreferenceManager.setStringPreference(context,"UserGender",Constant.OTHER_GENDER)
      if (dialogClick!=null)
      {
        dialogClick!!.onClick(3)
      }
      dismiss()
    }
  }
}
