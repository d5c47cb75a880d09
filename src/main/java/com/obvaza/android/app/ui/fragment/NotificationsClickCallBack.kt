/*
 * Routes NotificationAdapter click callbacks to NotificationsFragment, calling its API methods and
 * changing its views directly. Friend and event accept or reject go straight to the fragment,
 * while portal accept or reject first checks the network and shows a toast when offline. Deleting
 * one notification waits for a confirmation dialog. Selection changes switch the screen between
 * its normal header and a delete mode, and store the selected list on the fragment.
 */
package com.obvaza.android.app.ui.fragment

import android.content.Intent
import android.view.View
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.NotificationBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.adapter.NotificationAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.NetworkUtil

import java.util.ArrayList

class NotificationsClickCallBack(private val fragment: NotificationsFragment) :
    NotificationAdapter.NotificationClickCallBack {

    override fun onFriendRequestAccept(pos: Int, requestTye: String?) {
        fragment.acceptRejectFriendRequestAPI(pos, requestTye)
    }

    override fun onPortalAcceptReject(pos: Int, requestType: String?) {
        // Unlike the friend and event callbacks here, this one checks connectivity before calling
        // the API.
        if (NetworkUtil.isNetworkAvailable(fragment.context!!)) {
            fragment.callAcceptRejectPortal(pos, requestType)
        } else {
            fragment.showToast(fragment.getString(R.string.noInternetConnection))
        }
    }

    override fun onEventAcceptReject(pos: Int, requestTye: String?) {
        fragment.acceptRejectEventAPI(pos, requestTye)
    }

    override fun deleteNotificationCallback(pos: Int) {

        // The notification is deleted only on the positive button; the negative button does
        // nothing.
        AlertHelper.showAlertDialogOKCancel(
            fragment.context,
            fragment.getString(R.string.deleteConfirmation),
            fragment.getString(R.string.deleteMessage),
            true,
            true,
            fragment.getString(android.R.string.yes),
            fragment.getString(android.R.string.no),
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    fragment.deleteUserNotification(pos)
                }

                override fun onNegative() {

                }
            })
    }

    override fun isDeleteAvailable(deleteList: ArrayList<NotificationBean?>?) {
        // A non-empty selection shows the delete controls and hides the header and functionality
        // layout; an empty selection restores the normal header.
        if (!deleteList!!.isEmpty()) {
            fragment.functionalityLay!!.visibility = View.GONE
            fragment.deleteLay!!.visibility = View.VISIBLE
            fragment.imgCancelAll!!.visibility = View.VISIBLE
            fragment.txtClearAll!!.visibility = View.VISIBLE
            fragment.txHeader!!.visibility = View.GONE

            // Compares counts only: for example, 3 selected out of 3 shows ic_chek and 2 out of 3
            // shows ic_uncheck.
            if (deleteList!!.size == fragment.notificationBeanArrayList!!.size) {
                fragment.imgClearAll!!.setImageResource(R.drawable.ic_chek)
            } else {
                fragment.imgClearAll!!.setImageResource(R.drawable.ic_uncheck)
            }
        } else {
            fragment.functionalityLay!!.visibility = View.VISIBLE
            fragment.deleteLay!!.visibility = View.GONE
            fragment.imgCancelAll!!.visibility = View.GONE
            fragment.txtClearAll!!.visibility = View.GONE
            fragment.txHeader!!.visibility = View.VISIBLE
        }
        // Runs in both branches, so an empty selection is stored too.
        fragment.deleteNotificationList = deleteList as ArrayList<NotificationBean>
    }

    override fun onProfileClick(pos: Int) {
        try {
            // Concatenation turns the id into a String before it goes into the intent extra.
            val userId = "" + fragment.notificationBeanArrayList!![pos].userId
            Logger.e(fragment.TAG, "userId ::: $userId")
            val intent = Intent(fragment.context, UserProfileActivity::class.java)
            intent.putExtra("isFriendProfile", true)
            intent.putExtra("UserID", userId)
            fragment.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
