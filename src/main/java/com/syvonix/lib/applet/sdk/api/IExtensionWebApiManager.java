package com.syvonix.lib.applet.sdk.api;

import com.syvonix.lib.applet.interfaces.IApi;

import java.util.List;
import java.util.Map;

/**
 * The host's own APIs that the web pages of an applet call, registered by their names.
 */
public interface IExtensionWebApiManager {

    Map<String, IApi> getRegisteredApis();

    void registerApi(IApi api);

    void registerApis(List<? extends IApi> apiList);

    void unregisterApi(IApi api);

    void unregisterApis(List<? extends IApi> apiList);
}
