// Stand-in for rxlifecycle-components 2.x (com.trello.rxlifecycle2.components.support): Central
// serves it, but built on android.support, which this AndroidX app can't extend. The same
// provider over AndroidX: it emits its lifecycle events for bindToLifecycle / bindUntilEvent.
package com.trello.rxlifecycle2.components.support;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class RxAppCompatActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent> {
    private final BehaviorSubject<ActivityEvent> events = BehaviorSubject.create();

    @Override
    public final Observable<ActivityEvent> lifecycle() {
        return events.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(events, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(events);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        events.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        events.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        events.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        events.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        events.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        events.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }
}
