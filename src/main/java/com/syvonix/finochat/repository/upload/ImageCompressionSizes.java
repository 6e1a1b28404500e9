/*
 * Holds an image's original size and up to three reduced sizes, each of which may be null, and
 * picks one of them for use.
 */
package com.syvonix.finochat.repository.upload;

import org.jetbrains.annotations.Nullable;

public final class ImageCompressionSizes {
    @Nullable
    private ImageSize fullSize;
    @Nullable
    private ImageSize largeSize;
    @Nullable
    private ImageSize mediumSize;
    @Nullable
    private ImageSize smallSize;

    /**
     * Prefers the largest reduced size that is set, in the order large, medium, small, and falls
     * back to the full size. For a 1024x768 image computeImageSizes sets only small, 512x384, so
     * that is returned.
     */
    @Nullable
    public final ImageSize getExpectedSize() {
        ImageSize imageSize = this.largeSize;
        if (imageSize == null) {
            imageSize = this.mediumSize;
        }
        if (imageSize == null) {
            imageSize = this.smallSize;
        }
        return imageSize == null ? this.fullSize : imageSize;
    }

    @Nullable
    public final ImageSize getFullSize() {
        return this.fullSize;
    }

    @Nullable
    public final ImageSize getLargeSize() {
        return this.largeSize;
    }

    @Nullable
    public final ImageSize getMediumSize() {
        return this.mediumSize;
    }

    @Nullable
    public final ImageSize getSmallSize() {
        return this.smallSize;
    }

    public final void setFullSize(@Nullable ImageSize imageSize) {
        this.fullSize = imageSize;
    }

    public final void setLargeSize(@Nullable ImageSize imageSize) {
        this.largeSize = imageSize;
    }

    public final void setMediumSize(@Nullable ImageSize imageSize) {
        this.mediumSize = imageSize;
    }

    public final void setSmallSize(@Nullable ImageSize imageSize) {
        this.smallSize = imageSize;
    }
}
