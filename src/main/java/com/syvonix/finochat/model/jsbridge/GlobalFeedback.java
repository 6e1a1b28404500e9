/*
 * Immutable Gson-mapped message with a type string and a float compressRatio. The constructor sets
 * both once, and the getters only read them, with no validation or range check on the ratio.
 */
package com.syvonix.finochat.model.jsbridge;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class GlobalFeedback {

  @NotNull
  @SerializedName("type")
  private final String type;
  @SerializedName("compressRatio")
  private final float compressRatio;  //压缩率

  @NotNull
  public final String getType() {
    return this.type;
  }

  public final float getCompressRatio() {
    return this.compressRatio;
  }

  public GlobalFeedback(@NotNull String type, float compressRatio) {
    super();
    this.type = type;
    this.compressRatio = compressRatio;
  }
}
