package com.syvonix.lib.applet.page;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Two-argument function that posts an image result for one event to the page's web handler.
 */
final class ImageDataSender extends Lambda<Unit> implements Function2<String, String, Unit> {
    ImageDataSender(PageImageHandler pageImageHandler, String str) {
        super(2);
        this.pageImageHandler = pageImageHandler;
        this.event = str;
    }

    final PageImageHandler pageImageHandler;

    final String event;

    /**
     * Bit 1 of the mask replaces the extension with null, bit 2 replaces the data; mask 2 keeps
     * the extension and drops the data.
     */
    static void sendImageDataDefaults(ImageDataSender imgDataSender, String str, String str1, int i, Object obj) {
        if ((i & 1) != 0) {
            str = null;
        }
        if ((i & 2) != 0) {
            str1 = null;
        }
        imgDataSender.sendImageData(str, str1);
    }

    public final void sendImageData(@Nullable String extension, @Nullable String Any) {
        try {
            // Null arguments are concatenated as the text "null" inside the data URL.
            this.pageImageHandler.getPage().subscribeWebHandler(this.event, new JSONObject().put("data", "data:image/" + extension + ";base64," + Any).toString());
        } catch (JSONException e) {
            throw ImageDataSender.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public Unit invoke(String obj, String obj2) {
        sendImageData(obj, obj2);
        return Unit.INSTANCE;
    }

    // Rethrows the checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
