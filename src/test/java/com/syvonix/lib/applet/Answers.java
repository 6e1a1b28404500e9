package com.syvonix.lib.applet;

import android.content.Intent;

import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The answers a JS API or plugin gave the applet ("ok", "fail", "cancel", each with its result), and the screen it asked to open for a result. */
public final class Answers implements ICallback {
    public final List<String> got = new ArrayList<>();
    public Intent forResult;
    public int requestCode;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        forResult = intent;
        this.requestCode = requestCode;
    }

    @Override
    public void onFail() {
        got.add("fail");
    }

    @Override
    public void onFail(JSONObject result) {
        got.add("fail " + result);
    }

    @Override
    public void onSuccess(JSONObject result) {
        got.add("ok" + (result == null ? "" : " " + result));
    }

    @Override
    public void onCancel() {
        got.add("cancel");
    }

    @Override
    public void onCancel(JSONObject result) {
        got.add("cancel " + result);
    }
}
