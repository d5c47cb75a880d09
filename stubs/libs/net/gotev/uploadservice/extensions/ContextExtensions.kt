// Stand-in for upload service 4.x extensions: the cancel action's PendingIntent, handled by UploadServiceConfig's receiver.
@file:JvmName("ContextExtensions")

package net.gotev.uploadservice.extensions

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import net.gotev.uploadservice.UploadServiceConfig

fun Context.getCancelUploadIntent(uploadId: String): PendingIntent =
    PendingIntent.getBroadcast(
        this, uploadId.hashCode(),
        Intent(UploadServiceConfig.ACTION_CANCEL).setPackage(packageName).putExtra("uploadId", uploadId),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
