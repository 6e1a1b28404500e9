package com.syvonix.mop.plugins.apis.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Written for the applet store (AppletServiceImpl registers it as an extension API): the
 * clipboard calls applets make, on the platform's ClipboardManager. setClipboardData copies
 * param "data"; getClipboardData answers {"data": text}, an empty string when the clipboard
 * holds no text.
 */
public final class ClipboardPlugin extends BaseApi {

    public ClipboardPlugin(Context context) {
        super(context);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"setClipboardData", "getClipboardData"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        switch (event) {
            case "setClipboardData":
                clipboard.setPrimaryClip(ClipData.newPlainText("data", param.optString("data")));
                callback.onSuccess(new JSONObject());
                break;
            case "getClipboardData":
                ClipData clip = clipboard.getPrimaryClip();
                CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
                try {
                    callback.onSuccess(new JSONObject().put("data", text == null ? "" : text.toString()));
                } catch (JSONException e) {
                    callback.onFail();
                }
                break;
            default:
                break;
        }
    }
}
