/*
 * Reacts to the system's download-complete broadcast by looking the finished download up in
 * DownloadManager and, if it succeeded, posting a notification whose id is the download id. The
 * download's description picks the path. Text containing "Downloading" only leads to the system
 * downloads screen. Anything else is treated as a saved portal: its saved_portal row is marked
 * saved with the local file location, and then a notification is posted that opens
 * PortalListActivity. displayDownloadCompletedNotification builds the notification for both paths.
 * Any exception along the way is logged and the broadcast is dropped.
 */
package com.obvaza.android.app.broadcast_receiver

import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.PortalListActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.database.DatabaseHelper

class DownloadReceiver : BroadcastReceiver() {
    /**
     * Notification channel with id "0", only used on Android O and later.
     */
    var mChannel: NotificationChannel? = null
    var notifManager: NotificationManager? = null
    /**
     * Notification id of the most recent notification, taken from the download id just before each
     * one is shown.
     */
    var notificationId = 0
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val action = intent.action
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                // Defaults to 0 when the extra is absent; the lookup below then filters on that
                // id.
                val downloadId =
                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val manager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val cursor = manager.query(query)
                // Only the first matching row is read. An empty cursor, or any status other than
                // STATUS_SUCCESSFUL such as a failed download, ends handling with no notification
                // and no database change.
                if (cursor.moveToFirst()) {
                    val status =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        val localUrl =
                            cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        val description =
                            cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
                        // The description given when the download was queued selects the path. If
                        // that column is null, contains throws and the outer catch logs it.
                        if (description.contains("Downloading")) {
                            val nintent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                            nintent.putExtra("downloadId", downloadId)
                            // The download id doubles as the notification id, so each download
                            // gets its own notification, and a second one for the same download
                            // replaces the first.
                            notificationId = (downloadId.toString() + "").toInt()

                            val contentTitle = context.resources.getString(R.string.app_name)
                            val contentText = context.getString(R.string.portal_download_successfully)
                            displayDownloadCompletedNotification(contentTitle, contentText, nintent, notificationId, context)
                        } else {
                            val nintent = Intent(context, PortalListActivity::class.java)
                            nintent.putExtra("from", "activity")
                            nintent.putExtra("From View", "savedPortal")
                            notificationId = (downloadId.toString() + "").toInt()
                            // The row is updated before the notification is posted, so the
                            // database already records the portal as saved by the time the user
                            // can tap it.
                            markPortalSaved(localUrl, AppUtils.getFileNameFromURL(localUrl), context)

                            val contentTitle = context.resources.getString(R.string.app_name)
                            val contentText = context.getString(R.string.portal_saved_successfully)
                            displayDownloadCompletedNotification(contentTitle, contentText, nintent, notificationId, context)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + ex.message)
        }
    }

    /**
     * Marks as saved every saved_portal row whose portal_live_url ends with the downloaded file's
     * name, storing the local URI and the current time in created. The pattern has only a leading
     * wildcard. For example, fileName "report.pdf" gives "%report.pdf", which matches a live URL
     * ending in /files/report.pdf and also one ending in old_report.pdf. A null fileName becomes
     * the literal pattern "%null". When no row matches, nothing changes and no error is raised.
     */
    private fun markPortalSaved(
        localUrl: String,
        fileName: String?,
        context: Context
    ) {
        val db: SQLiteDatabase = DatabaseHelper.getInstance(context).writableDatabase
        val contentValues = ContentValues()
        contentValues.put("is_saved", 1)
        contentValues.put("portal_local_url", localUrl)
        contentValues.put("created", AppUtils.getCurrentTimeForDate("yyyy-MM-dd HH:mm:ss"))
        Logger.d(TAG, "downloadPortal contentValues :: $contentValues")
        val where = "portal_live_url LIKE ?"
        Logger.d("where", where)
        db.update("saved_portal", contentValues, where, arrayOf("%" + fileName))
    }

    /**
     * Both paths add notification_id and notificationType extras to the intent before wrapping it
     * in a PendingIntent with request code 1, so the screen it opens can tell which notification
     * launched it.
     */
    private fun displayDownloadCompletedNotification(
        mtitle: String?, text: String?,
        resultIntent: Intent, notificationId: Int
        , context: Context
    ) {
        // The manager is fetched once and reused by later calls on this instance; the pre-O branch
        // below looks up its own manager instead.
        if (notifManager == null) {
            notifManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        resultIntent.putExtra("notification_id", notificationId)
        resultIntent.putExtra("notificationType", "downloadMangerDownloadComplete")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            // The channel is created only on the first notification from this instance. Its name
            // and description are the title and text of that first notification, and later calls
            // reuse it unchanged.
            if (mChannel == null) {
                mChannel = NotificationChannel("0", mtitle, importance)
                mChannel!!.description = text
                if (mChannel != null) {
                    mChannel!!.enableVibration(true)
                }
                if (notifManager != null) {
                    notifManager!!.createNotificationChannel(mChannel!!)
                }
            }
            // The builder must name the same id "0" as the channel above so that the notification
            // is posted to that channel.
            val builder = NotificationCompat.Builder(context, "0")
            val requestCode = 1
            resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            resultIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val resultPendingIntent = PendingIntent.getActivity(
                context, requestCode, resultIntent,
                0
            )
            // Default alerts, sound and the big-text style make the notification audible and show
            // the full text when expanded; auto-cancel removes it once tapped.
            builder.setContentTitle(mtitle)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setContentText(text)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(resultPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(mtitle)
                        .bigText(text)
                )
            val notification = builder.build()
            notifManager!!.notify(notificationId, notification)
        } else {
            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            resultIntent.putExtra("requestType", "accept")
            val pendingIntentAccept = PendingIntent.getActivity(
                context, 1, resultIntent, 0
            )
            val mBuilder = NotificationCompat.Builder(context)
                .setContentTitle(mtitle)
                .setContentText(text)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSound(notificationSound)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntentAccept)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(mtitle)
                        .bigText(text)
                )

            resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notification = mBuilder.build()
            mNotificationManager.notify(notificationId, notification)
        }
    }

    companion object {
        private val TAG = DownloadReceiver::class.java.name
    }
}
