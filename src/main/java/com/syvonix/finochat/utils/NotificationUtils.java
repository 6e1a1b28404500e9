package com.syvonix.finochat.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The notification channels the app posts to without making them itself. */
public final class NotificationUtils {

    /** Notices and tasks (work). */
    public static final String CHANNEL_NOTICE = "notice";

    /** Quiet notices, such as the incoming-call card. */
    public static final String CHANNEL_SILENT = "DEFAULT_SILENT_NOTIFICATION_CHANNEL_ID";

    private NotificationUtils() {
    }

    /** Makes the channels (Android O and later; earlier versions have none). Repeating it is harmless. */
    public static void addNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_NOTICE, "通知", NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_SILENT, "静默通知", NotificationManager.IMPORTANCE_LOW));
    }
}
