/*
 * Lists contact search results in a RecyclerView for picking users, and shares one selectedUsers
 * list and one SelectionListener with every ContactSearchViewHolder it creates. setResults
 * replaces the whole result list and redraws, and clearResults empties it. When a holder is
 * created, its check box is shown for any mode except 513; binding hands each result to that
 * holder's bind.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.model.ContactSearchResult;
import com.syvonix.finochat.finocontacts.search.adapter.holder.ContactSearchViewHolder;

import androidx.core.view.ViewKt;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ContactSearchAdapter extends RecyclerView.Adapter<ContactSearchViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Owned by the adapter; setResults copies into it rather than keeping the caller's list.
     */
    private final ArrayList<ContactSearchResult> results;
    /**
     * Handed unchanged to each holder, which checks and disables the rows whose user id is in this
     * list.
     */
    private final ArrayList<String> selectedUsers;
    private final SelectionListener listener;
    /**
     * Passed to the holder as its allowNonFriends flag; when true, rows for non-friends stay
     * enabled.
     */
    private final boolean hideCheckBox;
    private final int mode;

    public final void clearResults() {
        // The size is taken before clearing so the removal notice spans the old rows.
        int size = results.size();
        results.clear();
        notifyItemRangeRemoved(0, size);
    }

    public ContactSearchAdapter(@NotNull Activity activity,
                                @NotNull ArrayList<String> selectedUsers,
                                @NotNull SelectionListener listener,
                                boolean hideCheckBox,
                                int mode) {
        this.selectedUsers = selectedUsers;
        this.listener = listener;
        this.hideCheckBox = hideCheckBox;
        this.mode = mode;

        results = new ArrayList<>();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        inflater = layoutInflater;
    }

    @Override
    public void onBindViewHolder(@NotNull ContactSearchViewHolder holder, int position) {
        ContactSearchResult result = results.get(position);
        // The holder is passed to its own bind, which reads its views from that argument.
        holder.bind(holder, result);
    }

    public final void setResults(@NotNull List<ContactSearchResult> users) {
        results.clear();
        results.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    @NotNull
    public ContactSearchViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = inflater;
        int layoutId = R.layout.finocontacts_item_forward_search_result;
        View v = layoutInflater.inflate(layoutId, parent, false);
        ContactSearchViewHolder holder = new ContactSearchViewHolder(v, selectedUsers, listener, hideCheckBox, mode);

        CheckBox checkBox = holder.getCheckBox();
        if (checkBox != null) {
            // mode 513 handles a click as a single pick instead of toggling the check box
            boolean multiSelect;
            if (mode != 513) {
                multiSelect = true;
            }
            else {
                multiSelect = false;
            }

            ViewKt.setVisible(checkBox, multiSelect);
        }

        return holder;
    }
}
