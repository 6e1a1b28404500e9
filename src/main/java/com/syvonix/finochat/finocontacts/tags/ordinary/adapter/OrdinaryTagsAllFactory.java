/*
 * Stateless factory whose invoke creates a new OrdinaryTagsFragment; the ordinary tags pager pairs
 * INSTANCE with the TYPE_ALL bundle and calls invoke from getItem. getName, getOwner and
 * getSignature merely describe the no-arg constructor that invoke uses.
 */
package com.syvonix.finochat.finocontacts.tags.ordinary.adapter;

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.OrdinaryTagsFragment;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/** Reference to the no-arg constructor of {@link OrdinaryTagsFragment}. */
final class OrdinaryTagsAllFactory implements Function0<OrdinaryTagsFragment> {
    public static final OrdinaryTagsAllFactory INSTANCE = new OrdinaryTagsAllFactory();


    public final String getName() {
        return "<init>";
    }


    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(OrdinaryTagsFragment.class);
    }


    public final String getSignature() {
        return "<init>()V";
    }

    OrdinaryTagsAllFactory() {
    }


    @Override
    @NotNull
    public final OrdinaryTagsFragment invoke() {
        // Nothing is kept between calls, so each fragment starts without arguments until the pager
        // sets them.
        return new OrdinaryTagsFragment();
    }
}
