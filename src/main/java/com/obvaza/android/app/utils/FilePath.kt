/*
 * Turns a Uri into a filesystem path string. A file Uri returns its own path. Document Uris from
 * the external storage, downloads and media providers become either a direct path or a content Uri
 * plus an _id selection. Any content Uri then goes through one ContentResolver query for the DATA
 * column. getName keeps the last segment of a decoded path.
 */
package com.obvaza.android.app.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object FilePath {
    /** File path of a file, document or MediaStore Uri; null when the provider gives none. */
    @JvmStatic
    fun getPath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) return null
        if ("file".equals(uri.scheme, true)) return uri.path
        var target = uri
        var selection: String? = null
        var args: Array<String>? = null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val id = DocumentsContract.getDocumentId(uri)
            // Document ids have the form "type:rest"; for example "image:1234" gives ["image",
            // "1234"], and an id without a colon gives a single part.
            val parts = id.split(":")
            when (uri.authority) {
                "com.android.externalstorage.documents" ->
                    return Environment.getExternalStorageDirectory().toString() + "/" + parts.getOrElse(1) { "" }
                "com.android.providers.downloads.documents" -> {
                    if (parts[0] == "raw") return parts[1]
                    // Download ids other than "raw:" ones are appended to the public downloads Uri
                    // and must be numeric; a non-numeric id makes getPath return null.
                    target = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null
                    )
                }
                "com.android.providers.media.documents" -> {
                    target = when (parts[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Files.getContentUri("external")
                    }
                    selection = "_id=?"
                    // The row is picked by _id within the chosen collection; for example
                    // "video:57" queries the Video collection with _id=57.
                    args = arrayOf(parts.getOrElse(1) { "" })
                }
            }
        }
        // Document Uris from any other authority fall through with the original Uri and no
        // selection, and only content Uris are queried.
        if (!"content".equals(target.scheme, true)) return null
        return try {
            context.contentResolver.query(target, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        } catch (e: Exception) {
            // Any exception from the query, such as a missing permission or column, becomes null.
            null
        }
    }

    /**
     * Percent escapes are decoded first, then the text after the last '/' is kept. For example,
     * "a%2Fb/c%20d.jpg" decodes to "a/b/c d.jpg" and yields "c d.jpg".
     */
    @JvmStatic
    fun getName(path: String): String = Uri.decode(path).substringAfterLast('/')
}
