/*
 * Stateless factory whose invoke builds a new TagTypesFragment; the advanced tags pager pairs
 * INSTANCE with the TYPE_ALL argument bundle and calls invoke from getItem. getName, getOwner and
 * getSignature only describe the no-arg constructor that invoke calls.
 */
package com.syvonix.finochat.finocontacts.tags.advanced.pager;

import com.syvonix.finochat.finocontacts.contact.tags.advanced.views.TagTypesFragment;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/** Reference to the no-arg constructor of {@link TagTypesFragment}. */
final class AdvancedTagsAllFactory implements Function0<TagTypesFragment> {
    public static final AdvancedTagsAllFactory INSTANCE = new AdvancedTagsAllFactory();


    public final String getName() {
        return "<init>";
    }


    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(TagTypesFragment.class);
    }


    public final String getSignature() {
        return "<init>()V";
    }

    AdvancedTagsAllFactory() {
    }


    @Override
    @NotNull
    public final TagTypesFragment invoke() {
        // Nothing is cached, so each call returns a fresh fragment with no arguments; the pager
        // attaches them afterwards.
        return new TagTypesFragment();
    }
}
