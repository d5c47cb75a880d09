package com.obvaza.android.app.voice_call

import android.Manifest
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.util.Rational
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import com.google.android.exoplayer2.ui.PlayerView
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class ViewerActivityRTMP : ParentActivity() {
    private val TAG = ViewerActivityRTMP::class.java.simpleName
    var variationNo: Int = 0
    var displayUsingRTMP = false

    private var simpleExoPlayerNormal: PlayerView? = null
    private var simpleExoPlayerView: PlayerView? = null
    private var vGLSurfaceViewCallNormal: PortalSurfaceViewRenderer? = null
    private var vGLSurfaceViewCall: PortalSurfaceViewRenderer? = null

    private var llMenuItem: LinearLayout? = null
    private var relativeChatLayout: FrameLayout? = null

    var presenterName: String? = null

    private var attachmentLayout: CardView? = null
    private var isPortalChatEnable: Boolean = false

    private var mCurrentPhotoPath: String? = null

    private fun showHideMainLayout() {

        // With chat disabled the chat layout is never toggled, so it can stay null here without
        // the !! failing.
        if (!isPortalChatEnable) return

        if (relativeChatLayout!!.visibility == View.VISIBLE) {

            relativeChatLayout!!.visibility = View.GONE

        } else {

            relativeChatLayout!!.visibility = View.VISIBLE

        }
    }

    private fun minimise() {
        ErrorHandler.errorLog(this, "minimise()", javaClass.simpleName, "minimise  start")
        // Picture-in-picture params need API 26; below that the method only logs start and end and
        // the activity stays full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var rational: Rational? = null
            if (displayUsingRTMP) {

                when (variationNo) {

                    // Variations 0, 2, 3 and 4 show the stream in the normal player, 7 and 8 in
                    // the other one; this mapping must match takeScreenshotsSurfaceView.
                    0, 2, 3, 4 -> {
                        rational = Rational(
                            simpleExoPlayerNormal!!.width,
                            simpleExoPlayerNormal!!.height
                        )
                    }
                    7, 8 ->
                        rational =
                            Rational(simpleExoPlayerView!!.width, simpleExoPlayerView!!.height)
                }
            } else {

                when (variationNo) {

                    0, 2, 3, 4 -> {
                        rational = Rational(
                            vGLSurfaceViewCallNormal!!.width,
                            vGLSurfaceViewCallNormal!!.height
                        )
                    }
                    7, 8 ->
                        rational = Rational(vGLSurfaceViewCall!!.width, vGLSurfaceViewCall!!.height)
                }
            }
            // For any other variation number the rational stays null and the builder gets no
            // aspect ratio.
            val mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()
            val pictureInPictureParams =
                mPictureInPictureParamsBuilder.setAspectRatio(rational).build()
            this@ViewerActivityRTMP.enterPictureInPictureMode(pictureInPictureParams)
        }
        ErrorHandler.errorLog(this, "minimise()", javaClass.simpleName, "minimise  end")
    }

    private fun takeScreenshotsSurfaceView() {
        ErrorHandler.errorLog(
            this,
            "takeScreenshotsSurfaceView()",
            javaClass.simpleName,
            "takeScreenshotsSurfaceView  start"
        )
        // PixelCopy needs API 24, so older devices only get a warning toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            when (variationNo) {

                // Every variation outside 0, 2, 3 and 4 falls to vGLSurfaceViewCall, unlike
                // minimise, which handles only 7 and 8.
                0, 2, 3, 4 -> takePhoto(vGLSurfaceViewCallNormal as SurfaceView?)

                else -> takePhoto(vGLSurfaceViewCall as SurfaceView?)

            }

        } else {
            showToast(resources.getString(R.string.screenWarnLowerVersion))
        }
        ErrorHandler.errorLog(
            this,
            "takeScreenshotsSurfaceView()",
            javaClass.simpleName,
            "takeScreenshotsSurfaceView  end"
        )
    }

    private fun takeScreenshotExoPlayer() {
        addLogs("takeScreenshotExoPlayer()")
        try {
            // image naming and path  to include sd card  appending name you choose for file
            val mPath =
                "/" + resources.getString(R.string.app_name) + "/" + getString(
                    R.string.screenShots
                )
            val imageDirectory = File(Environment.getExternalStorageDirectory(), mPath)
            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs()
            }
            // The name is the presenter name followed by the time with no separator; a null
            // presenterName becomes the text "null". The same pattern is built in takePhoto, so
            // both capture paths write into the same folder.
            val mPath1 = imageDirectory.toString() + "/" + presenterName + AppUtils.getCurrentTimeForDate(
                "dd_mm_yyyy_hh:mm:ss"
            ) + ".jpg"
            Logger.d(TAG, "takeScreenshot path :: $mPath1")
            // create bitmap screen capture
            val v1 = window.decorView.rootView
            // The drawing cache is read only while enabled, so the bitmap is copied before it is
            // switched off again.
            v1.isDrawingCacheEnabled = true
            val bitmap = Bitmap.createBitmap(v1.drawingCache)
            v1.isDrawingCacheEnabled = false
            val imageFile = File(mPath1)
            val outputStream = FileOutputStream(imageFile)
            val quality = 100
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.flush()
            outputStream.close()
            toastMessage(resources.getString(R.string.screenCapture))
        } catch (e: Throwable) {
            // Several error may come out with file handling or OOM
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            showToast("Screen shot error " + e.message)
            addLogs("===EXCEPTION===() :: " + e.message)
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun takePhoto(view: SurfaceView?) {
        ErrorHandler.errorLog(this, "takePhoto()", javaClass.simpleName, "takePhoto  start")
        // Create a bitmap the size of the scene view.
        val bitmap = Bitmap.createBitmap(
            view!!.width, view.height,
            Bitmap.Config.ARGB_8888
        )

        // Create a handler thread to offload the processing of the image.
        val handlerThread = HandlerThread("PixelCopier")
        handlerThread.start()

        // Make the request to copy.
        PixelCopy.request(view, bitmap, { copyResult ->
            if (copyResult == PixelCopy.SUCCESS) {
                // image naming and path  to include sd card  appending name you choose for file
                val mPath =
                    "/" + resources.getString(R.string.app_name) + "/" + getString(
                        R.string.screenShots
                    )
                val imageDirectory = File(Environment.getExternalStorageDirectory(), mPath)
                if (!imageDirectory.exists()) {
                    imageDirectory.mkdirs()
                }
                val mPath1 = imageDirectory.toString() + "/" + presenterName + AppUtils.getCurrentTimeForDate(
                    "dd_mm_yyyy_hh:mm:ss"
                ) + ".jpg"
                val imageFile = File(mPath1)

                try {
                    val outputStream = FileOutputStream(imageFile)
                    val quality = 100
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                    outputStream.flush()
                    outputStream.close()
                    toastMessage(resources.getString(R.string.screenCapture))

                } catch (e: Exception) {
                    Logger.e(TAG, "error while screen shot capture :: " + e.message)
                    toastMessage(resources.getString(R.string.ADMIN_ERROR))
                    ErrorHandler.errorLog(
                        this, "takePhoto", javaClass.simpleName,
                        "===EXCEPTION===" + e.message
                    )
                }
            } else {
                Logger.e(TAG, "error while screen shot capture :: ")
                toastMessage(resources.getString(R.string.ADMIN_ERROR))
            }
            // The copier thread is quit on every path, success or failure, so each screenshot
            // starts and ends its own thread; skipping this would leak one looper thread per
            // capture.
            handlerThread.quitSafely()
        }, Handler(handlerThread.looper))
        // This end log runs right after the copy is queued, before the callback, so it does not
        // mean the image was saved.
        ErrorHandler.errorLog(this, "takePhoto()", javaClass.simpleName, "takePhoto  end")
    }

    private fun toastMessage(message: String) {
        runOnUiThread { Toast.makeText(this@ViewerActivityRTMP, message, Toast.LENGTH_LONG).show() }
    }

    private fun hideShowLayout(attachmentLayout: CardView?) {
        // Only GONE counts as hidden; INVISIBLE is treated as shown and becomes GONE.
        if (attachmentLayout!!.visibility == View.GONE) {
            attachmentLayout.visibility = View.VISIBLE
        } else {
            attachmentLayout.visibility = View.GONE
        }
    }

    private fun startChat() {
        ErrorHandler.errorLog(this, "startChat()", javaClass.simpleName, "startChat  start")
        hideSoftKeyBoard(this@ViewerActivityRTMP)
        if (!isPortalChatEnable) {
            showToast(resources.getString(R.string.chatDisable))
            return
        }
        // A null layout falls through to showHideChatLayout(false), as does any visibility other
        // than VISIBLE or GONE, such as INVISIBLE.
        if (relativeChatLayout != null && relativeChatLayout!!.visibility == View.VISIBLE)
            showHideChatLayout(false)
        else if (relativeChatLayout != null && relativeChatLayout!!.visibility == View.GONE)
            showHideChatLayout(true)
        else
            showHideChatLayout(false)
        ErrorHandler.errorLog(this, "startChat()", javaClass.simpleName, "startChat  end")
    }

    private fun hideChatLayout() {
        ErrorHandler.errorLog(this, "hideChatLayout()", javaClass.simpleName, "hideChatLayout  start")
        if (attachmentLayout!!.visibility == View.VISIBLE) {
            attachmentLayout!!.visibility = View.GONE
        }
        ErrorHandler.errorLog(this, "hideChatLayout()", javaClass.simpleName, "hideChatLayout  end")
    }

    private fun showHideMenu() {
        ErrorHandler.errorLog(this, "showHideMenu()", javaClass.simpleName, "showHideMenu  start")
        // INVISIBLE matches neither branch, so the menu is left unchanged.
        if (llMenuItem!!.visibility == View.VISIBLE)
            llMenuItem!!.visibility = View.GONE
        else if (llMenuItem!!.visibility == View.GONE)
            llMenuItem!!.visibility = View.VISIBLE
        ErrorHandler.errorLog(this, "showHideMenu()", javaClass.simpleName, "showHideMenu  end")
    }

    private fun hideMenu() {
        llMenuItem!!.visibility = View.GONE
    }

    private fun openCamera() {
        if (!PermissionHelper.checkPermissionGiven(
                this@ViewerActivityRTMP,
                Manifest.permission.CAMERA
            )
        ) {
            // Request code 1 is also the camera activity's request code; the permission result and
            // the capture result arrive through different callbacks, so they do not collide.
            PermissionHelper.requestPermission(
                this@ViewerActivityRTMP as Activity, Manifest.permission.CAMERA,
                1
            )
        } else {
            camera()
        }
    }

    /*  Camera work */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir = File(
            Environment.getExternalStorageDirectory(),
            "/" + resources.getString(R.string.app_name) + "/" + getString(
                R.string.portalImages
            ) + "/" + getString(R.string.sent)
        )

        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }

        // createTempFile adds a unique part between prefix and suffix, so two captures in the same
        // second do not overwrite each other.
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir      /* directory */
        )

        // The path is kept in a field because the camera writes the image into the file and the
        // result callback only sees the request code, not the file.
        mCurrentPhotoPath = image.absolutePath
        Logger.e(TAG, "From create File ::" + mCurrentPhotoPath)
        return image
    }

    /*  Camera work */
    private fun camera() {
        Logger.e(TAG, "in open method")
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Without an app that handles ACTION_IMAGE_CAPTURE nothing is launched and no file is
        // created.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ErrorHandler.errorLog(
                    this,
                    "camera()",
                    javaClass.simpleName,
                    "===EXCEPTION===()" + ex.message
                )
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app cannot write to a plain file path, so the file is shared through
                // the FileProvider authority; the folder must be listed in that provider's paths.
                val photoURI = FileProvider.getUriForFile(
                    this,
                    getString(R.string.content_provider),
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                startActivityForResult(takePictureIntent, 1)
            }
        }
        ErrorHandler.errorLog(this, "camera()", javaClass.simpleName, "camera  end")
    }

    private fun openGallery() {
        ErrorHandler.errorLog(this, "openGallery()", javaClass.simpleName, "openGallery  start")
        // Code 502 is the request code for the gallery permission; its result must be handled with
        // the same number to open the gallery after the grant.
        PermissionHelper.checkPermission(
            this@ViewerActivityRTMP,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    PermissionHelper.requestPermission(
                        this@ViewerActivityRTMP as Activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        502
                    )
                }

                override fun onPermissionAlreadyGranted() {
                    selectGallery()
                }
            })
        ErrorHandler.errorLog(this, "openGallery()", javaClass.simpleName, "openGallery  end")
    }

}
