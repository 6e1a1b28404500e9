/*
 * Builds the main conversation list from the session's room summaries and the custom summaries
 * held by the chat room manager. Room summaries go through mapToSummaryModels, each custom summary
 * is wrapped in a CustomSummaryModel, and the two lists are concatenated into one new list. The
 * order of that list depends on isShowCustomConversationsAtTop. NormalConversationsViewModel uses
 * this stateless singleton after CurrentRoomSummariesLoader.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.conversation.model.BaseModel;
import com.syvonix.finochat.conversation.model.CustomSummaryModel;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.IChatRoomManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

final class SummaryListMapper<T, R> implements Function {
    public static final SummaryListMapper INSTANCE = new SummaryListMapper();

    @NotNull
    public final List<BaseModel> apply(@NotNull RoomSummaries roomSummaries) {
        Intrinsics.checkParameterIsNotNull(roomSummaries, "roomSummaries");
        Collection models = new ArrayList();
        List commoRoomModels = com.syvonix.finochat.conversation.summaries.ConversationSummariesKt.mapToSummaryModels(roomSummaries);
        IChatRoomManager manager = FinoChatClient.getInstance().chatRoomManager();
        Intrinsics.checkExpressionValueIsNotNull(manager, "chatRoomManager");
        List customSummaries = manager.getCustomSummaries();
        Intrinsics.checkExpressionValueIsNotNull(customSummaries, "chatRoomManager.customSummaries");
        Iterable source = customSummaries;
        // Initial capacity is the source size when the Iterable is a Collection, otherwise 10.
        Collection customModels = new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10));
        Iterator customIterator = source.iterator();

        while(customIterator.hasNext()) {
            Object item = customIterator.next();
            IChatRoomManager.CustomSummary customSummary = (IChatRoomManager.CustomSummary)item;
            Intrinsics.checkExpressionValueIsNotNull(customSummary, "customSummary");
            CustomSummaryModel customModel = new CustomSummaryModel(customSummary);
            customModels.add(customModel);
        }

        // From here the variable holds the wrapped models, not the raw custom summaries.
        customSummaries = (List)customModels;
        List result;
        Iterator iterator;
        // Example: with custom models c1, c2 and room models r1, r2, r3, a set flag gives c1, c2,
        // r1, r2, r3, and an unset flag gives r1, r2, r3, c1, c2. An empty list simply adds
        // nothing.
        if (manager.isShowCustomConversationsAtTop()) {
            source = customSummaries;
            Collection target = models;
            iterator = source.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                target.add(element);
            }

            // result and source both end up as the same models list, and no copy is made.
            result = (List)models;
            target = result;
            iterator = commoRoomModels.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                target.add(element);
            }

            source = result;
        } else {
            source = commoRoomModels;
            Collection target = models;
            iterator = source.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                target.add(element);
            }

            result = (List)models;
            target = result;
            iterator = customSummaries.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                target.add(element);
            }

            source = result;
        }

        return (List)source;
    }

    /**
     * Raw Function entry point. An input that is not a RoomSummaries fails with
     * ClassCastException.
     */
    @Override
    public Object apply(Object it) {
        return this.apply((RoomSummaries)it);
    }
}
