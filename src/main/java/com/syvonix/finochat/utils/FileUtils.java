package com.syvonix.finochat.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: content Uris through the app's FinoProvider, saving bitmaps and copies, the
 * MediaStore entries of Android Q and later, and small text files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The authority FinoProvider is registered under in the manifest. */
    private static String authority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /** A content Uri for [file] served by FinoProvider, for other apps to read or write. */
    public static Uri toContentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, authority(context), file);
    }

    public static File saveBitmap(File file, Bitmap bitmap) {
        return saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG);
    }

    /** Writes [bitmap] to [file], making its folder; the file, or null when writing failed. */
    @Nullable
    public static File saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies [source] into [dir] as [fileName]; the copy, or null when copying failed. */
    @Nullable
    public static File saveFileTo(File source, File dir, String fileName) {
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, fileName);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return target;
        } catch (IOException e) {
            return null;
        }
    }

    /** A new, empty, time-stamped photo file in the camera folder (its callers check that it exists). */
    public static File createImageInDICM() {
        File file = createInDICM("IMG_", ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            // The caller sees that no file exists.
        }
        return file;
    }

    /** A new, not yet written, time-stamped video file in the camera folder. */
    public static File createVideoInDICM() {
        return createInDICM("VID_", ".mp4");
    }

    private static File createInDICM(String prefix, String suffix) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, prefix + stamp + suffix);
    }

    /** A new Downloads entry of the MediaStore (Android Q and later). */
    @Nullable
    @RequiresApi(Build.VERSION_CODES.Q)
    public static Uri getUriQ(Context context, String fileName, String mimeType) {
        return insert(context, MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileName, mimeType,
                Environment.DIRECTORY_DOWNLOADS);
    }

    /** A new Pictures entry of the MediaStore (Android Q and later). */
    @Nullable
    @RequiresApi(Build.VERSION_CODES.Q)
    public static Uri getUriImageQ(Context context, String fileName, String mimeType) {
        return insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileName, mimeType,
                Environment.DIRECTORY_PICTURES);
    }

    /** A new Movies entry of the MediaStore (Android Q and later). */
    @Nullable
    @RequiresApi(Build.VERSION_CODES.Q)
    public static Uri getUriVideoQ(Context context, String fileName, String mimeType) {
        return insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileName, mimeType,
                Environment.DIRECTORY_MOVIES);
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private static Uri insert(Context context, Uri collection, String fileName, String mimeType, String dir) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        return context.getContentResolver().insert(collection, values);
    }

    /** Copies [file] into [uri]; whether all of it was written. */
    public static boolean saveFileQ(Context context, File file, Uri uri) {
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri, "w")) {
            if (out == null) {
                return false;
            }
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The MIME type of [uri]: the resolver's, else the one its extension names; null if none. */
    @Nullable
    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            if (type != null) {
                return type;
            }
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }

    /** Opens [path] in an app that views [mimeType]; shows nothing when none is installed. */
    public static void openMedia(Context context, String path, String mimeType, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(toContentUri(context, new File(path)), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(intent, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("FileUtils", "no viewer for " + mimeType, e);
        }
    }

    /** Replaces the contents of [file] with [data] (UTF-8). */
    public static void saveDataToFile(File file, String data) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            android.util.Log.w("FileUtils", "saveDataToFile", e);
        }
    }

    /** The contents of [file] (UTF-8); empty when it is missing or unreadable. */
    public static String getDataFromFile(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Deletes everything inside the folder at [path]; the folder stays. */
    public static void deleteChildrenInDirectory(String path) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildrenInDirectory(child.getPath());
            }
            child.delete();
        }
    }

    /** Bytes of all files under [file]. */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0L;
        }
        long size = 0L;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** Free bytes of the internal storage. */
    public static long getRomAvailableSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
