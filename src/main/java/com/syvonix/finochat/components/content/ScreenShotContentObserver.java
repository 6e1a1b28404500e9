package com.syvonix.finochat.components.content;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Watches the image store: when the newest image was added after the register time and its path
 * or name tells a screenshot, onScreenShot gets its path and file name, once per image.
 */
public abstract class ScreenShotContentObserver extends ContentObserver {
    private final Context context;
    private long registerTime;
    @Nullable
    private String lastPath;

    public ScreenShotContentObserver(@NotNull Context context, @Nullable Handler handler) {
        super(handler);
        this.context = context;
    }

    public ScreenShotContentObserver(@NotNull Context context) {
        this(context, new Handler(Looper.getMainLooper()));
    }

    // Bit 2 of mask gives the main-thread handler
    public ScreenShotContentObserver(Context context, Handler handler, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? new Handler(Looper.getMainLooper()) : handler);
    }

    /** Images added before this time (milliseconds) are not reported. */
    public final void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    protected abstract void onScreenShot(@NotNull String path, @NotNull String fileName);

    @Override
    public void onChange(boolean selfChange, @Nullable Uri uri) {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            String name = cursor.getString(1);
            long addedMillis = cursor.getLong(2) * 1000L;
            String lower = (path + "/" + name).toLowerCase(Locale.ROOT);
            boolean screenshot = lower.contains("screenshot") || lower.contains("截屏") || lower.contains("截图");
            if (path != null && addedMillis >= registerTime - 1000L && screenshot && !path.equals(lastPath)) {
                lastPath = path;
                onScreenShot(path, name != null ? name : path.substring(path.lastIndexOf('/') + 1));
            }
        } catch (SecurityException e) {
            // No permission to read the image store: nothing is reported.
        }
    }
}
