/*
 * Offers three actions for a question from a room. The self-edit row sends a createKnowledge
 * request with the current user id and last known location. The friends row opens
 * SelectStaffActivity and the teams row opens SelectGroupActivity; both get the roomId and
 * question, which are read lazily from Intent extras. On success, the returned WorkOrder opens
 * AnswerActivity and this screen finishes. The screen also finishes when a WorkOrderEvent arrives
 * on RxBus. Subscriptions go to the on-destroy disposer so they end with the activity.
 */
package com.syvonix.finocustomerservice.orders.knowledge;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.CommonKt;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.CreateKnowledgeReq;
import com.syvonix.finocustomerservice.model.Location;
import com.syvonix.finocustomerservice.model.WorkOrder;
import com.syvonix.finocustomerservice.model.WorkOrderEvent;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.collections.CollectionsKt;

/**
 * Registered with ARouter under this path, so other modules can open the screen by path rather
 * than by class.
 */
@Route(path = "/finocustomerservice/editorSelectActivity")
public final class EditorSelectActivity extends BaseActivity {

    /**
     * Descriptors for roomId and question, at indexes 0 and 1; the getters read their entry but do
     * not use it.
     */
    static final KProperty[] propertyRefs;

    /**
     * Resolved once; the value is null when the roomId extra is absent, and it is forwarded as is
     * to the request and to the selection screens.
     */
    private final Lazy roomIdLazy = LazyKt.lazy(new Function0<String>() {

        @Nullable
        public final String invoke() {
            return getIntent().getStringExtra("roomId");
        }
    });
    private final Lazy questionLazy = LazyKt.lazy(new Function0<String>() {

        @Nullable
        public final String invoke() {
            return getIntent().getStringExtra("question");
        }
    });
    private HashMap viewCache;

    /**
     * Reads the current user id at tap time; with no active session, a NullPointerException is
     * thrown and no request is sent.
     */
    private final void submitKnowledge() {
        ServiceFactory factory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(factory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = factory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        String userId = session.getMyUserId();
        this.submitKnowledgeAs(userId);
    }

    /**
     * Builds the request with who as the user id, an empty third string and two empty lists.
     */
    private final void submitKnowledgeAs(String who) {
        // Both coordinates stay null when no last known location exists; the Location is still
        // built and sent with the nulls.
        Double latitude = null;
        com.amap.api.location.AMapLocation location = CommonKt.lastKnowLocation((Context)this);
        Double longitude = location != null ? Double.valueOf(location.getLongitude()) : (Double)null;
        if (location != null) {
            latitude = Double.valueOf(location.getLatitude());
        }

        Location locationM = new Location(longitude, latitude);
        io.sellmair.disposer.Disposer disposer = this.getOnDestroyDisposer();
        // The request is wrapped first with asyncIO and then with onLoading. onLoading disables
        // the self-edit row while the request runs and enables it again afterwards, blocking
        // repeat taps. onError's callback shows the CommonRsp error text as a short toast.
        Disposable disposable = ReactiveXKt.onError(ReactiveXKt.onLoading(ReactiveXKt.asyncIO(PosterApiKt.providePosterApi().createKnowledge(new CreateKnowledgeReq(this.getQuestion(), this.getRoomId(), "", who, locationM, (List)CollectionsKt.emptyList(), (List)CollectionsKt.emptyList()))), (Function1)(new Function1<Boolean, Unit>() {
            public Unit invoke(Boolean it) {
                LinearLayout selfEdit = (LinearLayout)EditorSelectActivity.this._$_findCachedViewById(R.id.ll_self_edit);
                Intrinsics.checkExpressionValueIsNotNull(selfEdit, "ll_self_edit");
                selfEdit.setEnabled(!it);
                return Unit.INSTANCE;
            }
        })), (Function1)(new Function1<CommonRsp, Unit>() {
            public Unit invoke(@NotNull CommonRsp rsp) {
                Intrinsics.checkParameterIsNotNull(rsp, "it");
                Toast toast = Toast.makeText((Context)EditorSelectActivity.this, (CharSequence)rsp.getError(), Toast.LENGTH_SHORT);
                toast.show();
                Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                return Unit.INSTANCE;
            }
        })).subscribe(new Consumer<WorkOrder>() {

            public final void accept(WorkOrder it) {
                // Passes the returned WorkOrder to AnswerActivity with showAlert set to true;
                // finish takes this screen off the back stack so back does not return to it.
                AnkoInternals.internalStartActivity((Context)EditorSelectActivity.this, AnswerActivity.class, new Pair[]{TuplesKt.to((Object)"order", it), TuplesKt.to((Object)"showAlert", true)});
                EditorSelectActivity.this.finish();
            }
        }, EditorSelectErrorConsumer.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "orderApi.createKnowledge\u2026G, it.localizedMessage) }");
        // Added to the on-destroy disposer so that the request is disposed when the activity is
        // destroyed.
        disposer.add(disposable);
    }

    private final String getQuestion() {
        KProperty property = propertyRefs[1];
        return (String)this.questionLazy.getValue();
    }

    private final String getRoomId() {
        KProperty property = propertyRefs[0];
        return (String)this.roomIdLazy.getValue();
    }

    @SuppressLint({"CheckResult"})
    private final void initViews() {
        this.setSupportActionBar((Toolbar)this._$_findCachedViewById(R.id.tb_editor));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // throttleFirst drops taps that come within one second of the first, so a double tap sends
        // a single request; bindToLifecycle ends the click stream with the activity.
        RxView.clicks((View)((LinearLayout)this._$_findCachedViewById(R.id.ll_self_edit))).compose(this.bindToLifecycle()).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Consumer() {

            public final void accept(Object it) {
                submitFrom(EditorSelectActivity.this);
            }
        });
        ((LinearLayout)this._$_findCachedViewById(R.id.ll_select_friends)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View it) {
                EditorSelectActivity.this.openSelectStaff();
            }
        });
        ((LinearLayout)this._$_findCachedViewById(R.id.ll_select_teams)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View it) {
                EditorSelectActivity.this.openSelectGroup();
            }
        });
        io.sellmair.disposer.Disposer disposer = this.getOnDestroyDisposer();
        // Filtering before the cast means cast only ever sees WorkOrderEvent, so other bus events
        // cannot raise a ClassCastException here.
        Disposable subscription = RxBus.INSTANCE.asObservable().filter(WorkOrderEventFilter.INSTANCE).cast(WorkOrderEvent.class).subscribe((Consumer<WorkOrderEvent>) new Consumer<WorkOrderEvent>() {

            public final void accept(WorkOrderEvent it) {
                EditorSelectActivity.this.finish();
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(subscription, "RxBus.observe<WorkOrderE\u2026  .subscribe { finish() }");
        disposer.add(subscription);
    }

    private final void openSelectGroup() {
        AnkoInternals.internalStartActivity((Context)this, SelectGroupActivity.class, new Pair[]{TuplesKt.to((Object)"roomId", this.getRoomId()), TuplesKt.to((Object)"question", this.getQuestion())});
    }

    private final void openSelectStaff() {
        AnkoInternals.internalStartActivity((Context)this, SelectStaffActivity.class, new Pair[]{TuplesKt.to((Object)"roomId", this.getRoomId()), TuplesKt.to((Object)"question", this.getQuestion())});
    }

    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Caches looked-up views by id; a null lookup is stored but is treated as a miss, so that id
     * is looked up again on the next call.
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
        this.setContentView(R.layout.activity_editor);
        this.initViews();
    }

    /**
     * Static bridges that let code outside the class call the private open and submit methods.
     */
    public static final void openSelectGroupFrom(EditorSelectActivity activity) {
        activity.openSelectGroup();
    }

    public static final void openSelectStaffFrom(EditorSelectActivity activity) {
        activity.openSelectStaff();
    }

    public static final void submitFrom(EditorSelectActivity activity) {
        activity.submitKnowledge();
    }

    static {
        // The order here must match the indexes used by getRoomId (0) and getQuestion (1).
        KProperty[] properties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EditorSelectActivity.class), "roomId", "getRoomId()Ljava/lang/String;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EditorSelectActivity.class), "question", "getQuestion()Ljava/lang/String;"))};
        propertyRefs = properties;
        new EditorSelectActivity.Companion((DefaultConstructorMarker)null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
