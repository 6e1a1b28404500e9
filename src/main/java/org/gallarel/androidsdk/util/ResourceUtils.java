package org.gallarel.androidsdk.util;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

/** Opens a content or file URI as a stream with its mime type. */
public class ResourceUtils {
    public static class Resource {
        public InputStream mContentStream;
        public String mMimeType;

        public Resource(InputStream contentStream, String mimeType) {
            mContentStream = contentStream;
            mMimeType = mimeType;
        }
    }

    /** The opened resource, or null when the URI can't be read. A null mimeType is asked of the resolver. */
    public static Resource openResource(Context context, Uri uri, String mimeType) {
        try {
            if (mimeType == null) {
                mimeType = context.getContentResolver().getType(uri);
                if (mimeType == null) {
                    String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                }
            }
            InputStream stream = context.getContentResolver().openInputStream(uri);
            return stream == null ? null : new Resource(stream, mimeType);
        } catch (Exception e) {
            Log.e("ResourceUtils", "openResource failed: " + uri, e);
            return null;
        }
    }
}
