/*
 * Provides the default id function for DiffItemCallback: the item itself serves as its id, so
 * matching items becomes equality; a null item throws NullPointerException through throwNpe.
 */
package com.syvonix.finochat.components.recyclerview;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IdentityId extends Lambda implements Function1 {

    public static final com.syvonix.finochat.components.recyclerview.IdentityId INSTANCE =
            new com.syvonix.finochat.components.recyclerview.IdentityId();

    IdentityId() {
        super(1);
    }

    @Override
    public final Object invoke(Object item) {
        if (item != null) {
            return item;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
