/*
 * Declares an activity with no behaviour of its own; all of it comes from ParentActivity.
 */
package com.obvaza.android.app.ui.activity

class PassCodeActivity : ParentActivity()
