package com.obvaza.android.app.voice_call

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.voice_call.service.MicroPhonePortalService
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class BroadCasterActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks,
    ViewerFaceServiceVF.ViewerFaceServiceCallback {
    /**
     * These are shared statics, so every instance of this activity sees and replaces the same
     * service and config.
     */
    companion object {
        private val TAG = BroadCasterActivity::class.java.simpleName
        var portalService: PortalService? = null
        var portalConfigBean: PortalConfigBean? = null
    }

    private val logBuilder = StringBuilder()
    lateinit var viewerCountRunnable: Runnable
    private var liveViewerCount: Int = 0
    internal var switchPIP: SwitchView? = null

    private var txtViewersCount: TextView? = null
    private var llViewCount: LinearLayout? = null

    private var notifManager: NotificationManager? = null
    private var mChannel: NotificationChannel? = null

    private fun showPopupOption(v: View) {
        addLogs("showPopupOption()")
        val popup = PopupMenu(this, v)
        popup.menuInflater.inflate(R.menu.broadcast_menu, popup.menu)

        // Every click reports itself as handled, including items other than menuViewers.
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menuViewers) {
                portalLiveViewer()
            }
            true
        }
        // MenuPopupHelper is used directly because PopupMenu itself offers no way to force icons
        // to show; this cast relies on the popup menu being a MenuBuilder.
        val menu = popup.menu as MenuBuilder
        val menuHelper = MenuPopupHelper(this, menu, v)
        menuHelper.setForceShowIcon(true)
        menuHelper.gravity = Gravity.END
        menuHelper.show()
    }

    private fun refreshCount() {
        // A LinkedHashMap keeps the parameters in insertion order when they are sent.
        val map: HashMap<String, String> = LinkedHashMap()
        // PortalID is omitted when no config is set; the request is still sent with only the token
        // and flag.
        portalConfigBean?.let {
            map["PortalID"] = it.portalId
        }
        map["AccessToken"] = AppUtils.getAccessToken(this)
        // The key includes a trailing space and is sent exactly as written.
        map["IsViewerCountOnly "] = true.toString()
        val liveViewers = ApiClient.getClient().create(APIInterface::class.java).getLiveViewers(map)
        addLogs("refreshCount() :: URL  " + liveViewers.request().url().toString())
        RetrofitHelper(this).callAPI(liveViewers, object : RetrofitHelper.StringRequestHandler {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        val obj = JSONObject(fullResponse)
                        // If "Data" is absent, optJSONObject returns null and the next line
                        // throws; the catch below only logs it and leaves the counter as it was.
                        val mDataObject = obj.optJSONObject("Data")

                        val count = mDataObject.optString("total_viewers")
                        updateViewerCounter(count)

                    } catch (e: Exception) {
                        Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                        addLogs("refreshCount() :: ===EXCEPTION===() :: " + e.message)
                    }
                }
            }
        })
    }

    private fun updateViewerCounter(strCount: String) {
        addLogs("updateViewerCounter() :: count :: $strCount")
        // Blank or null text resets the count to 0. Non-numeric text makes toInt throw; inside
        // refreshCount that is caught and logged, so the count is left unchanged.
        if (AppUtils.isStrNotNull(strCount)) {
            llViewCount?.visibility = View.VISIBLE
            liveViewerCount = strCount.toInt()
            txtViewersCount?.text = liveViewerCount.toString()
        } else {
            liveViewerCount = 0
            llViewCount?.visibility = View.GONE
        }

        // The service gets the count even when it was reset to 0, so its displayed value stays in
        // step with this screen.
        portalService?.updateCount(liveViewerCount)
        // The counter row ends hidden on every path, overriding the visibility chosen above.
        llViewCount?.visibility = View.GONE
    }

    fun doBindServiceMicrophone() {
        addLogs("doBindServiceMicrophone()")
        // mShouldUnbindServiceMicrophone becomes true only when binding succeeds, so
        // doUnbindServiceMicrophone never unbinds a connection that was never bound.
        if (bindService(Intent(this, MicroPhonePortalService::class.java), mConnectionMicrophone, Context.BIND_AUTO_CREATE)) {
            mShouldUnbindServiceMicrophone = true
        } else {
            Log.e("BROADCASTERACTIVITY", "Error: The requested service doesn't " + "exist, or this client isn't allowed access to it")
        }
    }

    fun doUnbindServiceMicrophone() {
        addLogs("doUnbindServiceMicrophone()")
        if (mShouldUnbindServiceMicrophone) {
            // Release information about the service's state.
            unbindService(mConnectionMicrophone)
            // Cleared after unbinding so a second call does nothing instead of unbinding twice.
            mShouldUnbindServiceMicrophone = false
        }
    }

    /**
     * Must be assigned before doBindServiceMicrophone or doUnbindServiceMicrophone runs, otherwise
     * accessing it throws UninitializedPropertyAccessException.
     */
    private lateinit var mConnectionMicrophone: ServiceConnection

    lateinit var serviceCallbacksMicrophone: ServiceCallbacks
    private var mShouldUnbindServiceMicrophone = false
    lateinit var portalServiceCallbacks: PortalService.PortalServiceCallbacks

    private fun pipSwitch() {
        addLogs("pipSwitch()")
        switchPIP?.setOnCheckedChangeListener(PipSwitchListener(this))
        ErrorHandler.errorLog(this, "pipSwitch()", this.javaClass.simpleName, "pipSwitch  end")
    }

    private fun sendNotificationToUser() {
        val map: HashMap<String, String> = LinkedHashMap()
        // Requires portalConfigBean to be set; when it is null this throws before any request is
        // made.
        map["PortalID"] = portalConfigBean!!.portalId
        map["AccessToken"] = AppUtils.getAccessToken(this)
        Logger.d(TAG, "notificationPortal :: $map")
        val sendResumePortalNotification = ApiClient.getClient().create(APIInterface::class.java).sendResumePortalNotification(map)
        addLogs("sendNotificationToUser() :: URL :: " + sendResumePortalNotification.request().url().toString())
        RetrofitHelper(this).callAPI(sendResumePortalNotification, SendNotificationToUserHandler())
        ErrorHandler.errorLog(this, "sendNotificationToUser()", this.javaClass.simpleName, "sendNotificationToUser  end")
    }

    private fun displayCustomNotificationAction(title: String?, message: String?, iIntent: Intent, notificationId: Int, status: String) {
        addLogs("displayCustomNotificationAction() :: Audio Permission")
        ErrorHandler.errorLog(this, "displayCustomNotificationAction()", this.javaClass.simpleName, "displayCustomNotificationAction  start")

        var pendingIntent: PendingIntent? = null

        var intent = iIntent

        if (notifManager == null) {
            notifManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        intent.putExtra("notification_id", notificationId)
        // An empty status marks a plain tap on the notification; any other value is treated as an
        // accept.
        if (status == "") {
            intent.putExtra("requestType", "NotificationTap")
        } else {
            intent.putExtra("requestType", "accept")
        }

        // On API 26+ a notification must name a channel; channel "0" is created once per activity
        // instance and reused, so later title or message changes do not alter the channel's name
        // or description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mChannel == null) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                mChannel = NotificationChannel("0", title, importance)
                mChannel!!.description = message
                mChannel!!.enableVibration(true)
                notifManager!!.createNotificationChannel(mChannel!!)
            }
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, "0")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The three PendingIntents share one Intent object but use request codes 10, 11 and
            // 12, so each keeps its own "requestType" extra. With one code, FLAG_UPDATE_CURRENT
            // would overwrite the earlier extras and every action would carry the last value.
            pendingIntent = PendingIntent.getBroadcast(this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            builder.setContentTitle(title) // required

                .setSmallIcon(AppUtils.getNotificationIcon()) // required

                .setContentText(message) // required

                .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)

                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setBadgeIconType(R.mipmap.ic_launcher).setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title)
                    .bigText(message))

            // The same Intent is mutated after the content PendingIntent is made; this works only
            // because each getBroadcast call below uses a different request code.
            intent.putExtra("requestType", "reject")
            val rejectPortalRequest: PendingIntent =
                PendingIntent.getBroadcast(this, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.addAction(R.drawable.ic_close, resources.getString(R.string.btnRejectPortalRequest), rejectPortalRequest)

            intent.putExtra("requestType", "accept")
            val joinPortal = PendingIntent.getBroadcast(this, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.addAction(R.drawable.ic_done, resources.getString(R.string.btnJoinPortal), joinPortal)
            val notification: Notification = builder.build()
            notifManager!!.notify(notificationId, notification)

        } else {

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // This content intent is built before the flags are set and before "requestType"
            // changes, so it carries "NotificationTap" or "accept" chosen from status.
            var acceptPortalRequest = PendingIntent.getBroadcast(this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val notificationBuilder = NotificationCompat.Builder(this).setContentTitle(title).setContentText(message).setAutoCancel(true)
                .setColor(ContextCompat.getColor(baseContext, R.color.colorPrimary)).setSound(defaultSoundUri).setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)).setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(acceptPortalRequest).setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            intent.putExtra("requestType", "reject")
            // The variable is reused for the reject action; the content intent already given to
            // the builder keeps the request code 10 instance.
            acceptPortalRequest = PendingIntent.getBroadcast(this, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            notificationBuilder.addAction(R.drawable.ic_close, resources.getString(R.string.btnRejectPortalRequest), acceptPortalRequest)

            intent.putExtra("requestType", "accept")
            val request = PendingIntent.getBroadcast(this, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.addAction(R.drawable.ic_done, resources.getString(R.string.btnJoinPortal), request)

            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.notify(notificationId, notificationBuilder.build())
        }
    }

    fun giveAccess(accessUserID: String?) {
        addLogs("Audio Permission ::  Granted")
        val mVideoInfo = XMPPEvent().giveAccessAudio(accessUserID)
        Companion.sendXMPPMessage(mVideoInfo)
    }

    fun accessDenied(accessUserID: String?) {
        addLogs("Audio Permission ::  accessDenied")
        val mVideoInfo = XMPPEvent().accessDenied(accessUserID)
        Companion.sendXMPPMessage(mVideoInfo)
    }


    /**
     * Appends on an IO-dispatcher coroutine, so calls from different threads may reach the shared
     * StringBuilder concurrently and entries may land out of call order.
     */
    internal fun addLogs(logData: String) {
        GlobalScope.launch(Dispatchers.IO) {
            Logger.d(TAG, "addLogs : $logData")
            logBuilder.append(logData).append("\n")

        }
    }
}
