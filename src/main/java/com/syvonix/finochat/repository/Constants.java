/*
 * Holds SDK-wide constants plus a few values computed once when the class loads: the room avatar
 * cache path and a JSON event-type filter. The static block gets a Context from ServiceFactory's
 * session manager, so this class must not be loaded before that manager has a context.
 */
package com.syvonix.finochat.repository;

import android.content.Context;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class Constants {
    @NotNull
    public static final String DB_NAME = "finochatsdk_db";
    /**
     * Power levels: 0 for ordinary members and 100 for admins.
     */
    public static final int POWER_LEVEL_ORDINARY_MEMBER = 0;
    public static final int POWER_LEVEL_ADMIN = 100;
    @NotNull
    public static final String AT_ALL_ID = "@all";
    /**
     * In milliseconds: 180000 is three minutes for redacting a message, and 300000 is five minutes
     * for editing it again.
     */
    public static final long MSG_REDACT_OVERTIME = 180000L;
    public static final long MSG_RE_EDIT_OVERTIME = 300000L;
    @NotNull
    public static final Constants INSTANCE;
    private static final String SDK_DIRECTORY_HOME;
    @NotNull
    private static final String SDK_DIRECTORY_ROOM_AVATAR;

    @Nullable
    public static String FILTER_REQUEST_EVENTS;

    private Constants() {

    }

    @NotNull
    public final String getSDK_DIRECTORY_ROOM_AVATAR() {
        return SDK_DIRECTORY_ROOM_AVATAR;
    }

    static {

        Constants instance = new Constants();
        INSTANCE = instance;

        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        Context context = sessionManager.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "ServiceFactory.getInstan…().sessionManager.context");
        File cacheDir = context.getCacheDir();
        Intrinsics.checkExpressionValueIsNotNull(cacheDir, "ServiceFactory.getInstan…nManager.context.cacheDir");
        // Room avatars live under <cacheDir>/RoomAvatar, the same directory that CacheManagerKt
        // measures and empties.
        SDK_DIRECTORY_HOME = cacheDir.getAbsolutePath();
        SDK_DIRECTORY_ROOM_AVATAR = SDK_DIRECTORY_HOME + File.separator + "RoomAvatar";

        List types = Arrays.asList("m.room.message", "m.room.member", "m.room.power_levels", "m.room.name", "m.room.avatar",
                                  "m.room.topic", "m.room.redaction", "m.room.encrypted", "m.room.encryption", "m.room.history_visibility",
                                  "m.call.answer", "m.call.invite", "m.call.candidates", "m.call.hangup", "m.room.create", "m.modular.video",
                                  "m.modular.swan.dispatch", "m.modular.swan.dispatch_filter");

        Intrinsics.checkExpressionValueIsNotNull(types, "types");

        // A map with a single key serializes to one JSON object whose "types" array keeps the
        // order of the list.
        Map filter = (Map) (new HashMap());
        filter.put("types", types);

        FILTER_REQUEST_EVENTS = (String) (new Gson()).toJson(filter);
    }
}
