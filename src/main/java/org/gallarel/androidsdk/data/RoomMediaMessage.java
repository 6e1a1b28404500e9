package org.gallarel.androidsdk.data;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** A medium picked to be sent (or imported): its URI and mime type. */
public class RoomMediaMessage {
    private final Uri mUri;
    private final String mMimeType;

    public RoomMediaMessage(Uri uri, String mimeType) {
        mUri = uri;
        mMimeType = mimeType;
    }

    public Uri getUri() {
        return mUri;
    }

    /** The mime type the intent gave, else the one the resolver knows. */
    public String getMimeType(android.content.Context context) {
        return mMimeType != null ? mMimeType : context.getContentResolver().getType(mUri);
    }

    /** The media an intent carries: its data URI, its clip items, or its EXTRA_STREAM. */
    public static List<RoomMediaMessage> listRoomMediaMessages(Intent intent) {
        List<RoomMediaMessage> messages = new ArrayList<>();
        if (intent == null) {
            return messages;
        }
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) messages.add(new RoomMediaMessage(uri, intent.getType()));
            }
        } else if (intent.getData() != null) {
            messages.add(new RoomMediaMessage(intent.getData(), intent.getType()));
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri) {
            messages.add(new RoomMediaMessage((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM), intent.getType()));
        }
        return messages;
    }
}
