/*
 * Stateless factory for the custom-type ordinary tags page, paired with the TYPE_CUST bundle in
 * the pager and invoked whenever that position needs a fragment. The name, owner and signature
 * getters only describe the constructor that invoke calls.
 */
package com.syvonix.finochat.finocontacts.tags.ordinary.adapter;

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.OrdinaryTagsFragment;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/** Reference to the no-arg constructor of {@link OrdinaryTagsFragment}. */
final class OrdinaryTagsCustFactory implements Function0<OrdinaryTagsFragment> {
    public static final OrdinaryTagsCustFactory INSTANCE = new OrdinaryTagsCustFactory();


    public final String getName() {
        return "<init>";
    }


    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(OrdinaryTagsFragment.class);
    }


    public final String getSignature() {
        return "<init>()V";
    }

    OrdinaryTagsCustFactory() {
    }


    @Override
    @NotNull
    public final OrdinaryTagsFragment invoke() {
        // Returns a new fragment each time; the pager attaches the TYPE_CUST bundle right after.
        return new OrdinaryTagsFragment();
    }
}
