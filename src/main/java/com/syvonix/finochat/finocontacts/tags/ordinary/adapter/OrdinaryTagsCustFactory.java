package com.syvonix.finochat.finocontacts.tags.ordinary.adapter;

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.OrdinaryTagsFragment;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/** Reference to the no-arg constructor of {@link OrdinaryTagsFragment}. */
final class OrdinaryTagsCustFactory extends FunctionReference implements Function0<OrdinaryTagsFragment> {
    public static final OrdinaryTagsCustFactory INSTANCE = new OrdinaryTagsCustFactory();


    @Override
    public final String getName() {
        return "<init>";
    }


    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(OrdinaryTagsFragment.class);
    }


    @Override
    public final String getSignature() {
        return "<init>()V";
    }

    OrdinaryTagsCustFactory() {
        super(0);
    }


    @Override
    @NotNull
    public final OrdinaryTagsFragment invoke() {
        return new OrdinaryTagsFragment();
    }
}
