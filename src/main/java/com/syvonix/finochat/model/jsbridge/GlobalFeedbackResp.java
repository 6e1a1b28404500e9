/*
 * Builds a Gson-serialized description of an image: content holds the base64 data as a data URI,
 * name is the last path segment of the given file name, size is stored as passed, and type holds
 * the MIME type. Setters allow later changes, and the second constructor supplies default
 * arguments for size and imageType.
 */
package com.syvonix.finochat.model.jsbridge;

import com.google.gson.annotations.SerializedName;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GlobalFeedbackResp {
  @NotNull
  @SerializedName("content")
  private String content;
  @NotNull
  @SerializedName("name")
  private String name;
  @SerializedName("size")
  private int size;
  @NotNull
  @SerializedName("type")
  private String type;

  @NotNull
  public final String getContent() {
    return this.content;
  }

  public final void setContent(@NotNull String content) {
    this.content = content;
  }

  @NotNull
  public final String getName() {
    return this.name;
  }

  public final void setName(@NotNull String name) {
    this.name = name;
  }

  public final int getSize() {
    return this.size;
  }

  public final void setSize(int size) {
    this.size = size;
  }

  @NotNull
  public final String getType() {
    return this.type;
  }

  public final void setType(@NotNull String type) {
    this.type = type;
  }

  public GlobalFeedbackResp(@NotNull String jpegBase64, @NotNull String fileName, int size, @NotNull String imageType) {
    super();
    this.size = size;
    // These placeholder values are overwritten a few lines below, so the final state depends only
    // on the arguments.
    this.content = "";
    this.name = "";
    this.type = "image/jpeg";
    // The prefix is always image/jpeg, whatever imageType says; for example, jpegBase64 "abc"
    // gives "data:image/jpeg;base64,abc".
    this.content = "data:image/jpeg;base64," + jpegBase64;
    // File is used here only to split the path, so "/sdcard/pics/a.jpg" gives the name "a.jpg".
    File file = new File(fileName);
    String name = file.getName();
    this.name = name;
    this.type = imageType;
  }

  // Default-arguments constructor: bits in mask select the defaults for size and imageType.
  public GlobalFeedbackResp(String jpegBase64, String fileName, int size, String imageType, int mask, DefaultConstructorMarker marker) {
    // Bit 4 replaces size with 0 and bit 8 replaces imageType with "image/jpeg", so mask 12
    // applies both defaults and mask 0 passes every argument through.
    this(jpegBase64, fileName, (mask & 4) != 0 ? 0 : size, (mask & 8) != 0 ? "image/jpeg" : imageType);
  }
}
