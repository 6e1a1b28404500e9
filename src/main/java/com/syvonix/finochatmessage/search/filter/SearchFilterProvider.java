/*
 * Builds the list of search filter chips for a room's message search. Each entry pairs a fixed
 * type key with a label read from the given context's string resources. The keys match the type
 * strings that the search view model dispatches on when it picks a label or a request.
 */
package com.syvonix.finochatmessage.search.filter;

import android.content.Context;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.search.model.SearchFilter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class SearchFilterProvider {

    @NotNull
    private final Context context;

    public SearchFilterProvider(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    @NotNull
    public final ArrayList<SearchFilter> buildSearchFilters(boolean excludeGroupMember) {
        ArrayList<SearchFilter> filters = new ArrayList<>(5);
        String date = context.getString(R.string.fino_message_search_date);
        // The Kotlin null check throws if getString returned null. The message text appears only
        // in that exception.
        Intrinsics.checkExpressionValueIsNotNull(date, "context.getString(R.stri\u2026fino_message_search_date)");
        filters.add(new SearchFilter("date", date));
        String mediaAndImage = context.getString(R.string.fino_message_search_video_and_picture);
        Intrinsics.checkExpressionValueIsNotNull(mediaAndImage, "context.getString(R.stri\u2026search_video_and_picture)");
        filters.add(new SearchFilter("media", mediaAndImage));
        String file = context.getString(R.string.fino_message_search_file);
        Intrinsics.checkExpressionValueIsNotNull(file, "context.getString(R.stri\u2026fino_message_search_file)");
        filters.add(new SearchFilter("file", file));
        String link = context.getString(R.string.fino_message_search_link);
        Intrinsics.checkExpressionValueIsNotNull(link, "context.getString(R.stri\u2026fino_message_search_link)");
        filters.add(new SearchFilter("url", link));
        if (!excludeGroupMember) {
            String groupMember = context.getString(R.string.fino_message_search_group_member);
            Intrinsics.checkExpressionValueIsNotNull(groupMember, "context.getString(R.stri\u2026sage_search_group_member)");
            filters.add(new SearchFilter("members", groupMember));
        }
        return filters;
    }
}
