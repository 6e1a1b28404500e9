/*
 * Process-wide counter of ongoing upload tasks that pushes every new value to registered
 * listeners. The single instance is built in the static initializer together with a Kotlin
 * observable delegate starting at 0. setGoingTaskCount writes through the delegate, whose
 * afterChange hook calls notifyListeners with the new value after each assignment, even one that
 * does not change the number. Listeners live in one static list and are called on the thread that
 * sets the count, in the order they were added.
 */
package com.syvonix.finochat.netdisk.shareddisk.upload;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

public final class UploadTaskCounter {
    public static final UploadTaskCounter instance;
    private static final ArrayList<TaskCountListener> listeners = new ArrayList<>();
    /**
     * Property metadata handed to the delegate's getValue and setValue; index 0 is the
     * goingTaskCount property.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadTaskCounter.class), "goingTaskCount", "getGoingTaskCount()I"))};

    @NotNull
    private static final ReadWriteProperty<Object, Integer> goingTaskCountDelegate$delegate;

    // Notifies all listeners whenever the count is assigned
    public static final class GoingTaskCountObserver extends ObservableProperty {
        @Override
        protected void afterChange(@NotNull KProperty property, Object oldValue, Object newValue) {
            Intrinsics.checkParameterIsNotNull(property, "property");
            // Only the new value reaches listeners, and they hear it even when it equals the old
            // one: setting 3 twice notifies twice.
            int intValue = ((Number) newValue).intValue();
            ((Number) oldValue).intValue();
            UploadTaskCounter.instance.notifyListeners(intValue);
        }

       /**
        * Only the second argument becomes the stored starting value; createObservable passes 0 for
        * both.
        */
       public GoingTaskCountObserver(Object initialValue, Object value) {
         super(value);
      }
    }

    static {
        // The listener list is initialised earlier in textual order, and instance is assigned
        // before the delegate, so notifyListeners can use both by the first set.
        UploadTaskCounter uploadTaskCounter = new UploadTaskCounter();
        instance = uploadTaskCounter;
        goingTaskCountDelegate$delegate = uploadTaskCounter.createObservable();
    }

    private UploadTaskCounter() {
    }

    private final ReadWriteProperty<Object, Integer> createObservable() {
        Delegates delegates = Delegates.INSTANCE;
        Integer num = 0;
        return new GoingTaskCountObserver(num, num);
    }

    public final void setGoingTaskCount(int count) {
        KProperty[] properties = $$delegatedProperties;
        // ObservableProperty.setValue stores the value and then runs afterChange, which does the
        // notifying.
        goingTaskCountDelegate$delegate.setValue(this, properties[0], Integer.valueOf(count));
    }

    private final void notifyListeners(int count) {
        // The loop walks the live list, so adding or removing a listener from inside
        // onCountChanged throws ConcurrentModificationException.
        Iterator<TaskCountListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCountChanged(count);
        }
    }

    public final int getGoingTaskCount() {
        KProperty[] properties = $$delegatedProperties;
        // Returns the stored value, which is 0 until the first set.
        return ((Number) goingTaskCountDelegate$delegate.getValue(this, properties[0])).intValue();
    }

    /**
     * A listener stays until removeListener is called, and a listener added twice is notified
     * twice.
     */
    public final void setListener(@NotNull TaskCountListener taskCountListener) {
        Intrinsics.checkParameterIsNotNull(taskCountListener, "listener");
        listeners.add(taskCountListener);
    }

    public final void removeListener(@NotNull TaskCountListener taskCountListener) {
        // ArrayList.remove drops only the first equal entry, so a listener added twice needs two
        // removals; removing one that was never added does nothing.
        listeners.remove(taskCountListener);
    }
}
