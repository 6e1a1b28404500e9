/*
 * Applet API that saves a base64 image to the device gallery. invoke strips any data-URI prefix,
 * decodes the bytes to a Bitmap and writes it as JPEG to the file that FileUtils.createImageInDICM
 * returns. It then broadcasts a media scan for that file and reports success. A decode failure or
 * a missing file is reported through onFail with an errMsg.
 */
package com.syvonix.finocustomerservice.service.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.syvonix.finochat.utils.FileUtils;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import java.io.File;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class SaveImageApi extends BaseApi {

    public SaveImageApi(@NotNull Context context) {
        super(context);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"swan_saveImageToPhotosAlbum"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject params, @NotNull ICallback callback) {
        try {
            String image = params.optString("image");
            params.optInt("width");
            params.optInt("height");
            Bitmap bitmap = null;
            try {
                // Drop a data-URI prefix before decoding
                byte[] bytes = Base64.decode(StringsKt.substringAfter(image, "base64,", image), 0);
                // decodeByteArray returns null for bytes that are not an image, which takes the
                // same failure path as malformed base64.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException ignored) {
                // Malformed base64 leaves bitmap null
            }
            if (bitmap == null) {
                JSONObject error = new JSONObject();
                error.put("errMsg", "图片解码失败");
                callback.onFail(error);
                return;
            }
            File file = FileUtils.createImageInDICM();
            if (file.exists()) {
                FileUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG);
                Uri uri = Uri.fromFile(file);
                // The media scan broadcast makes the new file appear in gallery apps.
                getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                callback.onSuccess(new JSONObject());
            } else {
                JSONObject error = new JSONObject();
                error.put("errMsg", "创建文件失败");
                callback.onFail(error);
            }
        } catch (Throwable thrown) {
            // Any other exception, such as a JSONException, propagates out of invoke
            // instead of reaching onFail.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased at runtime, so the original throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
