/*
 * Keeps a registry of observers grouped by event key. Adding and removing are done under the
 * instance lock. notifyEvent copies the key's observers while holding the lock and calls them
 * after releasing it. This lets an observer add or remove observers during its callback.
 */
package com.syvonix.finchat

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.content.Context
import com.syvonix.finochat.sdk.INotificationManager
import com.syvonix.finochat.sdk.INotificationManager.Observer
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap

@Route(path = RouterMap.FINCHAT_NOTIFICATION_MANAGER)
class NotificationManagerImpl : INotificationManager {

    @Suppress("RemoveExplicitTypeArguments")
    private val observers = ConcurrentHashMap<String, Vector<Observer>>()

    override fun init(context: Context?) {

    }

    override fun addObserver(key: String, observer: Observer) {
        synchronized(this) {
            if (observers[key] == null) {
                observers[key] = Vector<Observer>()
            }
            val vector = observers[key]!!
            // Adding the same observer again under a key is ignored, so it is called once per
            // event.
            if (!vector.contains(observer)) {
                vector.addElement(observer)
            }
        }
    }

    @Synchronized
    override fun removeObserver(key: String, observer: Observer) {
        observers[key]?.removeElement(observer)
    }

    override fun notifyEvent(key: String, data: Map<String, *>?) {
        var list: Array<Observer>
        synchronized(this) {
            // The array is a snapshot. Changes made during the callbacks below affect the next
            // notify, not this one. A key that was never registered returns at once.
            list = observers[key]?.toTypedArray() ?: return
        }
        list.forEach {
            it.onEvent(key, data)
        }
    }

    override fun hasObserver(eventType: String?): Boolean {
        val observer = eventType?.let { observers[it] }
        // A null key, an unknown key, or a key whose vector is now empty all give false.
        // hasObserver reads the map without taking the lock.
        return (observer?.size ?: 0) > 0
    }
}
