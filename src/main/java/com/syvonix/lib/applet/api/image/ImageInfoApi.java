package com.syvonix.lib.applet.api.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.utils.FileUtils2;
import com.syvonix.lib.applet.utils.HttpUtils;
import com.syvonix.lib.applet.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ImageInfoApi extends BaseApi {
    private String cacheDir;
    private ApiListener apiListener;

    public ImageInfoApi(Context context, ApiListener apiListener) {
        super(context);
        // Resolved once here; every downloaded image is written under this directory.
        this.cacheDir = FileUtils2.getCacheDir(context).getAbsolutePath();
        this.apiListener = apiListener;
    }

    @Override
    public String[] apis() {
        return new String[]{"getImageInfo"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        String src = param.optString("src");
        if (TextUtils.isEmpty(src)) {
            callback.onFail();
            return;
        } else if (URLUtil.isNetworkUrl(src)) {
            downloadAndReadImageInfo(src, callback);
            return;
        } else if (src.startsWith("finfile://")) {
            // Strip the "finfile://" scheme to get the file name
            String fileName = src.substring(10);
            if (TextUtils.isEmpty(fileName) || hasParentSegment(fileName)) {
                callback.onFail();
                return;
            }
            String dirPath;
            // The prefix picks the directory: "tmp_a.png" is read from the temp dir, "store_a.png"
            // from the store dir, and any other prefix fails.
            if (fileName.startsWith("tmp_")) {
                dirPath = this.apiListener.getAppConfig().getTempDirPath(getContext());
            } else if (fileName.startsWith("store_")) {
                dirPath = this.apiListener.getAppConfig().getStoreDirPath(getContext());
            } else {
                dirPath = null;
                callback.onFail();
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight and return no
            // bitmap.
            options.inJustDecodeBounds = true;
            // The full path is the directory string followed directly by the file name, with no
            // separator added between them.
            BitmapFactory.decodeFile(new StringBuilder().append(dirPath).append(fileName).toString(), options);
            try {
                JSONObject result = new JSONObject();
                result.put("width", options.outWidth);
                result.put("height", options.outHeight);
                result.put("path", src);
                callback.onSuccess(result);
                return;
            } catch (JSONException e) {
                // reported as failure below
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Any other src, such as an absolute file path, is read exactly as given.
            BitmapFactory.decodeFile(src, options);
            try {
                JSONObject result = new JSONObject();
                result.put("width", options.outWidth);
                result.put("height", options.outHeight);
                result.put("path", src);
                callback.onSuccess(result);
                return;
            } catch (JSONException e) {
                // reported as failure below
            }
        }
        // Reached only when building a local result threw JSONException.
        FinAppTrace.e("InnerApi", "getImageInfo assemble result exception!");
        callback.onFail();
    }

    /**
     * Splits on "/" and looks for a whole segment equal to "..": "a/../b" returns true, while
     * "a..b" and "..a" return false.
     */
    private static boolean hasParentSegment(String fileName) {
        for (String segment : fileName.split("/")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Downloads the url with OkHttp, saves the body to a new cache file, and answers with that
     * file's size info on HANDLER.
     */
    private void downloadAndReadImageInfo(final String url, final ICallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        HttpUtils.enqueue(builder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                // OkHttp runs this callback off the caller's thread, so the answer is posted to
                // HANDLER.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String savedPath = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    // The cache file is named by the current time in milliseconds.
                    String absolutePath = new File(ImageInfoApi.this.cacheDir, String.valueOf(System.currentTimeMillis()))
                            .getAbsolutePath();
                    inputStream = response.body().byteStream();
                    // A non-2xx status is turned into an IOException so it takes the same failure
                    // path as a network read error.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected status " + response.code());
                    }
                    outputStream = new FileOutputStream(absolutePath);
                    byte[] buffer = new byte[4096];
                    // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                    // stream.
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                    // Set only after the whole body is written and flushed, so any IOException
                    // leaves savedPath null and the answer is onFail.
                    savedPath = absolutePath;
                } catch (IOException e) {
                    // no saved path, reported as failure below
                } finally {
                    // Closes both streams on every path, whether the copy finished or threw.
                    IoUtils.closeQuietly(inputStream, outputStream);
                }
                final String imagePath = savedPath;
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(imagePath)) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imagePath, options);
                            JSONObject result = new JSONObject();
                            try {
                                result.put("width", options.outWidth);
                                result.put("height", options.outHeight);
                                // Unlike the local cases, the answered path is the cache file's
                                // path, not the URL.
                                result.put("path", imagePath);
                                callback.onSuccess(result);
                                return;
                            } catch (JSONException e) {
                                FinAppTrace.e("InnerApi", "getImageInfo assemble result exception!");
                            }
                        }
                        callback.onFail();
                    }
                });
            }
        });
    }
}
