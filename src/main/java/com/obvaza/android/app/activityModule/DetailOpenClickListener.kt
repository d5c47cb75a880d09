/*
 * Routes a tap on a detail row by the bean's notification type, matched ignoring case. A version
 * update opens a store link, a subscription opens a user profile, an event reminder opens that
 * event's detail screen, and a shared video opens the portal list. Any other type does nothing.
 * Each branch starts its screen from the adapter's context.
 */
package com.obvaza.android.app.activityModule

import android.content.Intent
import android.net.Uri
import android.view.View
import com.obvaza.android.app.R
import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.newdesign.ui.activity.NewEventDetailActivity
import com.obvaza.android.app.newdesign.ui.activity.PortalListActivity
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager

class DetailOpenClickListener(private val holder: ActivityAdapter.ViewDetailHolder,private val bean: ActivityBean): View.OnClickListener {

    override fun onClick(v: View?) {

        AppUtils.preventTwoClick(v!!)
        if (bean.notificationType.equals("VersionUpdate", true)){
            val uri =
                Uri.parse(holder.adapter.context.getString(R.string.playstore_link_of_pm_app))

            // ACTION_VIEW with the parsed URI lets the system choose an app that can handle the
            // link.
            val intent = Intent(Intent.ACTION_VIEW, uri)

            holder.adapter.context.startActivity(intent)
        } else if (bean.notificationType.equals("Subscribe", true)){
            var friendProfile=true
            // The profile counts as the viewer's own only when the bean's user id is non-null and
            // equals the int preference stored under "userID"; otherwise it opens as a friend
            // profile.
            if(bean.userId!=null && bean.userId == PreferenceManager.getIntPreference(holder.adapter.context, "userID")) {
                friendProfile = false
            }
            val intent = Intent(holder.adapter.context, UserProfileActivity::class.java)
            intent.putExtra("isFriendProfile", friendProfile)
            intent.putExtra("UserID", bean.userId.toString())
            holder.adapter.context.startActivity(intent)
        } else if (bean.notificationType.equals("EventReminder", true)){
            val intent = Intent(holder.adapter.context, NewEventDetailActivity::class.java)
            // The event id goes into the extra as a string.
            intent.putExtra("eventId", bean.eventId.toString())
            holder.adapter.context.startActivity(intent)
        } else if (bean.notificationType.equals("ShareVideo", true)){
            val intent = Intent(holder.adapter.context, PortalListActivity::class.java)
            // These are the same two extras the accept listener sends for missed portals,
            // differing only in the "From View" value.
            intent.putExtra("from", "activity")
            intent.putExtra("From View", "sharedPortal")
            holder.adapter.context.startActivity(intent)
        }

    }
}
