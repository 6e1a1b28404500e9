/*
 * Builds a data URI from an image extension and Base64 text, wraps it in a JSON object under
 * "data", and delivers it to the page under a fixed event name. PageImageHandler creates one per
 * request, and it can also be called as a two-argument Kotlin function through invoke.
 * sendImageDataDefaults lets callers null out arguments by bitmask before sending.
 */
package com.syvonix.lib.applet.page;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ImageDataSender extends Lambda<Unit> implements Function2<String, String, Unit> {
    ImageDataSender(PageImageHandler pageImageHandler, String event) {
        // 2 is the function arity, matching the two string arguments of invoke.
        super(2);
        this.pageImageHandler = pageImageHandler;
        this.event = event;
    }

    final PageImageHandler pageImageHandler;

    final String event;

    /**
     * Bit 1 nulls the extension and bit 2 nulls the data; for example mask 2 keeps the extension
     * and passes null data, while mask 3 nulls both.
     */
    static void sendImageDataDefaults(ImageDataSender imgDataSender, String extension, String data, int mask, Object unused) {
        if ((mask & 1) != 0) {
            extension = null;
        }
        if ((mask & 2) != 0) {
            data = null;
        }
        imgDataSender.sendImageData(extension, data);
    }

    public final void sendImageData(@Nullable String extension, @Nullable String data) {
        try {
            // String concatenation writes a null argument as the text "null", so two nulls produce
            // "data:image/null;base64,null".
            this.pageImageHandler.getPage().subscribeWebHandler(this.event, new JSONObject().put("data", "data:image/" + extension + ";base64," + data).toString());
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown through sneakyThrow, which lets it
            // escape a method that does not declare it.
            throw ImageDataSender.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public Unit invoke(String extension, String data) {
        sendImageData(extension, data);
        return Unit.INSTANCE;
    }

    // Rethrows the checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
