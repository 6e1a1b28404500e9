/*
 * Measures and clears two image caches: Glide's disk cache and the SDK's room avatar directory
 * under the app cache folder. getCacheSize adds the sizes of both, and clearCache empties both. On
 * the main thread, though, the Glide part may still be running on a worker thread when clearCache
 * returns, so a size check made right after can still count Glide files.
 */
package com.syvonix.finochat.repository;

import android.content.Context;
import android.os.Looper;

import com.syvonix.finochat.utils.FileUtils;
import com.syvonix.finochat.utils.Log;

import java.io.File;

import com.bumptech.glide.Glide;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class CacheManagerKt {
    public static final void clearCache(@NotNull final Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        try {
            // Glide must not clear its disk cache on the main thread, so on the main thread the
            // call moves to a new thread; elsewhere it runs inline.
            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                (new Thread(new Runnable() {
                    public final void run() {
                        Glide.get(context).clearDiskCache();
                    }
                })).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Throwable e) {
            Log.Companion logger = Log.Companion;
            // Some throwables have no message, so toString is used instead to keep the log text
            // non-null.
            String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
            Intrinsics.checkExpressionValueIsNotNull(message, "e.localizedMessage");
            logger.e("CacheManager", message);
        }

        // Runs at once on the calling thread and outside the try, so an error from Glide never
        // skips it.
        FileUtils.deleteChildrenInDirectory(Constants.INSTANCE.getSDK_DIRECTORY_ROOM_AVATAR());
    }

    public static final long getCacheSize(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        long size = 0L;

        try {
            File cacheDir = context.getCacheDir();
            Intrinsics.checkExpressionValueIsNotNull(cacheDir, "context.cacheDir");
            String cachePath = cacheDir.getPath();
            // Glide's default disk cache folder name; if this step fails, it counts as zero and
            // the avatar size is still added.
            size = getFolderSize(new File(cachePath + "/image_manager_disk_cache"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size + getGroupRoomAvatarFilesSize();
    }

    private static final long getFolderSize(@NotNull File file) {
        long size = 0L;

        try {
            File[] files = file.listFiles();
            // listFiles returns null for a missing or unreadable folder; the exception thrown here
            // is caught below, and the size counted so far, zero, is returned.
            if (files == null) {
                Intrinsics.throwNpe();
            }

            for (int i = 0, count = files.length; i < count; ++i) {
                File e = files[i];
                // Subfolders are summed recursively, and each level catches its own errors, so an
                // unreadable subfolder adds only what it counted before failing instead of
                // stopping the whole walk.
                size += e.isDirectory() ? getFolderSize(e) : e.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    private static final long getGroupRoomAvatarFilesSize() {
        try {
            // Unlike the Glide folder, failures here are not swallowed: they propagate to the
            // caller of getCacheSize.
            return FileUtils.getFolderSize(new File(Constants.INSTANCE.getSDK_DIRECTORY_ROOM_AVATAR()));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any exception from FileUtils unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
