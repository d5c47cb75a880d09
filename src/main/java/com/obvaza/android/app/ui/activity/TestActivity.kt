/*
 * Shows the activity_test_actvity layout and does nothing else: no state, no input handling.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import com.obvaza.android.app.R

class TestActivity : ParentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_test_actvity)
    }
}
