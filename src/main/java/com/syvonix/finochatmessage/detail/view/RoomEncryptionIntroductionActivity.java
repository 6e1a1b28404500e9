/*
 * Shows a static page about end-to-end room encryption: onCreate inflates the layout and titles
 * its toolbar with the fc_e2ee string.
 */
package com.syvonix.finochatmessage.detail.view;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochatmessage.R;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class RoomEncryptionIntroductionActivity extends BaseActivity {
    /**
     * Cache of views by id, created lazily on the first lookup.
     */
    private HashMap _$_findViewCache;

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Looks the id up in the cache first and calls findViewById only on a miss, storing the
     * result, so repeated lookups of the same id skip the view-tree search.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fc_activity_room_encryption_introduction);
        Toolbar toolbar = (Toolbar) this._$_findCachedViewById(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        this.initToolBar(toolbar, this.getString(R.string.fc_e2ee));
    }
}
