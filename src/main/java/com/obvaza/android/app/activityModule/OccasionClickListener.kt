/*
 * Opens ChatActivity with the user behind an occasion row. For birthday or anniversary
 * notifications it also prefills a wish message.
 */
package com.obvaza.android.app.activityModule

import android.content.Intent
import android.view.View
import android.widget.Toast

import com.obvaza.android.app.R
import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager

import java.io.Serializable

internal class OccasionClickListener(private val holder: ActivityAdapter.OccasionTypeHolder, private val activityBean: ActivityBean) : View.OnClickListener {
    override fun onClick(v: View) {
        val userId = activityBean.userId
        val currentID = PreferenceManager.getIntPreference(holder.adapter.context, "userID")
        // Null ids and the signed-in user's own id (read from the "userID" preference) fall
        // through, so tapping your own occasion does nothing.
        if (userId != null && userId != currentID) {
            val chatMemberBean = ChatMemberBean()
            chatMemberBean.contactType = 1
            // userId is non-null here: the check above keeps null ids out of this branch.
            chatMemberBean.userId = activityBean.userId!!
            // displayName must be non-null, or the !! throws before any screen opens.
            chatMemberBean.userDisplayName = activityBean.displayName!!
            chatMemberBean.userImage = activityBean.profileImage
            chatMemberBean.ejjaberUserName = activityBean.ejjaberUserName.toString()
            chatMemberBean.isFriend = true

            // If the chat user name fails AppUtils.isStrNotNull, the ADMIN_ERROR toast is shown
            // and no chat is opened.
            if (!AppUtils.isStrNotNull(chatMemberBean.ejjaberUserName)) {
                val errorMsg = holder.adapter.context.getString(R.string.ADMIN_ERROR)
                Toast.makeText(holder.adapter.context, errorMsg, Toast.LENGTH_LONG).show()
                return
            }
            val intent = Intent(holder.adapter.context, ChatActivity::class.java)
            // The cast picks the Serializable overload of putExtra, so ChatMemberBean must
            // implement Serializable.
            intent.putExtra("chatMemberBean", chatMemberBean as Serializable)
            // Types match ignoring case, so "friendbirthday" also counts; the wish is the string
            // resource plus the emoji for the given code point.
            if (activityBean.notificationType.equals("FriendBirthday", ignoreCase = true)) {
                intent.putExtra("wishes", holder.adapter.context.getString(R.string.birthDayWish) + AppUtils.getEmojiByUnicode(0x1F382))
            } else if (activityBean.notificationType.equals("FriendAnniversary", ignoreCase = true)) {
                // Any other notification type opens the chat with no "wishes" extra.
                intent.putExtra("wishes", holder.adapter.context.getString(R.string.anniversaryWish) + AppUtils.getEmojiByUnicode(0x1F389))
            }
            holder.adapter.context.startActivity(intent)
        }

    }
}
