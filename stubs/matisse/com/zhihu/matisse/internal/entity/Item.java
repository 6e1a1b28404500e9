// Stand-in for Zhihu's Matisse picker (com.zhihu.android:matisse, not on Maven Central): one
// media item of the store, with its type and byte size; parcelled in a selection's bundle.
package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class Item implements Parcelable {
    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;

    public Item(long id, String mimeType, Uri uri, long size) {
        this.id = id;
        this.mimeType = mimeType;
        this.uri = uri;
        this.size = size;
    }

    /** An item of the media store by its row id: its content uri is the images', videos' or files' table row. */
    private Item(long id, String mimeType, long size, long duration) {
        this(id, mimeType, ContentUris.withAppendedId(mimeType != null && mimeType.startsWith("image/")
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : mimeType != null && mimeType.startsWith("video/")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external"), id), size);
    }

    public Uri getContentUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, 0);
        dest.writeLong(size);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in.readLong(), in.readString(), in.readParcelable(Uri.class.getClassLoader()), in.readLong());
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
