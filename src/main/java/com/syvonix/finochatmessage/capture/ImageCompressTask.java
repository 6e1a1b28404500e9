/*
 * Bundles every argument of one image resize-and-send job so the job can be handed around as a
 * Runnable. run passes the captured values unchanged to RoomMediasSender.invokeResizeAndSend, so
 * the constructor's parameter order must stay in step with that method's.
 */
package com.syvonix.finochatmessage.capture;

import com.syvonix.finochat.repository.upload.ImageCompressionSizes;
import com.syvonix.finochat.repository.upload.ImageSize;

public final class ImageCompressTask implements Runnable {
    private final RoomMediasSender uploader;
    private final String filePath;
    private final String fileName;
    private final ImageCompressionSizes compressionSizes;
    private final ImageSize imageSize;
    private final int quality;
    private final String roomId;
    private final String eventId;
    private final boolean original;
    private final RoomMediasSender.SendCallback callback;

    /**
     * Only stores the references; nothing is validated here, and no work starts until run is
     * called, on whichever thread calls it.
     */
    public ImageCompressTask(RoomMediasSender uploader, String filePath, String fileName, ImageCompressionSizes compressionSizes, ImageSize imageSize, int quality, String roomId, String eventId, boolean original, RoomMediasSender.SendCallback callback) {
        super();
        this.uploader = uploader;
        this.filePath = filePath;
        this.fileName = fileName;
        this.compressionSizes = compressionSizes;
        this.imageSize = imageSize;
        this.quality = quality;
        this.roomId = roomId;
        this.eventId = eventId;
        this.original = original;
        this.callback = callback;
    }

    @Override
    public final void run() {
        RoomMediasSender.invokeResizeAndSend(this.uploader, this.filePath, this.fileName, this.compressionSizes, this.imageSize, this.quality, this.roomId, this.eventId, this.original, this.callback);
    }
}
