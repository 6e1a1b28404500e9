/*
 * Shows tag results in a RecyclerView and lets a caller jump to the first tag under a given
 * letter. setTags replaces the adapter's own list and refreshes every row; each row is inflated
 * from one item layout and bound by its holder, which receives the host activity and the tag at
 * that position. findPositionOf scans the same list that backs the rows, so the index it returns
 * is directly a row position.
 */
package com.syvonix.finochat.finocontacts.tags.browser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.browser.model.TagHolder;
import com.syvonix.finochat.model.tags.TagResult;
import com.syvonix.finochat.modules.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.text.CharsKt;

public final class TagLetterAdapter extends RecyclerView.Adapter<TagHolder> {
    private final LayoutInflater inflater;
    private ArrayList<TagResult> tags;

    /** Returns the position of the first tag whose letter matches, ignoring case, or -1. */
    public final int findPositionOf(char letter) {
        // An empty list short-circuits to -1, the same result a scan with no match gives.
        if (this.tags.isEmpty()) {
            return -1;
        }
        Iterator<TagResult> iterator = this.tags.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            // Only the first character of each tag's letter is compared, ignoring case, so every
            // letter string must be non-empty. Example: letters "a", "B", "b" searched with 'b'
            // return 1, the first match.
            if (CharsKt.equals(iterator.next().getLetter().charAt(0), letter, true)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @NotNull
    private final BaseActivity activity;


    @Override
    public void onBindViewHolder(@NotNull TagHolder holder, int position) {
        BaseActivity activity = this.activity;
        TagResult tag = this.tags.get(position);
        holder.onBind(activity, tag);
    }

    public final void setTags(@Nullable List<TagResult> imTags) {
        // A null list leaves the current rows and their display unchanged.
        if (null == imTags) {


        } else {
            this.tags.clear();
            this.tags.addAll(imTags);
            this.notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        return this.tags.size();
    }


    @Override
    @NotNull
    public TagHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.finocontacts_item_tag, parent, false);
        return new TagHolder(view);
    }

    public TagLetterAdapter(@NotNull BaseActivity activity) {
        this.activity = activity;
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        this.inflater = layoutInflater;
        this.tags = new ArrayList();
    }
}
