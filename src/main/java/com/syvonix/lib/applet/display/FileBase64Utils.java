/*
 * Reads a whole file into memory and returns its bytes as a Base64 string with the platform's
 * DEFAULT flags. It returns null when the file cannot be opened or read.
 */
package com.syvonix.lib.applet.display;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class FileBase64Utils {
  @Nullable
  public static final String toBase64(@NotNull File file) {
    Intrinsics.checkParameterIsNotNull(file, "$this$toBase64");
    String base64 = null;
    FileInputStream inFile = null;

    try {
      inFile = new FileInputStream(file);
      // The buffer is sized by available(), and only the len bytes actually read are encoded.
      byte[] buffer = new byte[inFile.available()];
      int len = inFile.read(buffer);
      base64 = Base64.encodeToString(buffer, 0, len, Base64.DEFAULT);
    } catch (FileNotFoundException notFound) {
      notFound.printStackTrace();
    } catch (IOException readError) {
      readError.printStackTrace();
    } finally {
      // Closing happens in finally, so the stream is released on success and on a read error
      // alike. A failure to close is only printed.
      if (inFile != null) {
        try {
          inFile.close();
        } catch (IOException closeError) {
          closeError.printStackTrace();
        }
      }

    }

    return base64;
  }
}
