/*
 * Answers an image request from a page. It parses the JSON request, reads its "src", and either
 * fetches a network URL asynchronously through the image loader, with a FileLoadCallback replying
 * later, or reads a local file synchronously after checking that it stays inside its base
 * directory. Each reply goes through an ImageDataSender bound to the request's event; blank input,
 * a missing src, a path outside the base directory and a JSON parse error all reply with null
 * extension and null data.
 */
package com.syvonix.lib.applet.page;

import android.content.Context;

import com.syvonix.lib.applet.display.FileBase64Utils;
import com.syvonix.lib.applet.display.FilePathUtils;
import com.syvonix.lib.applet.modules.imageloader.ImageLoader;
import com.syvonix.lib.applet.config.AppConfig;
import com.tencent.smtt.sdk.URLUtil;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class PageImageHandler {
    /**
     * The context is fetched from the page on first use and then cached, so the page must be able
     * to supply it by the time a request arrives.
     */
    private final Lazy<Context> contextLazy = LazyKt.lazy(new Function0<Context>() {
        @Override
        public Context invoke() {
            return getPage().getContext();
        }
    });
    private final PageView page;

    public PageImageHandler(@NotNull PageView page) {
        this.page = page;
    }

    private AppConfig appConfig() {
        return page.getAppConfig();
    }

    private Context getContext() {
        return contextLazy.getValue();
    }

    public final void handleImageRequest(@NotNull String event, @Nullable String data) {
        ImageDataSender imageDataSender = new ImageDataSender(this, event);
        if (data == null || StringsKt.isBlank(data)) {
            // Blank or null input still gets a reply, so the page is not left waiting for an
            // answer.
            imageDataSender.sendImageData(null, null);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString returns an empty string for a missing key, and the blank check below
            // catches that case.
            String src = jsonObject.optString("src");
            if (src == null || StringsKt.isBlank(src)) {
                imageDataSender.sendImageData(null, null);
                return;
            }
            // The extension is taken once from the raw src and used by both the network and local
            // branches.
            String fileExtension = FilePathUtils.getFileExtension(src);
            if (URLUtil.isNetworkUrl(src)) {
                ImageLoader.Companion.with(getContext()).load(src, new FileLoadCallback(imageDataSender, fileExtension));
            } else {
                // finfile:// paths are resolved against the fin file dir, other paths against the app dir
                String baseDir;
                String relativePath;
                if (StringsKt.startsWith(src, "finfile://", false)) {
                    baseDir = appConfig().getFinFileDir(getContext());
                    relativePath = StringsKt.removePrefix(src, (CharSequence) "finfile://");
                } else {
                    baseDir = appConfig().getAppDir(getContext());
                    relativePath = StringsKt.removePrefix(src, (CharSequence) "/");
                }
                File file = new File(baseDir + relativePath);
                // The relative part comes straight from the request, so a src such as "/../x"
                // could point outside baseDir; a path that resolves outside it gets the null reply
                // instead of file data.
                if (!isInsideDir(baseDir, file)) {
                    imageDataSender.sendImageData(null, null);
                    return;
                }
                String base64 = FileBase64Utils.toBase64(file);
                imageDataSender.sendImageData(fileExtension, base64);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            imageDataSender.sendImageData(null, null);
        }
    }

    /**
     * Package-private, since ImageDataSender reaches the page through it to deliver the reply, and
     * the lazy context reads it too.
     */
    final PageView getPage() {
        return this.page;
    }

    /**
     * Canonical paths resolve "." and ".." segments and links before comparing. The separator is
     * appended so that a base such as "/data/app" does not match "/data/app2/f". The base
     * directory itself counts as inside, and any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
