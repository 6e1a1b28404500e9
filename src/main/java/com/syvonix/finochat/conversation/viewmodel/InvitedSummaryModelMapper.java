/*
 * Turns invited room summaries into a display list. Each summary is paired with its room from the
 * store and its invite event, sorted into a recent or older bucket by the age of that event in
 * whole days, and wrapped in a SummaryModel with the room's display name. The recent bucket is
 * emitted before the older one, each behind a CateGoryModel heading taken from string resources.
 * Each bucket keeps input order.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.content.Context;

import com.syvonix.finochat.components.text.DateFormatKt;
import com.syvonix.finochat.conversation.model.BaseModel;
import com.syvonix.finochat.conversation.model.CateGoryModel;
import com.syvonix.finochat.conversation.model.SummaryModel;
import com.syvonix.finochat.repository.matrix.RoomExtKt;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.model.Event;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

final class InvitedSummaryModelMapper<T, R> implements Function {
    final MXSession session;
    final IMXStore store;

    @Override
    public Object apply(Object it) {
        return this.apply((List)it);
    }

    @NotNull
    public final List<BaseModel> apply(@NotNull List<? extends RoomSummary> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        List result;
        // An empty input yields an empty list, with no headings and no resource lookup.
        if (it.isEmpty()) {
            result = CollectionsKt.emptyList();
        } else {
            List olderSummaries = new ArrayList();
            List recentSummaries = new ArrayList();
            // One clock reading is shared by every summary, so all ages are measured from the same
            // instant.
            long curTs = System.currentTimeMillis();

            for (RoomSummary summary : it) {
                Room room = this.store.getRoom(summary.getRoomId());
                Event event = RoomSummaryUtils.getInvitedRoomInviteEvent(this.session, room, summary);
                // Integer division by 86,400,000 ms gives whole days. Example: if the zeroTimeDate
                // value lies 4.5 days before now, day is 4 and the room goes to olderSummaries. At
                // 3.9 days, day is 3 and the room stays recent. A value after now gives a negative
                // day, which also counts as recent.
                long day = (curTs - DateFormatKt.zeroTimeDate(event.originServerTs)) / (1000 * 60 * 60 * 24);
                String name = RoomExtKt.getRoomDisplayName(summary, this.session);
                if (day > 3) {
                    olderSummaries.add(new SummaryModel(summary, false, name));
                } else {
                    recentSummaries.add(new SummaryModel(summary, false, name));
                }
            }

            List models = new ArrayList();
            result = models;
            // A heading is added only when its bucket is non-empty, so no heading ever stands
            // without rooms under it.
            if (!recentSummaries.isEmpty()) {
                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                Context applicationContext = sessionManager.getApplicationContext();
                models.add(new CateGoryModel(applicationContext.getString(com.syvonix.finochat.conversation.R.string.fino_conversation_last_three_days)));
                models.addAll(recentSummaries);
            }

            if (!olderSummaries.isEmpty()) {
                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                Context applicationContext = sessionManager.getApplicationContext();
                models.add(new CateGoryModel(applicationContext.getString(com.syvonix.finochat.conversation.R.string.fino_conversation_three_days_ago)));
                models.addAll(olderSummaries);
            }
        }

        return result;
    }

    InvitedSummaryModelMapper(MXSession session, IMXStore store) {
        this.session = session;
        this.store = store;
    }

}
