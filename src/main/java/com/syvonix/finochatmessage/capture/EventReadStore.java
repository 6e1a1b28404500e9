package com.syvonix.finochatmessage.capture;

import com.syvonix.finochat.model.db.EventExt;
import com.syvonix.finochat.model.db.EventExtDao;
import com.syvonix.finochat.repository.DbService;

import org.jetbrains.annotations.NotNull;

import r.e0.d.Intrinsics;

public final class EventReadStore implements EventReadTracker {
    public static final EventReadStore INSTANCE = new EventReadStore();
    private static final i.d.e<String, Boolean> readCache = new i.d.e(1024);
    private static final EventExtDao eventExtDao = DbService.INSTANCE.getDaoSession().getEventExtDao();

    private EventReadStore() {
    }

    @Override
    public boolean isRead(@NotNull String eventId) {
        Intrinsics.b(eventId, "eventId");
        if (Intrinsics.a(readCache.get(eventId), true)) {
            return true;
        }
        EventExt ext = eventExtDao.load(eventId);
        boolean read = Intrinsics.a(ext != null ? ext.getIsRead() : null, true);
        if (read) {
            readCache.put(eventId, true);
        }
        return read;
    }

    @Override
    public void markRead(@NotNull String eventId) {
        Intrinsics.b(eventId, "eventId");
        readCache.put(eventId, true);
        eventExtDao.insertOrReplace(new EventExt(eventId, Boolean.valueOf(true)));
    }
}
