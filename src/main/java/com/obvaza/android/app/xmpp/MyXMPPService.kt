/*
 * Bound service that connects the shared XMPP session when it is created, and marks the user
 * offline and disconnects when it is destroyed or its app task is removed. onCreate reads the
 * stored credentials and runs the connection off the main thread through RxScheduler. It stores
 * the resulting instance in the companion's myXMPP so other code can reach it. Binding returns a
 * LocalBinder that holds this service only weakly.
 */
package com.obvaza.android.app.xmpp

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.voice_call.utils.RxScheduler

import org.jivesoftware.smack.packet.Presence

import rx.Observable
import rx.Subscriber

class MyXMPPService : Service() {

    private val TAG = "MyXMPPService"

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "channel_whatever"
        private const val NOTIFY_ID = 9906
        @JvmField
        var myXMPP: MyXMPP? = null

        fun clearNotifications(context: Context, id: Int) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(id)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        Logger.d(TAG, "onBind")
        return LocalBinder<MyXMPPService>(this)
    }

    override fun onCreate() {
        super.onCreate()
        Logger.d(TAG, "onCreate")
        connect(PreferenceManager.getStringPreference(this, "xmppUserName"),
                PreferenceManager.getStringPreference(this, "xmppUserPassword"))
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Logger.d(TAG, "onStartCommand")
        return Service.START_NOT_STICKY
    }

    override fun onUnbind(intent: Intent): Boolean {
        Logger.d(TAG, "onUnbind")
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        // Presence is set before disconnect so the offline status is sent while the connection
        // still exists.
        XMPPHelper.setPresence(Presence.Type.unavailable, "Offline", Presence.Mode.away)
        MyXMPP.disconnect()
        Logger.d(TAG, "onDestroy")
        super.onDestroy()
    }

    private fun connect(userName: String, password: String) {
        RxScheduler.aSyncTask(object : Observable.OnSubscribe<Any> {
            override fun call(subscriber: Subscriber<in Any>?) {
                // Runs on the background task; the credentials come from preferences read in
                // onCreate.
                myXMPP = MyXMPP.getInstance(this@MyXMPPService, Constant.EJABBERD_SERVER_IP,
                        Constant.EJABBERD_SERVER_DOMAIN, userName, password)
                myXMPP!!.connect("onCreate")
            }
        })

    }

    /**
     * Same shutdown as onDestroy, run when the user removes the app's task.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        XMPPHelper.setPresence(Presence.Type.unavailable, "Offline", Presence.Mode.away)
        MyXMPP.disconnect()
        Logger.d(TAG, "onTaskRemoved")
        super.onTaskRemoved(rootIntent)
    }
}
