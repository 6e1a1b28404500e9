/*
 * Shows the trade screen by inflating its layout without attaching it to the container. It also
 * keeps a per-fragment map from view id to found view, so repeated lookups skip findViewById. The
 * map is filled lazily from the fragment's root view and emptied when that view is destroyed, so
 * lookups after the view is recreated search the new hierarchy.
 */
package com.syvonix.finochatapp.modules.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.modules.base.BaseFragment;
import com.syvonix.finochatapp.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class TradeFragment extends BaseFragment {

    public TradeFragment() {}

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_trade, container, false);
    }

    /**
     * Created on first lookup, and it may hold null values. A stored null counts as a miss, so
     * that id is searched for again on the next call.
     */
    private HashMap _$_findViewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the map here stops it from handing out views from the torn-down hierarchy.
        _$_clearFindViewByIdCache();
    }

    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View cachedView = (View)_$_findViewCache.get(i);
        if (cachedView == null) {
            View rootView = this.getView();
            // Before onCreateView has produced a view, getView() is null, so the lookup returns
            // null and nothing is cached.
            if (rootView != null) {
                View foundView = rootView.findViewById(i);
                this._$_findViewCache.put(i, foundView);
                return foundView;
            } else {
                return null;
            }
        } else {
            return cachedView;
        }
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }
}
