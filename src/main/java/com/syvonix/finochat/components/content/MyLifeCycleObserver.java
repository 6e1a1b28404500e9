/*
 * A lifecycle observer whose onCreate and onDestroy run on ON_CREATE and ON_DESTROY once it is
 * added to a Lifecycle.
 */
package com.syvonix.finochat.components.content;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

interface MyLifeCycleObserver extends LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy();
}
