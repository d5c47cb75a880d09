/*
 * Declares an activity based on ParentActivity that adds no behaviour of its own.
 */
package com.obvaza.android.app.ui.activity

class IntroductionActivity : ParentActivity() {

}
