package com.syvonix.finochat.components.content;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class BuildKt {
    @NotNull
    public static final String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Intrinsics.a((Object) model, "model");
        Intrinsics.a((Object) manufacturer, "manufacturer");
        return !StringsKt.c(model, manufacturer, false, 2, (Object) null) ? manufacturer + ' ' + model : model;
    }
}
