/*
 * A dialog callback whose positive button opens LoginActivity and whose negative button does
 * nothing.
 */
package com.obvaza.android.app.utils

import android.content.Context
import android.content.Intent
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity

class SessionExpireCallback(var context: Context) : AlertHelper.AlertButtonCallBacks() {

    override fun onPositive() {
        val intent = Intent(context, LoginActivity::class.java)
        // NEW_TASK together with CLEAR_TASK replaces the existing task, so back cannot return to
        // earlier screens. NEW_TASK also allows starting from a non-Activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    override fun onNegative() {

    }
}
