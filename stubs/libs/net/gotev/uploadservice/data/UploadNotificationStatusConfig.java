// Stand-in for upload service 4.x UploadNotificationStatusConfig.
package net.gotev.uploadservice.data;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import java.util.ArrayList;

public class UploadNotificationStatusConfig {
    public final String title, message;
    public final int iconResourceID, iconColorResourceID;
    public final Bitmap largeIcon;
    public final PendingIntent clickIntent;
    public final ArrayList<UploadNotificationAction> actions;
    public final boolean clearOnAction, autoClear;

    public UploadNotificationStatusConfig(String title, String message, int iconResourceID, int iconColorResourceID, Bitmap largeIcon,
                                          PendingIntent clickIntent, ArrayList<UploadNotificationAction> actions,
                                          boolean clearOnAction, boolean autoClear) {
        this.title = title;
        this.message = message;
        this.iconResourceID = iconResourceID;
        this.iconColorResourceID = iconColorResourceID;
        this.largeIcon = largeIcon;
        this.clickIntent = clickIntent;
        this.actions = actions;
        this.clearOnAction = clearOnAction;
        this.autoClear = autoClear;
    }

    public UploadNotificationStatusConfig(String title, String message, int iconResourceID, int iconColorResourceID, Bitmap largeIcon,
                                          PendingIntent clickIntent, ArrayList<UploadNotificationAction> actions, boolean clearOnAction) {
        this(title, message, iconResourceID, iconColorResourceID, largeIcon, clickIntent, actions, clearOnAction, false);
    }
}
