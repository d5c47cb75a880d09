// Stand-in for upload service 4.x UploadNotificationConfig.
package net.gotev.uploadservice.data;

public class UploadNotificationConfig {
    public final String notificationChannelId;
    public final boolean isRingToneEnabled;
    public final UploadNotificationStatusConfig progress, success, error, cancelled;

    public UploadNotificationConfig(String notificationChannelId, boolean isRingToneEnabled, UploadNotificationStatusConfig progress,
                                    UploadNotificationStatusConfig success, UploadNotificationStatusConfig error,
                                    UploadNotificationStatusConfig cancelled) {
        this.notificationChannelId = notificationChannelId;
        this.isRingToneEnabled = isRingToneEnabled;
        this.progress = progress;
        this.success = success;
        this.error = error;
        this.cancelled = cancelled;
    }
}
