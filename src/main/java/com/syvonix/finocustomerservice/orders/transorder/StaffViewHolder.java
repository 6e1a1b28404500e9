/*
 * Binds one staff row. An unavailable person gets a disabled row and checkbox with the iv_online
 * image shown, while an available person gets an enabled row with that image gone. The checkbox is
 * restored from the selected-staff set and wired to StaffCheckedListener. The avatar is loaded by
 * user id and the name is set. toggleSelection flips the checkbox and updates the selected ids
 * when the whole row is tapped.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.model.StaffOnline;
import com.syvonix.finocustomerservice.util.UtilsKt;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class StaffViewHolder extends RecyclerView.ViewHolder {

    public StaffViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    /**
     * getSelectedStaffs() must hold a non-null Set, because its value is cast and queried
     * directly. The listener is attached before setChecked, so restoring the state fires this
     * row's own listener, not one left over from earlier data.
     */
    public final void bind(@NotNull StaffOnline data, @NotNull TurnOrderViewModel viewModel) {
        if (!data.getAvailable()) {
            itemView.setEnabled(false);
            ((CheckBox) itemView.findViewById(R.id.cb_person)).setEnabled(false);
            ((ImageView) itemView.findViewById(R.id.iv_online)).setVisibility(View.VISIBLE);
        } else {
            itemView.setEnabled(true);
            ((CheckBox) itemView.findViewById(R.id.cb_person)).setEnabled(true);
            ((ImageView) itemView.findViewById(R.id.iv_online)).setVisibility(View.GONE);
        }

        ((CheckBox) itemView.findViewById(R.id.cb_person)).setOnCheckedChangeListener(new StaffCheckedListener(viewModel, data));
        ((CheckBox) itemView.findViewById(R.id.cb_person)).setChecked(((Set) viewModel.getSelectedStaffs().getValue()).contains(data.getUserId()));
        ImageView ivPerson = (ImageView) itemView.findViewById(R.id.iv_person);
        // The avatar is fetched by user id, using the image view's own context.
        ImageLoaders.userAvatarLoader().loadByUserId(ivPerson.getContext(), data.getUserId(), ivPerson);
        ((TextView) itemView.findViewById(R.id.tv_person_name)).setText(data.getName());
    }

    public final void toggleSelection(@NotNull StaffOnline data, @NotNull TurnOrderViewModel viewModel) {
        // Branching on the checkbox's current state makes each row tap invert it.
        if (((CheckBox) itemView.findViewById(R.id.cb_person)).isChecked()) {
            ((CheckBox) itemView.findViewById(R.id.cb_person)).setChecked(false);
            UtilsKt.remove(viewModel.getSelectedStaffs(), data.getUserId());
        } else {
            ((CheckBox) itemView.findViewById(R.id.cb_person)).setChecked(true);
            UtilsKt.add(viewModel.getSelectedStaffs(), data.getUserId());
        }
    }
}
