/*
 * Downloads a portal file from a URL given in the start intent into the app's internal files
 * directory, shows its progress in a notification, then marks the portal as saved in the local
 * database. Each start command that carries three non-empty extras runs one DownloadPortal task,
 * which sets up the notification, streams the file in the background while publishing percentages,
 * and on completion either shows a failure toast or records the file path and makes the
 * notification open HistoryActivity. The service fields portalId and portalName are shared with
 * every running task, and each start command overwrites them.
 */
package com.obvaza.android.app.ui.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SavedPortalModal
import com.obvaza.android.app.ui.activity.HistoryActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

@Suppress("DEPRECATION")
class SavePortalService : Service() {
    /**
     * Assigned the model returned by markPortalSaved after each successful download.
     */
    private var savedPortalModel: SavedPortalModal? = null
    /**
     * Written by every start command and read by markPortalSaved; a finishing task writes its own
     * captured id back here before the update.
     */
    private var portalId: String? = null
    private var portalName: String? = null
    /**
     * Incremented once per start command, including restarts that deliver a null intent.
     */
    private var count = 0

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Every path returns START_STICKY, so the system may restart the service with a null intent,
     * which the early return skips. A non-null intent must carry an extras bundle, because the !!
     * throws without one.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        count++
        if (intent == null) return Service.START_STICKY
        // The extras are read as nullable strings, and a download starts only when
        // AppUtils.isStrNotNull accepts all three.
        val portalURL = intent.extras!!.get("filePath") as String?
        portalId = intent.extras!!.get("portalId") as String?
        portalName = intent.extras!!.get("portalName") as String?
        if (AppUtils.isStrNotNull(portalURL) && AppUtils.isStrNotNull(portalId) && AppUtils.isStrNotNull(portalName)) {
            // The task keeps the portalId set here, but reads portalName from the service field when
            // it runs, so its name is the one set by the most recent start command.
            DownloadPortal().execute(portalURL)
        }

        return Service.START_STICKY
    }

    inner class DownloadPortal : AsyncTask<String, String, String>() {

        /**
         * Every task uses the same id, so progress, success and cancel calls all address one
         * shared notification.
         */
        var id = 10
        /**
         * Captured when the task is constructed inside onStartCommand, before any later start
         * command can overwrite portalId.
         */
        private val taskPortalId = portalId
        var notificationManager: NotificationManager? = null
        var notificationBuilder: NotificationCompat.Builder? = null
        var mChannel: NotificationChannel? = null
        var builder: NotificationCompat.Builder? = null

        override fun onPreExecute() {
            super.onPreExecute()
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // API 26 and later need a channel. Its id is "0" and it is named after the current
            // portalName; mChannel starts as null in each new task, so every task reaches
            // createNotificationChannel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance: Int = NotificationManager.IMPORTANCE_HIGH

                if (mChannel ==null){
                    mChannel = NotificationChannel("0", portalName, importance)
                    mChannel!!.description= "message"
                    mChannel!!.enableVibration(true)
                    notificationManager!!.createNotificationChannel(this.mChannel!!)
                }

                builder = NotificationCompat.Builder(this@SavePortalService.baseContext,"0")

                builder!!
                    .setContentTitle(portalName)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(-1) // sound, vibration and lights
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    .setBadgeIconType(R.mipmap.ic_launcher)

                val notificationObj = builder!!.build()

                notificationManager!!.notify(id, notificationObj)
            } else {
                // Before API 26 the builder takes no channel, and the progress bar is shown at 0
                // of 100 from the start.
                notificationBuilder = NotificationCompat.Builder(this@SavePortalService.applicationContext)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 0, false)
                    .setContentTitle(portalName)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(false)

                notificationManager!!.notify(id, notificationBuilder?.build())
            }
        }

        override fun doInBackground(vararg f_url: String): String {

            // The file name comes from AppUtils.getFileNameFromURL, and this path is returned
            // whether or not the transfer succeeds.
            val portalFile = File(this@SavePortalService.filesDir, AppUtils.getFileNameFromURL(f_url[0]))

            var inputStream: BufferedInputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                val url = URL(f_url[0])
                // This connection is used only to read contentLength; the bytes themselves come
                // from a second stream opened by url.openStream().
                val portalUrlConnection = url.openConnection()
                portalUrlConnection.connect()

                // A length of zero makes the percentage division below throw ArithmeticException,
                // which the catch handles by deleting the file.
                val fileLength = portalUrlConnection.contentLength
                inputStream = BufferedInputStream(url.openStream(), 8192)
                outputStream = FileOutputStream(portalFile)

                val data = ByteArray(1024)
                var total: Long = 0
                var count: Int


                do {
                    count = inputStream.read(data)
                    // read returns -1 at the end of the stream, which ends the loop.
                    if (count==-1) break
                    total += count.toLong()
                    // The arithmetic is done in Long so that total*100 cannot overflow on large
                    // files. For example, with a length of 2048, after one 1024-byte read the
                    // value is 1024*100/2048 = 50.
                    publishProgress("" + (total * 100 / fileLength).toInt())
                    outputStream.write(data, 0, count)

                } while (true)


                outputStream.flush()

            } catch (e: Exception) {
                // the partial file is removed; onPostExecute checks whether the file exists
                if (outputStream != null) portalFile.delete()
            } finally {
                try {
                    outputStream?.close()
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // The caller tells success from failure only by checking whether this path exists.
            return portalFile.toString()
        }

        override fun onProgressUpdate(vararg progress: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The percentage arrives as a string and is parsed back to Int. This builder was
                // created in onPreExecute on the same SDK branch, which is why the !! holds.
                builder!!.setContentTitle(portalName).setContentText("Saved Content: "+progress[0].toInt()+"%").setProgress(100, progress[0].toInt(), false)
                val notificationObj = builder!!.build()
                notificationManager!!.notify(id, notificationObj)

            } else {
                notificationBuilder!!.setContentText("Saved Content: "+progress[0].toInt() + "%")
                notificationBuilder!!.setProgress(100, progress[0].toInt(), false)
                notificationManager!!.notify(id, notificationBuilder!!.build())
            }
        }

        override fun onPostExecute(file_url: String) {
            // Read from preferences under the key "userID" and used as the user_id in the database
            // update.
            val userId = PreferenceManager.getIntPreference(baseContext, "userID")

            // Success is judged only by the file existing; a failed transfer removes its partial
            // file.
            if (!File(file_url).exists()) {
                Toast.makeText(
                    this@SavePortalService.baseContext,
                    getString(R.string.downloadFailed),
                    Toast.LENGTH_SHORT
                ).show()
                // On failure the progress notification is removed rather than left ongoing.
                notificationManager!!.cancel(id)
                return
            }
            // Restores this task's id, because markPortalSaved reads the service field, which a
            // later start may have replaced.
            portalId = taskPortalId
            savedPortalModel = markPortalSaved(userId, file_url)

            val notifyIntent = Intent(this@SavePortalService.baseContext, HistoryActivity::class.java)
            notifyIntent.putExtra("from", "activity")
            notifyIntent.putExtra("From View", "savedPortal")
            // Tapping the finished notification opens HistoryActivity. Every task uses request
            // code 1.
            val notifyPendingIntent = PendingIntent.getActivity(this@SavePortalService.baseContext, 1, notifyIntent, 0)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Turns the progress notification into a dismissible, tappable one by clearing
                // ongoing and swapping the icon.
                builder!!.setContentText(getString(R.string.portalSavedSuccessfully))
                    .setOngoing(false)
                    .setSmallIcon(AppUtils.getNotificationIcon())
                    .setAutoCancel(true).setContentIntent(notifyPendingIntent)

                val notificationObj = builder!!.build()
                notificationManager!!.notify(id, notificationObj)

            } else {
                notificationBuilder!!.setContentText(getString(R.string.portalSavedSuccessfully))
                    .setOngoing(false)
                    .setSmallIcon(AppUtils.getNotificationIcon())
                    .setAutoCancel(true).setContentIntent(notifyPendingIntent)
                notificationManager!!.notify(id, notificationBuilder!!.build())
            }

        }
    }

    /**
     * Updates the saved_portal rows that match the user and the service's current portalId,
     * setting is_saved to 1 and storing the local path. When no row matches, nothing is inserted.
     * The returned SavedPortalModal is freshly constructed and is not filled from the database.
     */
    private fun markPortalSaved(userId: Int, file_url: String?): SavedPortalModal {
        val savedPortalModel = SavedPortalModal()
        val databaseHelper = DatabaseHelper.getInstance(baseContext)!!
        val db = databaseHelper.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("is_saved", 1)
        contentValues.put("portal_local_url", file_url)
        // The count of updated rows is not checked. A null portalId is turned into the text "null"
        // by toString, so it matches no real id.
        db.update(
            "saved_portal",
            contentValues,
            "user_id = ? AND portal_id = ?",
            arrayOf(userId.toString(), portalId.toString())
        )
        return savedPortalModel
    }
}
