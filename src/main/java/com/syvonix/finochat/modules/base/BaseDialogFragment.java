/*
 * Base dialog fragment that applies the app theme through ThemeKit when attached to a context. It
 * also keeps a per-view cache of findViewById lookups, which is cleared when the view is destroyed
 * so views from an old layout are not returned.
 */
package com.syvonix.finochat.modules.base;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.repository.ThemeKit;

import java.util.HashMap;

import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public class BaseDialogFragment extends RxDialogFragment {
    private HashMap _$_findViewCache;

    private void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null without caching when there is no root view yet; otherwise the result of
     * findViewById, even null, is stored under its id.
     */
    private View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.getView();
            if (view == null) {
                return null;
            }
            view = view.findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        ThemeKit.INSTANCE.apply(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }
}
