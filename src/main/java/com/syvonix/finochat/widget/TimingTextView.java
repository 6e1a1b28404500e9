/*
 * Runs a sixty-second countdown on a text view: a click or autoTiming() disables the view, reports
 * the start through onKick, then sends one onTick per second until the sequence completes, calls
 * onComplete and re-enables the view. The running subscription is kept in dispose, which stop()
 * and detaching from the window cancel. Cancelling skips onComplete, so stop() re-enables the view
 * itself. The listener is read again at each callback, so it can be replaced while a countdown
 * runs.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.utils.Log;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimingTextView extends AppCompatTextView {

    private static final String TAG = "TimingTextView";
    /**
     * Number of ticks per countdown; with a one-second period the countdown lasts 60 seconds and
     * the last tick value is 60.
     */
    public static final long COUNT = 60L;
    public static final Companion Companion = new Companion();
    /**
     * Subscription of the latest countdown; null until the first start.
     */
    private Disposable dispose;
    private OnTimingListener onTimingListener;

    public TimingTextView(@NotNull Context context) {
        this(context, null);
    }

    public TimingTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimingTextView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                timing(true);
            }
        });
    }

    /**
     * kick reaches the listener as fromClick: true from a click, false from autoTiming().
     */
    private final void timing(boolean kick) {
        // Disabling first keeps further clicks from starting another countdown while this one
        // runs.
        this.setEnabled(false);

        OnTimingListener listener = TimingTextView.this.getOnTimingListener();
        if (listener != null) {
            listener.onKick(kick);
        }

        // Emits 1, 2, … 60, the first after a one-second delay and each next one second later,
        // then completes.
        Observable<Long> observable = Observable.intervalRange(1L, COUNT, 1L, 1, TimeUnit.SECONDS);

        // The completion action runs only when all 60 ticks have arrived; a disposed subscription
        // never reaches it.
        this.dispose = ReactiveXKt.asyncIO(observable).
                doOnComplete(new Action() {
                    @Override
                    public final void run() {
                        OnTimingListener listener = TimingTextView.this.getOnTimingListener();
                        if (listener != null) {
                            listener.onComplete();
                        }
                        TimingTextView.this.setEnabled(true);
                    }
                }).
                subscribe(new Consumer<Long>() {
                    @Override
                    public final void accept(Long it) {
                        Log.Companion.e(TAG, "tick " + it);
                        OnTimingListener listener = TimingTextView.this.getOnTimingListener();
                        if (listener != null) {
                            listener.onTick(it);
                        }
                    }
                });
    }

    public final void autoTiming() {
        timing(false);
    }

    @Nullable
    public final Disposable getDispose() {
        return this.dispose;
    }

    @Nullable
    public final OnTimingListener getOnTimingListener() {
        return this.onTimingListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from reaching the listener once the view leaves the window; the view is not
        // re-enabled here.
        Disposable disposable = this.dispose;
        if (disposable != null) {
            disposable.dispose();
        }

    }

    public final void setDispose(@Nullable Disposable dispose) {
        this.dispose = dispose;
    }

    public final void setOnTimingListener(@Nullable OnTimingListener onTimingListener) {
        this.onTimingListener = onTimingListener;
    }

    public final void stop() {
        this.setEnabled(true);
        Disposable disposable = this.dispose;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public final static class Companion {

        private Companion() {
        }
    }

    public interface OnTimingListener {
        void onKick(boolean fromClick);

        void onTick(long tick);

        void onComplete();
    }
}
