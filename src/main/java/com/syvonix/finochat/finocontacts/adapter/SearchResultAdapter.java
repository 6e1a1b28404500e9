/*
 * Backs a RecyclerView of mixed search results. The results list holds BaseSearchResult items, and
 * each item's type string picks the row layout and holder class, after which the holder binds the
 * item itself. updateResults replaces the whole list, and onRoomUpdated refreshes the one row tied
 * to a changed room summary. The item listener, the selection listener and the rooms list are
 * passed unchanged into contact and conversation holders when they are created, while "more" rows
 * get the filter listener. The layout inflater is built lazily from the adapter's context.
 */
package com.syvonix.finochat.finocontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.model.BaseSearchResult;
import com.syvonix.finochat.finocontacts.contact.forward.model.ContactSearchResult;
import com.syvonix.finochat.finocontacts.contact.forward.model.ConversationSearchResult;
import com.syvonix.finochat.finocontacts.contact.forward.model.FilterType;
import com.syvonix.finochat.finocontacts.forward.adapter.CatalogViewHolder;
import com.syvonix.finochat.finocontacts.forward.adapter.ClickableViewHolder;
import com.syvonix.finochat.finocontacts.forward.adapter.ContactViewHolder;
import com.syvonix.finochat.finocontacts.forward.adapter.ConversationResultHolder;
import com.syvonix.finochat.finocontacts.forward.adapter.SearchResultViewHolder;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SearchResultAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

    /**
     * Filled once in the static block with a single reference describing the lazily created
     * inflater.
     */
    static final KProperty[] $$delegatedProperties;

    private final SelectionListener roomListener;
    /**
     * May be null; it is handed as-is to every contact and conversation holder.
     */
    private final ArrayList<RoomSummary> rooms;
    private final Lazy inflater$delegate;
    /**
     * Row data: every position given to the bind, type and count methods indexes this list.
     */
    private ArrayList<BaseSearchResult> results;
    private final Context context;
    @Nullable
    private OnFilterChangeListener filterListener;
    private final OnItemActionListener itemListener;

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl inflaterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SearchResultAdapter.class), "mInflater", "getMInflater()Landroid/view/LayoutInflater;");
        Reflection.property1(inflaterProperty);
        properties[0] = inflaterProperty;
        $$delegatedProperties = properties;
        new Companion(null);
    }

    public interface OnFilterChangeListener {
        void onFilterChanged(@FilterType @NotNull String filterType, @NotNull String value);
    }

    public interface OnItemActionListener {
        void onItemClick(@NotNull String id);

        void onMoreClick(@NotNull String id);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Context and itemListener must be non-null. The selection listener and rooms list are
     * optional, and results starts empty until updateResults is called.
     */
    public SearchResultAdapter(@NotNull Context context, @NotNull OnItemActionListener itemListener, @Nullable SelectionListener roomListener, @Nullable ArrayList<RoomSummary> rooms) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(itemListener, "itemListener");
        this.context = context;
        this.itemListener = itemListener;
        this.roomListener = roomListener;
        this.rooms = rooms;
        this.results = new ArrayList<>();
        // Defers LayoutInflater.from until the first holder is inflated, reading the context
        // through getContext at that moment.
        final class InflaterInitializer extends Lambda<LayoutInflater> implements Function0<LayoutInflater> {
            InflaterInitializer() {
                super(0);
            }

            @Override
            public final LayoutInflater invoke() {
                return LayoutInflater.from(SearchResultAdapter.this.getContext());
            }
        }
        this.inflater$delegate = LazyKt.lazy(new InflaterInitializer());
    }

    /**
     * Each set mask bit replaces one argument with null: bit 4 the selection listener and bit 8
     * the rooms list. For example, mask 12 passes null for both.
     */
    public SearchResultAdapter(Context context, OnItemActionListener itemListener, SelectionListener roomListener, ArrayList rooms, int mask, DefaultConstructorMarker marker) {
        this(context, itemListener, (mask & 4) != 0 ? null : roomListener, (mask & 8) != 0 ? null : rooms);
    }

    /**
     * Maps view types to holders: 1 is a catalog row, 3 a contact row, 4 a "more" row, and
     * anything else a conversation row.
     */
    private final SearchResultViewHolder createViewHolder(ViewGroup viewGroup, int viewType, OnItemActionListener onItemActionListener, SelectionListener selectionListener, ArrayList<RoomSummary> roomList) {
        String viewName = "v";
        if (viewType == 1) {
            View view = getInflater().inflate(R.layout.finocontacts_item_forward_search_result_catalog, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(view, viewName);
            return new CatalogViewHolder(view);
        } else if (viewType == 3) {
            View view = getInflater().inflate(R.layout.finocontacts_item_forward_search_result, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(view, viewName);
            return new ContactViewHolder(view, onItemActionListener, selectionListener, roomList);
        } else if (viewType != 4) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.finocontacts_item_forward_search_group, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(view, viewName);
            return new ConversationResultHolder(view, onItemActionListener, selectionListener, roomList);
        } else {
            View view = getInflater().inflate(R.layout.finocontacts_item_forward_search_result_more, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(view, viewName);
            ClickableViewHolder clickableViewHolder = new ClickableViewHolder(view);
            // The filter listener may still be null at this point; the holder receives whatever
            // the field holds now.
            clickableViewHolder.setListener(this.filterListener);
            return clickableViewHolder;
        }
    }

    /**
     * The first call runs InflaterInitializer and later calls reuse the same inflater. The
     * property reference is fetched but not used for the value.
     */
    private final LayoutInflater getInflater() {
        Lazy delegate = this.inflater$delegate;
        KProperty property = $$delegatedProperties[0];
        return (LayoutInflater) delegate.getValue();
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    public final void setFilterListener(@Nullable OnFilterChangeListener onFilterChangeListener) {
        this.filterListener = onFilterChangeListener;
    }

    @Override
    public void onBindViewHolder(@NotNull SearchResultViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Position must be inside results, otherwise the list throws IndexOutOfBoundsException.
        Object result = this.results.get(position);
        Intrinsics.checkExpressionValueIsNotNull(result, "mResults[position]");
        holder.bind((BaseSearchResult) result, position);
    }

    public final void updateResults(@Nullable List<? extends BaseSearchResult> list) {
        // For null or empty input, the old size is taken before clearing so the removal notice
        // covers every former row. For example, 5 old rows give notifyItemRangeRemoved(0, 5).
        if (list == null || list.isEmpty()) {
            int size = this.results.size();
            this.results.clear();
            notifyItemRangeRemoved(0, size);
            return;
        }
        // Non-empty input replaces all rows and triggers a full refresh instead of per-item
        // notices.
        this.results.clear();
        this.results.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Deselects the summary first, then refreshes the first row that shows it. Contact results are
     * matched through the friend's stored room id, and conversation results through their own
     * summary.
     */
    public final void onRoomUpdated(@NotNull RoomSummary summary) {
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        SelectionListener selectionListener = this.roomListener;
        if (selectionListener != null) {
            // Runs before the search, whether or not any row matches.
            selectionListener.onRoomDeselected(summary);
        }
        int position = 0;
        for (Object result : this.results) {
            if (result instanceof ContactSearchResult) {
                // A contact with no Friend row yields a null room id, which is still passed to the
                // store's getSummary.
                Friend friend = DbService.INSTANCE.getDaoSession().getFriendDao().load(((ContactSearchResult) result).getUserId());
                String roomId = friend != null ? friend.roomId : null;
                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession != null) {
                    MXDataHandler dataHandler = currentSession.getDataHandler();
                    Intrinsics.checkExpressionValueIsNotNull(dataHandler, "currentSession!!.dataHandler");
                    RoomSummary friendSummary = dataHandler.getStore().getSummary(roomId);
                    // areEqual compares with equals and accepts a null summary from the store
                    // without throwing.
                    if (Intrinsics.areEqual(friendSummary, summary)) {
                        notifyItemChanged(position);
                        return;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else if ((result instanceof ConversationSearchResult) && Intrinsics.areEqual(((ConversationSearchResult) result).getSummary(), summary)) {
                notifyItemChanged(position);
                return;
            }
            // Only non-matching items advance the counter, and the loop stops at the first match,
            // so at most one row is refreshed per call.
            position++;
        }
    }

    @Override
    public int getItemCount() {
        return this.results.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever updateResults reorders or replaces
        // rows.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        String type = this.results.get(position).getType();
        // The hash narrows the type string to one candidate, and equals confirms it. Any type
        // matching none of the four strings yields 0.
        int hashCode = type.hashCode();
        if (hashCode == 3052376) {
            if (type.equals("chat")) {
                return 2;
            }
            return 0;
        } else if (hashCode == 3357525) {
            if (type.equals("more")) {
                return 4;
            }
            return 0;
        } else if (hashCode == 555704345) {
            if (type.equals("catalog")) {
                return 1;
            }
            return 0;
        } else if (hashCode == 951526432 && type.equals("contact")) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    @NotNull
    public SearchResultViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Every holder receives the adapter's own listeners and rooms list, so they are fixed for
        // the adapter's lifetime except for the filter listener.
        return createViewHolder(parent, viewType, this.itemListener, this.roomListener, this.rooms);
    }
}
