/*
 * Forwards friend-suggestion actions to the fragment: each position is turned into the
 * suggestion's user ID from friendPortalList before the fragment's request, cancel or profile
 * call, and the expanded state is stored on the fragment.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import com.obvaza.android.app.ui.adapter.FriendSuggestionAdapter

class NewHomeFragmentFriendCallback(private val fragment: NewHomeFragment) : FriendSuggestionAdapter.FriendCallback {

    override fun onSendRequest(position: Int) {
        val requestUserID = fragment.friendPortalList!![position].userId
        // A suggestion whose request was already sent gets type 2 and one not yet sent gets type
        // 1.
        val requestType = if (fragment.friendPortalList!![position].isRequestSent) {
            2
        } else {
            1
        }

        fragment.sendFriendRequestAPI(requestUserID, position, true, requestType)
    }

    override fun onCancel(position: Int) {
        val cancelId = fragment.friendPortalList!![position].userId
        fragment.cancelUserFromSuggestionListApi(cancelId, position)
    }

    override fun onViewProfile(position: Int) {
        val suggestion = fragment.friendPortalList!![position]
        fragment.gotoUserProfileActivity(suggestion.userId.toString())
    }

    override fun onExpanded(isExpanded: Boolean) {
        fragment.expandedView = isExpanded
    }


}
