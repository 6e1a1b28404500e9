/*
 * RxJava filter that, on each tick it receives, looks up the stored room id in the current
 * session's store. It passes the tick only when the room extension reports that the room can be
 * entered. The tick value itself is ignored.
 */
package com.syvonix.finchat;

import com.syvonix.finochat.repository.matrix.RoomExtKt;
import com.syvonix.finochat.services.ServiceFactory;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;

final class CanEnterRoomPredicate<T> implements Predicate<Long> {
    final String roomId;

    CanEnterRoomPredicate(String roomId) {
        this.roomId = roomId;
    }

    public final boolean test(@NotNull Long it) {
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        MXDataHandler dataHandler;
        IMXStore store;
        Room room;
        // A missing session, data handler or store yields a null room, which is handed to
        // canEnter. The chained assignments keep each lookup from running before its owner has
        // been checked.
        if (session != null && (dataHandler = session.getDataHandler()) != null
                && (store = dataHandler.getStore()) != null) {
            room = store.getRoom(roomId);
        } else {
            room = null;
        }
        return RoomExtKt.canEnter(room);
    }
}
