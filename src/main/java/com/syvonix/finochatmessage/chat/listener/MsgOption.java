/*
 * Base class for the options in a message's menu. Each subclass names a menu item id, may narrow
 * the message types and states it applies to, and performs its action in process. The constructor
 * captures the event and message and resolves the room, session and media cache from the current
 * session. Before use, the caller must set menu, and as needed context, adapter and roomState,
 * since their getters throw while unset. checkEnable combines the type and enabled checks to
 * reveal the lazily found menu item.
 */
package com.syvonix.finochatmessage.chat.listener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Keep;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.convo.adapter.MessagesListAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

@Keep
public abstract class MsgOption {

    /**
     * adapter, context, menu and roomState are assigned by the caller after construction; reading
     * one before its setter runs throws an uninitialized-property error.
     */
    @NotNull
    public MessagesListAdapter adapter;
    @NotNull
    public Activity context;
    @NotNull
    public Menu menu;
    /**
     * Optional position supplied by the caller; stays null until set.
     */
    @Nullable
    private Integer position;
    @NotNull
    private final Event event;
    @NotNull
    private final Message message;
    /**
     * Looked up by the event's room id and stored without a null check.
     */
    private final Room room;
    @NotNull
    private final MXSession session;
    @NotNull
    private final MXMediasCache mediaCache;
    @NotNull
    public RoomState roomState;
    /**
     * Resolves the menu item on first use and keeps it, so menu must be set before then, and a
     * menu set later is not picked up.
     */
    @NotNull
    private final Lazy menuItemDelegate;

    /**
     * Property metadata for the menu item delegate; getMenuItem reads it, but the value comes from
     * the delegate alone.
     */
    static final KProperty[] $$delegatedProperties =
            new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MsgOption.class), "menuItem", "getMenuItem()Landroid/view/MenuItem;"))};

    public MsgOption(@NotNull Event event, @NotNull Message message) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.event = event;
        this.message = message;
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        // With no current session or no media cache the constructor throws a NullPointerException,
        // so options can only be built while a session is active.
        if (currentSession != null) {
            this.room = currentSession.getDataHandler().getRoom(this.event.roomId);
            ServiceFactory serviceFactory2 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory2, "ServiceFactory.getInstance()");
            ISessionManager sessionManager2 = serviceFactory2.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager2, "ServiceFactory.getInstance().sessionManager");
            // The session is read a second time from the factory and kept; the room above came
            // from the first read.
            MXSession currentSession2 = sessionManager2.getCurrentSession();
            if (currentSession2 != null) {
                this.session = currentSession2;
                MXMediasCache mediasCache = this.session.getMediasCache();
                if (mediasCache != null) {
                    this.mediaCache = mediasCache;
                    // Menu item is looked up lazily, once the menu has been set
                    this.menuItemDelegate = LazyKt.lazy(new Function0<MenuItem>() {
                        @Override
                        public final MenuItem invoke() {
                            return MsgOption.this.getMenu().findItem(MsgOption.this.getMenuId());
                        }
                    });
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public void checkEnable() {
        // Only ever turns the item on; when the option does not apply, the item keeps whatever
        // visibility the menu already gave it.
        if (isTypeSupportAndEnabled()) {
            getMenuItem().setVisible(true);
        }
    }

    /**
     * The default applies in every state; subclasses override it to require a condition such as an
     * active transfer.
     */
    public boolean isEnabled() {
        return true;
    }

    @SuppressLint({"CheckResult"})
    public abstract void process();

    @NotNull
    public final MessagesListAdapter getAdapter() {
        MessagesListAdapter messagesListAdapter = this.adapter;
        if (messagesListAdapter != null) {
            return messagesListAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    @NotNull
    public final Activity getContext() {
        Activity activity = this.context;
        if (activity != null) {
            return activity;
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        throw null;
    }

    @NotNull
    public final Event getEvent() {
        return this.event;
    }

    @NotNull
    protected final MXMediasCache getMediaCache() {
        return this.mediaCache;
    }

    @NotNull
    public final Menu getMenu() {
        Menu menu = this.menu;
        if (menu != null) {
            return menu;
        }
        Intrinsics.throwUninitializedPropertyAccessException("menu");
        throw null;
    }

    /**
     * Id of the item in menu that this option controls; getMenuItem searches for it.
     */
    public abstract int getMenuId();

    @NotNull
    protected final MenuItem getMenuItem() {
        Lazy delegate = this.menuItemDelegate;
        KProperty kProperty = $$delegatedProperties[0];
        // Forces the lazy lookup, which throws if menu is not yet set.
        return (MenuItem) delegate.getValue();
    }

    @NotNull
    public final Message getMessage() {
        return this.message;
    }

    @Nullable
    public final Integer getPosition() {
        return this.position;
    }

    public final Room getRoom() {
        return this.room;
    }

    @NotNull
    public final RoomState getRoomState() {
        RoomState roomState = this.roomState;
        if (roomState != null) {
            return roomState;
        }
        Intrinsics.throwUninitializedPropertyAccessException("roomState");
        throw null;
    }

    @NotNull
    protected final MXSession getSession() {
        return this.session;
    }

    /**
     * The default accepts every message type; subclasses override it to restrict by msgtype.
     */
    public boolean isTypeSupport(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        return true;
    }

    public boolean isTypeSupportAndEnabled() {
        String msgtype = this.message.msgtype;
        // A message with no msgtype is tested as the empty string rather than null.
        if (msgtype == null) {
            msgtype = "";
        }
        // Short-circuit evaluation runs the type check first and calls isEnabled only when it
        // passes.
        return isTypeSupport(msgtype) && isEnabled();
    }

    public final void setAdapter(@NotNull MessagesListAdapter messagesListAdapter) {
        Intrinsics.checkParameterIsNotNull(messagesListAdapter, "<set-?>");
        this.adapter = messagesListAdapter;
    }

    public final void setContext(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "<set-?>");
        this.context = activity;
    }

    public final void setMenu(@NotNull Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "<set-?>");
        this.menu = menu;
    }

    public final void setPosition(@Nullable Integer position) {
        this.position = position;
    }

    public final void setRoomState(@NotNull RoomState roomState) {
        Intrinsics.checkParameterIsNotNull(roomState, "<set-?>");
        this.roomState = roomState;
    }
}
