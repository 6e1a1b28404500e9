/*
 * Shared string constants for app types (web, bot, applet) and platforms (mobile, PC); the web-app
 * search view model sends the web type as its appType query value.
 */
package com.syvonix.finoapplet.model;

import org.jetbrains.annotations.NotNull;

public final class FinStoreAppKt {

    @NotNull
    public static final String APP_TYPE_WEB = "Web";

    @NotNull
    public static final String APP_TYPE_BOT = "Bot";

    @NotNull
    public static final String APP_TYPE_APPLET = "Applet";

    @NotNull
    public static final String PLATFORM_MOBILE = "Mobile";

    @NotNull
    public static final String PLATFORM_PC = "PC";
}
