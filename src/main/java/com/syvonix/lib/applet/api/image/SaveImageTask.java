package com.syvonix.lib.applet.api.image;

import android.net.Uri;
import android.os.Environment;

import com.syvonix.lib.applet.display.JsonKt;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.utils.FileUtil;

import java.io.File;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class SaveImageTask extends Lambda implements Function0 {
    final ImageModuleHandler handler;
    final JSONObject param;
    final ICallback callback;

    SaveImageTask(ImageModuleHandler handler, JSONObject param, ICallback callback) {
        super(0);
        this.handler = handler;
        this.param = param;
        this.callback = callback;
    }

    public Object invoke() {
        this.execute();
        return Unit.INSTANCE;
    }

    public final void execute() {
        // An empty param object fails before any field is read.
        if (JsonKt.isEmpty(param)) {
            callback.onFail();
            return;
        }

        String filePath = param.optString("filePath");
        if (filePath == null || StringsKt.isBlank((CharSequence)filePath)) {
            callback.onFail();
            return;
        }

        AppConfig appConfig = ImageModuleHandler.getApiListener(handler).getAppConfig();
        File destFile = null;
        if (StringsKt.startsWith(filePath, "finfile://", false)) {
            try {
                destFile = new File(appConfig.getLocalFileAbsolutePath(ImageModuleHandler.getActivity(handler), filePath));
            } catch (IllegalArgumentException e) {
                callback.onFail();
                return;
            }
        } else {
            destFile = new File(filePath);
        }

        if (!destFile.exists()) {
            callback.onFail();
            return;
        } else {
            // The MIME type is looked up from a file URI for the resolved file, not from the name
            // the mini-app passed.
            String mimeType = FileUtil.getMimeType(ImageModuleHandler.getActivity(handler), Uri.fromFile(destFile));
            if (mimeType == null || StringsKt.isBlank((CharSequence)mimeType) || !StringsKt.startsWith(mimeType, "image/", false)) {
                callback.onFail();
                return;
            } else {
                // The save goes to Downloads, which is created if it does not exist yet.
                File externalPicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!externalPicDir.exists()) {
                    externalPicDir.mkdirs();
                }

                // The new name is the current millisecond timestamp followed by whatever
                // getFileSuffix returns for the original filePath.
                String destFileName = "" + System.currentTimeMillis() + FileUtil.getFileSuffix(filePath);
                if (FileUtil.saveToPublicDirectory(ImageModuleHandler.getActivity(handler), destFile, externalPicDir, destFileName, mimeType)) {
                    callback.onSuccess(null);
                } else {
                    callback.onFail();
                }

            }
        }
    }
}
