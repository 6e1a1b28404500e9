/*
 * Holds an Android Intent together with an optional icon and a display name as one immutable
 * value. The constructor rejects a null intent or name through Kotlin's parameter checks, and the
 * getters return the stored references unchanged.
 */
package com.syvonix.finochat.model.share;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class ShareIntentWrapper {

    @NotNull
    private final Intent intent;
    /**
     * May be null; it is the only constructor argument left unchecked.
     */
    @Nullable
    private final Drawable icon;
    @NotNull
    private final String name;

    public ShareIntentWrapper(@NotNull Intent intent, @Nullable Drawable icon, @NotNull String name) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.intent = intent;
        this.icon = icon;
        this.name = name;
    }

    @Nullable
    public final Drawable getIcon() {
        return this.icon;
    }

    @NotNull
    public final Intent getIntent() {
        return this.intent;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }
}
