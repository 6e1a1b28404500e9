/*
 * Holder for a department row that keeps only the branch name label, found once by id when the
 * holder is built.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.model;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;

import org.jetbrains.annotations.NotNull;

public final class DepartmentViewHolder extends RecyclerView.ViewHolder {
    @NotNull
    private final TextView name;

    @NotNull
    public final TextView getName() {
        return this.name;
    }

    public DepartmentViewHolder(@NotNull View itemView) {
        super(itemView);

        View nameView = itemView.findViewById(R.id.branch_name);
        // Cast directly, so the item layout must contain a TextView with the branch_name id.
        this.name = (TextView) nameView;
    }
}
