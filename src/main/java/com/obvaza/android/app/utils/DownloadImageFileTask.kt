/*
 * Downloads the file at a URL into a local file on a background thread and then hands it to
 * AppUtils.shareMedia. A progress dialog is shown before the work starts and hidden after it ends.
 * doInBackground returns the file's path on success or an empty string on any exception, and
 * onPostExecute uses that value to decide whether to share.
 */
package com.obvaza.android.app.utils

import android.content.Context
import android.os.AsyncTask
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.net.URLConnection

class DownloadImageFileTask(val context: Context, val thumb: String, val fileOutput: File,
                            var message: String) :
        AsyncTask<Void, Int, String>() {

    override fun onPreExecute() {
        super.onPreExecute()
        AppUtils.showProgress(context)
    }

    override fun doInBackground(vararg params: Void?): String {
        var bInputStream: BufferedInputStream? = null
        var outStream: FileOutputStream? = null
        try {
            val aURL = URL(thumb)
            // The connection is instrumented by Firebase Performance. The bytes themselves are
            // read from a separate instrumented stream opened on the same URL.
            val conn = FirebasePerfUrlConnection.instrument(aURL.openConnection()) as URLConnection
            conn.connect()
            bInputStream = BufferedInputStream(FirebasePerfUrlConnection.openStream(aURL), 8192)
            outStream = FileOutputStream(fileOutput)
            // Copies in 1024-byte chunks until read returns -1 at end of stream. Each write uses
            // the count actually read, so a final chunk of 300 bytes writes only those 300.
            val data = ByteArray(1024)
            var read = 0
            while (bInputStream.read(data).also {
                        read = it } != -1) {
                outStream.write(data, 0, read)
            }
            outStream.flush()
        } catch (e: Exception) {
            // Falls back to the exception's string form if it has no message.
            Logger.e("Error: ", e.message ?: e.toString())
            return ""
        } finally {
            // Runs after both success and failure, so any stream opened before an exception is
            // still closed.
            closeStreams(outStream, bInputStream)
        }
        return fileOutput.toString()
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
    }

    /**
     * Shares the downloaded file (shareMedia takes it by name from the app's .Share folder, where
     * fileOutput is expected); an empty path, that is, a failed download, shares nothing.
     */
    override fun onPostExecute(path: String) {
        super.onPostExecute(path)
        AppUtils.hideProgressDialog()
        if (AppUtils.isStrNotNull(path))
            AppUtils.shareMedia(context,message, path)
    }

    private fun closeStreams(outStream: FileOutputStream?, inStream: BufferedInputStream?) {
        try {
            // Either stream may be null when the exception happened before it was opened, hence
            // the safe calls.
            outStream?.close()
            inStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
