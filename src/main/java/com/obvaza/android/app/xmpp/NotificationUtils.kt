/*
 * Builds one grouped inbox notification for incoming messages; tapping it opens SplashActivity
 * with the caller's view code. Each message body is appended to the companion list, which all
 * instances share. The notification is posted under id 111 and lists every body collected so far,
 * with a count. On Android O and later, channel "111" is created once per instance and used; on
 * older versions a builder without a channel sets the sound and launcher icons itself. Nothing in
 * this class empties the list.
 */
package com.obvaza.android.app.xmpp

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.obvaza.android.app.R
import com.obvaza.android.app.ui.activity.SplashActivity
import com.obvaza.android.app.utils.AppUtils

class NotificationUtils {
    private var notifManager: NotificationManager? = null
    private var mChannel: NotificationChannel? = null

    companion object {
        /**
         * Shared by all instances and used by both branches; its size before each add gives the
         * summary count.
         */
        var notificationsArrayList: ArrayList<String> = ArrayList()
    }

    fun sendNotificationGroup(cxt: Context, messageBody: String, from: Int) {
        val intent = Intent(cxt, SplashActivity::class.java)
        intent.putExtra("fromView", from)
        // Request code 0 with FLAG_ONE_SHOT: an earlier pending intent not yet used is reused with
        // its extras (the one caller always sends the same view code), and each is used only once.
        val pendingIntent = PendingIntent.getActivity(cxt, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = "111"
        // Notification channels exist only from API 26; the else branch covers older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifManager == null) {
                notifManager = cxt.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            // Cached per instance, so channel setup runs only on this instance's first call on O
            // or later.
            if (mChannel == null) {
                mChannel = NotificationChannel("111", "inbox", NotificationManager.IMPORTANCE_HIGH)
                mChannel!!.description = ""
                mChannel!!.enableVibration(true)
                notifManager!!.createNotificationChannel(mChannel!!)
            }
            val builder = NotificationCompat.Builder(cxt, channelId)
            builder.setContentTitle(cxt.resources.getString(R.string.app_name))
                    .setSmallIcon(AppUtils.getNotificationIcon())
                    .setContentText(messageBody)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setBadgeIconType(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

            val style = NotificationCompat.InboxStyle()
            style.setBigContentTitle(cxt.resources.getString(R.string.app_name))

            // The count is taken before the add, so it matches the number of lines shown: with 2
            // stored bodies, a third message gives "You have 3 new messages." and three lines.
            val count = notificationsArrayList.size + 1
            style.setSummaryText("You have $count new messages.")
            notificationsArrayList.add(messageBody)
            // The whole stored history is added again on each call, not only the new message.
            for (i in notificationsArrayList.indices) {
                style.addLine(notificationsArrayList[i])
            }
            builder.setStyle(style)
            val notification = builder.build()
            // The fixed id 111 replaces the previous notification instead of adding a new one, so
            // only one inbox entry is shown.
            notifManager!!.notify(111, notification)
        } else {
            // The pre-O builder takes no channel id, so sound and large icon are set on the
            // builder directly.
            val notificationBuilder = NotificationCompat.Builder(cxt)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(cxt.resources, R.mipmap.ic_launcher))
                    .setContentTitle(cxt.resources.getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setBadgeIconType(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)

            val style = NotificationCompat.InboxStyle()
            style.setBigContentTitle(cxt.resources.getString(R.string.app_name))

            val count = notificationsArrayList.size + 1
            style.setSummaryText("You have $count new messages.")
            notificationsArrayList.add(messageBody)
            for (i in notificationsArrayList.indices) {
                style.addLine(notificationsArrayList[i])
            }

            notificationBuilder.setStyle(style)
            val notificationManager = cxt.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Uses the same id 111 as the O branch, so each call replaces the earlier notification
            // here too.
            notificationManager.notify(111, notificationBuilder.build())
        }
    }

}
