/*
 * Plans and performs image downscaling. computeImageSizes derives from the original dimensions
 * which reduced sizes apply. resizeImage then decodes the file at a sample size matching one
 * expected size, saves the result to the media cache and optionally rotates it. It returns
 * imageUrl, or the value the cache returned when a resized copy was saved.
 */
package com.syvonix.finochat.repository.upload;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.util.ImageUtils;
import org.gallarel.androidsdk.util.Log;

public final class ImageSizeHelperKt {
    private static final int LARGE_IMAGE_SIZE = 2048;
    private static final int MEDIUM_IMAGE_SIZE = 1024;
    private static final int SMALL_IMAGE_SIZE = 512;
    private static final String TAG = "ImageSizeHelper";

    @NotNull
    public static final ImageCompressionSizes computeImageSizes(int width, int height) {
        ImageCompressionSizes imageCompressionSizes = new ImageCompressionSizes();
        imageCompressionSizes.setFullSize(new ImageSize(width, height));
        // The longest side decides which reduced sizes are computed: above 512 a small size fitted
        // to 512, above 1024 also a medium size fitted to 1024, and above 2048 also a large size
        // fitted to 2048. A longest side of 512 or less leaves only the full size. For 4096x3072
        // this gives 2048x1536, 1024x768 and 512x384.
        int maxSide;
        if (height > width) {
            maxSide = height;
        } else {
            maxSide = width;
        }
        if (maxSide > 512) {
            if (maxSide > 2048) {
                ImageSize fullSize = imageCompressionSizes.getFullSize();
                if (fullSize != null) {
                    imageCompressionSizes.setLargeSize(fullSize.computeSizeToFit(2048.0f));
                }
                ImageSize largeSize = imageCompressionSizes.getLargeSize();
                // A reduced size equal to the original dimensions is cleared so it is not treated
                // as a reduction; the same check follows each of the three sizes.
                if (largeSize != null && largeSize.getMWidth() == width && largeSize.getMHeight() == height) {
                    imageCompressionSizes.setLargeSize(null);
                }
            }
            if (maxSide > 1024) {
                ImageSize fullSize = imageCompressionSizes.getFullSize();
                if (fullSize != null) {
                    imageCompressionSizes.setMediumSize(fullSize.computeSizeToFit(1024.0f));
                }
                ImageSize mediumSize = imageCompressionSizes.getMediumSize();
                if (mediumSize != null && mediumSize.getMWidth() == width && mediumSize.getMHeight() == height) {
                    imageCompressionSizes.setMediumSize(null);
                }
            }
            if (maxSide > 512) {
                ImageSize fullSize = imageCompressionSizes.getFullSize();
                if (fullSize != null) {
                    imageCompressionSizes.setSmallSize(fullSize.computeSizeToFit(512.0f));
                }
                ImageSize smallSize = imageCompressionSizes.getSmallSize();
                if (smallSize != null && smallSize.getMWidth() == width && smallSize.getMHeight() == height) {
                    imageCompressionSizes.setSmallSize(null);
                }
            }
        }
        return imageCompressionSizes;
    }

    @Nullable
    public static final String resizeImage(@NotNull Context context, @Nullable MXMediasCache mediasCache, @NotNull String imageUrl, @NotNull String filename, @Nullable ImageSize fullSize, @Nullable ImageSize expectedSize, int rotationAngle) {
        try {
            // Without both sizes no resize happens, though the rotation below still applies to
            // imageUrl.
            if (!(fullSize == null || expectedSize == null)) {
                InputStream inputStream = null;
                FileInputStream fileInputStream = new FileInputStream(new File(filename));
                // With full width 3000 and expected width 1024 the sample size is (3000+1023)/1024
                // = 3. An expected width of 0 throws ArithmeticException, which the catch below
                // logs.
                try {
                    // sample size is the width ratio rounded up
                    inputStream = ImageUtils.resizeImage(fileInputStream, -1, ((fullSize.getMWidth() + expectedSize.getMWidth()) - 1) / expectedSize.getMWidth(), 100);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "resizeImage out of memory : " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "resizeImage failed : " + e.getMessage());
                }
                // A null stream here means decoding failed or returned nothing, so imageUrl stays
                // the original.
                if (inputStream != null) {
                    // The resized stream is saved as JPEG. Without a cache, imageUrl is kept.
                    String saveMedia = mediasCache != null ? mediasCache.saveMedia(inputStream, null, "image/jpeg") : null;
                    if (saveMedia != null) {
                        imageUrl = saveMedia;
                    }
                    inputStream.close();
                }
            }
            // Rotation works on the resized copy when one was saved, otherwise on the original.
            if (rotationAngle != 0) {
                ImageUtils.rotateImage(context, imageUrl, rotationAngle, mediasCache);
            }
        } catch (Exception e) {
            Log.e(TAG, "resizeImage " + e.getMessage());
        }
        // Any exception from opening the file, saving, closing or rotating is logged, and the url
        // held at that moment is returned.
        return imageUrl;
    }
}
