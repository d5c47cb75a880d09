/*
 * Empties the GIF search box when the clear control is clicked.
 */
package com.obvaza.android.app.ui.fragment

import android.view.View
import android.widget.EditText

class ClearSearchClickListener(private val etSearchGiphy: EditText) : View.OnClickListener {
    override fun onClick(v: View?) {
        etSearchGiphy.setText("")
    }
}
