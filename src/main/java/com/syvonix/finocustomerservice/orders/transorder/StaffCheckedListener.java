/*
 * Keeps the view model's selected-staff ids in step with one staff row's checkbox. A change to
 * checked passes the row's user id to UtilsKt.add, and a change to unchecked passes it to
 * UtilsKt.remove, both on the selected-staffs LiveData.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import android.widget.CompoundButton;

import androidx.lifecycle.MutableLiveData;

import com.syvonix.finocustomerservice.model.StaffOnline;
import com.syvonix.finocustomerservice.util.UtilsKt;

final class StaffCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final TurnOrderViewModel viewModel;
    final StaffOnline data;

    StaffCheckedListener(TurnOrderViewModel turnOrderViewModel, StaffOnline staffOnline) {
        this.viewModel = turnOrderViewModel;
        this.data = staffOnline;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MutableLiveData selectedStaffs = this.viewModel.getSelectedStaffs();
        // Only the new state is looked at; the listener keeps no state of its own.
        if (isChecked) {
            UtilsKt.add(selectedStaffs, data.getUserId());
        } else {
            UtilsKt.remove(selectedStaffs, data.getUserId());
        }
    }
}
