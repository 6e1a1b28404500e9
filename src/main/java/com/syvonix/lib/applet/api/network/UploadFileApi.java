package com.syvonix.lib.applet.api.network;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.syvonix.lib.applet.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadFileApi extends BaseApi {
    private ApiListener apiListener;

    public UploadFileApi(Context context, ApiListener apiListener) {
        super(context);
        this.apiListener = apiListener;
    }

    @Override
    public String[] apis() {
        return new String[]{"uploadFile"};
    }

    @Override
    public void invoke(String event, JSONObject param, final ICallback callback) {

        String url = param.optString("url");

        DomainChecker domainChecker = FinAppDataSource.INSTANCE.getDomainChecker();
        if (domainChecker == null) {
            callback.onFail();
            return;
        }
        if (!domainChecker.isUploadUrl(url)) {
            callback.onFail();
            return;
        }

        String filePath = param.optString("filePath");
        String name = param.optString("name");
        JSONObject headersJson = param.optJSONObject("header");
        JSONObject formJson = param.optJSONObject("formData");
        // Both filePath and name must be non-empty; name becomes the field name of the file part.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(name)) {
            callback.onFail();
            return;
        }

        String dir = apiListener.getAppConfig().getMiniAppTempPath(getContext());
        if (filePath.startsWith("finfile://")) {
            String fileName = filePath.substring(10);
            File tempFile = new File(dir, fileName);
            if (!isInsideDir(new File(dir, ""), tempFile)) {
                callback.onFail();
                return;
            }
            filePath = tempFile.getAbsolutePath();
        } else if (filePath.startsWith("file:")) {
            filePath = filePath.substring(5);
        }
        // Every path, including plain paths with no prefix, must resolve inside the temp directory
        // before any request is built.
        if (!isInsideDir(new File(dir, ""), new File(filePath))) {
            callback.onFail();
            return;
        }

        Map<String, String> form = HttpUtils.toStringMap(formJson);
        Headers headers = Headers.of(HttpUtils.toStringMap(headersJson));
        final File file = new File(filePath);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        // The file part always declares image/jpeg, whatever the file's actual type.
        multipartBuilder.addFormDataPart(name, file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));

        // Multi Param
        for (Map.Entry<String, String> entry : form.entrySet()) {
            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        Request.Builder builder = new Request.Builder();
        builder.headers(headers);
        builder.url(url);
        builder.post(multipartBuilder.build());

        Request okRequest = builder.build();

        Callback okCallback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                HANDLER.post(()-> callback.onFail());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    final JSONObject resultJson = new JSONObject();
                    resultJson.put("statusCode", response.code());
                    String dataStr = response.body().string();
                    resultJson.put("data", dataStr);

                    // The response body is read in full as text; both the result and a JSON error
                    // are posted to HANDLER for the callback.
                    HANDLER.post(()-> callback.onSuccess(resultJson));
                } catch (JSONException e) {
                    FinAppTrace.e("InnerApi", "uploadFile assemble result exception!");
                    HANDLER.post(()-> callback.onFail());
                }
            }
        };

        HttpUtils.enqueue(okRequest, okCallback);
    }

    /**
     * Compares canonical paths, so symlinks and .. segments are resolved first. The separator
     * appended to the base keeps a sibling such as /a/tmpx from matching base /a/tmp, and the base
     * directory itself does not count as inside. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
