// Stand-in for upload service 4.x MultipartUploadRequest: does the real multipart upload with okhttp on a background
// thread, posts the notification config's status notifications, and reports to the delegate on the main thread.
// setNotificationConfig_2 is the name the app calls (the library's is setNotificationConfig).
package net.gotev.uploadservice.protocols.multipart;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.jvm.functions.Function2;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.data.UploadNotificationAction;
import net.gotev.uploadservice.data.UploadNotificationConfig;
import net.gotev.uploadservice.data.UploadNotificationStatusConfig;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class MultipartUploadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<String, Call> RUNNING = new ConcurrentHashMap<>();
    private final Context context;
    private final String serverUrl;
    private String method = "POST";
    private boolean autoDelete;
    private Function2<? super Context, ? super String, ? extends UploadNotificationConfig> notificationConfig;
    private final List<String[]> parameters = new ArrayList<>();
    private final List<String[]> files = new ArrayList<>();

    public MultipartUploadRequest(Context context, String serverUrl) {
        this.context = context.getApplicationContext();
        this.serverUrl = serverUrl;
    }

    public static void cancel(String uploadId) {
        Call call = uploadId == null ? null : RUNNING.get(uploadId);
        if (call != null) call.cancel();
    }

    public MultipartUploadRequest setMethod(String method) { this.method = method.toUpperCase(); return this; }

    public MultipartUploadRequest setNotificationConfig_2(Function2<? super Context, ? super String, ? extends UploadNotificationConfig> config) {
        notificationConfig = config;
        return this;
    }

    public MultipartUploadRequest setAutoDeleteFilesAfterSuccessfulUpload(boolean autoDelete) { this.autoDelete = autoDelete; return this; }

    public MultipartUploadRequest addParameter(String name, String value) { parameters.add(new String[]{name, value}); return this; }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws IOException {
        if (!new File(path).isFile()) throw new IOException("File not found: " + path);
        files.add(new String[]{parameterName, path});
        return this;
    }

    /**
     * The library's subscribe returns a RequestObserver tied to the lifecycle owner; this one
     * returns the upload id instead, which is the key that cancel and the notification's cancel
     * action take.
     */
    public String subscribe(Context ctx, LifecycleOwner owner, RequestObserverDelegate delegate) {
        String uploadId = UUID.randomUUID().toString();
        UploadNotificationConfig nc = notificationConfig == null ? null : notificationConfig.invoke(ctx, uploadId);
        UploadInfo info = new UploadInfo(uploadId);
        Handler main = new Handler(Looper.getMainLooper());
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] p : parameters) builder.addFormDataPart(p[0], p[1]);
        for (String[] f : files) {
            File file = new File(f[1]);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
            builder.addFormDataPart(f[0], file.getName(), RequestBody.create(file, MediaType.parse(type != null ? type : "application/octet-stream")));
        }
        MultipartBody multipart = builder.build();
        int[] lastPercent = {-1};
        RequestBody counted = new RequestBody() {
            @Override public MediaType contentType() { return multipart.contentType(); }

            @Override public long contentLength() throws IOException { return multipart.contentLength(); }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink out = Okio.buffer(new ForwardingSink(sink) {
                    @Override public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        info.uploadedBytes += byteCount;
                        int percent = info.getProgressPercent();
                        if (percent == lastPercent[0]) return;
                        lastPercent[0] = percent;
                        post(nc, nc == null ? null : nc.progress, uploadId, percent, true);
                        main.post(() -> delegate.onProgress(ctx, info));
                    }
                });
                multipart.writeTo(out);
                out.flush();
            }
        };
        Request.Builder request = new Request.Builder().url(serverUrl);
        request.method(method, counted);
        Call call = CLIENT.newCall(request.build());
        RUNNING.put(uploadId, call);
        post(nc, nc == null ? null : nc.progress, uploadId, 0, true);
        // The library runs uploads in its own foreground service with a retry policy; here the
        // request runs once on an in-process thread pool, so a failure is reported at once and the
        // upload ends if the process dies.
        EXECUTOR.execute(() -> {
            ServerResponse response = null;
            Throwable error = null;
            try {
                info.totalBytes = multipart.contentLength();
                try (Response r = call.execute()) {
                    response = new ServerResponse(r.code(), r.body() != null ? r.body().bytes() : new byte[0]);
                    // In the library a non-2xx reply reaches onError as an UploadError carrying
                    // the ServerResponse; here it is a plain IOException with the code and body
                    // only in its message.
                    if (!r.isSuccessful()) error = new IOException("Server responded " + r.code() + ": " + response.getBodyString());
                }
            } catch (Throwable t) {
                error = t;
            }
            RUNNING.remove(uploadId);
            if (error == null && autoDelete) for (String[] f : files) new File(f[1]).delete();
            post(nc, nc == null ? null : error == null ? nc.success : call.isCanceled() ? nc.cancelled : nc.error, uploadId, 100, false);
            ServerResponse res = response;
            Throwable err = error;
            main.post(() -> {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    delegate.onCompletedWhileNotObserving();
                    return;
                }
                if (err == null) delegate.onSuccess(ctx, info, res);
                else delegate.onError(ctx, info, err);
                delegate.onCompleted(ctx, info);
            });
        });
        return uploadId;
    }

    private void post(UploadNotificationConfig nc, UploadNotificationStatusConfig s, String uploadId, int percent, boolean ongoing) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (s == null || nm == null) return;
        if (!ongoing && s.autoClear) {
            nm.cancel(uploadId.hashCode());
            return;
        }
        // Title and message are shown verbatim; the library's placeholders for rate, progress or
        // elapsed time are not replaced here.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, nc.notificationChannelId)
                .setSmallIcon(s.iconResourceID).setColor(s.iconColorResourceID).setContentTitle(s.title).setContentText(s.message)
                .setLargeIcon(s.largeIcon).setContentIntent(s.clickIntent).setAutoCancel(s.clearOnAction).setOngoing(ongoing)
                .setOnlyAlertOnce(true);
        if (ongoing) b.setProgress(100, percent, false);
        else if (nc.isRingToneEnabled) b.setDefaults(Notification.DEFAULT_SOUND);
        if (s.actions != null) for (UploadNotificationAction a : s.actions) b.addAction(a.icon, a.title, a.intent);
        nm.notify(uploadId.hashCode(), b.build());
    }
}
