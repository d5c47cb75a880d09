/*
 * Shows one read-receipts setting as a tappable TextView; its tag tracks the on or off state, and
 * the value is stored as the string "true" or "false" under the "read-receipts" preference.
 * initLocalView reads the stored value to draw the starting state, and each tap flips the tag, the
 * right-hand drawable and the stored value together.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.PreferenceManager

class ChatSettingActivity : ParentActivity() {
    private lateinit var txtReadReceipt: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_setting)
        initLocalView()
    }

    override fun initLocalView() {
        super.initLocalView()
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        txtReadReceipt = findViewById(R.id.txtReadReceipt)
        imgBack.setOnClickListener(this)
        txtReadReceipt.setOnClickListener(this)
        // Any stored value other than "true", ignoring case, leaves the tag null and the drawable
        // unchanged.
        if (PreferenceManager.getStringPreference(this, "read-receipts")
                .equals("true", ignoreCase = true)
        ) {
            // keep the tag in step with the shown state so the first tap turns it off
            txtReadReceipt.tag = 1
            txtReadReceipt.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.checkbox_active,
                0
            )
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> finish()
            R.id.txtReadReceipt -> setPermission(txtReadReceipt)
        }
    }

    private fun setPermission(textView: TextView) {
        // A null tag means the saved value was not "true", so the first tap switches the setting
        // on; after that the tag alternates between 1 and 0.
        if (textView.tag != null) {
            // Tags are boxed Ints, so == compares by value; any non-null tag other than 0 counts
            // as on and is switched off.
            if (textView.tag == 0) {
                textView.tag = 1
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.checkbox_active,
                    0
                )
                PreferenceManager.setStringPreference(this, "read-receipts", "true")
            } else {
                textView.tag = 0
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.checkbox_default,
                    0
                )
                PreferenceManager.setStringPreference(this, "read-receipts", "false")
            }
        } else {
            textView.tag = 1
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_active, 0)
            PreferenceManager.setStringPreference(this, "read-receipts", "true")
        }
    }
}
