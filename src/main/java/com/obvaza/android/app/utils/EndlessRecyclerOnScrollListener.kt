package com.obvaza.android.app.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/** Calls onLoadMore once the list is scrolled to within 5 items of its end, then waits for it to grow. */
abstract class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {
    private var previousTotal = 0
    private var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // layout passes report (0, 0): only a real scroll asks for the next page
        if (dx == 0 && dy == 0) return
        val manager = recyclerView.layoutManager ?: return
        val total = manager.itemCount
        val firstVisible = when (manager) {
            is LinearLayoutManager -> manager.findFirstVisibleItemPosition()
            is StaggeredGridLayoutManager -> manager.findFirstVisibleItemPositions(null).minOrNull() ?: 0
            else -> 0
        }
        // Loading stays true until the item count grows past the last seen total, meaning the
        // requested page arrived.
        if (loading && total > previousTotal) {
            loading = false
            previousTotal = total
        }
        // Fires within 5 items of the end: total 50, 10 children, firstVisible 35 gives 40 <= 40.
        if (!loading && total - recyclerView.childCount <= firstVisible + 5) {
            onLoadMore()
            loading = true
        }
    }

    /** setLoading(true) after a reload lets the listener fire again for the new list. */
    fun setLoading(loading: Boolean) {
        this.loading = loading
        // Resets the total to 0, so a reloaded list that is shorter than before still counts as
        // grown.
        previousTotal = 0
    }

    abstract fun onLoadMore()
}
