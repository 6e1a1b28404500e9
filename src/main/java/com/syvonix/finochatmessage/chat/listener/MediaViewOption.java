/*
 * Base type for media viewing options. Its shared helper opens a media file that is already in the
 * current session's media cache, using FileUtils with the media's mime type and name.
 */
package com.syvonix.finochatmessage.chat.listener;

import android.content.Context;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.FileUtils;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

public abstract class MediaViewOption extends MsgOption {

    public static final MediaViewHelper helper = new MediaViewHelper();

    protected MediaViewOption() {
        super(null, null);
    }

    public static final class MediaViewHelper {

        private MediaViewHelper() {
        }

        public void openMedia(@NotNull Context context, @NotNull MediaViewerData data) {
            // requireNonNull throws if no session is active.
            MXSession currentSession = Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager()
                    .getCurrentSession());
            File file = currentSession.getMediasCache()
                    .mediaCacheFile(data.getUrl(), data.getMimeType());
            // If the media is not in the cache, the file is null and nothing happens; no download
            // is started here.
            if (file != null) {
                FileUtils.openMedia(context, file.getAbsolutePath(), data.getMimeType(), data.getName());
            }
        }

    }
}
