/*
 * Opens GroupDetailsActivity from the hosting fragment's activity when a group's details icon is
 * tapped, passing that row's GroupOnline along as an intent extra.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvonix.finocustomerservice.model.GroupOnline;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

final class GroupDetailsClickListener implements View.OnClickListener {
    final Fragment fragment;
    final GroupOnline data;

    GroupDetailsClickListener(Fragment fragment, GroupOnline groupOnline) {
        this.fragment = fragment;
        this.data = groupOnline;
    }

    @Override
    public final void onClick(View view) {
        Fragment host = this.fragment;
        // groupOnline is the extra name under which the group reaches the new activity.
        Pair[] pairs = {TuplesKt.to("groupOnline", this.data)};
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the tap arrives.
        FragmentActivity activity = host.requireActivity();
        AnkoInternals.internalStartActivity(activity, GroupDetailsActivity.class, pairs);
    }
}
