/*
 * Base type for search-result rows. Subclasses fill a row from an event plus the date label
 * computed by the result adapter. The shared DisplayNames helper turns a sender's user id into the
 * text shown for that sender, looking it up in the current session.
 */
package com.syvonix.finochatmessage.search.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;

public abstract class BaseResultViewHolder extends RecyclerView.ViewHolder {

    /**
     * Single shared instance used to call getSenderName.
     */
    public static final DisplayNames Companion = new DisplayNames(null);

    /**
     * The second argument receives the event's header field, which assignDateHeaders sets only on
     * the first event of each period.
     */
    public abstract void bind(@NotNull Event event, @Nullable String timestamp);

    public BaseResultViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    }

    public static final class DisplayNames {
        @NotNull
        public final String getSenderName(@NotNull String userId) {
            Intrinsics.checkParameterIsNotNull(userId, "userId");
            String name;
            ServiceFactory factory = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(factory, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = factory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            // With no current session this throws instead of returning a name, and the same check
            // is repeated for the other-user branch.
            if (session == null) {
                Intrinsics.throwNpe();
            }

            if (Intrinsics.areEqual(session.getMyUserId(), userId)) {
                name = "我";
            } else {
                ServiceFactory userFactory = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(userFactory, "ServiceFactory.getInstance()");
                ISessionManager userSessionManager = userFactory.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(userSessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession userSession = userSessionManager.getCurrentSession();
                if (userSession == null) {
                    Intrinsics.throwNpe();
                }

                String displayName = userSession.getDataHandler().getUser(userId).displayname;
                if (displayName == null) {
                    displayName = "";
                }

                name = displayName;
            }

            return name;
        }

        private DisplayNames() {
        }

        public DisplayNames(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
