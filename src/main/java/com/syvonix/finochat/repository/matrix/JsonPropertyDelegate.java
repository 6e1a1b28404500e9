/*
 * Property delegate bound to one key of a RoomTopic. Writes hand the value to RoomTopic.set, which
 * stores Gson's tree form under that key. Reads look the key up through getElement and then need
 * the caller's concrete type to decode it.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.components.utils.gson.GsonKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonPropertyDelegate implements ReadWriteProperty {
    /**
     * The topic JSON key this delegate reads and writes; fixed at construction.
     */
    final String $key;
    /**
     * The RoomTopic whose JSON object holds the value; every write goes to it.
     */
    final RoomTopic this$0;

    // Reified in Kotlin: only usable when inlined at the call site
    @Nullable
    @Override
    public Object getValue(@NotNull Object thisRef, @NotNull KProperty property) {
        GsonKt.getGson();
        this$0.getElement($key);
        Intrinsics.needClassReification();
        throw null;
    }

    @Override
    public void setValue(@NotNull Object thisRef, @NotNull KProperty property, @Nullable Object value) {
        // thisRef and property are not used. A null value is stored as JSON null by RoomTopic.set,
        // so the key stays present.
        this$0.set($key, value);
    }

    public JsonPropertyDelegate(RoomTopic outer, String key) {
        this.this$0 = outer;
        this.$key = key;
    }
}
