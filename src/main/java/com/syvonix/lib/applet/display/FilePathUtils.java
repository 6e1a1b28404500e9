package com.syvonix.lib.applet.display;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import r.e0.d.Intrinsics;
import r.k0.StringsKt;

public final class FilePathUtils {
  @Nullable
  public static final String getFileExtension(@NotNull String $this$fileExt) {
    Intrinsics.b($this$fileExt, "$this$fileExt");
    String ext = StringsKt.c(StringsKt.b($this$fileExt, "/", null, 2, null), ".", "");
    // An empty or blank result is turned into null, never an empty string.
    return StringsKt.a((CharSequence)ext) ? null : ext;
  }

  @Nullable
  public static final String getFileName(@NotNull String $this$fileName) {
    Intrinsics.b($this$fileName, "$this$fileName");
    String name = StringsKt.b($this$fileName, "/", null, 2, null);
    // An empty or blank result is turned into null.
    return StringsKt.a((CharSequence)name) ? null : name;
  }
}
