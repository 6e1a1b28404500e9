// Stand-in for rxbinding-recyclerview-v7 2.2.0's RxRecyclerView on AndroidX (the served jar is
// built on android.support's RecyclerView): only scrollEvents.
package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

public final class RxRecyclerView {
    private RxRecyclerView() {
    }

    /** Emits each scroll of the view; the listener is removed when the subscriber disposes. */
    public static Observable<RecyclerViewScrollEvent> scrollEvents(final RecyclerView view) {
        Preconditions.checkNotNull(view, "view == null");
        return new Observable<RecyclerViewScrollEvent>() {
            @Override
            protected void subscribeActual(final Observer<? super RecyclerViewScrollEvent> observer) {
                if (!Preconditions.checkMainThread(observer)) return;
                final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        observer.onNext(RecyclerViewScrollEvent.create(recyclerView, dx, dy));
                    }
                };
                observer.onSubscribe(new MainThreadDisposable() {
                    @Override
                    protected void onDispose() {
                        view.removeOnScrollListener(listener);
                    }
                });
                view.addOnScrollListener(listener);
            }
        };
    }
}
