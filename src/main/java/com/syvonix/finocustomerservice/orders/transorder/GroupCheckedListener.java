/*
 * Keeps the view model's selected-group ids in step with one group row's checkbox. Each change
 * hands the row's group id to UtilsKt.add when the box becomes checked, or to UtilsKt.remove when
 * it becomes unchecked, on the selected-groups LiveData.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import android.widget.CompoundButton;

import androidx.lifecycle.MutableLiveData;

import com.syvonix.finocustomerservice.model.GroupOnline;
import com.syvonix.finocustomerservice.util.UtilsKt;

final class GroupCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final TurnOrderViewModel viewModel;
    final GroupOnline data;

    GroupCheckedListener(TurnOrderViewModel viewModel, GroupOnline groupOnline) {
        this.viewModel = viewModel;
        this.data = groupOnline;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MutableLiveData selectedGroups = this.viewModel.getSelectedGroups();
        // Only the new checked state decides which call runs; the listener keeps no state of its
        // own.
        if (isChecked) {
            UtilsKt.add(selectedGroups, data.getGroupId());
        } else {
            UtilsKt.remove(selectedGroups, data.getGroupId());
        }
    }
}
