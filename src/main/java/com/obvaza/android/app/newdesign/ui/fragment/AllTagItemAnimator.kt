/*
 * Makes every RecyclerView removal finish at once: animateRemove marks the holder done and returns
 * false, so no remove animation runs.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class AllTagItemAnimator : DefaultItemAnimator() {

    // for perform grid view item remove
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        dispatchRemoveFinished(holder)
        return false
    }
}
