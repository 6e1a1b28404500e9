/*
 * Lists tags as RecyclerView rows, built from a map of tag names to friends in which only keys
 * starting with "fino@" become tags. loadTags empties the list, then builds TagItems on the io
 * scheduler. On completion, on the main thread, it swaps in the new list and redraws, and the
 * subscription is bound to the activity's lifecycle. Binding combines each tag with the count of
 * its pre-selected IDs and with its list from the constructor's tag map.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.model.contact.Tag;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.tagselector.adapter2.TagViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {

    private ArrayList<TagItem> tagItems;

    private final com.trello.rxlifecycle2.components.support.RxAppCompatActivity activity;

    /**
     * Maps tag names to string lists; it is given at construction and kept by reference. Rows get
     * an empty list for names it lacks.
     */
    private final HashMap<String, ArrayList<String>> tagMap;

    /**
     * Set by the last loadTags call with a non-empty map. It is null until then, which makes every
     * row's count 0.
     */
    private HashMap<String, ArrayList<String>> preSelected;

    private final LayoutInflater inflater;

    static {
        new Defaults(null);
    }

    public final static class Defaults {
        private Defaults() {}

        public Defaults(DefaultConstructorMarker marker) {
            this();
        }
    }

    public TagAdapter(@NotNull com.trello.rxlifecycle2.components.support.RxAppCompatActivity activity, @NotNull HashMap<String, ArrayList<String>> set) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(set, "set");
        this.activity = activity;
        this.tagMap = set;
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "activity.layoutInflater");
        this.inflater = layoutInflater;
        this.tagItems = new ArrayList<TagItem>();
    }

    @Override
    public void onBindViewHolder(@NotNull TagViewHolder viewHolder, int i) {
        int size;
        Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
        Object item = this.tagItems.get(i);
        Intrinsics.checkExpressionValueIsNotNull(item, "mTags[position]");
        TagItem tagItem = (TagItem) item;
        if (this.preSelected != null) {
            HashMap<String, ArrayList<String>> selected = this.preSelected;
            if (selected == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            ArrayList<String> selectedList;
            // Counts the pre-selected IDs for this tag, looked up by the tag's getTag() name. With
            // {"fino@a": [u1, u2]}, the row for fino@a gets 2, and a missing key gives 0.
            size = (selectedList = selected.get(tagItem.getTag().getTag())) != null ? selectedList.size() : 0;
        } else {
            size = 0;
        }

        ArrayList<String> list = this.tagMap.get(tagItem.getTag().getTag());
        if (list == null)
            list = new ArrayList<>();

        viewHolder.bind(this.activity, tagItem.getTag(), size, list);
    }

    public final void setTagState(@NotNull String string, int i) {
        Intrinsics.checkParameterIsNotNull(string, "tagName");
        Iterator<TagItem> iterator = this.tagItems.iterator();

        // pos follows the iterator so the changed row can be redrawn by index. Only the first tag
        // with that name is updated, and an unknown name leaves everything untouched.
        int pos = 0;
        while (iterator.hasNext()) {
            TagItem next = iterator.next();
            if (Intrinsics.areEqual(next.getTag().getTag(), string)) {
                next.setState(i);
                this.notifyItemChanged(pos);
                break;
            }

            ++pos;
        }

    }

    public final void loadTags(@NotNull final HashMap<String, List<Friend>> map, @NotNull HashMap<String, ArrayList<String>> set) {
        Intrinsics.checkParameterIsNotNull(map, "map");
        Intrinsics.checkParameterIsNotNull(set, "preSelectMap");
        // The old rows are cleared and redrawn at once, so the list shows empty until the new tags
        // arrive. An empty map stops here and leaves preSelected as it was.
        this.tagItems.clear();
        this.notifyDataSetChanged();
        if (map.isEmpty()) {
            return;
        }
        this.preSelected = set;
        // A fresh list is made for each call, filled off the main thread and assigned to tagItems
        // only in the completion action.
        final ArrayList<TagItem> built = new ArrayList<TagItem>();
        Observable.just(map)
                .compose(this.activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<HashMap<String, List<Friend>>>() {
                    @Override
                    public final void accept(HashMap<String, List<Friend>> source) {
                        // The new list is built on the subscribeOn scheduler; tagItems is replaced
                        // and the adapter notified only after completion on the observeOn side.
                        built.clear();
                        Set<String> keys = map.keySet();
                        Intrinsics.checkExpressionValueIsNotNull(keys, "map.keys");
                        // Only keys with the "fino@" prefix are turned into tags
                        for (String key : new ArrayList<String>(keys)) {
                            if (StringsKt.startsWith(key, "fino@", false)) {
                                Intrinsics.checkExpressionValueIsNotNull(key, "it");
                                // The mask 2 makes TagItem fall back to the default state of 0.
                                built.add(new TagItem(new Tag(key, map.get(key)), 0, 2, null));
                            }
                        }

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EmptyMapConsumer.INSTANCE, StackTraceConsumer.INSTANCE, new Action() {
                    @Override
                    public final void run() {
                        TagAdapter.this.tagItems = built;
                        TagAdapter.this.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return this.tagItems.size();
    }

    @Override
    @NotNull
    public TagViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View view = this.inflater.inflate(R.layout.fc_item_space_tags_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "mInflater.inflate(R.layo\u2026tags_item, parent, false)");
        return new TagViewHolder(view);
    }
}
