/*
 * An immutable description of a media message to open in a viewer, passed between Android
 * components as a Parcelable. It holds the content, message type and URL, optional MIME types and
 * encryption info for the file and its thumbnail, plus identifying fields. writeToParcel writes
 * the fields in a fixed order and Creator.createFromParcel reads them back in that same order, so
 * adding or moving a field means changing both. The two nullable boxed fields go into the parcel
 * as a presence int followed by the value.
 */
package com.syvonix.finochat.model.room;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressLint({"ParcelCreator"})
public final class MediaViewerData implements Parcelable {
  @NotNull
  private final String content;
  @NotNull
  private final String msgType;
  @NotNull
  private final String url;
  @Nullable
  private final String mimeType;
  @Nullable
  private final EncryptedFileInfo encryptedFileInfo;
  @Nullable
  private final String thumbnailUrl;
  @Nullable
  private final String thumbMimeType;
  @Nullable
  private final EncryptedFileInfo thumbEncryptedFileInfo;
  @Nullable
  private final String name;
  @Nullable
  private final String eventId;
  @Nullable
  private final String userId;
  @Nullable
  private final Boolean hasOriginalImage;
  @Nullable
  private final Long fileSize;

  @NotNull
  public final String getContent() {
    return this.content;
  }

  @NotNull
  public final String getMsgType() {
    return this.msgType;
  }

  @NotNull
  public final String getUrl() {
    return this.url;
  }

  @Nullable
  public final String getMimeType() {
    return this.mimeType;
  }

  @Nullable
  public final EncryptedFileInfo getEncryptedFileInfo() {
    return this.encryptedFileInfo;
  }

  @Nullable
  public final String getThumbnailUrl() {
    return this.thumbnailUrl;
  }

  @Nullable
  public final String getThumbMimeType() {
    return this.thumbMimeType;
  }

  @Nullable
  public final EncryptedFileInfo getThumbEncryptedFileInfo() {
    return this.thumbEncryptedFileInfo;
  }

  @Nullable
  public final String getName() {
    return this.name;
  }

  @Nullable
  public final String getEventId() {
    return this.eventId;
  }

  @Nullable
  public final String getUserId() {
    return this.userId;
  }

  @Nullable
  public final Boolean getHasOriginalImage() {
    return this.hasOriginalImage;
  }

  @Nullable
  public final Long getFileSize() {
    return this.fileSize;
  }

  public MediaViewerData(@NotNull String content, @NotNull String msgType, @NotNull String url, @Nullable String mimeType, @Nullable EncryptedFileInfo encryptedFileInfo, @Nullable String thumbnailUrl, @Nullable String thumbMimeType, @Nullable EncryptedFileInfo thumbEncryptedFileInfo, @Nullable String name, @Nullable String eventId, @Nullable String userId, @Nullable Boolean hasOriginalImage, @Nullable Long fileSize) {
    super();
    this.content = content;
    this.msgType = msgType;
    this.url = url;
    this.mimeType = mimeType;
    this.encryptedFileInfo = encryptedFileInfo;
    this.thumbnailUrl = thumbnailUrl;
    this.thumbMimeType = thumbMimeType;
    this.thumbEncryptedFileInfo = thumbEncryptedFileInfo;
    this.name = name;
    this.eventId = eventId;
    this.userId = userId;
    this.hasOriginalImage = hasOriginalImage;
    this.fileSize = fileSize;
  }

  // The form Kotlin callers use when they leave userId, hasOriginalImage and fileSize at their defaults.
  public MediaViewerData(@NotNull String content, @NotNull String msgType, @NotNull String url, @Nullable String mimeType, @Nullable EncryptedFileInfo encryptedFileInfo, @Nullable String thumbnailUrl, @Nullable String thumbMimeType, @Nullable EncryptedFileInfo thumbEncryptedFileInfo, @Nullable String name, @Nullable String eventId) {
    // 7168 is 1024 + 2048 + 4096, so the mask constructor makes userId null, hasOriginalImage
    // false and fileSize 0L, not null.
    this(content, msgType, url, mimeType, encryptedFileInfo, thumbnailUrl, thumbMimeType, thumbEncryptedFileInfo, name, eventId, null, null, null, 7168, null);
  }

  // Default-arguments constructor: bits in mask select the defaults for the optional fields.
  public MediaViewerData(String content, String msgType, String url, String mimeType, EncryptedFileInfo encryptedFileInfo, String thumbnailUrl, String thumbMimeType, EncryptedFileInfo thumbEncryptedFileInfo, String name, String eventId, String userId, Boolean hasOriginalImage, Long fileSize, int mask, DefaultConstructorMarker marker) {
    // Bits 16 to 4096 each cover one parameter from encryptedFileInfo onward, and the first four
    // parameters have no default bit. For example, mask 48 nulls both encryptedFileInfo and
    // thumbnailUrl.
    this(content, msgType, url, mimeType,
        (mask & 16) != 0 ? null : encryptedFileInfo,
        (mask & 32) != 0 ? null : thumbnailUrl,
        (mask & 64) != 0 ? null : thumbMimeType,
        (mask & 128) != 0 ? null : thumbEncryptedFileInfo,
        (mask & 256) != 0 ? null : name,
        (mask & 512) != 0 ? null : eventId,
        (mask & 1024) != 0 ? null : userId,
        (mask & 2048) != 0 ? Boolean.valueOf(false) : hasOriginalImage,
        (mask & 4096) != 0 ? Long.valueOf(0L) : fileSize);
  }

  @Override
  public int describeContents() {
    // Zero means the parcel contents include no special objects such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(@NotNull Parcel parcel, int flags) {
    parcel.writeString(this.content);
    parcel.writeString(this.msgType);
    parcel.writeString(this.url);
    parcel.writeString(this.mimeType);
    // writeSerializable takes a Serializable, so EncryptedFileInfo must implement it, and
    // createFromParcel casts it back.
    parcel.writeSerializable(this.encryptedFileInfo);
    parcel.writeString(this.thumbnailUrl);
    parcel.writeString(this.thumbMimeType);
    parcel.writeSerializable(this.thumbEncryptedFileInfo);
    parcel.writeString(this.name);
    parcel.writeString(this.eventId);
    parcel.writeString(this.userId);
    // A non-null Boolean is written as 1 then its value, and null as a single 0. For example, true
    // writes 1,1, false writes 1,0 and null writes 0.
    Boolean hasOriginalImage = this.hasOriginalImage;
    if (hasOriginalImage != null) {
      parcel.writeInt(1);
      parcel.writeInt(hasOriginalImage ? 1 : 0);
    } else {
      parcel.writeInt(0);
    }

    // Same flag scheme for fileSize: 2048L writes int 1 then long 2048, and null writes only int
    // 0.
    Long fileSize = this.fileSize;
    if (fileSize != null) {
      parcel.writeInt(1);
      parcel.writeLong(fileSize.longValue());
    } else {
      parcel.writeInt(0);
    }

  }

  // Android looks up the static field named CREATOR to rebuild instances from a parcel.
  public static final Parcelable.Creator CREATOR = new Creator();

  public static final class Creator implements android.os.Parcelable.Creator {
    @Override
    @NotNull
    public final Object createFromParcel(@NotNull Parcel in) {
      // Throws at once if the parcel is null instead of failing inside the reads.
      Intrinsics.checkParameterIsNotNull(in, "in");
      // Java evaluates arguments left to right, so the reads happen in the order writeToParcel
      // wrote them. Each presence int is read first, and the value after it is read only when the
      // flag is nonzero.
      return new MediaViewerData(in.readString(), in.readString(), in.readString(), in.readString(), (EncryptedFileInfo)in.readSerializable(), in.readString(), in.readString(), (EncryptedFileInfo)in.readSerializable(), in.readString(), in.readString(), in.readString(), in.readInt() != 0 ? Boolean.valueOf(in.readInt() != 0) : null, in.readInt() != 0 ? Long.valueOf(in.readLong()) : null);
    }

    @Override
    @NotNull
    public final Object[] newArray(int size) {
      // Lets Android allocate typed arrays when a list of these objects is unparcelled.
      return new MediaViewerData[size];
    }
  }
}
