/*
 * Pairs a name with a function that takes a FinAppAidlServer and returns a value, as an immutable
 * value object. Equality, hash and text form all come from both fields, so two instances match
 * only when the name strings are equal and the function objects are equal.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AidlServerApi {

    @NotNull
    private final String name;

    @NotNull
    private final Function1<FinAppAidlServer, Object> api;

    @SuppressWarnings("unchecked")
    public AidlServerApi(@NotNull String name, @NotNull Function1<? super FinAppAidlServer, ? extends
            Object> api) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(api, "api");
        this.name = name;
        // The unchecked cast narrows the wildcard type. This holds because a function that accepts
        // any supertype of FinAppAidlServer also accepts FinAppAidlServer itself.
        this.api = (Function1<FinAppAidlServer, Object>) api;
    }

    @NotNull
    public final Function1<FinAppAidlServer, Object> getApi() {
        return api;
    }


    @NotNull
    public final String getName() {
        return name;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof AidlServerApi) {
                AidlServerApi aidlSe = (AidlServerApi) (other);
                if (Intrinsics.areEqual(this.name, aidlSe.name) && Intrinsics.areEqual(this.api,
                        aidlSe.api)) {
                    return true;
                }

            }

            return false;
        } else {
            return true;
        }

    }


    @Override
    public final int hashCode() {
        String s = this.name;
        // Uses the usual 31-multiplier scheme: with name hash h and function hash f, the result is
        // h*31 + f. Both fields were null-checked in the constructor, so the zero branches are not
        // reached through it.
        int aidl = (s != null ? s.hashCode() : 0) * 31;
        Function1 fn = this.api;
        return aidl + (fn != null ? fn.hashCode() : 0);
    }


    @NotNull
    @Override
    public final String toString() {
        return "AidlServerApi(name=" + this.name + ", api=" + this.api + ")";
    }

}
