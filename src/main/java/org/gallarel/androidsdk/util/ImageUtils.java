package org.gallarel.androidsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import org.gallarel.androidsdk.db.MXMediasCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Image helpers: EXIF rotation, down-sampling and rotating a cached image in place. */
public class ImageUtils {
    private static final String LOG_TAG = "ImageUtils";

    /** The clockwise rotation (0, 90, 180, 270) that the image's EXIF orientation asks for. */
    public static int getRotationAngleForBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getRotationAngleForBitmap failed", e);
            return 0;
        }
    }

    /**
     * Decodes the stream with the sample size and compresses it as JPEG at the quality; a maxSide
     * above 0 also scales the longer side down to it.
     */
    public static InputStream resizeImage(InputStream stream, int maxSide, int sampleSize, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        if (bitmap == null) {
            return null;
        }
        if (maxSide > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSide) {
            float scale = maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** Rotates the image at the local file URL by the angle and writes it back; returns the URL. */
    public static String rotateImage(Context context, String fileUrl, int angle, MXMediasCache mediasCache) {
        try {
            File file = new File(Uri.parse(fileUrl).getPath());
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                return fileUrl;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (FileOutputStream out = new FileOutputStream(file)) {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "rotateImage failed", e);
        }
        return fileUrl;
    }
}
