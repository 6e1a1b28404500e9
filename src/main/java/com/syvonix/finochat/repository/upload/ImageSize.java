package com.syvonix.finochat.repository.upload;

import org.jetbrains.annotations.NotNull;

/**
 * Width and height in pixels; the first constructor argument is the width.
 */
public final class ImageSize {
    private int mHeight;
    private int mWidth;

    public ImageSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public ImageSize(@NotNull ImageSize imageSize) {
        this.mWidth = imageSize.mWidth;
        this.mHeight = imageSize.mHeight;
    }

    /**
     * Scales down so that neither side exceeds f, keeping the aspect ratio. An image that already
     * fits comes back as an unchanged copy. For example, 3000x2000 fitted to 1024 gives a factor
     * of 0.3413, so the result is 1024x682. An f of 0 gives 0x0.
     */
    @NotNull
    public final ImageSize computeSizeToFit(float f) {
        float f2 = (float) 0;
        if (f2 == f) {
            return new ImageSize(0, 0);
        }
        // Works on a copy so the receiver keeps its original size.
        ImageSize imageSize = new ImageSize(this);
        int i = this.mWidth;
        float f3 = (float) i;
        int i2 = this.mHeight;
        if (f3 > f || ((float) i2) > f) {
            double min = Math.min((double) (f / ((float) i)), (double) (f / ((float) i2)));
            double d = (double) imageSize.mWidth;
            double d2 = d * min;
            double d3 = (double) 2;
            // round both sides down to an even number of pixels
            imageSize.mWidth = (int) (Math.floor(d2 / d3) * d3);
            double d4 = (double) imageSize.mHeight;
            imageSize.mHeight = (int) (Math.floor((d4 * min) / d3) * d3);
        }
        return imageSize;
    }

    public final int getMHeight() {
        return this.mHeight;
    }

    public final int getMWidth() {
        return this.mWidth;
    }

    public final void setMHeight(int i) {
        this.mHeight = i;
    }

    public final void setMWidth(int i) {
        this.mWidth = i;
    }
}
