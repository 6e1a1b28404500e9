package com.syvonix.finochat.repository.upload;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a shared item's uri as a stream with its mime type (through the chat SDK's
 * ResourceUtils); the caller closes the resource when it has read it.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static final class Resource {
        public final InputStream mContentStream;
        public final String mMimeType;

        Resource(InputStream contentStream, String mimeType) {
            mContentStream = contentStream;
            mMimeType = mimeType;
        }

        public void close() {
            try {
                mContentStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The opened resource, or null when the uri can't be read. */
    public static Resource openResource(Context context, Uri uri, String mimeType) {
        org.gallarel.androidsdk.util.ResourceUtils.Resource resource =
                org.gallarel.androidsdk.util.ResourceUtils.openResource(context, uri, mimeType);
        return resource == null ? null : new Resource(resource.mContentStream, resource.mMimeType);
    }
}
