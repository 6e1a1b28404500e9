package com.syvonix.lib.applet.common.image;

import java.io.File;

/**
 * Told the file an image was loaded into, or that it could not be loaded.
 */
public interface ImageLoadCallback2 {

    void onLoadSuccess(File file);

    void onLoadFailure();
}
