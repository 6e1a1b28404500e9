package com.syvonix.lib.applet.display;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FilePathUtils {
  @Nullable
  public static final String getFileExtension(@NotNull String $this$fileExt) {
    Intrinsics.checkParameterIsNotNull($this$fileExt, "$this$fileExt");
    String ext = StringsKt.substringAfterLast(StringsKt.substringAfterLast($this$fileExt, "/", $this$fileExt), ".", "");
    // An empty or blank result is turned into null, never an empty string.
    return StringsKt.isBlank((CharSequence) ext) ? null : ext;
  }

  @Nullable
  public static final String getFileName(@NotNull String $this$fileName) {
    Intrinsics.checkParameterIsNotNull($this$fileName, "$this$fileName");
    String name = StringsKt.substringAfterLast($this$fileName, "/", $this$fileName);
    // An empty or blank result is turned into null.
    return StringsKt.isBlank((CharSequence) name) ? null : name;
  }
}
