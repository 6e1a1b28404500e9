/*
 * Drives a room screen's new-messages banner from the room summary's read marker. It shows the
 * banner only when many unread messages sit above the visible rows, rechecking after the first
 * load and whenever the marker id changes. As a row binder, it hides the banner and marks the room
 * read once a row no newer than the marker is displayed. Tapping the banner scrolls to the marker,
 * paging in older history until that event loads, then marks all read. The newMessageVisible flag
 * and the banner view carry this shared state.
 */
package com.syvonix.finochatmessage.capture;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvonix.finochat.utils.Log;
import com.syvonix.finochatmessage.chat.ui.MessageListFragment;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.convo.adapter.MessageRowBinder;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ReadMarkerManager implements MessageRowBinder {
    private final Room room;
    /**
     * Starts true, so onEventDisplayed can act before the first update runs; every path that hides
     * the banner clears it.
     */
    private boolean newMessageVisible;
    private final RoomSummary roomSummary;
    /**
     * Last marker id seen, so onReadMarkerChanged reruns the check only when the id really
     * changes.
     */
    private String lastReadMarkerEventId;
    @NotNull
    private MessageListFragment messageListFragment;
    /**
     * May be null when the screen has no banner; every use checks it first.
     */
    private View newMessageView;
    private final RoomActivity activity;
    private static final String TAG = "ReadMarkerManager";

    static {
        new ReadMarkerManager.ManagerHelper(null);
    }

    @NotNull
    public final MessageListFragment getMessageListFragment() {
        return this.messageListFragment;
    }

    public final void setMessageListFragment(@NotNull MessageListFragment value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.messageListFragment = value;
    }

    /**
     * Looks the event up in the store and then as an adapter row; when both succeed it scrolls
     * there, showing the title only if the row's own event is the target. Otherwise it
     * back-paginates 100 events and calls itself again after each successful page; errors only
     * log, which ends the retries.
     */
    private final void scrollUpToGivenEvent(String eventId) {
        Log.Companion.d(TAG, "scrollUpToGivenEvent " + eventId);
        MXDataHandler dataHandler = this.room.getDataHandler();
        Intrinsics.checkExpressionValueIsNotNull(dataHandler, "mRoom.dataHandler");
        Event event = dataHandler.getStore().getEvent(eventId, this.room.getRoomId());
        if (event != null) {
            MessageRow row = this.messageListFragment.getMessageAdapter().findRowByEvent(event);
            if (row != null) {
                this.notifyRowChanged(row, Intrinsics.areEqual(row.getEvent().eventId, eventId));
                return;
            }
        }

        // The event is not loaded yet: load older messages and try again
        ApiCallback<Integer> callback = new ApiCallback<Integer>() {
            @Override
            public void onSuccess(@Nullable Integer info) {
                // Skips the refresh and retry once the activity is finishing, so no more pages are
                // requested for a closing screen.
                if (!ReadMarkerManager.this.activity.isFinishing()) {
                    // The adapter is refreshed before retrying so the newly paginated rows can be
                    // found by findRowByEvent.
                    ReadMarkerManager.this.getMessageListFragment().getMessageAdapter().notifyDataSetChanged();
                    ReadMarkerManager.this.scrollUpToGivenEvent(eventId);
                }

            }

            @Override
            public void onNetworkError(@NotNull Exception e) {
                Intrinsics.checkParameterIsNotNull(e, "e");
                Log.Companion.e("ReadMarkerManager", "", e);
            }

            @Override
            public void onMatrixError(@NotNull MatrixError matrixError) {
                Intrinsics.checkParameterIsNotNull(matrixError, "matrixError");
                Log.Companion e = Log.Companion;
                String message = matrixError.getMessage();
                Intrinsics.checkExpressionValueIsNotNull(message, "matrixError.message");
                e.e("ReadMarkerManager", message);
            }

            @Override
            public void onUnexpectedError(@NotNull Exception e) {
                Intrinsics.checkParameterIsNotNull(e, "e");
                Log.Companion.e("ReadMarkerManager", "", e);
            }
        };
        this.room.getLiveTimeLine().backPaginate(100, callback);
    }

    /**
     * Searches only rows already in the adapter, so it returns null while the marker's row is not
     * loaded.
     */
    private final Event getReadMarkerEvent() {
        MessageRow row = this.messageListFragment.getMessageAdapter().findRowById(this.getReadMarkerEventId());
        return row != null ? row.getEvent() : null;
    }

    /**
     * Tries the adapter row for the given id first, then the event timeline's store by the
     * summary's marker id, which is the same id at its one call site.
     */
    private final Event findReadMarkerEvent(String readMarkerEventId) {
        MessageRow readMarkerEventRow = this.messageListFragment.getMessageAdapter().findRowById(readMarkerEventId);
        if (readMarkerEventRow != null) {
            Event readMarkerEvent = readMarkerEventRow.getEvent();
            if (readMarkerEvent != null) {
                return readMarkerEvent;
            }
        }

        return this.messageListFragment.getEventTimeLine().getStore().getEvent(this.getReadMarkerEventId(), this.room.getRoomId());
    }

    private final String getReadMarkerEventId() {
        return this.roomSummary.getReadMarkerEventId();
    }

    /**
     * Passes no callback, so the result of marking the room read is not observed here.
     */
    private final void markAllAsRead() {
        Log.Companion.d(TAG, "markAllAsRead");
        this.room.markAllAsRead((ApiCallback) null);
    }

    /**
     * Runs synchronized on the manager. The banner shows only when a marker exists and differs
     * from the read receipt. The marker must also be a valid message id whose event is found, and
     * the first unread message must be older than the top visible row. More than five messages
     * must lie between them; every other branch ends with false.
     */
    private final synchronized void updateShowNewMessage() {
        Log.Companion.d(TAG, "updateShowNewMessage:");
        String markerId = this.getReadMarkerEventId();
        boolean showNewMessage = true;
        Event firstVisibleEvent;
        if (markerId != null) {
            String readReceiptEventId = this.roomSummary.getReadReceiptEventId();
            if (!Intrinsics.areEqual(this.getReadMarkerEventId(), readReceiptEventId)) {
                Log.Companion.d(TAG, "updateShowNewMessage:readMarker!=readReceipt");
                if (!MXSession.isMessageId(this.getReadMarkerEventId())) {
                    Log.Companion.e(TAG, "updateShowNewMessage: Read marker event id is invalid, ignore it as it should not occur");
                    showNewMessage = false;
                } else {
                    Event readMarkerEvent = this.findReadMarkerEvent(this.getReadMarkerEventId());
                    if (readMarkerEvent == null) {
                        Log.Companion.w(TAG, "updateShowNewMessage:readMarkerEvent==null");
                    } else {
                        MXDataHandler dataHandler = this.room.getDataHandler();
                        Intrinsics.checkExpressionValueIsNotNull(dataHandler, "mRoom.dataHandler");
                        Collection collection = dataHandler.getStore().getRoomMessages(this.room.getRoomId());
                        if (collection != null) {
                            ArrayList messages = new ArrayList(collection);
                            int readMarkerIndex = messages.indexOf(readMarkerEvent);
                            // The first unread message is the one right after the marker in the
                            // store's order; a marker missing from the list gives -1 and hides the
                            // banner.
                            int firstUnreadIndex = readMarkerIndex != -1 ? readMarkerIndex + 1 : -1;
                            // findFirstVisibleItemPosition returns -1 when nothing is visible,
                            // which leaves firstVisibleEvent null and hides the banner.
                            int firstVisibleItemPosition = this.messageListFragment.getMessageListLayoutManager().findFirstVisibleItemPosition();
                            if (firstVisibleItemPosition != -1) {
                                firstVisibleEvent = this.messageListFragment.getMessageAdapter().getRow(firstVisibleItemPosition).getEvent();
                            } else {
                                firstVisibleEvent = null;
                            }

                            if (firstUnreadIndex != -1 && firstUnreadIndex < messages.size()) {
                                readMarkerEvent = (Event) messages.get(firstUnreadIndex);
                                // Compares server timestamps, so the banner is possible only when
                                // the first unread message is older than the top visible row.
                                if (firstVisibleEvent != null && readMarkerEvent != null && readMarkerEvent.getOriginServerTs() < firstVisibleEvent.getOriginServerTs()) {
                                    int firstVisibleIndex = messages.indexOf(firstVisibleEvent);
                                    // Only show the hint when more than five unread messages are above the visible ones
                                    if (firstVisibleIndex != -1 && firstVisibleIndex - firstUnreadIndex > 5) {
                                        Log.Companion.d(TAG, "updateShowNewMessage:firstVisible:" + firstVisibleIndex + "," + "firstUnread:" + firstUnreadIndex);
                                    } else {
                                        showNewMessage = false;
                                    }
                                } else {
                                    showNewMessage = false;
                                }
                            } else {
                                showNewMessage = false;
                            }
                        } else {
                            Log.Companion.e(TAG, "updateShowNewMessage getRoomMessages returned null instead of collection with event " + readMarkerEvent.eventId);
                            showNewMessage = false;
                        }
                    }
                }
            } else {
                showNewMessage = false;
            }
        } else {
            showNewMessage = false;
        }

        Log.Companion.d(TAG, "updateShowNewMessage:" + showNewMessage);
        View messageView = this.newMessageView;
        if (messageView != null) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            messageView.setVisibility(showNewMessage ? 0 : 8);
        }

        this.newMessageVisible = showNewMessage;
    }

    /**
     * Defers the scroll by posting it to the list view's message queue instead of scrolling at
     * once.
     */
    private final void notifyRowChanged(MessageRow row, boolean titleVisible) {
        this.messageListFragment.getMessageListView().post(new Runnable() {
            @Override
            public final void run() {
                ReadMarkerManager.this.getMessageListFragment().scrollToRow(row, titleVisible);
            }
        });
    }

    @Override
    public void onEventDisplayed(@NotNull MessageRow row) {
        Intrinsics.checkParameterIsNotNull(row, "row");
        if (this.newMessageVisible && this.getReadMarkerEvent() != null) {
            Event readMarkerEvent = this.getReadMarkerEvent();
            if (readMarkerEvent == null) {
                Intrinsics.throwNpe();
            }

            if (readMarkerEvent.originServerTs >= row.getEvent().originServerTs) {
                Log.Companion.d(TAG, "onEventDisplayed:event before readMarker, mark as read");
                this.newMessageVisible = false;
                View messageView = this.newMessageView;
                if (messageView != null) {
                    messageView.setVisibility(View.GONE);
                }

                this.markAllAsRead();
            }
        }

    }

    public final void onReadMarkerChanged(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        // Notices for other rooms are ignored; TextUtils.equals treats two null ids as equal, so a
        // marker staying null triggers no recheck.
        if (TextUtils.equals((CharSequence) this.room.getRoomId(), (CharSequence) roomId)) {
            String sumEventId = this.roomSummary.getReadMarkerEventId();
            if (!TextUtils.equals((CharSequence) sumEventId, (CharSequence) this.lastReadMarkerEventId)) {
                this.lastReadMarkerEventId = sumEventId;
                Log.Companion.d(TAG, "onReadMarkerChanged" + sumEventId);
                this.updateShowNewMessage();
            }
        }

    }

    public final void handleJumpToBottom() {
        Log.Companion.d(TAG, "handleJumpToBottom:");
        // Only delegates the 100 delay to the fragment; the banner state is left unchanged.
        this.messageListFragment.scrollToBottomDelayed(100);
    }

    public final void onInitialMessagesLoaded() {
        Log.Companion.d(TAG, "onInitialMessagesLoaded:");
        ViewGroup messageListView = this.messageListFragment.getMessageListView();
        // The check is posted to the list view 500 ms later, so it runs on the main thread after
        // this call returns rather than inside it.
        messageListView.postDelayed(new FunctionRunnable(new Function0() {
            @Override
            public Object invoke() {
                ReadMarkerManager.this.updateShowNewMessage();
                return Unit.INSTANCE;
            }
        }), 500L);
    }

    /**
     * Must be called for onEventDisplayed to receive rows; the constructor does not register the
     * binder.
     */
    public final void registerListener() {
        this.messageListFragment.getMessageAdapter().addMessageRowBinder(this);
    }

    /**
     * Reads the room summary once and keeps it; a null summary throws here. Seeding
     * lastReadMarkerEventId from it means a first change notice with the same id is ignored.
     */
    public ReadMarkerManager(@NotNull RoomActivity activity, @NotNull MessageListFragment messageListFragment, @NotNull Room room, @Nullable View newMessageView) {
        super();
        this.activity = activity;
        this.messageListFragment = messageListFragment;
        this.room = room;
        MXDataHandler dataHandler = this.room.getDataHandler();
        Intrinsics.checkExpressionValueIsNotNull(dataHandler, "mRoom.dataHandler");
        RoomSummary summary = dataHandler.getStore().getSummary(this.room.getRoomId());
        Intrinsics.checkExpressionValueIsNotNull(summary, "mRoom.dataHandler.store.getSummary(mRoom.roomId)");
        this.roomSummary = summary;
        this.lastReadMarkerEventId = summary.getReadMarkerEventId();
        this.newMessageVisible = true;
        Log.Companion.d(TAG, "Create ReadMarkerManager instance id:" + this.getReadMarkerEventId() + " for room:" + this.room.getRoomId());
        this.newMessageView = newMessageView;
        TextView newMessageText;
        if (newMessageView != null) {
            // The banner's text view is the tap target; without it, the banner gets no click
            // handling.
            newMessageText = (TextView) newMessageView.findViewById(com.syvonix.finochatmessage.R.id.new_message_text);
        } else {
            newMessageText = null;
        }

        if (newMessageText != null) {
            newMessageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Closes the soft keyboard, scrolls to the marker only when an id exists, and
                    // hides the banner and marks all read in either case.
                    sj.keyboard.utils.EmoticonsKeyboardUtils.closeSoftKeyboard((Context) ReadMarkerManager.this.activity);
                    if (!TextUtils.isEmpty((CharSequence) ReadMarkerManager.this.getReadMarkerEventId())) {
                        ReadMarkerManager.this.scrollUpToGivenEvent(ReadMarkerManager.this.getReadMarkerEventId());
                    }

                    ReadMarkerManager.this.newMessageVisible = false;
                    View messageView = ReadMarkerManager.this.newMessageView;
                    if (messageView != null) {
                        messageView.setVisibility(View.GONE);
                    }

                    ReadMarkerManager.this.markAllAsRead();
                }
            });
        }
    }

    public static final class ManagerHelper {
        private ManagerHelper() {
        }

        public ManagerHelper(DefaultConstructorMarker marker) {
            this();
        }

    }
}
