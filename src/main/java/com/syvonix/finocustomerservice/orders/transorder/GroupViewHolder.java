/*
 * Binds one group row of a selection list. It shows the name and the online/total count and
 * enables the row only while someone is online. It restores the checkbox from the view model's
 * selected-group set, and wires the checkbox and the details icon to GroupCheckedListener and
 * GroupDetailsClickListener. toggleSelection flips the checkbox and updates the selected ids when
 * the whole row is tapped.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.model.GroupOnline;
import com.syvonix.finocustomerservice.util.UtilsKt;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    /**
     * getSelectedGroups() must hold a non-null Set, because its value is cast and queried
     * directly. The new listener is attached before setChecked, so restoring the state fires this
     * row's own listener rather than one left over from the row's previous data. With online 3 and
     * total 10, the count reads (3/10).
     */
    public final void bind(@NotNull Fragment fragment, @NotNull GroupOnline data, @NotNull TurnOrderViewModel viewModel) {
        int groupOnlineValue = data.getOnline();
        // A group with zero online members is shown disabled, so the user cannot tick its
        // checkbox.
        if (groupOnlineValue == 0) {
            itemView.setEnabled(false);
            ((CheckBox) itemView.findViewById(R.id.cb_group)).setEnabled(false);
        } else {
            itemView.setEnabled(true);
            ((CheckBox) itemView.findViewById(R.id.cb_group)).setEnabled(true);
        }

        ((CheckBox) itemView.findViewById(R.id.cb_group)).setOnCheckedChangeListener(new GroupCheckedListener(viewModel, data));

        ((CheckBox) itemView.findViewById(R.id.cb_group)).setChecked(((Set) viewModel.getSelectedGroups().getValue()).contains(data.getGroupId()));
        ((TextView) itemView.findViewById(R.id.tv_group)).setText(String.valueOf(data.getName()));
        ((TextView) itemView.findViewById(R.id.tv_online_total)).setText("(" + data.getOnline() + "/" + data.getTotal() + ")");

        ((ImageView) itemView.findViewById(R.id.iv_group_details)).setOnClickListener(new GroupDetailsClickListener(fragment, data));
    }

    public final void toggleSelection(@NotNull GroupOnline data, @NotNull TurnOrderViewModel viewModel) {
        // Branching on the checkbox's current state makes each row tap invert it.
        if (((CheckBox) itemView.findViewById(R.id.cb_group)).isChecked()) {
            ((CheckBox) itemView.findViewById(R.id.cb_group)).setChecked(false);
            UtilsKt.remove(viewModel.getSelectedGroups(), data.getGroupId());
        } else {
            ((CheckBox) itemView.findViewById(R.id.cb_group)).setChecked(true);
            UtilsKt.add(viewModel.getSelectedGroups(), data.getGroupId());
        }
    }
}
