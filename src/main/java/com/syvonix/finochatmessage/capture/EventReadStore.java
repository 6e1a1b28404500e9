/*
 * Remembers which events have been read, keeping a static 1024-entry LRU cache in front of the
 * EventExt database table. A lookup checks the cache first and only then loads the row. Marking an
 * event read writes both the cache and the table.
 */
package com.syvonix.finochatmessage.capture;

import com.syvonix.finochat.model.db.EventExt;
import com.syvonix.finochat.model.db.EventExtDao;
import com.syvonix.finochat.repository.DbService;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class EventReadStore implements EventReadTracker {
    public static final EventReadStore INSTANCE = new EventReadStore();
    private static final androidx.collection.LruCache<String, Boolean> readCache = new androidx.collection.LruCache(1024);
    private static final EventExtDao eventExtDao = DbService.INSTANCE.getDaoSession().getEventExtDao();

    private EventReadStore() {
    }

    @Override
    public boolean isRead(@NotNull String eventId) {
        Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        // Only true is ever cached, so an unread or unknown event always costs a database load.
        if (Intrinsics.areEqual(readCache.get(eventId), true)) {
            return true;
        }
        EventExt ext = eventExtDao.load(eventId);
        boolean read = Intrinsics.areEqual(ext != null ? ext.getIsRead() : null, true);
        if (read) {
            readCache.put(eventId, true);
        }
        return read;
    }

    @Override
    public void markRead(@NotNull String eventId) {
        Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        readCache.put(eventId, true);
        // insertOrReplace overwrites any existing row for this id with a read flag of true.
        eventExtDao.insertOrReplace(new EventExt(eventId, Boolean.valueOf(true)));
    }
}
