/*
 * Records microphone audio into a timestamped VOICE_ file under external storage. initRecorder
 * builds the folder path and file name, configures a new MediaRecorder and starts it.
 * stopAudioRecording stops and frees the recorder. getVoiceRecordingPath hands the last file path
 * to the caller. Calls must go initRecorder then stopAudioRecording; stopping with no recorder
 * returns at once.
 */
package com.obvaza.android.app.utils

import android.content.Context
import android.media.MediaRecorder
import android.os.Environment
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.adapter.NewChatAdapter
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class VoiceChatHelper(context: Context) {
    private var myAudioRecorder: MediaRecorder? = null
    /**
     * Null until initRecorder runs; it keeps the last path even after the recorder is released.
     */
    private var voiceRecordingPath: String? = null
    private val context: Context
    private val TAG = VoiceChatHelper::class.java.simpleName

    init {
        this.context = context
    }

    fun getVoiceRecordingPath(): String? {
        return voiceRecordingPath
    }

    fun initRecorder() {
        // Nested folders app_name / portalVoiceChat / sent come from string resources under the
        // external storage root.
        var chatPath = File(
            Environment.getExternalStorageDirectory(),
            "/" + context.resources.getString(R.string.app_name) + "/" + context.getString(R.string.portalVoiceChat) + "/" + context.getString(
                R.string.sent
            )
        )

        // Creates every missing level at once; a failure is not reported here.
        if (!chatPath.exists()) {
            chatPath.mkdirs()
        }

        // Timestamp has one-second precision, so repeated starts within a second reuse one file
        // name.
        val format = SimpleDateFormat("yyyyMMdd_HHmmss")
        val timeStamp = format.format(Date())
        voiceRecordingPath = chatPath.path + "/VOICE_" + timeStamp + NewChatAdapter.VOICE_CHAT_FILE_EXT

        Logger.d(TAG, "voiceOutputFile :: $voiceRecordingPath")

        // Setter order follows MediaRecorder's state rules: audio source, output format, encoder,
        // output file, then prepare.
        myAudioRecorder = MediaRecorder()
        myAudioRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        myAudioRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        myAudioRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        myAudioRecorder!!.setOutputFile(voiceRecordingPath)

        startAudioRecord()
    }

    private fun startAudioRecord() {
        // Returns quietly if no recorder exists; only IOException from prepare or start is
        // swallowed.
        val recorder = myAudioRecorder ?: return
        try {
            recorder.prepare()
            recorder.start()
        } catch (e: IOException) {
            Logger.d(TAG, "" + e.message)
        }
    }

    fun stopAudioRecording() {
        val recorder = myAudioRecorder ?: return
        try {
            // stop throws if called before start succeeded or with no data recorded; release
            // still runs afterwards and the recorder is dropped.
            recorder.stop()
        } catch (e: Exception) {

        } finally {
            recorder.release()
            // With the field null, later stop calls do nothing.
            myAudioRecorder = null
        }
    }

    fun deleteFile(file: File) {
        // Does nothing for an absent file; logs only when delete returns true.
        if (file.exists()) {
            if (file.delete()) {
                Logger.d(TAG, "file is deleted")
            }
        }
    }
}
