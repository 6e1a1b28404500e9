/*
 * A singleton one-argument function that returns true for any item; ItemTypeRegistry's
 * default-argument helper passes it as the predicate when none is given.
 */
package com.syvonix.mop.plugins.recycler.adapter;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AlwaysTruePredicate extends Lambda implements Function1 {

    public static final AlwaysTruePredicate INSTANCE = new AlwaysTruePredicate();

    AlwaysTruePredicate() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        return matches(item);
    }

    public final boolean matches(Object item) {
        return true;
    }
}
