/*
 * Shows a reminder notification when a scheduled broadcast arrives, and schedules that broadcast
 * to repeat every three days. setAlarm in the companion clears any earlier alarm, then registers a
 * repeating RTC_WAKEUP alarm whose PendingIntent targets this receiver. onReceive hands the intent
 * to MyJobIntentService and, when the app is in the background and the DND preference is off,
 * calls displayCustomNotification. That method builds the notification through a channel on
 * Android O and later, or through the plain builder on older versions, and caches the
 * NotificationManager and channel in fields of the receiver instance.
 */
package com.obvaza.android.app.fcm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.ui.service.MyJobIntentService
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager

import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {
    private var notifManager: NotificationManager? = null
    private var mChannel: NotificationChannel? = null

    /**
     * Runs for each alarm broadcast; the notification is skipped when the app is in the foreground
     * or IS_DND_ENABLE is true.
     */
    override fun onReceive(context: Context, intent: Intent) {
        MyJobIntentService.enqueueWork(context, intent)
        MyJobIntentService.enqueueWork(context, intent)
        Logger.e(TAG, "in this reciever")
        var resultIntent: Intent? = null
        resultIntent = Intent(context, LoginActivity::class.java)
        // This value is used as the notification id, so a repeat of an earlier value replaces that
        // notification instead of adding a new one.
        var notificationId = AppUtils.randomColor
        if (AppUtils.isAppIsInBackground(context) && !PreferenceManager.getBooleanPreference(context, PreferenceManager.IS_DND_ENABLE)) {
            displayCustomNotification(context, context.getString(R.string.app_name), context.getString(R.string.custom_notification_message), resultIntent, notificationId)
        }
    }

    /**
     * Both branches set the same title, text, icons and big-text style; only the O branch uses a
     * channel and DEFAULT_ALL.
     */
    private fun displayCustomNotification(context: Context, messageTitle: String, messageBody: String, resultIntent: Intent, notificationId: Int) {

        if (notifManager == null) {
            notifManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        var resultPendingIntent: PendingIntent? = null

        // These extras travel inside the PendingIntent, so the opened activity can tell that it
        // came from a notification tap and which notification was tapped.
        resultIntent.putExtra("notification_id", notificationId)
        resultIntent.putExtra("requestType", "NotificationTap")



        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH

            if (mChannel == null) {
                // The id "0" must match the id given to the Builder below; the channel is created
                // once per receiver instance and then reused.
                mChannel = NotificationChannel("0", messageTitle, importance)
                mChannel!!.description = messageBody
                mChannel!!.enableVibration(true)
                notifManager!!.createNotificationChannel(mChannel!!)
            }
            builder = NotificationCompat.Builder(context, "0")

            resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Request code 10 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent whose extras are overwritten: after notifications with ids 5 and 7,
            // tapping either one delivers notification_id 7.
            resultPendingIntent = PendingIntent.getActivity(context, 10, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            builder.setContentTitle(messageTitle)  // required
                    .setSmallIcon(AppUtils.getNotificationIcon()) // required
                    .setContentText(messageBody)  // required
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                    .setBadgeIconType(R.mipmap.ic_launcher)
                    .setContentIntent(resultPendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setStyle(NotificationCompat.BigTextStyle()
                            .setBigContentTitle(messageTitle)
                            .bigText(messageBody))

            val notification = builder.build()
            notifManager!!.notify(notificationId, notification)
        } else {
            val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            resultPendingIntent = PendingIntent.getActivity(context, 10, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            // The Builder without a channel id is used only on versions before O, which is the
            // case this branch covers.
            builder = NotificationCompat.Builder(context)
            builder.setContentTitle(messageTitle)  // required
                    .setSmallIcon(AppUtils.getNotificationIcon()) // required
                    .setContentText(messageBody)  // required
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setSound(defaultSound)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                    .setBadgeIconType(R.mipmap.ic_launcher)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(NotificationCompat.BigTextStyle()
                            .setBigContentTitle(messageTitle)
                            .bigText(messageBody))

            resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(notificationId, builder.build())
        }


    }

    companion object {

        const val CUSTOM_INTENT = "com.test.intent.action.ALARM"
        private val TAG = AlarmReceiver::class.java!!.getSimpleName()

        /**
         * Set Alarm. Alarm get initiated after every three days.
         */
        @JvmStatic
        fun setAlarm(context: Context, force: Boolean) {
            // Cancels first so that repeated calls leave a single alarm; the first broadcast fires
            // three days from now and then every three days after that, waking the device.
            cancelAlarm(context)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val timeInMillis = System.currentTimeMillis()
            val calNow = Calendar.getInstance()
            val intent = Intent(context, AlarmReceiver::class.java)
            // 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which still fits in an Int before toLong,
            // so the product does not overflow.
            val THREE_DAYS = (1000 * 60 * 60 * 24 * 3).toLong()

            intent.action = CUSTOM_INTENT
            // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and creates a new one
            // for the alarm.
            val pi = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT)
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calNow.timeInMillis + THREE_DAYS, THREE_DAYS, pi)
        }

        /**
         * Builds a broadcast PendingIntent for this receiver with request code 0 and passes it to
         * AlarmManager.cancel, which removes alarms whose intent matches it.
         */
        private fun cancelAlarm(context: Context) {
            val intent = Intent(context, AlarmReceiver::class.java)
            val sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(sender)
        }
    }
}
