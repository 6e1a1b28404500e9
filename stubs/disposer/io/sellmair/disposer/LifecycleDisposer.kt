// Stand-in for sellmair's disposer (io.sellmair.disposer), which no registry serves: disposers
// that dispose of what they hold when a lifecycle stops or is destroyed.
@file:JvmName("Lifecycle_DisposerKt")

package io.sellmair.disposer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

val LifecycleOwner.onDestroy: Disposer
    get() = LifecycleDisposer(lifecycle, Lifecycle.Event.ON_DESTROY)

val LifecycleOwner.onStop: Disposer
    get() = LifecycleDisposer(lifecycle, Lifecycle.Event.ON_STOP)

private class LifecycleDisposer(
    private val lifecycle: Lifecycle,
    private val event: Lifecycle.Event
) : Disposer(), LifecycleEventObserver {
    private val disposables = CompositeDisposable()

    init {
        lifecycle.addObserver(this)
    }

    override fun add(disposable: Disposable) {
        // Once destroyed, nothing more comes to dispose of it later.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) disposable.dispose() else disposables.add(disposable)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == this.event) disposables.clear()
        if (event == Lifecycle.Event.ON_DESTROY) {
            disposables.clear()
            lifecycle.removeObserver(this)
        }
    }
}
