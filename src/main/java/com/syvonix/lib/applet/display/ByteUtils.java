/*
 * Byte-array helpers that join and cut arrays. merge concatenates two arrays or a whole list of
 * parts into a new array, and split cuts one array into fixed-size chunks.
 */
package com.syvonix.lib.applet.display;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

public final class ByteUtils {
  @NotNull
  public static final byte[] merge(@NotNull byte[] bytes, @NotNull byte[] another) {
    Intrinsics.checkParameterIsNotNull(bytes, "$this$merge");
    Intrinsics.checkParameterIsNotNull(another, "another");
    int leftLen = bytes.length;
    int rightLen = another.length;
    int totalLen = leftLen + rightLen;
    byte[] newBytes = new byte[totalLen];
    // The left array fills the first leftLen slots and the right array follows at offset leftLen.
    // For example, {1,2} and {3} give {1,2,3}.
    System.arraycopy(bytes, 0, newBytes, 0, leftLen);
    System.arraycopy(another, 0, newBytes, leftLen, rightLen);
    return newBytes;
  }

  @Nullable
  public static final byte[] merge(@NotNull byte[][] parts) {
    Intrinsics.checkParameterIsNotNull(parts, "$this$merge");
    int count = parts.length;
    if (count == 0) {
      return null;
    }
    if (count == 1) {
      // With one part, that same array is returned and no new array is built.
      return parts[0];
    }
    byte[] result = parts[0];
    // null parts are skipped; a null first part keeps the result null
    for (int i = 1; i < count; i++) {
      byte[] part = parts[i];
      if (part != null) {
        if (result != null) {
          result = merge(result, part);
        } else {
          result = null;
        }
      }
    }
    return result;
  }

  @NotNull
  public static final byte[][] split(@NotNull byte[] bytes, int len) {
    Intrinsics.checkParameterIsNotNull(bytes, "$this$split");
    int byteLen = bytes.length;
    // Each chunk is len bytes except the last. For example, 10 bytes with len 4 give ceil(2.5) = 3
    // chunks covering [0,4), [4,8) and [8,10).
    int numOfEachParts = (int)Math.ceil((double)byteLen / len);
    byte[][] result = new byte[0][];

    for (int index = 0; index < numOfEachParts; index++) {
      int from = index * len;
      int to = from + len;
      if (to > byteLen) {
        to = byteLen;
      }

      // ArraysKt.plus returns a new array one element longer on each pass. An empty input leaves
      // the result with no chunks.
      result = ArraysKt.plus(result, ArraysKt.copyOfRange(bytes, from, to));
    }

    return result;
  }
}
