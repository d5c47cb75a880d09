/*
 * Records a voice message from the microphone, shows the elapsed seconds, lets the user replay it
 * and uploads it to the receiver whose id comes from the launching intent. Tapping the recorder
 * icon toggles between two states. The first tap starts a VoiceChatHelper recording and a
 * one-second Timer. The next tap stops both and uploads the file if it exists. Each timer tick
 * posts to a main-thread Handler that updates tvTimer and increments audioTotalTime, and that
 * count later becomes the Duration field of the upload. onDestroy cancels the timer, drops pending
 * handler work, stops recording and hands the recorded path to the helper's deleteFile.
 */
package com.obvaza.android.app.ui.activity

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.VoiceChatHelper
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

class VoicemailActivity : ParentActivity() {

    private var timerTask: TimerTask? = null
    private var audioTimer: Timer? = null
    /**
     * Start of the current recording in whole seconds since the epoch, set by startVoiceRecord.
     */
    private var recordingTime: Long = 0

    private var voiceChatHelper: VoiceChatHelper? = null
    private lateinit var ivRecorder: ImageView
    private lateinit var btnListen: Button
    private var tvTimer: TextView? = null
    private lateinit var tvMessage: TextView
    private var handler: Handler? = null

    private var isStartRecording = false
    private var recordingPath = ""
    private var receiverId: String? = null
    /**
     * Tick counter that each tick increments after displaying it, so after N ticks it holds N
     * while tvTimer shows N-1 seconds.
     */
    var audioTotalTime = 0
    private lateinit var imgBack: ImageView

    /**
     * Formats a millisecond count as minutes and seconds. startTimer sets the zone to UTC so no
     * local offset is added: 75 ticks give 75000 ms, which shows as "1:15".
     */
    val timeFormatter = SimpleDateFormat("m:ss", Locale.getDefault())
    private val MAIL_TYPE = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voicemail)
        ivRecorder = findViewById<ImageView>(R.id.ivRecorder)
        imgBack = findViewById<ImageView>(R.id.imgBack)
        tvTimer = findViewById<TextView>(R.id.tvTimer)
        btnListen = findViewById<Button>(R.id.btnListen)
        tvMessage = findViewById<TextView>(R.id.tvMessage)
        getIntentData()

        handler = Handler(Looper.getMainLooper())

        audioRecordPermission()

        // isStartRecording picks the branch: false starts a new recording, true stops it, collects
        // the helper's file path and uploads it.
        ivRecorder.setOnClickListener {
            if (!isStartRecording) {
                ivRecorder.setImageResource(R.drawable.ic_record_voicemail)
                startVoiceRecord()
                isStartRecording = true
                tvMessage.text = getString(R.string.sendVoiceMail)
            } else {
                ivRecorder.setImageResource(R.drawable.ic_mute_enable)
                isStartRecording = false
                // The task is cancelled before stopping the recorder, so the tick count used as
                // Duration stops growing.
                timerTask?.cancel()
                timerTask = null
                stopVoiceRecorder()
                val endRsTime = System.currentTimeMillis() / 1000
                val totalTimeInSecondsR: Long = endRsTime - recordingTime
                voiceChatHelper?.let {
                    // The path is kept in recordingPath so btnListen can replay the same file
                    // after the upload starts.
                    recordingPath = it.getVoiceRecordingPath()!!
                    if (AppUtils.isStrNotNull(recordingPath)) {
                        AppUtils.doVibrate(this)
                        val audioFile = File(recordingPath)
                        // The upload happens only when the helper reported a non-blank path and a
                        // file exists there.
                        if (audioFile.exists()) {
                            sendVoiceMail(recordingPath)
                        }
                    }
                }
            }
        }

        // Playback is possible only once a recording has been stopped and its path stored; while
        // recordingPath is still empty the tap does nothing.
        btnListen.setOnClickListener {
            AppUtils.preventTwoClick(it)
            if (!recordingPath.equals("", ignoreCase = true)) {
                playVideo(recordingPath)
            }
        }

        imgBack.setOnClickListener {
            finish()
        }

    }

    /**
     * Reads the receiver id under the "ReceiverID" extra; sendVoiceMail asserts it is non-null.
     */
    fun getIntentData() {
        val intent = intent
        if (intent != null) {
            receiverId = intent.getStringExtra("ReceiverID")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        if (requestCode == 504 && grantResults.size > 0) {
            val grantResult = grantResults[0]
        }
    }

    /**
     * Each start creates a new helper, so stop, delete and path lookups all act on the latest
     * recording.
     */
    private fun startVoiceRecord() {
        voiceChatHelper = VoiceChatHelper(this)
        voiceChatHelper!!.initRecorder()
        val startRsTime = System.currentTimeMillis() / 1000
        recordingTime = startRsTime
        AppUtils.doVibrate(this)
        startTimer()
    }

    private fun stopVoiceRecorder() {
        if (voiceChatHelper != null) {
            voiceChatHelper!!.stopAudioRecording()
        }
    }

    private fun deleterRecordedFile(fileToDelete: String) {
        if (AppUtils.isStrNotNull(fileToDelete)) {
            if (voiceChatHelper != null) {
                voiceChatHelper!!.deleteFile(File(fileToDelete))
            }
        }
    }

    /**
     * Asks for RECORD_AUDIO with request code 504, the same code checked in
     * onRequestPermissionsResult; when permission is already granted, nothing happens.
     */
    private fun audioRecordPermission() {
        PermissionHelper.checkPermission(
            this@VoicemailActivity,
            Manifest.permission.RECORD_AUDIO,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        504
                    )
                }

                override fun onPermissionAlreadyGranted() {}
            })
    }

    /**
     * The timer is cancelled and handler messages are cleared before the recording is touched, so
     * no tick posts to the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioTimer?.cancel()
        audioTimer = null
        handler?.removeCallbacksAndMessages(null)
        // stop any running recording and remove its file
        if (voiceChatHelper != null) {
            stopVoiceRecorder()
            deleterRecordedFile(voiceChatHelper!!.getVoiceRecordingPath()!!)
        }
    }

    /**
     * One Timer is created lazily and reused, and each call schedules a fresh task. audioTotalTime
     * is reset before scheduling, and with a zero delay the first tick at once shows "0:00".
     */
    private fun startTimer() {
        if (audioTimer == null) {
            audioTimer = Timer()
            timeFormatter.timeZone = TimeZone.getTimeZone("UTC")
        }

        timerTask = object : TimerTask() {
            override fun run() {
                handler?.post {
                    tvTimer?.text = timeFormatter.format(audioTotalTime * 1000)
                    audioTotalTime += 1
                }
            }
        }
        audioTotalTime = 0
        audioTimer?.scheduleAtFixedRate(timerTask, 0, 1000)
    }

    /**
     * Plays the file with a new MediaPlayer that is released when playback completes or when setup
     * throws.
     */
    private fun playVideo(recordedFilePath: String) {
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.setDataSource(recordedFilePath)
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            mediaPlayer.release()
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        }
    }

    companion object {
        private val TAG = VoicemailActivity::class.java.simpleName
    }

    /**
     * Shows progress, builds the form fields and the file part, and posts them through
     * RetrofitHelper; every callback path that ends the request hides the progress dialog.
     */
    private fun sendVoiceMail(filePath: String) {
        AppUtils.showProgress(this)
        val hashMap = HashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this@VoicemailActivity)
        hashMap["ReceiverUserID"] = receiverId!!

        hashMap["SendDateTime"] = "" + AppUtils.currentUTCFullDate
        // Subtracts the extra increment so the value matches the last shown time: ticks at 0
        // through 5 seconds leave audioTotalTime at 6, so Duration is 5, matching "0:05".
        hashMap["Duration"] = (audioTotalTime - 1).toString()
        hashMap["Type"] = MAIL_TYPE.toString() + ""

        val file = File(filePath)
        val fileName: String = file.name
        hashMap["file"] = fileName
        Logger.d(TAG, "VoiceMailData :: hashMap :: $hashMap")
        // The audio bytes go in the multipart part named "File" with media type image/jpeg, while
        // the map also carries the bare file name under "file".
        val requestBody: RequestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val multipartImage = MultipartBody.Part.createFormData(
            "File",
            file.name,
            requestBody
        )
        val call = ApiClient.getClient().create(APIInterface::class.java)
            .saveVoiceMail(hashMap, multipartImage)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(
                fullResponse: String,
                status: Boolean,
                message: String
            ) {
                AppUtils.hideProgressDialog()
                // On success, the home screen opens with fromView 4 in a cleared new task and this
                // activity finishes; otherwise the server's message is shown.
                if (status) {
                    showToast(getString(R.string.audioVoicemailSent))
                    // open the home screen
                    val mIntent =
                        Intent(this@VoicemailActivity, NewHomeActivity::class.java)
                    mIntent.putExtra("fromView", 4)
                    mIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                    startActivity(mIntent)
                    finish()
                } else {
                    showToast(message)
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            // Hides progress only when there is no connection; a slow connection just shows a
            // warning toast.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }
}
