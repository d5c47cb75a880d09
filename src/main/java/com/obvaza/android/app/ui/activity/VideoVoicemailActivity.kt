/*
 * Lets the user record a short video with the device's camera app, compress it into a dot-prefixed
 * app folder on external storage, and upload it as a video voicemail to the receiver named in the
 * launching intent. The field btnClick holds the state between taps. The first tap launches
 * capture, and onActivityResult switches the button to send mode and stores the video path and
 * duration. The second tap compresses the video, and only a successful compression calls
 * sendVoiceMail, which posts a multipart request. When the server accepts it, the activity opens
 * the voicemail list and finishes.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.VoicemailListActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.VideoVoiceChatHelper
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.video_compressor.VideoCompress

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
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

class VideoVoicemailActivity : ParentActivity() {

    private var imgBack: ImageView? = null
    private var txtMsg: TextView? = null
    private var btnStart: ImageView? = null
    /**
     * Tap mode: 1 means the next tap launches video capture, 2 means it compresses and sends. It
     * changes to 2 only in onActivityResult, when the capture returns an Intent.
     */
    private var btnClick = 1
    /**
     * Sent as the "Type" form field to mark this voicemail as a video one.
     */
    private val MAIL_TYPE = 2
    internal val timeFormatter = SimpleDateFormat("m:ss", Locale.getDefault())
    /**
     * Duration in whole seconds, sent as the "Duration" field. onActivityResult sets it from the
     * video's metadata, and startTimer resets it and counts it up.
     */
    internal var audioTotalTime = 0
    private var audioTimer: Timer? = null
    private var recordingTime: Long = 0
    private var isStartRecording: Boolean = false
    private val recordingPath = ""
    private var videoChatHelper: VideoVoiceChatHelper? = null
    internal var handler: Handler? = null
    private var timerTask: TimerTask? = null
    private var receiverId: String? = null
    private var progressBottom: SpinKitView?=null
    /**
     * Local file path of the captured video. It stays null until a capture returns, and while it
     * is null the send tap does nothing.
     */
    var videoPath: String? = null
    private var vidioTotalTime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_voicemail)
        initUIView()
        registerForClickEvent()
    }

    override fun initUIView() {
        super.initUIView()
        imgBack = findViewById(R.id.imgBack)
        txtMsg = findViewById(R.id.txtMsg)
        btnStart = findViewById(R.id.btnStart)
        getIntentData()
        // Bound to the main looper so timer ticks from the Timer's background thread run on the UI
        // thread.
        handler = Handler(Looper.getMainLooper())
          progressBottom = findViewById(R.id.progressBottom)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack!!.setOnClickListener(this)
        btnStart!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> {
                finish()
            }
            R.id.btnStart -> {
                //   Button Click Type==1 for video recording
                if (btnClick == 1) {
                    // Capture is limited to 30 seconds, and quality 1 is MediaStore's high-quality
                    // setting. The camera extras ask for the front camera, but the capture app
                    // decides whether to honor them. Request code 111 is the one onActivityResult
                    // checks.
                    val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30)
                    takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                    takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1)
                    takeVideoIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                    takeVideoIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
                    // If no activity can handle the capture intent, the tap has no effect.
                    if (takeVideoIntent.resolveActivity(packageManager) != null)
                        startActivityForResult(takeVideoIntent, 111)

                    //   Button Click Type==2 for compressing and sending the recorded video
                } else if (btnClick == 2) {
                    Logger.e(TAG, "Button2 :::: $videoPath")
                    if (videoPath != null) {
                        // filePath and outPath name the same hidden folder under the external
                        // storage root, named after the app. The folder is created when missing so
                        // the compressor has somewhere to write.
                        val filePath = File(Environment.getExternalStorageDirectory(), "/." + getString(R.string.app_name))
                        val outPath = Environment.getExternalStorageDirectory().toString() + "/." + getString(R.string.app_name) + "/"
                        if (!filePath.exists()) {
                            filePath.mkdirs()
                        }
                        // Uses a local-time yyyyMMdd_HHmmss stamp, so two sends in the same second
                        // produce the same output name.
                        val filename = "VID_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                        val outputFile = "$outPath$filename.mp4"
                        // The upload starts only from onSuccess, after the compressed file is
                        // complete. Both onSuccess and onFail hide the spinner that onStart shows,
                        // and progress updates are ignored.
                        VideoCompress.compressVideoMedium(videoPath, outputFile, object : VideoCompress.CompressListener {
                            override fun onStart() {
                                progressBottom!!.visibility = View.VISIBLE
                            }

                            override fun onSuccess() {
                                progressBottom!!.visibility = View.GONE
                                sendVoiceMail(outputFile)
                            }

                            override fun onFail() {
                                progressBottom!!.visibility = View.GONE
                                showToast(getString(R.string.error_while_upload_media))
                            }

                            override fun onProgress(percent: Float) {
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Reads the receiver's id from the "ReceiverID" extra. If the extra is absent the id stays
     * null, and sendVoiceMail would then fail on its non-null assertion.
     */
    fun getIntentData() {
        val intent: Intent? = intent
        if (null != intent) {
            receiverId = intent.getStringExtra("ReceiverID")
        }
    }

    /**
     * Stop Voice Recording
     */
    private fun stopVoiceRecorder() {
        videoChatHelper?.stopAudioRecording()
    }

    /**
     * Start Voice Recording
     */
    private fun startVoiceRecord() {
        videoChatHelper = VideoVoiceChatHelper(this)
        videoChatHelper!!.initRecorder()
        recordingTime = System.currentTimeMillis() / 1000
        AppUtils.doVibrate(this)
        startTimer()
    }

    /**
     * Audio Recording Timer
     */
    private fun startTimer() {
        if (audioTimer == null) {
            audioTimer = Timer()
            timeFormatter.timeZone = TimeZone.getTimeZone("UTC")
        }
        timerTask = object : TimerTask() {
            override fun run() {
                handler!!.post {
                    Logger.e(TAG, "" + timeFormatter.format(audioTotalTime * 1000))
                    audioTotalTime++
                }
            }
        }
        audioTotalTime = 0
        audioTimer!!.scheduleAtFixedRate(timerTask, 0, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request 111 that carry a data Intent change state. The button switches
        // to send mode before the path and duration are read.
        if (requestCode == 111) {
            if (data != null) {
                btnStart!!.setImageResource(R.drawable.send_msg_ic)
                btnStart!!.setColorFilter(ContextCompat.getColor(this, R.color.white))
                txtMsg!!.text = getString(R.string.taptosendVideoMail)
                btnClick = 2
                val videoUri = data.data
                // The content Uri is turned into a file path through MediaStore's DATA column,
                // because VideoCompress and sendVoiceMail both work with file paths.
                videoPath = getRealPathFromURI(videoUri)
                try {
                    val retriever = MediaMetadataRetriever()
                    retriever.setDataSource(this, videoUri)
                    val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // The metadata duration is in milliseconds and is cut to whole seconds, then
                    // split, and only the seconds remainder is kept. For example, 27450 ms gives
                    // 27 s, 0 h, 0 min and sec 27. If the metadata is missing or the source fails,
                    // the exception is logged and audioTotalTime keeps its previous value.
                    val timeInMillisec = time!!.toLong() / 1000
                    val hours = timeInMillisec / 3600
                    val minutes = (timeInMillisec - hours * 3600) / 60
                    val sec = timeInMillisec - (hours * 3600 + minutes * 60)
                    audioTotalTime = sec.toInt()
                } catch (e: Exception) {
                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                }
            }
        }
    }

    /**
     * A null Uri returns null. Otherwise the DATA column of the first row is returned, and if the
     * query gives no cursor the Uri's own path is used.
     */
    private fun getRealPathFromURI(selectedImageUri: Uri?): String? {
        if (selectedImageUri == null) {
            return null
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(selectedImageUri, projection, null, null, null)
        if (cursor != null) {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        } else
            return selectedImageUri.path
    }

    /**
     * Final Apicall for sending mail
     * @param path for media path
     */
    private fun sendVoiceMail(path: String) {
        // The progress dialog is skipped when the activity is already finishing.
        if (!isFinishing) {
            AppUtils.showProgress(this@VideoVoicemailActivity)
        }
        val hashMap = HashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this@VideoVoicemailActivity)
        hashMap["ReceiverUserID"] = receiverId!!
        hashMap["SendDateTime"] = "" + AppUtils.currentUTCFullDate
        hashMap["Duration"] = "" + audioTotalTime
        hashMap["Type"] = "" + MAIL_TYPE

        val  file2 = File(path)
        hashMap["file"] = file2.name
        Logger.e(TAG, "Hashvideo" + hashMap.toString())
        val requestFile = RequestBody.create("video/*".toMediaTypeOrNull(), file2)
        val body = MultipartBody.Part.createFormData("File", file2.name, requestFile)
        val call = ApiClient.getClient()!!.create(APIInterface::class.java).saveVoiceMail(hashMap, body)
        RetrofitHelper(this@VideoVoicemailActivity).callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            // A true status confirms the send, opens the voicemail list tagged "VideoMail" and
            // closes this screen. A false status shows the server's message and leaves the user on
            // this screen, so they can tap again.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    showToast(getString(R.string.videoVoicemailSent))
                    val intent = Intent(this@VideoVoicemailActivity, VoicemailListActivity::class.java)
                    intent.putExtra(Constant.FROMVIEW, "VideoMail")
                    startActivity(intent)
                    finish()
                } else {
                    showToast(message)
                }
            }

            // Response errors, exceptions and transport failures all hide the dialog and show the
            // same generic error.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(this@VideoVoicemailActivity.resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onException(exception: String) {
                AppUtils.hideProgressDialog()
                showToast(this@VideoVoicemailActivity.resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(this@VideoVoicemailActivity.resources.getString(R.string.ADMIN_ERROR))
            }

            // The dialog is hidden only when there is no connection. A slow connection just shows
            // a warning while the request goes on.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(this@VideoVoicemailActivity.resources.getString(R.string.noInternetConnection))
                }
            }
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast)
                    showToast(getString(R.string.internetIsSlow))
            }
        })
    }

    companion object {
        /**
         * Log tag used by every Logger call in this activity.
         */
        internal val TAG = VideoVoicemailActivity::class.java.simpleName
    }
}
