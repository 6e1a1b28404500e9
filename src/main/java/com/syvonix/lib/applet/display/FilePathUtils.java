/*
 * Derives a file name and extension from a slash-separated path string, returning null when the
 * part found is blank.
 */
package com.syvonix.lib.applet.display;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FilePathUtils {
  @Nullable
  public static final String getFileExtension(@NotNull String path) {
    Intrinsics.checkParameterIsNotNull(path, "$this$fileExt");
    // The name after the last '/' is taken first, so dots in folder names are ignored. For
    // example, "dir.v2/file" yields no extension and "a/b.tar.gz" yields "gz".
    String ext = StringsKt.substringAfterLast(StringsKt.substringAfterLast(path, "/", path), ".", "");
    return StringsKt.isBlank((CharSequence) ext) ? null : ext;
  }

  @Nullable
  public static final String getFileName(@NotNull String path) {
    Intrinsics.checkParameterIsNotNull(path, "$this$fileName");
    String name = StringsKt.substringAfterLast(path, "/", path);
    // A path ending in '/' leaves a blank name, so the result is null.
    return StringsKt.isBlank((CharSequence) name) ? null : name;
  }
}
