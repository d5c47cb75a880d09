/*
 * Records microphone audio to a timestamped file while the dialog is shown, with a blinking icon
 * and a running elapsed time. onCreate calls setUIData, which starts the one-second display timer
 * and then initRecorder. initRecorder builds the output path under external storage, configures a
 * MediaRecorder for AAC in a 3GPP container and starts it. The send button stops the recorder and
 * passes the file path to recordingStop, or reports cancelRecording and deletes the file if
 * recording failed. The close button always cancels and deletes. The recordingFailed flag links
 * the start and stop failures to the send handler.
 */
package com.obvaza.android.app.ui.dailog

import android.content.Context
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.adapter.NewChatAdapter
import com.obvaza.android.app.utils.Logger

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class AudioRecordingDialog : ParentDialog, View.OnClickListener {

    private val TAG = AudioRecordingDialog::class.java.simpleName
    private var imgClose: ImageView? = null
    private var txtSend: TextView? = null
    /**
     * Counts timer ticks in seconds, not the recorder's real position.
     */
    private var audioTotalTime: Int = 0

    /**
     * Assigned in initRecorder. The click handlers read it to report or delete the file.
     */
    private lateinit var voiceOutputFile: String
    private var myAudioRecorder: MediaRecorder? = null
    private var audioTimer: Timer? = null
    private var timerTask: TimerTask? = null
    private val timeFormatter = SimpleDateFormat("mm:ss", Locale.getDefault())
    private var handler: Handler? = null
    private var animBlink: Animation? = null

    private var txtRecordingTime: TextView? = null
    private var imgAudio: ImageView? = null

    private var audioCallback: AudioCallback? = null
    /**
     * Set by a failed start or stop and never cleared, so one failure marks the whole recording of
     * this dialog.
     */
    private var recordingFailed = false

    interface AudioCallback {

        fun recordingStart()
        fun recordingStop(outputFile: String)
        fun cancelRecording()

    }

    fun setCallback(audioCallback: AudioCallback?) {
        this.audioCallback = audioCallback
    }

    constructor(context: Context) : super(context) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_audio_record)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        initObjects()
        initUIControls()
        registerForListener()
        setUIData()

        // recordingStart is reported only if setCallback was called before onCreate runs, that is,
        // before the dialog is first shown.
        if (audioCallback != null)
            audioCallback?.recordingStart()
    }

    public override fun initObjects() {
        animBlink = AnimationUtils.loadAnimation(getContext(), R.anim.blink)
    }

    public override fun initUIControls() {

        imgClose = findViewById(R.id.imgClose)
        txtSend = findViewById(R.id.txtSend)
        txtRecordingTime = findViewById(R.id.txtRecordingTime)
        imgAudio = findViewById(R.id.imgAudio)
    }

    public override fun registerForListener() {

        imgClose!!.setOnClickListener(this)
        txtSend!!.setOnClickListener(this)
    }

    public override fun setUIData() {

        // The timer and animation start before the recorder. If the recorder fails, the clock
        // still runs.
        recordingTime()
        initRecorder()

    }

    private fun recordingTime() {

        if (audioTimer == null) {
            audioTimer = Timer()
            timeFormatter.timeZone = TimeZone.getTimeZone("UTC")
        }

        handler = Handler(Looper.getMainLooper())
        // Shows the elapsed recording time, ticking once a second on the main thread
        timerTask = object : TimerTask() {
            override fun run() {

                handler!!.post(object : Runnable {
                    override fun run() {
                        // The value is displayed before it is incremented: the first tick, at
                        // delay 0, shows "00:00", and the third tick shows "00:02".
                        txtRecordingTime!!.text = timeFormatter.format(audioTotalTime * 1000)
                        audioTotalTime++
                    }
                })


            }
        }

        // Reset before scheduling so each run of this method counts from zero.
        audioTotalTime = 0
        audioTimer!!.schedule(timerTask, 0, 1000)
        imgAudio!!.startAnimation(animBlink)
    }

    private fun initRecorder() {
        // The directory is the external storage root plus the app_name, portalVoiceChat and sent
        // strings as nested folders. mkdirs' result is not checked.
        val currentPath = Environment.getExternalStorageDirectory()
        val destinationPath = "/" +
                context.resources.getString(R.string.app_name) +
                "/" +
                context.getString(R.string.portalVoiceChat) +
                "/" + context.getString(R.string.sent)
        val archDirectory = File(currentPath, destinationPath)

        if (!archDirectory.exists()) {
            archDirectory.mkdirs()
        }

        // The name uses the default time zone with second resolution, in the form AUDIO_ followed
        // by date, underscore and time, then the chat file extension.
        val LOCAL_DATE_FORMATTER = SimpleDateFormat("yyyyMMdd_HHmmss")
        val timestamp = LOCAL_DATE_FORMATTER.format(Date())
        voiceOutputFile = archDirectory.path + "/AUDIO_" + timestamp + NewChatAdapter.VOICE_CHAT_FILE_EXT

        Logger.d(TAG, "voiceOutputFile :: $voiceOutputFile")

        myAudioRecorder = MediaRecorder()
        // MediaRecorder requires this order: audio source, then output format, then encoder, then
        // output file, all before prepare.
        myAudioRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        myAudioRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        myAudioRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)

        myAudioRecorder!!.setOutputFile(voiceOutputFile)
        startAudioRecord()

    }

    private fun startAudioRecord() {
        if (myAudioRecorder == null) {
            return
        }

        try {
            myAudioRecorder?.prepare()
            myAudioRecorder?.start()
        } catch (e: IOException) {
            // Only IOException is caught here; a failed prepare releases the recorder and marks
            // the recording as failed.
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            myAudioRecorder?.release()
            myAudioRecorder = null
            recordingFailed = true
        }
    }

    /**
     * Returns at once when the recorder is already null. A second call, such as from onStop after
     * a button handled the stop, does nothing.
     */
    private fun stopAudioRecording() {
        if (myAudioRecorder == null) {
            return
        }

        try {

            // stop throws if recording never started or captured no data; the catch then releases
            // and clears the recorder and marks the recording as failed.
            myAudioRecorder?.stop()
            myAudioRecorder?.release()
            myAudioRecorder = null
        } catch (e: Exception) {
            myAudioRecorder?.release()
            myAudioRecorder = null
            recordingFailed = true
        }
    }

    /**
     * dismiss from either button also leads here. If the dialog stops any other way, recording
     * ends and the file is kept, but no callback is invoked.
     */
    override fun onStop() {
        super.onStop()
        audioTimer?.cancel()
        audioTimer = null
        stopAudioRecording()
    }


    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.txtSend -> {
                // Without a callback both buttons are ignored and recording continues.
                if (audioCallback != null) {
                    stopAudioRecording()
                    imgAudio!!.clearAnimation()
                    // The flag may come from startAudioRecord or from the stop just above.
                    if (recordingFailed) {
                        audioCallback?.cancelRecording()
                        deleteFile(File(voiceOutputFile))
                    } else {
                        audioCallback?.recordingStop(voiceOutputFile)
                    }
                    dismiss()
                }
            }
            R.id.imgClose -> {
                if (audioCallback != null) {
                    stopAudioRecording()
                    imgAudio!!.clearAnimation()
                    // Listeners hear of the cancel before the file is removed.
                    audioCallback?.cancelRecording()

                    val file = File(voiceOutputFile)
                    deleteFile(file)
                    dismiss()
                }
            }
        }
    }


    /**
     * The file is deleted only if it exists. A failed delete is silent, and only success is
     * logged.
     */
    private fun deleteFile(file: File) {
        if (file.exists()) {
            if (file.delete()) {
                Logger.d(TAG, "file is deleted")
            }
        }

    }

}
