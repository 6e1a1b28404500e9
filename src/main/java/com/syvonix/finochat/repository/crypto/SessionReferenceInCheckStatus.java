/*
 * Exposes the static CloudSecretManager.session field as a Kotlin mutable property reference bound
 * to a CloudSecretManager instance, so reflective get and set calls read and write that shared
 * field.
 */
package com.syvonix.finochat.repository.crypto;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

    final class SessionReferenceInCheckStatus extends MutablePropertyReference0 {
        SessionReferenceInCheckStatus(CloudSecretManager manager) {
            super(manager);
        }

        @Override
        @Nullable
        public Object get() {
            MXSession currentSession = CloudSecretManager.session;
            if (currentSession == null) {
                // A null field counts as not yet set: this throws
                // UninitializedPropertyAccessException naming session rather than returning null.
                Intrinsics.throwUninitializedPropertyAccessException("session");
            }

            return currentSession;
        }

        @Override
        public void set(@Nullable Object value) {
            // A value that is not an MXSession fails the cast with ClassCastException; null passes
            // the cast and clears the field.
            CloudSecretManager.session = (MXSession)value;
        }

        @Override
        public KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(CloudSecretManager.class);
        }

        @Override
        public String getName() {
            return "session";
        }

        @Override
        public String getSignature() {
            return "getSession()Lorg/gallarel/androidsdk/MXSession;";
        }
    }
