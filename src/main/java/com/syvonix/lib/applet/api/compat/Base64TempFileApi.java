package com.syvonix.lib.applet.api.compat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Base64TempFileApi extends BaseApi {

    private ApiListener apiListener;

    public Base64TempFileApi(Context context, ApiListener apiListener) {
        super(context);
        this.apiListener = apiListener;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes, or null when MD5 is
     * unavailable; a null digest would make the file name "tmp_null.png".
     */
    private String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so a byte of 0x0A would give "a"; the
            // padding zero keeps every byte at two digits.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    @Override
    public String[] apis() {
        return new String[]{
                "base64ToTempFilePath"
        };
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        String base64Data = param.optString("base64Data");
        String filePath = apiListener.getAppConfig().getMiniAppTempPath(getContext());
        String fileName = "tmp_" + md5(base64Data) + ".png";
        File file = new File(filePath, fileName);
        try {
            byte[] decode = Base64.decode(base64Data, Base64.DEFAULT);
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(decode);
            }
            // Decoding from the written file is the check that the bytes are an image; a null
            // bitmap means they are not.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                callback.onFail();
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width == 0 || height == 0) {
                callback.onFail();
                return;
            }
            int x = Math.max(0, param.optInt("x", 0));
            int y = Math.max(0, param.optInt("y", 0));
            // By default the crop runs from the offset to the right and bottom edges, e.g. width
            // 100 and x 30 give 70. Negative values clamp to 0, and a zero width or height skips
            // the crop and keeps the whole bitmap. A rectangle past the bitmap's bounds makes
            // createBitmap throw IllegalArgumentException, which the catch below turns into
            // onFail.
            int bitmapWidth = Math.max(0, param.optInt("width", width - x));
            int bitmapHeight = Math.max(0, param.optInt("height", height - y));
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                bitmap = Bitmap.createBitmap(bitmap, x, y, bitmapWidth, bitmapHeight);
            }
            if (bitmap == null) {
                callback.onFail();
                return;
            }
            int croppedWidth = bitmap.getWidth();
            int croppedHeight = bitmap.getHeight();
            if (croppedWidth == 0 || croppedHeight == 0) {
                callback.onFail();
                return;
            }
            // 对裁剪后的图片进行缩放
            int destWidth = Math.max(0, param.optInt("destWidth"));
            int destHeight = Math.max(0, param.optInt("destHeight"));
            // optInt defaults to 0, so scaling happens only when both target sizes are given and
            // positive.
            if (destWidth > 0 && destHeight > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
            }
            // Overwrites the raw bytes written earlier with the cropped and scaled bitmap.
            FileUtil.saveBitmap(file, bitmap, Bitmap.CompressFormat.PNG, 100);
            JSONObject result = new JSONObject();
            result.put("errMsg", "base64ToTempFilePath:ok");
            result.put("tempFilePath", String.format("%s%s", "finfile://", fileName));
            callback.onSuccess(result);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
