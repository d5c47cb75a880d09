package com.obvaza.android.app.voice_call

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import androidx.cardview.widget.CardView
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.FilePath
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.image.ImagePicker
import com.obvaza.android.app.utils.image.ImageUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

// Handles choosing files and images from the gallery, documents and GIFs, handling the
// results of those pickers, and copying a picked file into app storage.
class ViewerActivityRTMP : ParentActivity() {
    companion object {
        internal val TAG = ViewerActivityRTMP::class.java.simpleName
    }

    private var docImage: String? = null
    private var mCurrentPhotoPath: String? = null
    private var attachmentLayout: CardView? = null

    //For Gallery
    private fun selectGallery() {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectGallery()", javaClass.simpleName, "selectGallery  start")
        // API 19 and below use a chooser over ACTION_GET_CONTENT (handled as request 3); newer
        // versions pick straight from MediaStore images (request 2). The two result branches save
        // into different folders.
        if (Build.VERSION.SDK_INT <= 19) {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Select File"), 3)
        } else {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2)
        }
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectGallery()", javaClass.simpleName, "selectGallery  end")
    }

    private fun selectGIF() {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectGIF()", javaClass.simpleName, "selectGIF  start")
        // Only the already-granted path launches the picker; after a request with code 502 the
        // user has to trigger the selection again.
        PermissionHelper.checkPermission(this@ViewerActivityRTMP, Manifest.permission.READ_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                PermissionHelper.requestPermission(this@ViewerActivityRTMP as Activity, Manifest.permission.READ_EXTERNAL_STORAGE, 502)
            }

            override fun onPermissionAlreadyGranted() {
                val intent = Intent()
                intent.type = "image/gif"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(intent, "Select GIF"), 5)
            }
        })

        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectGIF()", javaClass.simpleName, "selectGIF  end")
    }

    private fun openDocument() {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "openDocument()", javaClass.simpleName, "openDocument  start")
        PermissionHelper.checkPermission(this@ViewerActivityRTMP, Manifest.permission.READ_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                PermissionHelper.requestPermission(this@ViewerActivityRTMP as Activity, Manifest.permission.READ_EXTERNAL_STORAGE, 502)
            }

            override fun onPermissionAlreadyGranted() {
                selectDocument()
            }
        })

        ErrorHandler.errorLog(this@ViewerActivityRTMP, "openDocument()", javaClass.simpleName, "openDocument  end")
    }

    private fun selectDocument() {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectDocument()", javaClass.simpleName, "selectDocument  start")
        val intent = Intent()
        intent.type = "application/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Pdf"), 4)
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectDocument()", javaClass.simpleName, "selectDocument  end")
    }

    private fun getRealPathFromURI(selectedImageUri: Uri?): String? {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "getRealPathFromURI()", javaClass.simpleName, "getRealPathFromURI  start")
        if (selectedImageUri == null) {
            return null
        }
        // Reads the MediaStore DATA column to get a file path; when the resolver returns no
        // cursor, the URI's own path is returned instead.
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(selectedImageUri, projection, null, null, null)
        if (cursor != null) {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            // When the cursor is empty, moveToFirst fails and getString is called with no current
            // row. The cursor is never closed, and this early return skips the end log.
            cursor.moveToFirst()
            return cursor.getString(column_index)
        }

        ErrorHandler.errorLog(this@ViewerActivityRTMP, "getRealPathFromURI()", javaClass.simpleName, "getRealPathFromURI  end")
        return selectedImageUri.path
    }

    private fun getImagePathFromGallery(data: Intent?): String {
        // Throws when the result carries no intent or no URI, and a URI whose provider returns no
        // cursor throws at the next forced unwrap.
        val selectedImage = data!!.data
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

        val cursor = contentResolver.query(selectedImage!!, filePathColumn, null, null, null)
        cursor!!.moveToFirst()
        // getColumnIndex returns -1 when the column is missing, which makes getString throw
        // instead of returning null.
        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
        val filePath = cursor.getString(columnIndex)
        cursor.close()
        return filePath
    }


    //Handles the results of the camera, gallery, document and GIF pickers
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "onActivityResult()", javaClass.simpleName, "onActivityResult  start")
        // A cancelled picker skips all handling, including the superclass call; any other result
        // code that is not RESULT_OK reaches the superclass but none of the branches below.
        if (resultCode != Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK) {
                // Request codes must match the ones used when launching: 1 camera, 2 ACTION_PICK
                // gallery, 3 ACTION_GET_CONTENT gallery on API 19 and below, 4 documents, 5 GIFs.
                if (requestCode == 3) {
                    hideShowLayout(attachmentLayout!!)
                    var timeStamp: String
                    docImage = getImagePathFromGallery(data)
                    if (AppUtils.isStrNotNull(docImage)) {
                        if (AppUtils.isStrNotNull(docImage)) {
                            val original_bm = ImageUtil.getBitmapFromPath(docImage)
                            if (original_bm != null) {
                                // Gives names like "IMG_20240101_093015_.jpg"; two saves within
                                // the same second produce the same name.
                                timeStamp = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                                // Unlike the request-code-2 branch, this folder has no app-name
                                // segment, so gallery images land in a different directory
                                // depending on which picker was used.
                                val APP_PATH_SD_CARD = File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.portalImages) + "/" + resources.getString(R.string.sent))
                                if (!APP_PATH_SD_CARD.exists()) {
                                    APP_PATH_SD_CARD.mkdirs()
                                }
                                // Re-encodes the decoded bitmap as a JPEG at quality 50 and makes
                                // docImage point at the saved copy rather than the picked
                                // original.
                                docImage = ImagePicker.saveImage(original_bm, APP_PATH_SD_CARD, "$timeStamp.jpg", 50, this@ViewerActivityRTMP, docImage)
                                sendFile()
                            }
                        }
                    } else {
                        showToast(resources.getString(R.string.fileDoesNotExist))
                    }
                } else if (requestCode == 2) {
                    hideShowLayout(attachmentLayout!!)
                    var timeStamp: String
                    docImage = getRealPathFromURI(data!!.data)
                    if (AppUtils.isStrNotNull(docImage)) {
                        val original_bm = ImageUtil.getBitmapFromPath(docImage)
                        if (original_bm != null) {
                            timeStamp = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                            val APP_PATH_SD_CARD = File(Environment.getExternalStorageDirectory(), "/" + resources.getString(R.string.app_name) + "/" + getString(R.string.portalImages) + "/" + resources.getString(R.string.sent))
                            if (!APP_PATH_SD_CARD.exists()) {
                                APP_PATH_SD_CARD.mkdirs()
                            }
                            docImage = ImagePicker.saveImage(original_bm, APP_PATH_SD_CARD, "$timeStamp.jpg", 50, this@ViewerActivityRTMP, docImage)
                            sendFile()
                        }
                    } else {
                        showToast(resources.getString(R.string.fileDoesNotExist))
                    }
                } else if (requestCode == 1) {
                    hideShowLayout(attachmentLayout!!)
                    var timeStamp: String
                    docImage = mCurrentPhotoPath
                    if (AppUtils.isStrNotNull(docImage)) {
                        val original_bm = ImageUtil.getBitmapFromPath(docImage)
                        if (original_bm != null) {
                            timeStamp = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                            val APP_PATH_SD_CARD = File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.portalImages) + "/" + resources.getString(R.string.sent))
                            if (!APP_PATH_SD_CARD.exists()) {
                                APP_PATH_SD_CARD.mkdirs()
                            }
                            docImage = ImagePicker.saveImage(original_bm, APP_PATH_SD_CARD, "$timeStamp.jpg", 50, this@ViewerActivityRTMP, docImage)
                            sendFile()
                        }
                    } else {
                        showToast(resources.getString(R.string.fileDoesNotExist))
                    }
                } else if (requestCode == 4) {
                    hideShowLayout(attachmentLayout!!)
                    if (data != null) {
                        try {
                            if (data.data != null) {
                                var fileName: String? = null
                                val path = data.data
                                // A null MIME type means the resolver gives no metadata for this
                                // URI, so the name is taken from a resolved file path or, failing
                                // that, from the URI text itself; otherwise the provider's
                                // DISPLAY_NAME column supplies it.
                                if (contentResolver.getType(path!!) == null) {
                                    val mPath = FilePath.getPath(this, path)
                                    fileName = if (mPath == null) {
                                        FilePath.getName(path.toString())
                                    } else {
                                        val file = File(mPath)
                                        file.name
                                    }
                                } else {
                                    // This cursor is never closed.
                                    val returnCursor = contentResolver.query(data.data!!, null, null, null, null)
                                    val nameIndex = returnCursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                    returnCursor.moveToFirst()
                                    fileName = returnCursor.getString(nameIndex)
                                }

                                // Destination is the app-specific external files directory, so the
                                // copy needs no storage permission; the file keeps the picked
                                // document's own name, so picking a same-named document again
                                // overwrites the earlier copy.
                                val sourcePath = getExternalFilesDir(null).toString()
                                try {
                                    val dest = File("$sourcePath/$fileName")
                                    // Resolving the canonical path folds away any "../" segments
                                    // in the provider-supplied display name, so a name such as
                                    // "../x" ends up outside the app's external files directory
                                    // and is rejected here before any bytes are written. The
                                    // trailing separator also stops a sibling directory whose name
                                    // merely begins with the same prefix from passing.
                                    if (!dest.canonicalPath.startsWith(File(sourcePath).canonicalPath + File.separator)) {
                                        throw IOException("Invalid file name: $fileName")
                                    }
                                    copyFileStream(dest, data.data!!, this)
                                } catch (e: Exception) {
                                    showToast(resources.getString(R.string.fileDoesNotExist))
                                    ErrorHandler.errorLog(this@ViewerActivityRTMP, "sourcePath", javaClass.simpleName, "===EXCEPTION===" + e.message)
                                }

                            }
                        } catch (e: Exception) {
                            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                            ErrorHandler.errorLog(this@ViewerActivityRTMP, "on Activity result()", javaClass.simpleName, "===EXCEPTION===()" + e.message)
                        }

                    }
                } else if (requestCode == 5) {
                    hideShowLayout(attachmentLayout!!)
                    if (data != null) {
                        // A RESULT_OK reply with no URI throws here, since nothing in this branch
                        // catches it.
                        val mediaUri = data.data!!
                        // GIFs are sent from their resolved path without re-encoding, which would
                        // otherwise drop the animation.
                        docImage = FilePath.getPath(this@ViewerActivityRTMP, mediaUri)
                        if (AppUtils.isStrNotNull(docImage)) {
                            sendFile()
                        } else {
                            showToast(resources.getString(R.string.fileDoesNotExist))
                        }
                    }
                }
            }
        }
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "onActivityResult()", javaClass.simpleName, "onActivityResult  end")
    }

    @Throws(IOException::class)
    private fun copyFileStream(dest: File, uri: Uri, context: Context) {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "copyFileStream()", javaClass.simpleName, "copyFileStream()  start")
        var `is`: InputStream? = null
        var os: OutputStream? = null
        try {
            `is` = context.contentResolver.openInputStream(uri)
            os = FileOutputStream(dest)
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at end of stream and 0 only for an empty buffer, so looping while
            // the count is positive copies the whole source 1024 bytes at a time and writes just
            // the bytes actually read on each pass.
            while (`is`!!.read(buf).also { len = it } > 0) {
                os.write(buf, 0, len)
            }
            Log.e("> PATHS " + dest.name, "> " + dest.absolutePath)
            val pdfName = dest.name
            // The copied file's absolute path replaces docImage before sendFile reads it.
            docImage = dest.absolutePath
            Logger.e("> pdfname hol $pdfName", "> $docImage")
            if (AppUtils.isStrNotNull(docImage)) {
                sendFile()
            } else {
                showToast(resources.getString(R.string.fileDoesNotExist))
            }
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            ErrorHandler.errorLog(this@ViewerActivityRTMP, "copyFileStream()", javaClass.simpleName, "===EXCEPTION===()" + e.message)
        } finally {
            // A failure in openInputStream or the FileOutputStream constructor leaves one or both
            // streams null, and these forced closes then throw a NullPointerException out of
            // finally, replacing whatever the catch above had already logged.
            `is`!!.close()
            os!!.close()
        }
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "copyFileStream()", javaClass.simpleName, "copyFileStream()  end")
    }

}
