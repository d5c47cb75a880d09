/*
 * Plays one audio file in a dialog with a seek bar, elapsed and total time, a play/pause button
 * and a close button. onCreate binds the views, registers the clicks and then calls playAudio,
 * which prepares and starts a MediaPlayer synchronously and calls setSeekBar. setSeekBar starts a
 * one-second Timer whose task posts to a main-thread Handler to move the seek bar, and it wires
 * user drags back into the player. All positions on the seek bar are whole seconds, while the
 * player works in milliseconds. onStop cancels the timer and releases the player.
 */
package com.obvaza.android.app.ui.dailog

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.video_filter.utils.UIUtils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class AudioPlayerDialog : ParentDialog, View.OnClickListener {

    private val TAG = AudioPlayerDialog::class.java.simpleName
    private var audioTimer: Timer? = null
    private var timerTask: TimerTask? = null
    private var handler: Handler? = null

    private val audioPath: String

    private var seekBar: SeekBar? = null
    private var txtPlayTime: TextView? = null
    private var txtTotalTime: TextView? = null
    private var imgPlayPause: ImageView? = null
    private var imgClose: ImageView? = null

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Formats millisecond values as minutes and seconds, so 75000 becomes "01:15". setSeekBar
     * switches it to UTC so the value is not shifted by the local offset.
     */
    private val timeFormatter = SimpleDateFormat("mm:ss", Locale.getDefault())

    private var audioPlayCallBack: AudioPlayCallBack? = null

    interface AudioPlayCallBack {

    }

    fun setCallback(audioPlayCallBack: AudioPlayCallBack?) {
        this.audioPlayCallBack = audioPlayCallBack
    }

    constructor(context: Context, audioPath: String) : super(context) {
        this.audioPath = audioPath
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_audio_player)
        // Must follow setContentView: the dialog fills the screen width and wraps its height.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        initObjects()
        initUIControls()
        registerForListener()
        setUIData()
        // Runs last because setSeekBar and the completion listener use the views bound above.
        playAudio(audioPath)
    }




    public override fun initObjects() {

    }

    public override fun initUIControls() {

        seekBar = findViewById(R.id.seekBar)
        imgPlayPause = findViewById(R.id.imgPlayPause)
        imgClose = findViewById(R.id.imgClose)
        txtPlayTime = findViewById(R.id.txtPlayTime)
        txtTotalTime = findViewById(R.id.txtTotalTime)
    }

    public override fun registerForListener() {
        imgPlayPause!!.setOnClickListener(this)
        imgClose!!.setOnClickListener(this)
    }

    public override fun setUIData() {

    }

    private fun playAudio(filePath: String) {
        mediaPlayer = MediaPlayer()

        try {
            mediaPlayer!!.setDataSource(filePath)
            // prepare blocks the calling thread until the file is ready. If setDataSource or
            // prepare throws, the exception is only logged and setSeekBar is skipped, so no timer
            // starts.
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
            setSeekBar()
        } catch (e: Exception) {
            Logger.d(TAG, UIUtils.getString(R.string.justStackTraceNothingToWorryAbout) + e.message)

        }


        // On completion only the icon is reset. The timer keeps ticking and the seek bar stays at
        // the end.
        mediaPlayer!!.setOnCompletionListener {
            imgPlayPause!!.setImageResource(R.drawable.ic_play_audio)
        }

    }


    private fun setSeekBar() {
        // The timer is created once per dialog, and the formatter's time zone is set at the same
        // time.
        if (audioTimer == null) {
            audioTimer = Timer()
            timeFormatter.timeZone = TimeZone.getTimeZone("UTC")
        }

        handler = Handler(Looper.getMainLooper())
        // Updates the seek bar and elapsed time once a second on the main thread
        timerTask = object : TimerTask() {
            override fun run() {
                handler!!.post(object : Runnable {
                    override fun run() {
                        if (mediaPlayer != null) {
                            // Truncates to whole seconds: a position of 75400 ms gives progress 75
                            // and the text "01:15".
                            val currentDuration = mediaPlayer!!.currentPosition / 1000
                            seekBar!!.setProgress(currentDuration)
                            txtPlayTime!!.text = timeFormatter.format(currentDuration * 1000)
                        }
                    }
                })

            }
        }

        // A delay of 0 and a period of 1000 give a first tick at once and then one tick each
        // second.
        audioTimer!!.schedule(timerTask, 0, 1000)
        // The max is set in seconds to match the progress units: a 200500 ms file gives max 200.
        seekBar!!.max = mediaPlayer!!.duration / 1000

        txtTotalTime!!.text = " / " + timeFormatter.format(mediaPlayer!!.duration)

        seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                if (mediaPlayer != null) {
                    // The fromUser check keeps the timer's own setProgress calls from seeking the
                    // player. Only drags seek, for example progress 42 seeks to 42000 ms.
                    if (fromUser) {
                        mediaPlayer!!.seekTo(progress * 1000)
                        txtPlayTime!!.text = timeFormatter.format(progress * 1000)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })
    }

    /**
     * The icon shows the action the next tap performs: the play icon while paused, the pause icon
     * while playing.
     */
    private fun playPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                imgPlayPause!!.setImageResource(R.drawable.ic_play_audio)
            } else {
                mediaPlayer!!.start()
                imgPlayPause!!.setImageResource(R.drawable.nw_ic_pause_audio)

            }

        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgPlayPause -> playPause()
            R.id.imgClose -> stopPlaying()

        }
    }

    fun stopPlaying() {

        // The player is released here only while it is playing; a paused or finished player is
        // released when the dialog stops.
        if (mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        dismiss()
    }

    /**
     * The timer is cancelled and the player set to null on the main thread. Runnables already
     * posted then see null and skip their update.
     */
    override fun onStop() {
        super.onStop()
        audioTimer?.cancel()
        audioTimer = null
        mediaPlayer?.release()
        mediaPlayer = null
    }

}
