package com.obvaza.android.app.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/*
##################################################################
Purpose - load more items as a RecyclerView is scrolled towards its end

Usage - 1. attach this scrollListener to a RecyclerView and implement onLoadMore,
        call resetState() whenever performing new searches
##################################################################
*/
abstract class EndlessStaggeredViewScrollListener : RecyclerView.OnScrollListener {
    // The current offset index of data you have loaded
    private var currentPage = 0
    // The total number of items in the data set after the last load
    private var previousTotalItemCount = 0
    // Sets the starting page index
    private var startingPageIndex = 0
    // The minimum number of items to have below your current scroll position
    // before loading more.
    private var visibleThreshold = 5
    // True if we are still waiting for the last set of data to load.
    private var loading = true

    /**
     * Holds one of three manager types. onScrolled checks StaggeredGrid before Grid, and Grid
     * before Linear, because GridLayoutManager is a subclass of LinearLayoutManager.
     */
    var mLayoutManager: RecyclerView.LayoutManager

    constructor(layoutManager: GridLayoutManager) {
        this.mLayoutManager = layoutManager
        // The threshold scales with the number of columns. For example, 3 spans give 5 × 3 = 15
        // items.
        visibleThreshold *= layoutManager.spanCount
    }

    constructor(layoutManager: LinearLayoutManager) {
        this.mLayoutManager = layoutManager
    }

    constructor(layoutManager: StaggeredGridLayoutManager) {
        this.mLayoutManager = layoutManager
        visibleThreshold *= layoutManager.spanCount
    }

    /**
     * Returns the largest position across spans, or 0 for an empty array. For example, [7, 9, 8]
     * gives 9.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        // If no branch matches, this stays 0. That can trigger a load whenever the total is at
        // most the threshold.
        var lastVisibleItemPosition = 0
        val totalItemCount = mLayoutManager.itemCount

        when (mLayoutManager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions = (mLayoutManager as StaggeredGridLayoutManager).
                        findLastVisibleItemPositions(null)
                lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions)
            }
            is GridLayoutManager -> {
                lastVisibleItemPosition = (mLayoutManager as GridLayoutManager).
                        findLastVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                lastVisibleItemPosition = (mLayoutManager as LinearLayoutManager).
                        findLastVisibleItemPosition()
            }
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            // Further loads are blocked until totalItemCount grows beyond previousTotalItemCount.
            loading = true
        }
    }

    // Call this method whenever performing new searches
    fun resetState() {
        this.currentPage = this.startingPageIndex
        this.previousTotalItemCount = 0
        this.loading = true
    }

    // Defines the process for actually loading more data based on page
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?)

}
