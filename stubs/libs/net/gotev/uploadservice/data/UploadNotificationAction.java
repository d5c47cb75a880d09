// Stand-in for upload service 4.x UploadNotificationAction.
package net.gotev.uploadservice.data;

import android.app.PendingIntent;

public class UploadNotificationAction {
    public final int icon;
    public final CharSequence title;
    public final PendingIntent intent;

    public UploadNotificationAction(int icon, CharSequence title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }
}
