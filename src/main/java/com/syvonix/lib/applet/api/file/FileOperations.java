package com.syvonix.lib.applet.api.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.modules.documentviewer.DocumentViewerActivity;
import com.syvonix.lib.applet.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * The applet's files: temporary files (finfile://tmp_...) saved into the applet's store
 * (finfile://store_...), the saved files listed, described and removed, a file's size and digest,
 * a document opened in the viewer, and files chosen from the device copied in as temporary files.
 */
public final class FileOperations {

    private static final String SCHEME = "finfile://";
    static final int REQUEST_CHOOSE_FILE = 0x4c1;

    private final Context context;
    private final ApiListener apiListener;

    public FileOperations(Context context, ApiListener apiListener) {
        this.context = context;
        this.apiListener = apiListener;
    }

    private AppConfig config() {
        return apiListener.getAppConfig();
    }

    /** A finfile:// path's file, or null when the path names none of the applet's files. */
    private File localFile(String path) {
        if (path == null || !path.startsWith(SCHEME) || path.contains("/..") || path.substring(SCHEME.length()).contains("/")) {
            return null;
        }
        return new File(config().getLocalFileAbsolutePath(context, path));
    }

    public void saveFile(JSONObject param, ICallback callback) {
        File temp = localFile(param.optString("tempFilePath"));
        if (temp == null || !temp.isFile() || temp.getName().startsWith("store_")) {
            callback.onFail();
            return;
        }
        String name = "store_" + temp.getName().replaceFirst("^tmp_", "");
        File saved = new File(config().getMiniAppStorePath(context), name);
        if (!temp.renameTo(saved) && !(FileUtil.copyFile(temp.getPath(), saved.getPath()) && temp.delete())) {
            callback.onFail();
            return;
        }
        callback.onSuccess(put(new JSONObject(), "savedFilePath", SCHEME + name));
    }

    public void getFileInfo(JSONObject param, ICallback callback) {
        File file = localFile(param.optString("filePath"));
        String algorithm = "sha1".equals(param.optString("digestAlgorithm")) ? "SHA-1" : "MD5";
        if (file == null || !file.isFile()) {
            callback.onFail();
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            JSONObject result = put(new JSONObject(), "size", file.length());
            callback.onSuccess(put(result, "digest", hex.toString()));
        } catch (Exception e) {
            callback.onFail();
        }
    }

    private File savedFile(JSONObject param) {
        File file = localFile(param.optString("filePath"));
        return file != null && file.getName().startsWith("store_") && file.isFile() ? file : null;
    }

    public void removeSavedFile(JSONObject param, ICallback callback) {
        File file = savedFile(param);
        if (file != null && file.delete()) {
            callback.onSuccess(null);
        } else {
            callback.onFail();
        }
    }

    public void getSavedFileInfo(JSONObject param, ICallback callback) {
        File file = savedFile(param);
        if (file == null) {
            callback.onFail();
            return;
        }
        JSONObject result = put(new JSONObject(), "size", file.length());
        callback.onSuccess(put(result, "createTime", file.lastModified() / 1000));
    }

    public void getSavedFileList(ICallback callback) {
        JSONArray list = new JSONArray();
        File[] files = new File(config().getMiniAppStorePath(context)).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            JSONObject item = put(new JSONObject(), "filePath", SCHEME + files[i].getName());
            put(item, "size", files[i].length());
            list.put(put(item, "createTime", files[i].lastModified() / 1000));
        }
        callback.onSuccess(put(new JSONObject(), "fileList", list));
    }

    public void openDocument(JSONObject param, ICallback callback) {
        File file = localFile(param.optString("filePath"));
        if (file == null) {
            File source = new File(config().getMiniAppSourcePath(context));
            file = new File(source, param.optString("filePath"));
            if (!isInside(source, file)) {
                callback.onFail();
                return;
            }
        }
        if (!file.isFile()) {
            callback.onFail();
            return;
        }
        String type = param.optString("fileType");
        DocumentViewerActivity.Companion.start(context, file.getAbsolutePath(), type.isEmpty() ? FileUtil.getExtension(file.getName()).replace(".", "") : type);
        callback.onSuccess(null);
    }

    public void chooseMessageFile(JSONObject param, ICallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, param.optInt("count", 1) > 1);
        callback.startActivityForResult(intent, REQUEST_CHOOSE_FILE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        if (requestCode != REQUEST_CHOOSE_FILE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        JSONArray files = new JSONArray();
        try {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    files.put(copyIn(data.getClipData().getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                files.put(copyIn(data.getData()));
            }
        } catch (Exception e) {
            callback.onFail();
            return;
        }
        callback.onSuccess(put(new JSONObject(), "tempFiles", files));
    }

    /** Copies a chosen file into the applet's temporary files. */
    private JSONObject copyIn(Uri uri) throws Exception {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        }
        File temp = File.createTempFile("tmp_" + System.currentTimeMillis() + "_", FileUtil.getExtension(name), new File(config().getMiniAppTempPath(context)));
        String tempName = temp.getName();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        JSONObject item = put(new JSONObject(), "path", SCHEME + tempName);
        put(item, "size", temp.length());
        put(item, "name", name);
        return put(item, "time", temp.lastModified() / 1000);
    }

    private static boolean isInside(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            return json;
        }
    }
}
