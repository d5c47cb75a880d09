/*
 * Gives every grid item a span of 3, whatever its section or position.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager

class AllTagSpanSizeLookup : StickyHeaderGridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(section: Int, position: Int): Int {
        return 3
    }
}
