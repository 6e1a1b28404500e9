/*
 * Describes a request to remove a friend. It carries the target fcid, the caller's fcid and a
 * token, written under toFcid, fcid and token. Callers that pass only the target get the other two
 * filled from the current session through the service factory's session manager. That shortcut
 * needs an active session; without one, building the object throws.
 */
package com.syvonix.finochat.model.contact;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FriendDeleting {
    @SerializedName("toFcid")
    @Nullable
    private final String toFcid;
    @SerializedName("fcid")
    @Nullable
    private final String fcid;
    @SerializedName("token")
    @Nullable
    private final String token;

    public FriendDeleting(@Nullable String toFcid, @Nullable String fcid, @Nullable String token) {
        this.toFcid = toFcid;
        this.fcid = fcid;
        this.token = token;
    }

    /** Kotlin's FriendDeleting(toFcid): fcid and token come from the current session. */
    public FriendDeleting(@Nullable String toFcid) {
        // The mask 6 equals 2 | 4. Both 6 & 2 and 6 & 4 are non-zero, so both fcid and token are
        // taken from the session and the two nulls passed here are ignored.
        this(toFcid, null, null, 6, null);
    }

    // Bit 2 of mask defaults fcid to the current user id, bit 4 defaults token to the current access token.
    public FriendDeleting(String toFcid, String fcid, String token, int mask, DefaultConstructorMarker marker) {
        // Each bit that is set makes its own call to currentSession(), so the user id and the
        // token are read from two separate lookups of the current session.
        this(toFcid,
                (mask & 2) != 0 ? currentSession().getMyUserId() : fcid,
                (mask & 4) != 0 ? currentSession().getCredentials().accessToken : token);
    }

    /**
     * Walks from the service factory to the session manager to the current session, checking each
     * step for null.
     */
    private static MXSession currentSession() {
        ServiceFactory instance = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        // With no logged-in session this throws a NullPointerException. Any FriendDeleting built
        // with a defaulting mask therefore fails instead of carrying null credentials.
        if (currentSession == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return currentSession;
    }

    @Nullable
    public final String getFcid() {
        return fcid;
    }

    @Nullable
    public final String getToFcid() {
        return toFcid;
    }

    @Nullable
    public final String getToken() {
        return token;
    }
}
