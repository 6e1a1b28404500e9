/*
 * Builds conversation and channel lists from the session that ServiceFactory currently holds.
 * mapToSummaryModels flattens a RoomSummaries into SummaryModels, puts open dispatch rooms first
 * among the common rooms, and drops deleted or archived rooms by looking them up in the session's
 * store. loadChannels emits local channel summaries from loadLocalSummaries (built on
 * loadCurrentSummaries) and then public rooms from loadRemoteChannels that are not already in the
 * session's summaries. loadCurrentSummaries and loadRemoteChannels throw NullPointerException at
 * call time when there is no current session.
 */
package com.syvonix.finochat.conversation.summaries;

import com.syvonix.finochat.conversation.api2.ConversationApi;
import com.syvonix.finochat.conversation.model.SummaryModel;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.repository.matrix.RoomExtKt;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomTopic;
import com.syvonix.finochat.repository.matrix.RoomTopicKt;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.sdk.AppConfig;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoom;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsParams;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsResponse;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ConversationSummariesKt {
    /**
     * The result is ordered as invites, then favourites, then common rooms, and each name comes
     * from RoomExtKt.getRoomDisplayName with the current session. The store is looked up once and
     * captured by both the comparator and the final filter. When there is no session or data
     * handler the store is null, so every room sorts as not open dispatch and no room is filtered
     * out.
     */
    @NotNull
    public static final List<SummaryModel> mapToSummaryModels(@NotNull RoomSummaries summaries) {
        Intrinsics.checkParameterIsNotNull(summaries, "$this$mapToSummaryModels");
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        MXDataHandler dataHandler;
        final IMXStore store;
        // The store stays null when either the session or its data handler is missing.
        if (currentSession != null && (dataHandler = currentSession.getDataHandler()) != null) {
            store = dataHandler.getStore();
        } else {
            store = null;
        }
        // The list is filled in a fixed order, and the later sort applies only to the common
        // block.
        List<SummaryModel> models = new ArrayList<>();
        ServiceFactory contactFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(contactFactory, "ServiceFactory.getInstance()");
        AppConfig contactConfig = contactFactory.getOptions().appConfig;
        Intrinsics.checkExpressionValueIsNotNull(contactConfig, "ServiceFactory.getInstance().options.appConfig");
        // Invites are added only when contact.newChat and conversation.hideInviteRoom are both
        // false; if either flag is set, all invite summaries are skipped.
        if (!contactConfig.contact.newChat) {
            ServiceFactory conversationFactory = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(conversationFactory, "ServiceFactory.getInstance()");
            AppConfig conversationConfig = conversationFactory.getOptions().appConfig;
            Intrinsics.checkExpressionValueIsNotNull(conversationConfig, "ServiceFactory.getInstance().options.appConfig");
            if (!conversationConfig.conversation.hideInviteRoom) {
                List<RoomSummary> inviteSummaries = summaries.getInviteSummaries();
                Collection<SummaryModel> inviteModels;
                if (inviteSummaries != null) {
                    // collectionSizeOrDefault uses the list's size as the initial capacity; the 10
                    // is used only for iterables that are not collections.
                    inviteModels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(inviteSummaries, 10));
                    for (RoomSummary summary : inviteSummaries) {
                        // This throws IllegalStateException when the session is null and the list
                        // has entries; a null or empty list never reaches this check.
                        Intrinsics.checkExpressionValueIsNotNull(currentSession, "session");
                        String roomDisplayName = RoomExtKt.getRoomDisplayName(summary, currentSession);
                        // The boolean argument is false for invites and common rooms, and true
                        // only for favourites.
                        inviteModels.add(new SummaryModel(summary, false, roomDisplayName));
                    }
                } else {
                    inviteModels = CollectionsKt.emptyList();
                }
                models.addAll(inviteModels);
            }
        }
        // Favourites are added whatever the invite settings are, and they stay unsorted.
        List<RoomSummary> favouriteSummaries = summaries.getFavouriteSummaries();
        Collection<SummaryModel> favouriteModels;
        if (favouriteSummaries != null) {
            favouriteModels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(favouriteSummaries, 10));
            for (RoomSummary summary : favouriteSummaries) {
                Intrinsics.checkExpressionValueIsNotNull(currentSession, "session");
                String roomDisplayName = RoomExtKt.getRoomDisplayName(summary, currentSession);
                favouriteModels.add(new SummaryModel(summary, true, roomDisplayName));
            }
        } else {
            favouriteModels = CollectionsKt.emptyList();
        }
        models.addAll(favouriteModels);
        // Common rooms are collected into their own list so that only this block gets sorted.
        List<RoomSummary> commonSummaries = summaries.getCommonSummaries();
        Collection<SummaryModel> commonModels;
        if (commonSummaries != null) {
            commonModels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(commonSummaries, 10));
            for (RoomSummary summary : commonSummaries) {
                Intrinsics.checkExpressionValueIsNotNull(currentSession, "session");
                String roomDisplayName = RoomExtKt.getRoomDisplayName(summary, currentSession);
                commonModels.add(new SummaryModel(summary, false, roomDisplayName));
            }
        } else {
            commonModels = CollectionsKt.emptyList();
        }
        // Open dispatch rooms that carry an order id are sorted before the other common rooms
        models.addAll(CollectionsKt.sortedWith(commonModels, new Comparator<SummaryModel>() {
            // The comparator compares second's flag against first's, so a room whose flag is true
            // sorts ahead. If first is open dispatch and second is not, compareValues(false, true)
            // is negative and first stays in front. sortedWith is stable, so rooms with equal
            // flags keep their incoming order. The license feature is fetched again on every
            // comparison, for both rooms.
            @Override
            public final int compare(SummaryModel first, SummaryModel second) {
                IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
                Intrinsics.checkExpressionValueIsNotNull(licenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
                FinoFeature feature = licenseService.getFeature();
                Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
                boolean secondIsOpenDispatch;
                // Without the Swan feature no room counts as open dispatch, every comparison
                // returns 0, and the common list keeps its order.
                if (feature.isSwan()) {
                    Room room;
                    if (store != null) {
                        room = store.getRoom(second.getSummary().getRoomId());
                    } else {
                        room = null;
                    }
                    RoomTopic roomTopic;
                    CustRoomProperty custService;
                    if (room != null && (roomTopic = RoomTopicKt.getRoomTopicProperty(room)) != null) {
                        custService = roomTopic.getCustService();
                    } else {
                        custService = null;
                    }
                    // A room counts only when its topic's customer-service property has type
                    // "dispatch", isClosed is exactly Boolean false, and the order id is not
                    // empty. A null isClosed, a closed room, or an empty order id gives false.
                    if (custService != null && Intrinsics.areEqual(custService.getType(), "dispatch")
                            && Intrinsics.areEqual(custService.isClosed(), Boolean.valueOf(false))) {
                        CharSequence orderId = custService.getOrderId();
                        secondIsOpenDispatch = orderId != null && orderId.length() > 0;
                    } else {
                        secondIsOpenDispatch = false;
                    }
                } else {
                    secondIsOpenDispatch = false;
                }
                IFinoLicenseService firstLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
                Intrinsics.checkExpressionValueIsNotNull(firstLicenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
                FinoFeature firstFeature = firstLicenseService.getFeature();
                Intrinsics.checkExpressionValueIsNotNull(firstFeature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
                boolean firstIsOpenDispatch;
                // This repeats the test made for second, applied to first's room.
                if (firstFeature.isSwan()) {
                    Room room;
                    if (store != null) {
                        room = store.getRoom(first.getSummary().getRoomId());
                    } else {
                        room = null;
                    }
                    CustRoomProperty custService = null;
                    if (room != null) {
                        RoomTopic roomTopic = RoomTopicKt.getRoomTopicProperty(room);
                        if (roomTopic != null) {
                            custService = roomTopic.getCustService();
                        }
                    }
                    if (custService != null && Intrinsics.areEqual(custService.getType(), "dispatch")
                            && Intrinsics.areEqual(custService.isClosed(), Boolean.valueOf(false))) {
                        CharSequence orderId = custService.getOrderId();
                        firstIsOpenDispatch = orderId != null && orderId.length() > 0;
                    } else {
                        firstIsOpenDispatch = false;
                    }
                } else {
                    firstIsOpenDispatch = false;
                }
                // Booleans compare with false before true, which is why the arguments are passed
                // as second and then first.
                return ComparisonsKt.compareValues(Boolean.valueOf(secondIsOpenDispatch), Boolean.valueOf(firstIsOpenDispatch));
            }
        }));
        // Rooms whose state is archived, and the chats deleted from the list (their "delete" tag), are left out
        List<SummaryModel> result = new ArrayList<>();
        Iterator<SummaryModel> iterator = models.iterator();
        while (iterator.hasNext()) {
            SummaryModel model = iterator.next();
            Room room;
            RoomState state;
            boolean keep;
            // A model is kept when the store is null or its room is not in the store. It is
            // dropped only when RoomUtils.isRoomDeleted is true, or when the room's state is
            // non-null and has archive set.
            if (store != null && (room = store.getRoom(model.getSummary().getRoomId())) != null
                    && (RoomUtils.isRoomDeleted(room) || (state = room.getState()) != null && state.archive)) {
                keep = false;
            } else {
                keep = true;
            }
            if (keep) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * concat subscribes to the remote source only after the local one completes, so the local
     * summaries are always emitted first and a remote error arrives after them.
     * loadRemoteChannels() runs while loadChannels is being called, so a missing session throws
     * NullPointerException before anyone subscribes.
     */
    @NotNull
    public static final Observable<RoomSummaries> loadChannels() {
        // Passing false gives null invites in the local emission.
        Observable<RoomSummaries> result = Observable.concat(loadLocalSummaries(Boolean.valueOf(false)), loadRemoteChannels());
        Intrinsics.checkExpressionValueIsNotNull(result, "Observable.concat(getLoc…se), getRemoteChannels())");
        return result;
    }

    /**
     * Loading and filtering run inside fromCallable, so they happen on each subscription, on the
     * subscribing scheduler, and not when this method is called. All three lists are filtered with
     * ChannelRoomPredicate. Invites are returned only when includeInvites is exactly Boolean true;
     * null or false gives a null invite list. The favourite and common lists are never null,
     * though they can be empty.
     */
    @NotNull
    public static final Observable<RoomSummaries> loadLocalSummaries(@Nullable final Boolean includeInvites) {
        Observable result = Observable.fromCallable(new Callable<RoomSummaries>() {
            @Override
            @NotNull
            public final RoomSummaries call() {
                List inviteSummaries = new ArrayList();
                List favouriteSummaries = new ArrayList();
                List commonSummaries = new ArrayList();
                // A missing session throws here, and the error reaches the subscriber through
                // fromCallable.
                RoomSummaries summaries = ConversationSummariesKt.loadCurrentSummaries();
                Iterable source = summaries.getInviteSummaries();
                Iterator iterator;
                Object element;
                if (source != null) {
                    iterator = source.iterator();

                    while (iterator.hasNext()) {
                        element = iterator.next();
                        // The call goes through the untyped Function1 overload, which casts the
                        // element to RoomSummary.
                        if (((Boolean) ChannelRoomPredicate.INSTANCE.invoke(element)).booleanValue()) {
                            inviteSummaries.add(element);
                        }
                    }
                }

                source = summaries.getFavouriteSummaries();
                if (source != null) {
                    iterator = source.iterator();

                    while (iterator.hasNext()) {
                        element = iterator.next();
                        if (((Boolean) ChannelRoomPredicate.INSTANCE.invoke(element)).booleanValue()) {
                            favouriteSummaries.add(element);
                        }
                    }
                }

                source = summaries.getCommonSummaries();
                if (source != null) {
                    iterator = source.iterator();

                    while (iterator.hasNext()) {
                        element = iterator.next();
                        if (((Boolean) ChannelRoomPredicate.INSTANCE.invoke(element)).booleanValue()) {
                            commonSummaries.add(element);
                        }
                    }
                }

                List invites;
                // The invite list is still filtered above even when it is then discarded here.
                if (!Intrinsics.areEqual(includeInvites, Boolean.valueOf(true))) {
                    invites = null;
                } else {
                    invites = inviteSummaries;
                }

                return new RoomSummaries(invites, favouriteSummaries, commonSummaries);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(result, "Observable.fromCallable …s, commonSummaries)\n    }");
        return result;
    }

    /**
     * This requests public rooms, keeps only responses with a non-empty chunk, removes rooms whose
     * id appears in the session's summaries, and emits the rest as the common list of a
     * RoomSummaries. The session and the joined ids are read now, at call time, and the filter
     * uses them for every response.
     */
    @NotNull
    public static final Observable<RoomSummaries> loadRemoteChannels() {
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession != null) {
            // joinedRoomIds stays null when the summaries or getAllSummaries are null, and the map
            // below then returns the chunk unchanged.
            RoomSummaries summaries = RoomSummaryUtils.loadRoomSummaries(currentSession);
            List joinedRoomIds = null;
            if (summaries != null) {
                Iterable allSummaries = summaries.getAllSummaries();
                if (allSummaries != null) {
                    Collection ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(allSummaries, 10));
                    Iterator iterator = allSummaries.iterator();

                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        ids.add(((RoomSummary) item).getRoomId());
                    }

                    joinedRoomIds = (List) ids;
                }
            }

            ConversationApi api = RetrofitUtil.retrofit().create(ConversationApi.class);
            final List roomIds = joinedRoomIds;
            PublicRoomsParams params = new PublicRoomsParams();
            params.limit = Integer.valueOf(0);
            // A response with a null or empty chunk is dropped by NonEmptyChunkFilter, so in that
            // case nothing is emitted, not even an empty RoomSummaries.
            Observable<RoomSummaries> result = api.getPublicRooms(params).filter(NonEmptyChunkFilter.INSTANCE).map(new Function<PublicRoomsResponse, List<PublicRoom>>() {
                @Override
                public final List<PublicRoom> apply(@NotNull PublicRoomsResponse response) {
                    Intrinsics.checkParameterIsNotNull(response, "response");
                    List<PublicRoom> rooms;
                    // For example, with joined ids [a, b] and chunk rooms a and c, only c is kept.
                    // contains compares with equals and scans the whole id list for each room.
                    if (roomIds != null && !roomIds.isEmpty()) {
                        Iterable<PublicRoom> chunk = response.chunk;
                        Intrinsics.checkExpressionValueIsNotNull(chunk, "response.chunk");
                        rooms = new ArrayList<>();
                        Iterator<PublicRoom> iterator = chunk.iterator();

                        while (iterator.hasNext()) {
                            PublicRoom it = iterator.next();
                            if (!roomIds.contains(it.roomId)) {
                                rooms.add(it);
                            }
                        }
                    } else {
                        // With no known ids, the response's own chunk list is passed on as it is.
                        rooms = response.chunk;
                    }

                    return rooms;
                }
            }).map(PublicRoomMapper.INSTANCE).map(RoomSummariesWrapper.INSTANCE);
            Intrinsics.checkExpressionValueIsNotNull(result, "api<ConversationApi>().p…s(commonSummaries = it) }");
            return result;
        } else {
            // A missing session throws synchronously here, not through the observable.
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * This reads the current session's summaries synchronously. It throws NullPointerException
     * when there is no session, and IllegalStateException if RoomSummaryUtils returns null.
     */
    @NotNull
    public static final RoomSummaries loadCurrentSummaries() {
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession != null) {
            RoomSummaries summaries = RoomSummaryUtils.loadRoomSummaries(currentSession);
            Intrinsics.checkExpressionValueIsNotNull(summaries, "RoomSummaryUtils.loadRoo…mmaries(currentSession!!)");
            return summaries;
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
