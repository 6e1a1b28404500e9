/*
 * Declares ARouter-provided launching of an applet by id, optionally with a path or a map of
 * string parameters.
 */
package com.syvonix.finochat.sdk;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

public interface IFinAppletManager extends IProvider {

    void startApp(Context context, String appletId);

    void startApp(Context context, String appletId, String path);

    void startApp(Context context, String appletId, Map<String, String> params);
}
