// Stand-in for upload service 4.x (net.gotev:uploadservice, not served) UploadServiceConfig: keeps the default channel and
// listens for the notifications' cancel action, which stops the running upload.
package net.gotev.uploadservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.core.content.ContextCompat;
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest;

public final class UploadServiceConfig {
    public static final String ACTION_CANCEL = "net.gotev.uploadservice.action.cancel";
    public static String defaultNotificationChannel;
    public static boolean isDebug;
    private static BroadcastReceiver cancelReceiver;

    public static synchronized void initialize(Application context, String defaultChannel, boolean debug) {
        defaultNotificationChannel = defaultChannel;
        isDebug = debug;
        if (cancelReceiver != null) return;
        cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) { MultipartUploadRequest.cancel(intent.getStringExtra("uploadId")); }
        };
        ContextCompat.registerReceiver(context, cancelReceiver, new IntentFilter(ACTION_CANCEL), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
