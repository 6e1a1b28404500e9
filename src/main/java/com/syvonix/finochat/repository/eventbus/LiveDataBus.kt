/*
 * Process-wide event bus built on one shared MutableLiveData. post stores any object, or a key and
 * value wrapped in KeyEvent. Each observe call wraps the bus in a fresh MediatorLiveData that
 * passes on only matching events to a lifecycle-bound callback.
 */
package com.syvonix.finochat.repository.eventbus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

object LiveDataBus {
    val bus = MutableLiveData<Any>()

    inline fun <reified T> observe(owner: LifecycleOwner, crossinline block: (T) -> Unit) {
        val result = MediatorLiveData<Any>()
        // Forward only events of the requested type
        result.addSource(bus, Observer { event ->
            if (event is T) {
                result.setValue(event)
            }
        })
        result.observe(owner, Observer { event ->
            block((event as T))
        })
    }

    fun <T> observe(owner: LifecycleOwner, key: String, block: (T) -> Unit) {
        val result = MediatorLiveData<Any>()
        result.addSource(bus, Observer { event ->
            if (event is KeyEvent<*>) {
                result.setValue(event)
            }
        })
        result.observe(owner, Observer { event ->
            event as KeyEvent<T>
            if (event.key == key)
                block(event.value)
        })
    }

    /**
     * postValue hands the event to the main thread, so callers may post from any thread. Several
     * posts made before it runs collapse into the last one.
     */
    fun post(event: Any) {
        bus.postValue(event)
    }

    fun post(key: String, value: Any) {
        post(KeyEvent(key, value))
    }
}
