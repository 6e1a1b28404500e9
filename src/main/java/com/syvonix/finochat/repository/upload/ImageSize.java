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
     * Scales down so that neither side exceeds maxSide, keeping the aspect ratio. An image that
     * already fits comes back as an unchanged copy. For example, 3000x2000 fitted to 1024 gives
     * a factor of 0.3413, so the result is 1024x682. A maxSide of 0 gives 0x0.
     */
    @NotNull
    public final ImageSize computeSizeToFit(float maxSide) {
        if ((float) 0 == maxSide) {
            return new ImageSize(0, 0);
        }
        // Works on a copy so the receiver keeps its original size.
        ImageSize imageSize = new ImageSize(this);
        int width = this.mWidth;
        int height = this.mHeight;
        if ((float) width > maxSide || ((float) height) > maxSide) {
            double min = Math.min((double) (maxSide / ((float) width)), (double) (maxSide / ((float) height)));
            double oldWidth = (double) imageSize.mWidth;
            double newWidth = oldWidth * min;
            double evenStep = (double) 2;
            // round both sides down to an even number of pixels
            imageSize.mWidth = (int) (Math.floor(newWidth / evenStep) * evenStep);
            double oldHeight = (double) imageSize.mHeight;
            imageSize.mHeight = (int) (Math.floor((oldHeight * min) / evenStep) * evenStep);
        }
        return imageSize;
    }

    public final int getMHeight() {
        return this.mHeight;
    }

    public final int getMWidth() {
        return this.mWidth;
    }

    public final void setMHeight(int height) {
        this.mHeight = height;
    }

    public final void setMWidth(int width) {
        this.mWidth = width;
    }
}
