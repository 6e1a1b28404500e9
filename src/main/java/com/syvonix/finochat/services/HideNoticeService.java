package com.syvonix.finochat.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class HideNoticeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Does nothing unless the event-stream service exists and builds a notification.
        EventStreamService eventStreamService = EventStreamService.getInstance();
        if (eventStreamService != null) {
            Notification notification = eventStreamService.buildForegroundServiceNotification();
            if (notification != null) {
                // Enters the foreground and then leaves it at once on another thread. The id
                // passed to cancel must stay equal to 61 or the notification is left showing.
                startForeground(61, notification);
                new Thread(
                        () -> {
                            stopForeground(true);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.cancel(61);
                            }
                            // The service stops itself after the notification is removed.
                            stopSelf();
                        }
                ).start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
