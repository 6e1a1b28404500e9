/*
 * Base fragment that applies the app theme on attach, and in onCreate creates two Disposers tied
 * to the onStop and onDestroy lifecycle events. It reports page enter and leave events to
 * StatisticsManager. onCreateView starts a page session by picking a random session id and
 * recording the start time, and onDestroyView reuses both to send a leave event with the time
 * spent. It also offers a LiveData observe helper bound to this fragment's lifecycle and a
 * back-press hook that subclasses can override.
 */
package com.syvonix.finochat.modules.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.syvonix.finochat.repository.ThemeKit;
import com.syvonix.finochat.repository.statistics.StatisticsManager;

import java.util.HashMap;
import java.util.UUID;

import com.trello.rxlifecycle2.components.support.RxFragment;

import io.sellmair.disposer.Disposer;
import io.sellmair.disposer.Lifecycle_DisposerKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SpreadBuilder;

public class BaseFragment extends RxFragment {
    private HashMap _$_findViewCache;
    /**
     * Wall-clock milliseconds set in onCreateView; onDestroyView subtracts it from the current
     * time to get the duration.
     */
    private long enterTime;
    /**
     * Both disposers are assigned in onCreate, so reading them through the getters before onCreate
     * throws.
     */
    @NotNull
    public Disposer onDestroyDisposer;
    @NotNull
    public Disposer onStopDisposer;
    /**
     * Null until the first onCreateView; each new view gets a fresh UUID, so one fragment instance
     * can log several sessions.
     */
    private String pageSessionId;

    private void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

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

    @NotNull
    public final Disposer getOnDestroyDisposer() {
        Disposer disposer = this.onDestroyDisposer;
        if (disposer != null) {
            return disposer;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onDestroyDisposer");
        throw null;
    }

    @NotNull
    public final Disposer getOnStopDisposer() {
        Disposer disposer = this.onStopDisposer;
        if (disposer != null) {
            return disposer;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onStopDisposer");
        throw null;
    }

    /**
     * Observes with this fragment as the lifecycle owner, so LiveData stops delivering once the
     * fragment is destroyed.
     */
    public final <T> void observe(@NotNull LiveData<T> liveData, @NotNull Function1<? super T, Unit> block) {
        Intrinsics.checkParameterIsNotNull(liveData, "$this$observe");
        Intrinsics.checkParameterIsNotNull(block, "block");
        liveData.observe(this, new Observer<T>() {
            @Override
            public final void onChanged(T value) {
                // A null value throws a NullPointerException instead of reaching block.
                if (value != null) {
                    block.invoke(value);
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
        });
    }

    @Override
    public void onAttach(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        ThemeKit.INSTANCE.apply(context);
    }

    /**
     * Always returns false here; subclasses may override it.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Created here, before any view exists, so code in onCreateView and later can use both
        // disposers.
        this.onStopDisposer = Lifecycle_DisposerKt.getOnStop(this);
        this.onDestroyDisposer = Lifecycle_DisposerKt.getOnDestroy(this);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // Both are set before the event is sent, so the leave event in onDestroyView pairs with
        // this session and start time.
        this.pageSessionId = UUID.randomUUID().toString();
        this.enterTime = System.currentTimeMillis();
        StatisticsManager statisticsManager = StatisticsManager.INSTANCE;
        // Holds path, title, the common app params and page_session_id, in that order.
        SpreadBuilder params = new SpreadBuilder(4);
        params.add(TuplesKt.to("path", this.getClass().getSimpleName()));
        Activity activity = this.getActivity();
        // getActivity returns null when the fragment is not attached; in that case no event is
        // sent and a NullPointerException is thrown.
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        params.add(TuplesKt.to("title", activity.getTitle()));
        params.addSpread(StatisticsManager.INSTANCE.getAppParams());
        String pageSessionId = this.pageSessionId;
        if (pageSessionId == null) {
            pageSessionId = "";
        }
        params.add(TuplesKt.to("page_session_id", pageSessionId));
        statisticsManager.onEvent("enter", "enter_page", (Pair[])params.toArray(new Pair[params.size()]));
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroyView() {
        StatisticsManager statisticsManager = StatisticsManager.INSTANCE;
        SpreadBuilder params = new SpreadBuilder(5);
        params.add(TuplesKt.to("path", this.getClass().getSimpleName()));
        // Milliseconds since the last onCreateView; for example, entering at 1,000,000 and leaving
        // at 1,004,500 reports 4500.
        params.add(TuplesKt.to("duration", Long.valueOf(System.currentTimeMillis() - this.enterTime)));
        Activity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        params.add(TuplesKt.to("title", activity.getTitle()));
        params.addSpread(StatisticsManager.INSTANCE.getAppParams());
        String pageSessionId = this.pageSessionId;
        if (pageSessionId == null) {
            pageSessionId = "";
        }
        params.add(TuplesKt.to("page_session_id", pageSessionId));
        statisticsManager.onEvent("leave", "leave_page", (Pair[])params.toArray(new Pair[params.size()]));
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    /**
     * Lets a caller replace a disposer created in onCreate; a null argument is rejected.
     */
    public final void setOnDestroyDisposer(@NotNull Disposer disposer) {
        Intrinsics.checkParameterIsNotNull(disposer, "<set-?>");
        this.onDestroyDisposer = disposer;
    }

    public final void setOnStopDisposer(@NotNull Disposer disposer) {
        Intrinsics.checkParameterIsNotNull(disposer, "<set-?>");
        this.onStopDisposer = disposer;
    }
}
