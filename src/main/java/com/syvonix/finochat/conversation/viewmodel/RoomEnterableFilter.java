/*
 * Interval-tick predicate for openRoom's polling. On each tick it looks up the room by id in the
 * current session's store and passes the tick only when canEnter accepts the stored room. The tick
 * value itself is ignored, and nothing is cached between ticks.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomExtKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;

import kotlin.jvm.internal.Intrinsics;

final class RoomEnterableFilter<T> implements Predicate<Long> {

    final Room room;
    RoomEnterableFilter(Room room) {
        this.room = room;
    }

    @Override
    public final boolean test(@NotNull Long it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        Room storedRoom;
        if(currentSession != null) {
            MXDataHandler dataHandler = currentSession.getDataHandler();
            if(dataHandler !=null) {
                IMXStore store = dataHandler.getStore();
                if(store != null) {
                    // The lookup is by id instead of using the captured room, so every tick sees
                    // what the store holds at that moment.
                    storedRoom = store.getRoom(this.room.getRoomId());
                }else {
                    storedRoom = null;
                }
            }else{
                storedRoom = null;
            }
        }else{
            storedRoom = null;
        }
        // A missing session, data handler or store leaves storedRoom null, and canEnter receives
        // that null unchanged.
        return RoomExtKt.canEnter(storedRoom);
    }
}
