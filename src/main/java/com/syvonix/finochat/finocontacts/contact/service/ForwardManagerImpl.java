/*
 * Forwarding service registered under a router path, so the router can look it up by that path;
 * sendForward hands the activity and payload to ForwardActivity's start method, and init does
 * nothing, so no setup call is needed first.
 */
package com.syvonix.finochat.finocontacts.contact.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;

import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.services.IForwardManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

@Route(path = "/finocontacts/forwardManager")
public final class ForwardManagerImpl implements IForwardManager {

    @Override
    public void init(@Nullable Context context) {

    }

    @Override
    public void sendForward(@NotNull Activity activity, @NotNull BaseForwardModel payload) {
        // Both arguments must be non-null, and a null throws here before ForwardActivity is
        // started.
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(payload, "payload");
        // third argument is its default value
        ForwardActivity.Companion.start(activity, payload, null);
    }
}
