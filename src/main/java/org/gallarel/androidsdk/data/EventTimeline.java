package org.gallarel.androidsdk.data;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.client.RoomsRestClient;
import org.gallarel.androidsdk.rest.model.Event;

/**
 * A room's live timeline: its events are in the store, and back pagination fetches older ones from
 * the room state's token, adding them at the start.
 */
public class EventTimeline {
    private final MXDataHandler mDataHandler;
    private final Room mRoom;
    private boolean mIsBackPaginating;
    private boolean mCanBackPaginate = true;

    public EventTimeline(MXDataHandler dataHandler, Room room) {
        mDataHandler = dataHandler;
        mRoom = room;
    }

    public boolean isLiveTimeline() {
        return true;
    }

    /** The live timeline is always at the server's newest end. */
    public boolean hasReachedHomeServerForwardsPaginationEnd() {
        return true;
    }

    public IMXStore getStore() {
        return mDataHandler.getStore();
    }

    public boolean canBackPaginate() {
        return mCanBackPaginate;
    }

    /**
     * Fetches up to count older events; the callback gets how many came. Returns false when a
     * pagination is running or the start of the room was reached.
     */
    public boolean backPaginate(int count, final ApiCallback<Integer> callback) {
        if (mIsBackPaginating || !mCanBackPaginate) {
            return false;
        }
        mIsBackPaginating = true;
        final RoomState state = mRoom.getState();
        mDataHandler.getDataRetriever().getRoomsRestClient().getRoomMessagesFrom(mRoom.getRoomId(), state.token, "b", count,
                new SimpleApiCallback<RoomsRestClient.TokensChunkResponse>(callback) {
                    @Override
                    public void onSuccess(RoomsRestClient.TokensChunkResponse response) {
                        mIsBackPaginating = false;
                        int added = 0;
                        if (response.chunk != null) {
                            for (Event event : response.chunk) {
                                event.roomId = mRoom.getRoomId();
                                if (getStore().getEvent(event.eventId, event.roomId) == null) {
                                    getStore().storeEventAtStart(event);
                                    added++;
                                }
                            }
                        }
                        mCanBackPaginate = response.chunk != null && !response.chunk.isEmpty() && response.end != null;
                        state.token = response.end;
                        if (callback != null) callback.onSuccess(added);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        mIsBackPaginating = false;
                        super.onNetworkError(e);
                    }

                    @Override
                    public void onMatrixError(org.gallarel.androidsdk.rest.model.MatrixError e) {
                        mIsBackPaginating = false;
                        super.onMatrixError(e);
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        mIsBackPaginating = false;
                        super.onUnexpectedError(e);
                    }
                });
        return true;
    }
}
