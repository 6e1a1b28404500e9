package com.syvonix.lib.applet.sdk.api;

/**
 * The host's hook on an applet's lifecycle, told the applet's id.
 */
public interface IAppletLifecycleCallback {

    void onStart(String appId);

    void onResume(String appId);

    void onPause(String appId);

    void onStop(String appId);
}
