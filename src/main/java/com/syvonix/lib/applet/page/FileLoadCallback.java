/*
 * Turns the outcome of an image load into a page reply: on success it Base64-encodes the loaded
 * file and sends it with the stored extension, and on failure it sends the same extension with
 * null data through the default helper.
 */
package com.syvonix.lib.applet.page;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import com.syvonix.lib.applet.display.FileBase64Utils;
import com.syvonix.lib.applet.common.image.ImageLoadCallback2;

public final class FileLoadCallback implements ImageLoadCallback2 {

    final String extension;
    final ImageDataSender sender;

    FileLoadCallback(ImageDataSender sender, String extension) {
        this.sender = sender;
        this.extension = extension;
    }

    @Override
    public void onLoadSuccess(@NotNull File file) {
        this.sender.sendImageData(this.extension, FileBase64Utils.toBase64(file));
    }

    @Override
    public void onLoadFailure() {
        // Mask 2 sets only the data bit, so the extension is kept and the data becomes null.
        ImageDataSender.sendImageDataDefaults(this.sender, this.extension, null, 2, null);
    }

}
