/*
 * Pages through a room's media events in both directions from an anchor event, using the current
 * session's contextMoreSearch with a page size of 10. searchDown and searchUp each check their own
 * finished flag and send one request. On success they turn the returned events into
 * MediaViewerData, in reversed order and skipping any that do not convert. The list and the
 * direction string then go to the onDataLoad callback given at construction. Every successful
 * response overwrites that direction's flag, so further calls stop once the server reports the
 * direction finished. Failures are only logged.
 */
package com.syvonix.finochatmessage.chat.widget;

import android.annotation.SuppressLint;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.repository.matrix.MessageExtKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.search.ContextMoreSearchResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class RoomImageVideoLoader {
    static {
        new Companion(null);
    }

    /**
     * Log tag for every message from both searches.
     */
    private static final String TAG = "RoomImageVideoLoader";
    /**
     * Copied from each successful down response; while it is true, searchDown returns before
     * sending a request.
     */
    private boolean downFinished;
    /**
     * Receives the converted media list together with "down" or "up", naming the search that
     * produced it.
     */
    private final Function2<List<MediaViewerData>, String, Unit> onDataLoad;
    private final String roomId;
    /**
     * Plays the same role for searchUp that downFinished plays for searchDown.
     */
    private boolean upFinished;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * The cast narrows the wildcard type; invoke always passes a List<MediaViewerData> and a
     * String, which the given callback accepts through its ? super bounds.
     */
    public RoomImageVideoLoader(@NotNull String roomId, @NotNull Function2<? super List<MediaViewerData>, ? super String, Unit> onDataLoad) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        Intrinsics.checkParameterIsNotNull(onDataLoad, "onDataLoad");
        this.roomId = roomId;
        this.onDataLoad = (Function2<List<MediaViewerData>, String, Unit>) onDataLoad;
    }

    /**
     * Asks for up to 10 media events in the "down" direction from eventId. A null or
     * empty id, or a finished direction, makes this a no-op. Errors are only logged, so onDataLoad
     * is not called on failure and the caller gets no signal.
     */
    @SuppressLint({"CheckResult"})
    public final void searchDown(@Nullable String eventId) {
        Log.Companion.d(TAG, "searchDown eventId : " + eventId);
        if (this.downFinished) {
            Log.Companion.d(TAG, "downFinished");
            return;
        }
        boolean isEmpty = false;
        if (eventId == null || eventId.length() == 0) {
            isEmpty = true;
        }
        if (!isEmpty) {
            Log.Companion.d(TAG, "searchDown");
            ServiceFactory instance = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = instance.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession currentSession = sessionManager.getCurrentSession();
            // With no current session this throws a null-pointer exception instead of returning
            // quietly.
            if (currentSession != null) {
                // The arguments are the room, a "media" filter, the anchor event, the direction
                // and a limit of 10 events.
                currentSession.contextMoreSearch(this.roomId, "media", eventId, "down", 10, new ApiCallback<ContextMoreSearchResponse>() {
                    @Override
                    public void onSuccess(@Nullable ContextMoreSearchResponse response) {
                        Log.Companion.d(TAG, "searchDown response : " + response);
                        if (response != null) {
                            // The flag is set before onDataLoad runs, so a callback that calls
                            // searchDown again already sees the new state.
                            downFinished = response.downFinished;
                            List<Event> downEvents = response.downEvents;
                            Intrinsics.checkExpressionValueIsNotNull(downEvents, "downEvents");
                            // The events are walked back to front. For example, downEvents [e1,
                            // e2, e3] where e2 does not convert gives [e3, e1], passed on with
                            // "down".
                            Iterable<Event> events = CollectionsKt.reversed(downEvents);
                            List<MediaViewerData> mediaList = new ArrayList<>();
                            for (Event event : events) {
                                Intrinsics.checkExpressionValueIsNotNull(event, "event");
                                // Events that convert to null are dropped, so the list can be
                                // shorter than the page or empty; an empty list is still passed
                                // on.
                                MediaViewerData data = MessageExtKt.toMediaViewerData(event);
                                if (data != null) {
                                    mediaList.add(data);
                                }
                            }
                            onDataLoad.invoke(mediaList, "down");
                        }
                    }

                    @Override
                    public void onMatrixError(@Nullable MatrixError e) {
                        // None of the three error paths changes the flag, so calling searchDown
                        // again with the same id retries the request.
                        Log.Companion.e(TAG, "searchDown onMatrixError : " + (e != null ? e.getLocalizedMessage() : null));
                    }

                    @Override
                    public void onNetworkError(@Nullable Exception e) {
                        Log.Companion.e(TAG, "searchDown onNetworkError : " + (e != null ? e.getLocalizedMessage() : null));
                    }

                    @Override
                    public void onUnexpectedError(@Nullable Exception e) {
                        Log.Companion.e(TAG, "searchDown onUnexpectedError : " + (e != null ? e.getLocalizedMessage() : null));
                    }
                });
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * Works like searchDown in the "up" direction, with the same page size, the same early returns
     * for a finished direction or a null or empty eventId, and the same log-only error handling.
     * It also logs the ids of the returned events before converting them.
     */
    @SuppressLint({"CheckResult"})
    public final void searchUp(@Nullable String eventId) {
        Log.Companion.d(TAG, "searchUp : " + eventId);
        if (this.upFinished) {
            Log.Companion.d(TAG, "upFinished");
            return;
        }
        boolean isEmpty = false;
        if (eventId == null || eventId.length() == 0) {
            isEmpty = true;
        }
        if (!isEmpty) {
            Log.Companion.d(TAG, "searchUp");
            ServiceFactory instance = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = instance.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession currentSession = sessionManager.getCurrentSession();
            if (currentSession != null) {
                currentSession.contextMoreSearch(this.roomId, "media", eventId, "up", 10, new ApiCallback<ContextMoreSearchResponse>() {
                    @Override
                    public void onSuccess(@Nullable ContextMoreSearchResponse response) {
                        Log.Companion.d(TAG, "searchUp response : " + response);
                        if (response != null) {
                            // Overwritten on each success, just as downFinished is.
                            upFinished = response.upFinished;
                            List<Event> upEvents = response.upEvents;
                            Intrinsics.checkExpressionValueIsNotNull(upEvents, "upEvents");
                            // The ids are built only for the log line below; since upEvents is a
                            // Collection, its size is used as the initial capacity and the 10 is
                            // only a fallback.
                            List<String> eventIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(upEvents, 10));
                            for (Event event : upEvents) {
                                eventIds.add(event.eventId);
                            }
                            Log.Companion.d(TAG, "searchUp : " + eventIds);
                            List<Event> upEvents1 = response.upEvents;
                            Intrinsics.checkExpressionValueIsNotNull(upEvents1, "upEvents");
                            // Reversed like the down page, so the last event in upEvents comes
                            // first in the list.
                            Iterable<Event> events = CollectionsKt.reversed(upEvents1);
                            List<MediaViewerData> mediaList = new ArrayList<>();
                            for (Event event : events) {
                                Intrinsics.checkExpressionValueIsNotNull(event, "event");
                                MediaViewerData data = MessageExtKt.toMediaViewerData(event);
                                if (data != null) {
                                    mediaList.add(data);
                                }
                            }
                            onDataLoad.invoke(mediaList, "up");
                        }
                    }

                    @Override
                    public void onMatrixError(@Nullable MatrixError e) {
                        Log.Companion.e(TAG, "searchUp onMatrixError : " + (e != null ? e.getLocalizedMessage() : null));
                    }

                    @Override
                    public void onNetworkError(@Nullable Exception e) {
                        Log.Companion.e(TAG, "searchUp onNetworkError : " + (e != null ? e.getLocalizedMessage() : null));
                    }

                    @Override
                    public void onUnexpectedError(@Nullable Exception e) {
                        Log.Companion.e(TAG, "searchUp onUnexpectedError : " + (e != null ? e.getLocalizedMessage() : null));
                    }
                });
            } else {
                // As in searchDown, a missing current session throws instead of being skipped.
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }
}
