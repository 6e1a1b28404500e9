// Stand-in for sellmair's disposer (io.sellmair.disposer), which no registry serves: holds
// disposables until it disposes of them all.
package io.sellmair.disposer

import io.reactivex.disposables.Disposable

abstract class Disposer {
    abstract fun add(disposable: Disposable)

    operator fun plusAssign(disposable: Disposable) = add(disposable)
}
