/*
 * Holds a user id and a CreationContent taken from an Intent, lets the screen toggle flags on that
 * content, and packs it back into a result Intent. initFromIntent must run first and get as far as
 * reading the content. Until creationContent is assigned, getCreationContent, buildResultIntent
 * and every setter throw UninitializedPropertyAccessException. The setters change the shared
 * CreationContent object in place, so the instance returned by getCreationContent sees each
 * change.
 */
package com.syvonix.finochatmessage.creation.viewmodel;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.creation.model.CreationContent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CreationViewModel extends AndroidViewModel {

    static {
        new Companion(null);
    }



    @NotNull
    public String userId;
    @NotNull
    public CreationContent creationContent;


    public CreationViewModel(@NotNull Application context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @NotNull
    public final CreationContent getCreationContent() {
        CreationContent content = this.creationContent;
        if (content == null) {
            Intrinsics.throwUninitializedPropertyAccessException("creationContent");
            throw null;
        }
        return content;
    }

    public final void setEnableFavorite(boolean enable) {
        CreationContent content = this.creationContent;
        if (content == null) {
            Intrinsics.throwUninitializedPropertyAccessException("creationContent");
            throw null;
        }
        content.setEnableFavorite(enable);
    }

    /**
     * Returns false when the intent or its extras are missing, or when EXTRA_USER_ID is absent or
     * empty. Otherwise EXTRA_CREATION_CONTENT is required: without it a NullPointerException is
     * thrown, and a parcelable of another type fails the cast. The result is then true only if the
     * session manager has a session for that user.
     */
    public final boolean initFromIntent(@Nullable Intent intent) {
        if ((intent != null ? intent.getExtras() : null) == null) {
            return false;
        } else {
            Bundle extras = intent.getExtras();
            String id;
            if (extras != null) {
                id = extras.getString("EXTRA_USER_ID");
            } else {
                id = null;
            }

            // A missing id is stored as the empty string, so userId is set even when the method
            // returns false just after.
            if (id == null) {
                id = "";
            }

            this.userId = id;
            String currentUserId = this.userId;
            if (currentUserId == null) {
                Intrinsics.throwUninitializedPropertyAccessException("userId");
                throw null;
            }

            if (TextUtils.isEmpty(currentUserId)) {
                return false;
            } else {
                Bundle contentExtras = intent.getExtras();
                if (contentExtras == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                Parcelable parcelable = contentExtras.getParcelable("EXTRA_CREATION_CONTENT");
                if (parcelable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                // Assigned before the session check, so the content is usable even when the method
                // returns false for lack of a session.
                this.creationContent = (CreationContent) parcelable;
                ServiceFactory serviceFactory = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
                ISessionManager sessionManager = serviceFactory.getSessionManager();
                String sessionUserId = this.userId;
                if (sessionUserId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("userId");
                    throw null;
                }

                return sessionManager.getSession(sessionUserId) != null;
            }
        }
    }

    @NotNull
    public final Intent buildResultIntent() {
        Intent intent = new Intent();
        CreationContent content = this.creationContent;
        if (content == null) {
            Intrinsics.throwUninitializedPropertyAccessException("creationContent");
            throw null;
        }
        // The same CreationContent instance the setters changed is written under
        // EXTRA_CREATION_CONTENT, the key initFromIntent reads.
        Intent result = intent.putExtra("EXTRA_CREATION_CONTENT",
                content);
        Intrinsics.checkExpressionValueIsNotNull(result, "Intent().putExtra(EXTRA_\u2026CONTENT, creationContent)");
        return result;
    }

    public final void setEnableForward(boolean enable) {
        CreationContent content = this.creationContent;
        if (content == null) {
            Intrinsics.throwUninitializedPropertyAccessException("creationContent");
            throw null;
        }
        content.setEnableForward(enable);
    }

    public final void setEnableSnapshot(boolean enable) {
        CreationContent content = this.creationContent;
        if (content == null) {
            Intrinsics.throwUninitializedPropertyAccessException("creationContent");
            throw null;
        }
        content.setEnableSnapshot(enable);
    }

    public final void setEnableWatermark(boolean enable) {
        CreationContent content = this.creationContent;
        if (content == null) {
            Intrinsics.throwUninitializedPropertyAccessException("creationContent");
            throw null;
        }
        content.setEnableWatermark(enable);
    }

    public final void setNotSecret(boolean notSecret) {
        CreationContent content = this.creationContent;
        if (content == null) {
            Intrinsics.throwUninitializedPropertyAccessException("creationContent");
            throw null;
        }
        // The argument is inverted: passing true stores secret as false.
        content.setSecret(!notSecret);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

    }
}
