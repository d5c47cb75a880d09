/*
 * On pull-to-refresh it resets paging for all five home lists, reloads them and schedules a
 * lazy-load pass five seconds later.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class NewHomeFragmentSwipeRefreshListener(val fragment: NewHomeFragment) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        // Each list's load-more flag and page number are reset as a pair, so all five restart from
        // page 1.
        fragment.friendLoadMore = true
        fragment.friendPageNo = 1

        fragment.portalLoadMore = true
        fragment.portalPageNo = 1

        fragment.shopLoadMore = true
        fragment.shopPageNo = 1

        fragment.channelLoadMore = true
        fragment.channelPageNo = 1

        fragment.exploreLoadMore = true
        fragment.explorePageNo = 1

        fragment.apiCalls(false)
        // Handler() binds to the calling thread's Looper, which is the main thread for this
        // refresh callback.
        Handler().postDelayed(NewHomeFragmentSwipeRefreshRunnable(this), 5000)
    }
}
