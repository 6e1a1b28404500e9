/*
 * Builds the room list for RoomListViewModel from the current chat session. It reads every room
 * summary from the session's store and resolves each one to a Room. It then keeps only non-direct
 * rooms the user is not merely invited to, where the user is admin and more than two members have
 * joined. Each kept room becomes a room id and display name pair, and the result is sorted by name
 * with HanZiComparator. The session is looked up again from the ServiceFactory singleton at each
 * step rather than held. A missing session, data handler, store or summary list yields an empty
 * result.
 */
package com.syvonix.finochat.netdisk.rooms;

import android.content.Context;

import com.syvonix.finochat.components.utils.HanZiComparator;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.model.RoomMember;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

final class RoomsCallable implements Callable<List<RoomListViewModel.DataModel>> {
    /**
     * Shared instance created in the static block; the class holds no fields, so one instance
     * serves every call.
     */
    public static final RoomsCallable INSTANCE;

    @Override
    @NotNull
    public final List<RoomListViewModel.DataModel> call() {
        ServiceFactory factory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(factory, "ServiceFactory.getInstance()");
        Iterable summaries;
        // Labeled block: a non-null summary collection breaks out early, while any missing link in
        // the session, handler and store chain falls through to an empty list.
        findSummaries: {
            ISessionManager sessionManager = factory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            if (session != null) {
                MXDataHandler dataHandler = session.getDataHandler();
                if (dataHandler != null) {
                    IMXStore store = dataHandler.getStore();
                    if (store != null) {
                        summaries = store.getSummaries();
                        if (summaries != null) {
                            break findSummaries;
                        }
                    }
                }
            }

            summaries = (Iterable) Collections.emptyList();
            Intrinsics.checkExpressionValueIsNotNull(summaries, "emptyList()");
        }

        // Resolve each summary to its room, or null when no data handler is available
        Collection rooms = new ArrayList(CollectionsKt.collectionSizeOrDefault(summaries, 10));
        Iterator summaryIterator = summaries.iterator();

        while (summaryIterator.hasNext()) {
            RoomSummary summary = (RoomSummary) summaryIterator.next();
            // The session is fetched per summary, so if no session is current partway through, the
            // remaining entries become null rooms.
            ServiceFactory currentFactory = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(currentFactory, "ServiceFactory.getInstance()");
            ISessionManager currentManager = currentFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(currentManager, "ServiceFactory.getInstance().sessionManager");
            MXSession currentSession = currentManager.getCurrentSession();
            MXDataHandler handler = currentSession != null ? currentSession.getDataHandler() : null;
            Room room = null;
            if (handler != null) {
                Intrinsics.checkExpressionValueIsNotNull(summary, "it");
                room = handler.getRoom(summary.getRoomId());
            }
            // Nulls added here are dropped by the filter below, which only keeps non-null rooms.
            rooms.add(room);
        }

        // Keep joined group rooms administered by the current user with more than two joined members
        List adminRooms = new ArrayList();
        Iterator roomIterator = rooms.iterator();

        while (roomIterator.hasNext()) {
            Object element = roomIterator.next();
            Room room = (Room) element;
            boolean keep = false;
            if (room != null) {
                if (!room.isInvited() && !RoomSummaryUtils.isDirectRoom(room, (RoomSummary) null)) {
                    ServiceFactory currentFactory = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(currentFactory, "ServiceFactory.getInstance()");
                    ISessionManager currentManager = currentFactory.getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(currentManager, "ServiceFactory.getInstance().sessionManager");
                    MXSession currentSession = currentManager.getCurrentSession();
                    // A room can reach this point while no session is current, and then the call
                    // ends with a NullPointerException, which fromCallable passes to the
                    // subscriber as an error.
                    if (currentSession == null) {
                        Intrinsics.throwNpe();
                        throw (NullPointerException) null;
                    }

                    if (RoomUtils.isAdmin(currentSession.getMyUserId(), room)) {
                        Iterable members = room.getMembers();
                        Intrinsics.checkExpressionValueIsNotNull(members, "it.members");
                        List joinedMembers = new ArrayList();
                        for (Object member : members) {
                            // Only members whose membership string is exactly "join" count, so
                            // invited members do not. For example, three joined and one invited
                            // gives 3, which passes; two joined gives 2, which fails.
                            if (Intrinsics.areEqual(((RoomMember) member).membership, "join")) {
                                joinedMembers.add(member);
                            }
                        }
                        keep = joinedMembers.size() > 2;
                    } else {
                        keep = false;
                    }
                } else {
                    keep = false;
                }
            }

            if (keep) {
                adminRooms.add(element);
            }
        }

        // Sized from the filtered list, since each kept room yields exactly one model.
        Collection models = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) adminRooms, 10));

        for (Object element : adminRooms) {
            Room room = (Room) element;
            // Every room here is non-null because the filter only keeps non-null rooms, so this
            // branch is not taken.
            if (room == null) {
                Intrinsics.throwNpe();
                throw (NullPointerException) null;
            }

            String roomId = room.getRoomId();
            Intrinsics.checkExpressionValueIsNotNull(roomId, "it!!.roomId");
            ServiceFactory contextFactory = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(contextFactory, "ServiceFactory.getInstance()");
            ISessionManager contextManager = contextFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(contextManager, "ServiceFactory.getInstance().sessionManager");
            Context applicationContext = contextManager.getApplicationContext();
            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ServiceFactory.getInstan\u2026anager.applicationContext");
            ServiceFactory sessionFactory = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(sessionFactory, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = sessionFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            // The display name is resolved with the application context and with whatever session
            // is current at this moment.
            String displayName = RoomUtils.getRoomDisplayName(applicationContext, sessionManager.getCurrentSession(), room);
            Intrinsics.checkExpressionValueIsNotNull(displayName, "RoomUtils.getRoomDisplay\u2026text, currentSession, it)");
            models.add(new RoomListViewModel.DataModel(roomId, displayName));
        }

        HanZiComparator comparator = new HanZiComparator();
        // sortedWith returns a new, stably sorted list, so rooms with equal display names keep
        // their filtered order.
        return CollectionsKt.sortedWith((Iterable) models, new DisplayNameComparator(comparator));
    }

    RoomsCallable() {
    }

    static {
        RoomsCallable instance = new RoomsCallable();
        INSTANCE = instance;
    }
}
