/*
 * A singleton three-argument function that builds an InviteViewHolder from an inflated row view, a
 * Context and a session. ConversationListAdapter registers it for view type 0 with the invite
 * summary layout, and ItemViewFactory invokes it after inflating that layout.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.conversation.adapter.holder.InviteViewHolder;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class InviteSummaryCreator extends Lambda<InviteViewHolder> implements Function3<View, Context, MXSession, InviteViewHolder> {

    InviteSummaryCreator() {
        // Passing 3 to the Lambda base records the arity, matching the three parameters of invoke.
        super(3);
    }

    @Override
    @NotNull
    public final InviteViewHolder invoke(@NotNull View p1, @NotNull Context p2, @NotNull MXSession p3) {
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        Intrinsics.checkParameterIsNotNull(p2, "p2");
        Intrinsics.checkParameterIsNotNull(p3, "p3");
        return new InviteViewHolder(p1, p2, p3);
    }

    /**
     * These three methods name the InviteViewHolder constructor, its owning class and its JVM
     * descriptor for Kotlin reflection.
     */
    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(InviteViewHolder.class);
    }

    public final String getSignature() {
        return "<init>(Landroid/view/View;Landroid/content/Context;Lorg/gallarel/androidsdk/MXSession;)V";
    }

    /**
     * Holds no state, so a single shared instance is used for every registration.
     */
    public static final InviteSummaryCreator INSTANCE = new InviteSummaryCreator();
}
