/*
 * Calls the fragment's lazyLoading when the listener's delayed post fires.
 */
package com.obvaza.android.app.newdesign.ui.fragment

class NewHomeFragmentSwipeRefreshRunnable(private val listener: NewHomeFragmentSwipeRefreshListener) : Runnable {

    override fun run() {
        listener.fragment.lazyLoading()
    }
}
