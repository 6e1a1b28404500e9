package com.syvonix.finochat.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.utils.NotificationUtils;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.rest.model.Event;

/**
 * Keeps the event streams of the sessions running while the app is in the background, and shows
 * a notification for each message that others send (one per room, while notifications are on).
 * Started with START by the session manager; STOP ends the streams and the service.
 */
public class EventStreamService extends Service {

    public static final String EXTRA_STREAM_ACTION = "EVENT_STREAM_SERVICE_STREAM_ACTION";

    private static final int MESSAGE_NOTIFICATION_ID = 62;

    public enum StreamAction {
        START,
        STOP
    }

    private static EventStreamService sInstance;

    private final MXEventListener mEventListener = new MXEventListener() {
        @Override
        public void onLiveEvent(Event event, RoomState roomState) {
            notifyMessage(event, roomState);
        }
    };

    public static EventStreamService getInstance() {
        return sInstance;
    }

    public static boolean isStopped() {
        return sInstance == null;
    }

    /**
     * Removes every message notification the service shows.
     */
    public static void removeNotification() {
        NotificationManager manager = notificationManager();
        if (manager != null) {
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                if (shown.getId() == MESSAGE_NOTIFICATION_ID) {
                    manager.cancel(shown.getTag(), shown.getId());
                }
            }
        }
    }

    public static void cancelNotificationsForRoomId(String userId, String roomId) {
        NotificationManager manager = notificationManager();
        if (manager != null) {
            manager.cancel(userId + "|" + roomId, MESSAGE_NOTIFICATION_ID);
        }
    }

    private static ISessionManager sessionManager() {
        return ARouter.getInstance().navigation(ISessionManager.class);
    }

    private static NotificationManager notificationManager() {
        Context context = sessionManager().getApplicationContext();
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int action = intent == null ? StreamAction.START.ordinal()
                : intent.getIntExtra(EXTRA_STREAM_ACTION, StreamAction.START.ordinal());
        if (action == StreamAction.STOP.ordinal()) {
            stopStreams();
            stopSelf();
            return START_NOT_STICKY;
        }
        sInstance = this;
        NotificationUtils.addNotificationChannels(this);
        for (MXSession session : sessionManager().getSessions()) {
            session.getDataHandler().removeListener(mEventListener);
            session.getDataHandler().addListener(mEventListener);
            session.startEventStream(null);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopStreams();
        super.onDestroy();
    }

    private void stopStreams() {
        for (MXSession session : sessionManager().getSessions()) {
            session.getDataHandler().removeListener(mEventListener);
            session.stopEventStream();
        }
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /**
     * The quiet notification of the running stream.
     */
    public Notification buildForegroundServiceNotification() {
        return new Notification.Builder(this, NotificationUtils.CHANNEL_SILENT)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .build();
    }

    private void notifyMessage(Event event, RoomState roomState) {
        MXSession session = sessionManager().getCurrentSession();
        String myUserId = session == null ? null : session.getMyUserId();
        // the switch the settings keep as Preferences.isShowNotification
        if (!Event.EVENT_TYPE_MESSAGE.equals(event.type) || myUserId == null || myUserId.equals(event.sender)
                || !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showNotification", true)) {
            return;
        }
        String body = event.content != null && event.content.isJsonObject() && event.content.getAsJsonObject().has("body")
                ? event.content.getAsJsonObject().get("body").getAsString() : "";
        Notification notification = new Notification.Builder(this, NotificationUtils.CHANNEL_NOTICE)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(event.sender)
                .setContentText(body)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(myUserId + "|" + event.roomId, MESSAGE_NOTIFICATION_ID, notification);
    }
}
