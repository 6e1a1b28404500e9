/*
 * Shows a result screen for one WorkOrder passed in the launching Intent. The order and the
 * isFromRecord flag are read lazily from Intent extras on first use. The my-record link opens
 * RecordDetailActivity with the same order and is hidden when isFromRecord is true. The back
 * button calls onBackPressed.
 */
package com.syvonix.finocustomerservice.orders.knowledge;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.model.WorkOrder;
import com.syvonix.finocustomerservice.record.RecordDetailActivity;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class CommitOkActivity extends BaseActivity {

    /**
     * Property descriptors for order and isFromRecord, at indexes 0 and 1; the getters read their
     * entry but do not use it.
     */
    static final KProperty[] propertyRefs;
    /**
     * Resolved once, on the first getOrder call; the value is null if the Intent has no order
     * extra.
     */
    private final Lazy orderLazy = LazyKt.lazy(new Function0<WorkOrder>() {

        @Nullable
        public final WorkOrder invoke() {
            return (WorkOrder) getIntent().getParcelableExtra("order");
        }
    });
    /**
     * Falls back to false when the isFromRecord extra is missing.
     */
    private final Lazy fromRecordLazy = LazyKt.lazy(new Function0<Boolean>() {

        public final Boolean invoke() {
            return getIntent().getBooleanExtra("isFromRecord", false);
        }
    });
    /**
     * Maps view ids to looked-up views and is created on the first lookup.
     */
    private HashMap viewCache;

    private final WorkOrder getOrder() {
        KProperty property = propertyRefs[0];
        return (WorkOrder)this.orderLazy.getValue();
    }

    private final boolean isFromRecord() {
        KProperty property = propertyRefs[1];
        return ((Boolean)this.fromRecordLazy.getValue()).booleanValue();
    }

    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns the cached view for id and falls back to findViewById. A null result is stored, but
     * a stored null still counts as a miss, so that id is looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_commit);
        this.setSupportActionBar((Toolbar)this._$_findCachedViewById(R.id.tb_commit_ok));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // INVISIBLE keeps the link's space in the layout; its click listener below is still
        // attached.
        if (this.isFromRecord()) {
            TextView recordView = (TextView)this._$_findCachedViewById(R.id.tv_my_record);
            Intrinsics.checkExpressionValueIsNotNull(recordView, "tv_my_record");
            recordView.setVisibility(View.INVISIBLE);
        }

        ((TextView)this._$_findCachedViewById(R.id.tv_my_record)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View it) {
                // Passes the order, possibly null, on as the order extra.
                AnkoInternals.internalStartActivity(CommitOkActivity.this, RecordDetailActivity.class, new Pair[]{TuplesKt.to((Object)"order", CommitOkActivity.this.getOrder())});
            }
        });
        ((Button)this._$_findCachedViewById(R.id.bt_back)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View it) {
                CommitOkActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Lets code outside the class reach the private order getter.
     */
    public static final WorkOrder getOrderFrom(CommitOkActivity activity) {
        return activity.getOrder();
    }

    static {
        KProperty[] properties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CommitOkActivity.class), "order", "getOrder()Lcom/syvonix/finocustomerservice/model/WorkOrder;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CommitOkActivity.class), "isFromRecord", "isFromRecord()Z"))};
        propertyRefs = properties;
    }
}
