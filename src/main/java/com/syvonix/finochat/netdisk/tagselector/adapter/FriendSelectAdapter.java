/*
 * Shows friends as selectable contact rows in a RecyclerView. loadFriends maps each Friend to a
 * SelectableFriend on the computation scheduler, marking it selected when its ID is in the given
 * set. It then appends the results to items on the main thread and announces the inserted range on
 * completion. Each row holder calls back into this adapter through ContactCallback, and the
 * adapter forwards those isSelected and removeUser calls to the optional SelectionListener.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.tagselector.adapter2.ContactViewHolder;
import com.syvonix.finochat.netdisk.tagselector.adapter2.SelectableFriend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class FriendSelectAdapter extends RecyclerView.Adapter<ContactViewHolder>
        implements ContactViewHolder.ContactCallback {

    private final LayoutInflater inflater;
    /**
     * Rows in display order; loadFriends appends to this list from the main thread.
     */
    private final List<SelectableFriend> items = new ArrayList<>();

    @Nullable
    private SelectionListener listener;

    public FriendSelectAdapter(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(context)");
        this.inflater = from;
    }

    /**
     * Returns null rather than an empty list when there are no rows. Otherwise it returns the
     * friends in row order, in a list presized to the row count.
     */
    @Nullable
    public final List<Friend> getFriends() {
        ArrayList<Friend> friends = null;
        if (!items.isEmpty()) {
            List<SelectableFriend> source = items;
            ArrayList<Friend> mapped = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(source, 10));
            for (SelectableFriend item : source) {
                mapped.add(item.getFriend());
            }
            friends = mapped;
        }
        return friends;
    }

    public final void setListener(@Nullable SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    @Override
    public void onBindViewHolder(@NotNull ContactViewHolder viewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
        viewHolder.bind(items.get(position));
    }

    public final void loadFriends(@NotNull ArrayList<Friend> list, @NotNull ArrayList<String> selected) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        Intrinsics.checkParameterIsNotNull(selected, "selected");
        // The IDs are copied into a HashSet so that FriendSelectMapper can test membership for
        // each friend without scanning the list.
        HashSet selectedIds = new HashSet(selected);
        Observable fromIterable = Observable.fromIterable(list);
        Function friendSelectMapper = new FriendSelectMapper<Object, Object>(selectedIds);
        // Mapping runs off the main thread and results are delivered back on it, so items is
        // appended on the UI thread. Errors are dropped, and the insert notification fires once,
        // after every friend has been added.
        fromIterable.map(friendSelectMapper)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<SelectableFriend>() {
                            @Override
                            public final void accept(SelectableFriend selectableFriend) {
                                items.add(selectableFriend);
                            }
                        },
                        IgnoreErrorConsumer.INSTANCE,
                        new Action() {
                            @Override
                            public final void run() {
                                notifyItemRangeInserted(0, list.size());
                            }
                        }
                );
    }

    @Override
    public boolean isSelected(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        SelectionListener selectionListener = listener;
        // With no listener attached, every user reads as unselected.
        return selectionListener != null ? selectionListener.isSelected(userId) : false;
    }

    /**
     * Marks every row selected and redraws them all. The listener is not called, and an empty list
     * skips the redraw.
     */
    public final void selectAll() {
        if (!items.isEmpty()) {
            for (SelectableFriend selectableUser : items) {
                selectableUser.setSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeUser(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        SelectionListener selectionListener = listener;
        // Without a listener, the removal request is dropped.
        if (selectionListener != null) {
            selectionListener.removeUser(userId);
        }
    }

    /**
     * Clears every row's flag and redraws rows 0 to size-1. Nothing happens when the list is
     * empty.
     */
    public final void clearSelection() {
        if (!items.isEmpty()) {
            for (SelectableFriend selectableUser : items) {
                selectableUser.setSelected(false);
            }
            notifyItemRangeChanged(0, items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @NotNull
    public ContactViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = inflater.inflate(R.layout.item_contacts, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
        ContactViewHolder viewHolder = new ContactViewHolder(inflate);
        // Each holder reports back to this adapter, which is how row actions reach the
        // SelectionListener.
        viewHolder.setCallback(this);
        return viewHolder;
    }

    /**
     * Holds the selection state the rows query: isSelected answers for a user ID, and removeUser
     * receives removals forwarded from rows.
     */
    public interface SelectionListener {
        boolean isSelected(@NotNull String userId);

        void removeUser(@NotNull String userId);
    }
}
