/*
 * Scroll listener for the staggered GIF grid. Its load-more hook is empty, so scrolling to the end
 * fetches nothing. The second constructor argument is passed to the base listener.
 */
package com.obvaza.android.app.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener

class EndlessGifScrollListener(
    private val manager: StaggeredGridLayoutManager,
    layoutManager: StaggeredGridLayoutManager
) : EndlessStaggeredViewScrollListener(layoutManager) {
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {

    }
}
